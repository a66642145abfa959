package com.lordato.tasks;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordato.AppTestBase;
import com.lordato.activities.HomeActivity;
import com.lordato.activities.TaskDetailsActivity;
import com.wewe.manager.R;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TaskDetailsTest extends AppTestBase {

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static void dump(View v, String indent) {
        if (v instanceof TextView) {
            System.out.println(indent + v.getClass().getSimpleName() + " " + v.getResources().getResourceEntryName(v.getId() == -1 ? android.R.id.empty : v.getId()) + " '" + ((TextView) v).getText() + "' shown=" + v.isShown());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + " ");
            }
        }
    }

    @Test
    public void explore() throws Exception {
        HomeActivity home = startLoggedIn();
        View row = find(home.getWindow().getDecorView(), "Two boxes");
        dump(home.getWindow().getDecorView(), "");
        assertNotNull(row);
        while (row.getId() != R.id.rlTaskPointParent) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = nextStarted();
        TaskDetailsActivity details = launch(next);
        waitForMillis(1500);
        dump(details.getWindow().getDecorView(), "");
    }
}
