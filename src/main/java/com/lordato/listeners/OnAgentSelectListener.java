/*
 * Reports which agent row was chosen, by its position and shown title.
 */
package com.lordato.listeners;

public interface OnAgentSelectListener {

    void onAgentSelected(int position, String title);
}
