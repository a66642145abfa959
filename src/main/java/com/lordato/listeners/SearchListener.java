package com.lordato.listeners;

/**
 * Search text typed in the host's search bar. Implementers override either name; the defaults
 * hand onSearchQuery on to onSearch.
 */
public interface SearchListener {

    default void onSearchQuery(String query, boolean isSubmitted) {
        onSearch(query, isSubmitted);
    }

    default void onSearch(String query, boolean isSubmitted) {
    }
}
