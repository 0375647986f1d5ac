/*
 * Runs the app's launching flow and keeps launching data current through a single shared instance.
 * initialize() builds a LaunchingPoller; startLaunching() asks it for launching info and passes
 * the result to handleLaunchingResult. On error, fail listeners are told and an optional update
 * popup runs before the callback. On success, a notice, then a status popup, then the callback are
 * chained through close listeners, so each step waits for the one before it. The manager also
 * serves the poller its user id, access token and last notice check time, and it relays info
 * updates to registered listeners and status changes to ObserverManager. Lifecycle callbacks stop
 * polling in the background and request info again in the foreground.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.authcallback.AuthCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.analyticsimpl.LifecycleTracker;
import com.pridalio.android.gamebase.analyticsimpl.ObserverManager;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.exceptions.LifecycleMonitor;
import com.pridalio.android.gamebase.listener.LaunchingFailListener;
import com.pridalio.android.gamebase.listener.LaunchingInfoListener;
import com.pridalio.android.gamebase.listener.LaunchingListener;
import com.pridalio.android.gamebase.notice.NoticePresenter;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.poller.LaunchingPoller;
import com.pridalio.android.gamebase.poller.LaunchingPollerDelegate;
import com.pridalio.android.gamebase.support.TextUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

final class GamebaseLaunchingManager implements LaunchingPollerDelegate, LaunchingStatusUpdateListener, LaunchingInfoListener, AuthCallback, LifecycleMonitor.LifecycleListener {
    /**
     * A copy-on-write set, so the notify loops iterate over a snapshot that adds or clears during
     * notification cannot disturb. Adding the same listener twice keeps one entry.
     */
    private Set<LaunchingListener> listeners = new CopyOnWriteArraySet<LaunchingListener>();
    /**
     * Stays null until initialize(). Each initialize() stops the previous poller and replaces it.
     */
    private LaunchingPoller launchingPoller;

    private final LaunchingStatusPopup statusPopup = new LaunchingStatusPopup();
    private final NoticePresenter noticePresenter = new NoticePresenter();
    /**
     * Written only by initialize(); the background and foreground callbacks below stop or
     * re-request polling but do not change this flag.
     */
    private boolean popupEnabled;
    /**
     * Loaded from preferences in the constructor and updated only through setLastNoticeCheckTime.
     * It defaults to 0 when nothing is stored, and the poller reads it through
     * getLastNoticeCheckTime().
     */
    private long lastNoticeCheckTime;

    private GamebaseLaunchingManager() {
        // The holder creates the instance lazily, so this preference read happens on the first
        // getInstance() call.
        lastNoticeCheckTime = loadLastNoticeCheckTime();
    }

    private void saveLastNoticeCheckTime(long lastNoticeCheckTime) {
        // The same key is read in loadLastNoticeCheckTime; changing only one of them loses the
        // persisted value.
        PreferencesUtil.Companion.putLong("launching_last_checked_notice_time", lastNoticeCheckTime);
    }

    /**
     * Handles the result of the Launching API.
     * The sequence is check of update required -> notice -> launching status popup.
     * Each popup can only be shown when popups are enabled.
     *
     * @param data Launching information.
     * @param e    An error occurred while communication with the launching API.
     */
    private void handleLaunchingResult(Activity activity, GamebaseDataCallback callback, LaunchingInfo data, GamebaseException e) {
        try {
            // Treats update required first, followed by a call.
            if (e != null) {
                // Fail listeners get the error before any popup appears, so they do not wait for
                // the user to close it.
                notifyLaunchingFailed(e);
                // The callback receives both the data and the error, but only after the update
                // popup closes, or at once when no popup is shown.
                showUpdatePopupIfNeeded(activity, e, new LaunchingStatusPopup.OnPopupClosedListener() {
                    @Override
                    public void onPopupClosed() {
                        deliverResult(callback, data, e);
                    }
                });
                // Ends the error path here, so neither the notice nor the status popup is shown
                // after a failure.
                return;
            }
            // Lifecycle callbacks are registered only on the success path; release() removes the
            // registration.
            LifecycleTracker.INSTANCE.addListener(this);
            // Only sandbox API print sandbox status.
            if (isSandbox()) {
                SimpleToast.showToast(activity, "Sandbox environment...", android.widget.Toast.LENGTH_SHORT);
            }
            showNoticeThenContinue(activity, data, new NoticePresenter.OnNoticeClosedListener() {
                @Override
                public void onNoticeClosed() {
                    showPopupThenCallback(activity, data, callback);
                }
            });
        } catch (Exception ex) {
            // Stops the poller and unregisters lifecycle callbacks before the error is reported.
            release();
            ex.printStackTrace();
            final String message = String.format("Exception from 'callback' of GamebaseLaunching.startLaunching: %s\n" +
                    "This problem can be occurred when Gamebase.initialize() is canceled midway.", ex.getMessage());
            Logger.w("GamebaseLaunching", message);
            // The callback here is the safeCallback wrapper from startLaunching. The error carries
            // code 9999 and the caught exception as its cause.
            callback.onCallback(null, new GamebaseException("com.pridalio.android.gamebase.GamebaseLaunching", 9999, message, ex));
        }
    }

    private void showUpdatePopupIfNeeded(@NonNull Activity activity, @NonNull GamebaseException e, @NonNull LaunchingStatusPopup.OnPopupClosedListener continuation) {
        final UpdateInfo updateInfo = UpdateInfo.from(e);
        // Without update info, or with popups disabled, no popup is shown, but the continuation
        // still runs so the callback is still delivered.
        if (updateInfo == null || !isPopupEnabled()) {
            continuation.onPopupClosed();
            return;
        }
        // The popup type is always UNREGISTERED_CLIENT_VERSION, whatever error produced the update
        // info.
        statusPopup.showUpdatePopup(activity, updateInfo, LaunchingStatusPopup.RequiredUpdatePopupType.UNREGISTERED_CLIENT_VERSION, continuation);
    }

    private void showLaunchingPopup(Activity activity, LaunchingInfo data) {
        showStatusPopup(activity, data, new LaunchingStatusPopup.OnPopupClosedListener() {
            @Override
            public void onPopupClosed() {
                // This is a repeat status popup posted by onStatusPopupClosed, and closing it adds
                // no further step to the chain.
                noop();
            }
        });
    }

    private void showPopupThenCallback(Activity activity, LaunchingInfo data, GamebaseDataCallback callback) {
        showStatusPopup(activity, data, new LaunchingStatusPopup.OnPopupClosedListener() {
            @Override
            public void onPopupClosed() {
                // Called with a null error, because this path is reached only on success.
                invokeCallback(callback, data);
            }
        });
    }

    private void showStatusPopup(@NonNull Activity activity, @NonNull LaunchingInfo data, @NonNull LaunchingStatusPopup.OnPopupClosedListener continuation) {
        Logger.d("GamebaseLaunching", "showLaunchingStatusPopup()");
        // With popups disabled the popup is skipped and the chain continues at once.
        if (!isPopupEnabled()) {
            continuation.onPopupClosed();
            return;
        }
        // On close, onStatusPopupClosed re-checks the latest status before it continues the chain.
        statusPopup.showStatusPopup(activity, data, () -> onStatusPopupClosed(activity, continuation));
    }

    private void showNoticeThenContinue(@NonNull Activity activity, @NonNull LaunchingInfo data, NoticePresenter.OnNoticeClosedListener continuation) {
        // With no notice the chain goes straight on. A null continuation is tolerated here and
        // simply skipped.
        if (!data.hasNoticeInfo()) {
            if (continuation != null) {
                continuation.onNoticeClosed();
            }
            return;
        }
        // The time is stored when the notice is shown, not when it is closed, and it is persisted
        // at once.
        setLastNoticeCheckTime(System.currentTimeMillis());
        noticePresenter.showNotice(activity, data.getNoticeInfo(), continuation);
    }

    private void onStatusPopupClosed(Activity activity, LaunchingStatusPopup.OnPopupClosedListener continuation) {
        Logger.v("GamebaseLaunching", "Launching status popup closed.");
        // Reads the poller's current info rather than the data the popup was opened with, so a
        // status changed by polling meanwhile is the one checked.
        final LaunchingInfo data = launchingPoller.getLaunchingInfo();
        // While the status code is not an HTTP success, another status popup is posted to the main
        // thread. Its close comes back here, so the popup reappears until the status turns
        // successful or popups are disabled.
        if (!GamebaseCore.isHttpSuccess(data.getStatus().getCode())) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    showLaunchingPopup(activity, data);
                }
            });
        }
        // Runs right away, without waiting for the reposted popup, so the caller's callback can
        // fire while the popup is still shown again.
        continuation.onPopupClosed();
    }

    private static void invokeCallback(GamebaseDataCallback callback, LaunchingInfo data) {
        callback.onCallback(data, null);
    }

    /**
     * Passes the data and the error together, so the caller sees both after an update popup.
     */
    private static void deliverResult(GamebaseDataCallback callback, LaunchingInfo data, GamebaseException initializeError) {
        callback.onCallback(data, initializeError);
    }

    private void invokeCallbackSafely(GamebaseDataCallback callback, LaunchingInfo data, GamebaseException e) {
        try {
            if (callback != null) {
                // Catches exceptions thrown by the caller's callback. It then calls the callback
                // again with null data and a 9999 error.
                callback.onCallback(data, e);
            }
        } catch (Exception ex) {
            // Stops polling and unregisters lifecycle callbacks, as in handleLaunchingResult's
            // catch.
            release();
            ex.printStackTrace();
            String message = String.format("Exception from 'callback' of GamebaseLaunching.startLaunching: %s\n" +
                    "This problem can be occurred when Gamebase.initialize() is canceled midway.\n" +
                    "Or, an exception may have occurred in a user callback.", ex.getMessage());
            Logger.w("GamebaseLaunching", message);
            callback.onCallback(null, new GamebaseException("com.pridalio.android.gamebase.GamebaseLaunching", 9999, message, ex));
        }
    }

    private void notifyLaunchingFailed(@NonNull GamebaseException error) {
        for (LaunchingListener l : listeners) {
            try {
                // Only LaunchingFailListener instances receive the event. Each call is wrapped, so
                // one throwing listener is logged and the others are still notified.
                if (!(l instanceof LaunchingFailListener)) {
                    continue;
                }
                ((LaunchingFailListener) l).onGetLaunchingFailed(error);
            } catch (Exception ex) {
                Logger.w("GamebaseLaunching", "Exception occur when Gamebase is on looping for notifying launching fail event.");
                Logger.w("GamebaseLaunching", ex.getMessage());
            }
        }
    }

    private void notifyLaunchingInfoUpdated(@NonNull LaunchingInfo launchingInfo) {
        for (LaunchingListener l : listeners) {
            try {
                // Only LaunchingInfoListener instances receive the update; per-listener exceptions
                // are logged, not rethrown.
                if (!(l instanceof LaunchingInfoListener)) {
                    continue;
                }
                ((LaunchingInfoListener) l).onLaunchingInfoUpdate(launchingInfo);
            } catch (Exception e) {
                Logger.w("GamebaseLaunching", "Exception occur when Gamebase is on looping for notifying launchingInfo update event.");
                Logger.w("GamebaseLaunching", e.getMessage());
            }
        }
    }

    private void notifyStatusChanged(LaunchingStatus launchingStatus) {
        Logger.d("GamebaseLaunching", "onChangedLaunchingStatus()");
        // The status code and message are published to observers under the "launching" type.
        ObserverData observerData = new ObserverData.Builder("launching")
                .setCode(launchingStatus.getCode())
                .setMessage(launchingStatus.getMessage())
                .build();
        ObserverManager.INSTANCE.dispatchMessage(observerData);
    }

    void addStatusListener(LaunchingListener listener) {
        // A null listener is ignored rather than added.
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }

    void clearStatusListeners() {
        listeners.clear();
    }

    @Override
    public void onUpdate(final LaunchingStatus status) {
        notifyStatusChanged(status);
    }

    @Override
    public void onEnterBackground() {
        Logger.d("GamebaseLaunching", "onEnterBackground()");
        // Only stops the poller; the object is kept so that a later foreground request can reuse
        // it.
        stopLaunchingPoller();
    }

    @Override
    public void onEnterForeground() {
        Logger.d("GamebaseLaunching", "onEnterForeground()");
        // Requires initialize() to have created the poller.
        launchingPoller.requestLaunchingInfo(null);
    }

    void startLaunching(final Activity activity, final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("GamebaseLaunching", "startLaunching()");
        final GamebaseDataCallback<LaunchingInfo> safeCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {
                invokeCallbackSafely(callback, data, exception);
            }
        };
        // The raw callback is wrapped so that an exception it throws becomes a 9999 error instead
        // of escaping the result handler.
        launchingPoller.requestLaunchingInfo((data, error) -> handleLaunchingResult(activity, safeCallback, data, error));
    }

    void requestGetLaunchingStatusIfNeedUpdate(GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("GamebaseLaunching", "requestGetLaunchingStatusIfNeedUpdate()");
        // When no update is needed, the cached status is returned at once. It can be null when no
        // launching info exists.
        if (!launchingPoller.needsUpdate()) {
            if (callback != null) {
                callback.onCallback(getLaunchingStatus(), null);
            }
            return;
        }
        // Otherwise the poller fetches the status; the callback is passed as given, including
        // null.
        launchingPoller.requestLaunchingStatus(callback);
    }

    void initialize(boolean popupEnabled) {
        Logger.d("GamebaseLaunching", "initialize()");
        // Stops the old poller first, so two pollers never run at once after a second
        // initialize().
        stopLaunchingPoller();
        // The intervals are passed as 120000 ms and 30000 ms, and this manager fills both of the
        // remaining constructor arguments.
        launchingPoller = new LaunchingPoller(
                TimeUnit.MINUTES.toMillis(2),
                TimeUnit.SECONDS.toMillis(30),
                this,
                this
        );
        // Registers this manager so poller updates reach onLaunchingInfoUpdate and, through it,
        // the registered listeners.
        launchingPoller.addLaunchingInfoListener(this);
        // Popup methods read the flag each time they run, so the value set here applies to every
        // later flow.
        setPopupEnabled(popupEnabled);
    }

    public void release() {
        stopLaunchingPoller();
        LifecycleTracker.INSTANCE.removeListener(this);
    }

    LaunchingInfo getLaunchingInfo() {
        // A null poller means initialize() has not run. The logged message reports whether the
        // core SDK or only this manager is uninitialized.
        if (launchingPoller == null) {
            String errorDescription;
            if (!GamebaseCore.getInstance().isInitialized()) {
                errorDescription = "The Gamebase SDK must be initialized before calling getLaunchingInfo";
            } else {
                errorDescription = "The GamebaseLaunching must be initialized before calling getLaunchingInfo";
            }
            Logger.e("GamebaseLaunching", errorDescription);
            return null;
        }
        return launchingPoller.getLaunchingInfo();
    }

    LaunchingStatus getLaunchingStatus() {
        final LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            return launchingInfo.getStatus();
        } else {
            return null;
        }
    }

    String getAppKey(@NonNull String providerId) {
        final LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            return launchingInfo.getAppKey(providerId);
        } else {
            return null;
        }
    }

    int getLaunchingStatusCode() {
        LaunchingStatus status = getLaunchingStatus();
        // Returns 0 when there is no status, as before initialize().
        return status != null ? status.getCode() : 0;
    }

    boolean isSandbox() {
        final LaunchingInfo data = getLaunchingInfo();
        if (data == null) {
            throw new IllegalStateException("Gamebase is not initialized yet. Please initialize the gamebase first and call this method.");
        }
        // Compares the app type code without regard to case; a null code gives false.
        return "SANDBOX".equalsIgnoreCase(data.getAppTypeCode());
    }

    void stopLaunchingPoller() {
        if (launchingPoller != null) {
            launchingPoller.stop();
        }
    }

    private boolean isPopupEnabled() {
        return popupEnabled;
    }

    private void setPopupEnabled(boolean popupEnabled) {
        this.popupEnabled = popupEnabled;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both presenters receive every activity result, and each decides whether the result is
        // its own.
        statusPopup.onActivityResult(requestCode, resultCode, data);
        noticePresenter.onActivityResult(requestCode, resultCode, data);
    }

    private long loadLastNoticeCheckTime() {
        return PreferencesUtil.Companion.getLong("launching_last_checked_notice_time", 0L);
    }

    private void setLastNoticeCheckTime(long lastNoticeCheckTime) {
        this.lastNoticeCheckTime = lastNoticeCheckTime;
        saveLastNoticeCheckTime(lastNoticeCheckTime);
    }

    private static void noop() {
    }

    /********************************
     * Implement LaunchingPollerDelegate
     ********************************/
    @Override
    public String getUserId() {
        // Read from the auth implementation at call time, so the poller always gets the current
        // user.
        return GamebaseAuthImpl.getInstance().getUserId();
    }

    /********************************
     * Implement AuthCallback
     ********************************/
    @Override
    public void onAuthToken(@NonNull AuthToken authToken, String providerName, String thirdIdPCode) {
        Logger.d("GamebaseLaunching", "onAuthTokenUpdate()");
        // Only a token with a non-empty user id restarts polling: the poller is stopped, then an
        // immediate request refreshes the info for that user.
        if (!TextUtil.isEmptyOrNull(authToken.getUserId())) {
            stopLaunchingPoller();
            launchingPoller.requestLaunchingInfo(null);
        }
    }

    /********************************
     * Implement LaunchingPollerDelegate
     ********************************/
    @Override
    public String getAccessToken() {
        return GamebaseAuthImpl.getInstance().getAccessToken();
    }

    @Override
    public long getLastNoticeCheckTime() {
        // Returns the in-memory copy, which matches the persisted value after every
        // setLastNoticeCheckTime call.
        return lastNoticeCheckTime;
    }

    /********************************
     * Implement LaunchingInfoListener
     ********************************/
    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo info) {
        // Forwards each poller update to the listeners added through addStatusListener.
        notifyLaunchingInfoUpdated(info);
    }

    // Use Initialization-on-demand holder idiom to ensure that the instance is
    // initialized in a lazy and thread-safe manner.
    private static class LaunchingManagerHolder {
        /**
         * Built when the holder class first loads, which the JVM does once and safely across
         * threads.
         */
        private static final GamebaseLaunchingManager INSTANCE = new GamebaseLaunchingManager();
    }

    // Gets the singleton instance of this class.
    public static GamebaseLaunchingManager getInstance() {
        return LaunchingManagerHolder.INSTANCE;
    }
}
