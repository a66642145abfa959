package com.lordato.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Unread chat counts keyed "driver" + agent id, kept in the preferences.
 */
public class ChatCount {

    @Expose
    @SerializedName("chat_count")
    private HashMap<String, Integer> chatCount;

    public ChatCount() {
    }

    public Map<String, Integer> getChatCount() {
        return chatCount;
    }

    public void setChatCount(HashMap<String, Integer> chatCount) {
        this.chatCount = chatCount;
    }
}
