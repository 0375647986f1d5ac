package com.pridalio.android.gamebase;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching2.BaseLaunchingInfoListener;
import com.pridalio.android.gamebase.system.SystemStateListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the enabled state of the system state and notifies the registered listeners of it.
 */
public final class SystemStateNotifier extends BaseLaunchingInfoListener {
    public final static boolean DEBUG = false;
    /**
     * Copy-on-write set: adding a listener twice keeps one entry, and notifyListeners() iterates a
     * snapshot, so a listener may add or remove listeners while being notified.
     */
    private final Set<SystemStateListener> listeners = new CopyOnWriteArraySet<SystemStateListener>();

    private final AtomicBoolean enabled = new AtomicBoolean(false);

    public SystemStateNotifier() {
        // Runs setEnabled() so GamebaseSystemInfo also starts at false; no listener can be
        // registered yet, so nobody is notified.
        this.setEnabled(false);
    }

    /**
     * Registers a listener to be notified when the enabled state changes.
     *
     * @param listener the listener to be notified
     */
    public void addListener(@NonNull SystemStateListener listener) {
        // @NonNull is not enforced at runtime; a null is ignored instead of being stored.
        if (listener == null) {
            return;
        }

        this.listeners.add(listener);
    }

    /**
     * Gets the enabled state.
     *
     * @return the enabled state
     */
    public boolean isEnabled() {
        return this.enabled.get();
    }

    /**
     * Remove all registered listeners
     */
    public void clearListeners() {
        this.listeners.clear();
    }

    /**
     * Removes a registered listener.
     *
     * @param listener the listener that should be removed
     */
    public void removeListener(@NonNull SystemStateListener listener) {
        if (listener == null) {
            return;
        }

        this.listeners.remove(listener);
    }

    /**
     * Notifies all listeners of the enabled state.
     */
    public void notifyListeners(boolean enabled) {
        // An exception from a listener stops the loop and reaches the caller of setEnabled().
        for (SystemStateListener l : this.listeners) {
            l.onEnabledChanged(enabled);
        }
    }

    /**
     * Sets the enabled state, passes it to {@link GamebaseSystemInfo} and notifies the listeners.
     *
     * @param enabled the new enabled state
     */
    public void setEnabled(boolean enabled) {
        // Stored before notifying, so a listener that calls isEnabled() sees the new value.
        // Listeners are notified even when the value did not change.
        this.enabled.set(enabled);

        // set GamebaseSystemInfo enable flag
        GamebaseSystemInfo.getInstance().setEnabled(enabled);

        // notify listeners
        this.notifyListeners(enabled);
    }

    /********************************
     * Implement class : LaunchingInfoListener
     ********************************/
    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // nothing to do...
    }
}
