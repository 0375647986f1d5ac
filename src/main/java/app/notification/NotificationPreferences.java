/*
 * Persists the default channel id, the channel name and the notification options in a private
 * SharedPreferences file, through a synchronized singleton. The options are kept as one JSON
 * string and parsed back on each read. Writes use apply(), so they are visible in memory at once
 * and written to disk asynchronously.
 */
package app.notification;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * NotificationManager에 필요한 데이터를 내부에 저장 / 읽기를 담당하는 Class
 */
public class NotificationPreferences {
    private static NotificationPreferences instance;

    @NonNull
    private SharedPreferences preferences;

    private NotificationPreferences(@NonNull Context context) {
        preferences = context.getSharedPreferences("com.pridalio.Notification.Preferences", Context.MODE_PRIVATE);
    }

    /**
     * Only the first context is used to open the file; later calls return the same instance.
     */
    public static synchronized NotificationPreferences getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new NotificationPreferences(context);
        }
        return instance;
    }

    String getDefaultChannelId() {
        return preferences.getString("default-channel-id", null);
    }

    void setDefaultChannelId(String channelId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("default-channel-id", channelId);
        editor.apply();
    }

    String getDefaultChannelName() {
        return preferences.getString("default-channel-name", null);
    }

    void setDefaultChannelName(String channelName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("default-channel-name", channelName);
        editor.apply();
    }

    /**
     * Returns null both when nothing is stored and when the stored JSON fails to parse, so callers
     * fall back to defaults in either case.
     */
    public NotificationOptions getDefaultOptions() {
        String options = preferences.getString("default-options", null);
        if (options == null) {
            return null;
        }

        try {
            return new NotificationOptions(new JSONObject(options));
        } catch (JSONException e) {
            Logger.errorWithCause("NotificationPreferences", "Failed to get default notification options", e);
        }

        return null;
    }

    /**
     * Passing null removes the stored options. If serialisation fails, the key is left untouched,
     * so the previously stored value stays in place.
     */
    public void setDefaultOptions(NotificationOptions options) {
        SharedPreferences.Editor editor = preferences.edit();
        if (options != null) {
            try {
                editor.putString("default-options", options.toJsonObject().toString());
            } catch (JSONException e) {
                Logger.errorWithCause("NotificationPreferences", "Failed to set default notification options", e);
            }
        } else {
            editor.remove("default-options");
        }
        editor.apply();
    }
}
