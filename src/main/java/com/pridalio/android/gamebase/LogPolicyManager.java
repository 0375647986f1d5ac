/*
 * Sets the Logger level from two inputs: the log policy in launching info (ON, OFF or SDK) and an
 * enable flag from SystemStateListener. Each input update stores its value and calls
 * applyLogLevel, which picks VERBOSE when debug logging is shown and WARN otherwise. Under the SDK
 * policy, the enable flag alone decides.
 */
package com.pridalio.android.gamebase;

import android.util.Log;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching2.BaseLaunchingInfoListener;
import com.pridalio.android.gamebase.log.LogPolicy;
import com.pridalio.android.gamebase.system.SystemStateListener;

/**
 * Decides whether the debug log is shown, from the Launching log policy and the SDK setting.
 */
final class LogPolicyManager extends BaseLaunchingInfoListener implements SystemStateListener {

    public final static String MESSAGE_PREFIX = "TCGB";
    public final static boolean DEFAULT_DEBUG_LOG = false;
    public final static String DEFAULT_REASON = "SDK";
    public final static LogPolicy DEFAULT_POLICY = LogPolicy.SDK;

    /**
     * Set only by onEnabledChanged, and it matters only when the policy is SDK.
     */
    private boolean enableLogFlag = false;
    /**
     * Keeps the SDK policy until launching info supplies a valid one, and falls back to it on any
     * read error.
     */
    private LogPolicy policy = DEFAULT_POLICY;
    private String reason = DEFAULT_REASON;
    private boolean debugLogEnabled = DEFAULT_DEBUG_LOG;

    /**
     * Creates a LogPolicyManager object.
     */
    public LogPolicyManager() {
        super();
    }

    /**
     * Initializes the logging.
     */
    public static void initLogger() {
        Logger.setMessagePrefix("LogCat", MESSAGE_PREFIX);
    }

    /**
     * Applies the current settings to the debug log.
     */
    private void applyLogLevel() {
        boolean showDebugLog = false;

        // VERBOSE is set before the choice is logged; the final level comes from
        // setDebugLogEnabled at the end.
        Logger.setLogLevel(Log.VERBOSE);
        switch (policy) {
            case ON: {
                showDebugLog = true;
                Logger.d("GamebaseLogger", "Showing DebugLog is enabled by Launching LogPolicy(" + policy.name() + "), and It is because " + reason);
                break;
            }

            case OFF: {
                showDebugLog = false;
                Logger.d("GamebaseLogger", "Showing DebugLog is disabled by Launching LogPolicy(" + policy.name() + "), and It is because " + reason);
                break;
            }

            case SDK: {
                showDebugLog = this.enableLogFlag;
                Logger.d("GamebaseLogger", "Showing DebugLog would be set by Launching LogPolicy(" + policy.name() + "), and It is because " + reason + ". EnableLog would be " + (this.enableLogFlag ? "ON by SDK" : "OFF by SDK"));
                break;
            }

            // Covers any other LogPolicy constant by hiding debug logs.
            default: {
                showDebugLog = false;
                break;
            }
        }

        // Example: policy SDK with the flag false gives false here, so the level becomes WARN.
        this.setDebugLogEnabled(showDebugLog);
    }

    /**
     * Sets a value indicating whether debug logging will be shown.
     *
     * @param enabled A value indicating whether debug logging will be shown.
     */
    private void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;

        if (debugLogEnabled) {
            Logger.setLogLevel(Log.VERBOSE);
        } else {
            Logger.setLogLevel(Log.WARN);
        }
    }

    /********************************
     * Implement SystemStateListener
     ********************************/
    @Override
    public void onEnabledChanged(boolean enable) {
        this.enableLogFlag = enable;
        this.applyLogLevel();
    }

    /********************************
     * Implement LaunchingInfoListener
     ********************************/
    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo info) {

        try {
            final String policyStr = info.getTcgbForceRemoteSettings().getLog().getPolicy();
            // The reason is stored before parsing, so a bad policy string keeps the new reason but
            // falls back to DEFAULT_POLICY.
            this.reason = info.getTcgbForceRemoteSettings().getLog().getReason();
            // Enum.valueOf matches case-sensitively and throws IllegalArgumentException for an
            // unknown name and NullPointerException for null.
            this.policy = LogPolicy.valueOf(policyStr);
        } catch (AssertionError e) {
            Logger.d("GamebaseLogger", "Failed to read policy: " + info.getTcgbForceRemoteSettings().getLog().getPolicy());
            this.policy = DEFAULT_POLICY;
        } catch (IllegalArgumentException e) {
            Logger.d("GamebaseLogger", "There doesn't exist the following policy: " + info.getTcgbForceRemoteSettings().getLog().getPolicy());
            this.policy = DEFAULT_POLICY;
        } catch (NullPointerException e) {
            // A missing settings or log object, or a null policy string, ends up here.
            Logger.d("GamebaseLogger", "Launching Information doesn't have the log policy field.");
            this.policy = DEFAULT_POLICY;
        }

        // Runs even after a fallback, so the level always reflects the policy actually stored.
        this.applyLogLevel();
    }

}
