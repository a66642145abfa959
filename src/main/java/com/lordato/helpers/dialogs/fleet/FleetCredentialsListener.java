package com.lordato.helpers.dialogs.fleet;

/**
 * The three buttons of the agent credentials dialog.
 */
public interface FleetCredentialsListener {

    void onContinue();

    void onSkip();

    void onResend();
}
