// Stand-in for the chat SDK's conversation screen, which no registry here serves; see ChatSdk.
package app.resources2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One conversation: its title, the messages typed into it so far and a field to type another.
 */
public class ChatActivity extends Activity {
    static final String EXTRA_CHAT_ID = "chat_id";
    static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> messages = ChatSdk.getInstance().getMessages(getIntent().getStringExtra(EXTRA_CHAT_ID));
        ChatTheme theme = ChatSdk.getInstance().getTheme();

        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextSize(20);
        title.setPadding(24, 24, 24, 24);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        ListView list = new ListView(this);
        list.setAdapter(adapter);

        final EditText input = new EditText(this);
        ImageButton send = new ImageButton(this);
        send.setImageResource(android.R.drawable.ic_menu_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = input.getText().toString().trim();
                if (!text.isEmpty()) {
                    messages.add(text);
                    adapter.notifyDataSetChanged();
                    input.setText("");
                }
            }
        });
        LinearLayout inputRow = new LinearLayout(this);
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(send);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(inputRow);
        if (theme != null) {
            root.setBackgroundColor(theme.color("background", Color.WHITE));
            title.setTextColor(theme.color("text", Color.BLACK));
        }
        setContentView(root);
    }
}
