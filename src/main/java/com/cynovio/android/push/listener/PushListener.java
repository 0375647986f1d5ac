/*
 * Marker interface for push listeners, whose Type names the three events a listener can cover.
 */
package com.cynovio.android.push.listener;

/**
 * A listener the app sets on {@link PushListenerManager}, one per {@link Type}.
 */
public interface PushListener {
    enum Type {
        CLICK_NOTIFICATION,
        RECEIVE_ACTION,
        RECEIVE_MESSAGE
    }
}
