/*
 * Hands a received app notification, together with a context to act in, to its handler.
 */
package com.lordato.listeners;

import android.content.Context;

import com.lordato.models.AppNotification;

public interface NotificationListener {

    void onNotification(Context context, AppNotification notification);
}
