/*
 * Receives one flag telling whether an agent status update is underway.
 */
package com.lordato.listeners;

public interface AgentStatusListener {

    void setStatusUpdating(boolean isUpdating);
}
