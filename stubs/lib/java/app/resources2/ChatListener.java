// Stand-in for the chat SDK's per-conversation count callback, which no registry here serves; see ChatSdk.
package app.resources2;

public interface ChatListener {
    /**
     * A JSON object from chat id to its unread count, e.g. {"driver42":0}.
     */
    void onChatCountReceived(String jsonData);
}
