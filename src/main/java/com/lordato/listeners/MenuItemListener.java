package com.lordato.listeners;

/**
 * The task list's link to the host's menu, refresh and search. The host calls onMenuItemSelected,
 * refreshTasks and searchTasks; each default hands the call on to the other name an implementer
 * may use, ending in an empty method.
 */
public interface MenuItemListener extends SearchListener {

    default void onMenuItemSelected(int itemId) {
        onMenuItemClick(itemId);
    }

    default void onMenuItemClick(int itemId) {
    }

    default void refreshTasks() {
        onTasksRefresh();
    }

    default void onTasksRefresh() {
        onRefresh();
    }

    default void onRefresh() {
    }

    default void searchTasks(String query, boolean isSubmitted) {
        onSearchQuery(query, isSubmitted);
    }
}
