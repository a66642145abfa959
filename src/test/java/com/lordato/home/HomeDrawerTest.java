/*
 * Checks Home's drawer entries by clicking through a logged-in Home. The analytics and extension
 * links must carry the access token, and the chat entries appear only for the chat-enabled
 * account. shown walks the view tree to find visible text, and the chat tests use it to locate
 * rows and to confirm which screen opened.
 */
package com.lordato.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lordato.AppTestBase;
import com.lordato.activities.HomeActivity;
import com.lordato.activities.WebViewActivity;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import org.junit.Test;

import app.resources2.ChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Home's drawer: real-time analytics, extensions, and the support and agent chats with the unread badge. */
public class HomeDrawerTest extends AppTestBase {

    /** Starts the app logged in as the seeded account that has chat on (chat@example.com). */
    static HomeActivity startWithChat() throws Exception {
        return startLoggedIn("chat@example.com", "Chat@123");
    }

    static View shown(View root, String text) {
        // Depth-first search that returns the first visible TextView whose text contains the given
        // text, or null; isShown also rules out views under a hidden parent.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void realTimeAnalyticsOpensInTheWebView() throws Exception {
        HomeActivity home = startLoggedIn();
        home.findViewById(R.id.frag_dashboard_rl_menu).performClick();
        home.findViewById(R.id.tvSliderRealTime).performClick();
        Intent started = nextStarted();
        // Any "Bearer " prefix is removed because the URL is checked for the bare token.
        String token = AppSettings.getAccessToken(home).replace("Bearer ", "");
        assertTrue(started.getStringExtra("url_webview").contains("access_token=" + token));
        WebViewActivity web = launch(started);
        assertEquals(home.getString(R.string.real_time_analytics), ((TextView) web.findViewById(R.id.header_common_tv_heading)).getText().toString());
    }

    @Test
    public void extensionsOpenInTheBrowser() throws Exception {
        HomeActivity home = startLoggedIn();
        home.findViewById(R.id.llExtensions).performClick();
        Intent started = nextStarted();
        // Extensions leave the app through a plain view intent instead of the in-app web view.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().contains("access_token=" + AppSettings.getAccessToken(home).replace("Bearer ", "")));
    }

    @Test
    public void chatIsHiddenWithoutTheChatAddOn() throws Exception {
        HomeActivity home = startLoggedIn();
        assertEquals(View.GONE, home.findViewById(R.id.rlSliderChat).getVisibility());
    }

    @Test
    public void supportChatOpensFromTheDrawerAndTheBadgeShowsUnreadOnly() throws Exception {
        HomeActivity home = startWithChat();
        View chat = home.findViewById(R.id.rlSliderChat);
        assertEquals(View.VISIBLE, chat.getVisibility());
        TextView badge = chat.findViewById(R.id.tvNotificationsCount);
        // With no unread count yet, the badge stays hidden.
        assertEquals(View.GONE, badge.getVisibility());
        // Calls Home's unread callback directly, then settles so the badge redraws with the count.
        home.onUnreadCount(3);
        settle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        home.findViewById(R.id.tvSliderChat).performClick();
        ChatActivity support = launch(nextStarted());
        assertNotNull(shown(support.getWindow().getDecorView(), home.getString(R.string.support)));
    }

    @Test
    public void agentChatOpensFromTheAgentsRow() throws Exception {
        HomeActivity home = startWithChat();
        ((TabLayout) home.findViewById(R.id.tabHome)).getTabAt(2).select();
        settle();
        View row = shown(home.getWindow().getDecorView(), "Dina Talk");
        assertNotNull(row);
        // findViewById searches a view and its descendants, so climbing parents from the name's
        // text stops at the first ancestor holding the chat button, which is the agent's row.
        while (row.findViewById(R.id.rlAgentChat) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.rlAgentChat).performClick();
        Intent started = nextStarted();
        // Dina is agent 104, and her chat id is "driver104".
        assertEquals("driver104", started.getStringExtra("chat_id"));
        ChatActivity chat = launch(started);
        assertNotNull(shown(chat.getWindow().getDecorView(), "104"));
    }
}
