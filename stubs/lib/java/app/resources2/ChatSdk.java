// Stand-in for the support/agent chat SDK, which no registry here serves: conversations are kept in memory on this device.
package app.resources2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Opens ChatActivity for a conversation and reports unread counts. Only this device writes into
 * these conversations, so nothing is ever unread: every count is 0. Listeners hear on the main
 * thread.
 */
public class ChatSdk {
    private static ChatSdk instance;
    private final HashMap<String, ArrayList<String>> conversations = new HashMap<>();
    private ChatConfig config;
    private UnreadChatListener unreadListener;
    private ChatListener chatCountListener;

    public static void init(Activity activity, ChatConfig config) {
        getInstance().config = config;
    }

    public static synchronized ChatSdk getInstance() {
        if (instance == null) {
            instance = new ChatSdk();
        }
        return instance;
    }

    public void setUnreadListener(UnreadChatListener listener) {
        unreadListener = listener;
    }

    public void setChatCountListener(ChatListener listener) {
        chatCountListener = listener;
    }

    /**
     * Tags route incoming chats on a chat service; there is none here.
     */
    public void setAgentTags(ArrayList<String> agentTags) {
    }

    public void connect() {
        reportUnread();
    }

    public void openSupport(Activity activity, String title) {
        openChat(activity, "support", title);
    }

    public void openChat(Activity activity, String chatId, String title) {
        activity.startActivity(new Intent(activity, ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_CHAT_ID, chatId)
                .putExtra(ChatActivity.EXTRA_TITLE, title));
    }

    public void fetchChatCounts(ArrayList<String> chatIds) {
        final HashMap<String, Integer> counts = new HashMap<>();
        for (String chatId : chatIds) {
            counts.put(chatId, 0);
        }
        final ChatListener listener = chatCountListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onChatCountReceived(new Gson().toJson(counts));
                }
            });
        }
    }

    ArrayList<String> getMessages(String chatId) {
        if (!conversations.containsKey(chatId)) {
            conversations.put(chatId, new ArrayList<String>());
        }
        return conversations.get(chatId);
    }

    ChatTheme getTheme() {
        return config != null ? config.getTheme() : null;
    }

    private void reportUnread() {
        final UnreadChatListener listener = unreadListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnreadCount(0);
                }
            });
        }
    }
}
