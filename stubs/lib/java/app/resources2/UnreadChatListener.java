// Stand-in for the chat SDK's total unread count callback, which no registry here serves; see ChatSdk.
package app.resources2;

public interface UnreadChatListener {
    void onUnreadCount(int unreadCount);
}
