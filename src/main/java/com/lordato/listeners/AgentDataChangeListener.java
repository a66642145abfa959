package com.lordato.listeners;

/**
 * The agent list's link to the host's menu and search. The host calls onMenuItemSelected and
 * searchAgents; the agent list implements onAddClick and onSearch.
 */
public interface AgentDataChangeListener extends SearchListener {

    default void onMenuItemSelected(int itemId) {
        onAddClick(itemId);
    }

    default void onAddClick(int itemId) {
    }

    default void searchAgents(String query, boolean isSubmitted) {
        onSearch(query, isSubmitted);
    }
}
