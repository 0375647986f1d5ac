package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.HashMap;
import java.util.Map;

import listeners.ClickNotificationListener;
import listeners.ReceiveActionListener;
import listeners.ReceiveMessageListener;

import util.MainThreadRunner;

/**
 * {@link PushListener} manager
 */
public class PushListenerManager {

    /**
     * Each type holds at most one listener. The map is only touched inside the synchronized
     * getListener and setListener.
     */
    private Map<PushListener.Type, PushListener> listeners = new HashMap<>();

    private PushListenerManager() {
    }

    /**
     * The holder class defers creating the singleton until the first getInstance() call.
     */
    private static class InstanceHolder {
        static final PushListenerManager INSTANCE = new PushListenerManager();
    }

    /**
     * Gets singleton instance of PushListenerManager
     *
     * @return singleton instance of PushListenerManager
     */
    public static PushListenerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Gets {@link PushListener} with type
     *
     * @param type {@link PushListener.Type}
     * @return {@link PushListener}. null if not exist.
     */
    public synchronized PushListener getListener(@NonNull PushListener.Type type) {
        return listeners.get(type);
    }

    /**
     * 알림 메시지 클릭 이벤트를 전송한다.
     *
     * @param message 알림 메시지
     */
    public void notifyClickNotification(@NonNull final CynoVioPushMessage message) {
        // The listener is read under the lock but called later on the main thread. A listener
        // replaced or removed in between still receives this event. The cast assumes the listener
        // stored for CLICK_NOTIFICATION implements ClickNotificationListener; otherwise the main
        // thread gets a ClassCastException.
        final PushListener listener = getListener(PushListener.Type.CLICK_NOTIFICATION);
        if (listener != null) {
            MainThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    ((ClickNotificationListener) listener).onClickNotification(message);
                }
            });
        }
    }

    /**
     * 푸시 액션 수신 이벤트를 전송한다.
     *
     * @param action 액션 메시지
     */
    public void notifyReceiveAction(@NonNull final PushAction action) {
        // The cast assumes the listener stored for RECEIVE_ACTION implements
        // ReceiveActionListener.
        final PushListener listener = getListener(PushListener.Type.RECEIVE_ACTION);
        if (listener != null) {
            MainThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    ((ReceiveActionListener) listener).onReceiveAction(action);
                }
            });
        }
    }

    /**
     * 메시지 수신 이벤트를 전송한다.
     *
     * @param message  메시지 객체
     * @param isForeground 포그라운드 여부
     */
    public void notifyReceiveMessage(@NonNull final CynoVioPushMessage message, final boolean isForeground) {
        // The cast assumes the listener stored for RECEIVE_MESSAGE implements
        // ReceiveMessageListener.
        final PushListener listener = getListener(PushListener.Type.RECEIVE_MESSAGE);
        if (listener != null) {
            MainThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    ((ReceiveMessageListener) listener).onReceiveMessage(message, isForeground);
                }
            });
        }
    }

    /**
     * Sets {@link PushListener} with type. It overrides a previous {@link PushListener} if a {@link PushListener} with the given type already exists.
     *
     * @param type {@link PushListener.Type}
     * @param listener {@link PushListener}
     */
    public synchronized void setListener(@NonNull PushListener.Type type, PushListener listener) {
        // Passing null clears the listener for that type.
        if (listener != null) {
            listeners.put(type, listener);

        } else {
            listeners.remove(type);
        }
    }
}
