/*
 * Immutable options, built either through Builder or from the JSON that toJsonObject writes, so
 * stored options can be restored. Builder defaults: high priority, icon and colors unset, lights
 * at 0 ms on and off, no vibration pattern or sound, badge on, foreground off.
 */
package app.notification;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How push notifications look and sound. Integer.MIN_VALUE (and null) mean "not set".
 */
public class NotificationOptions {
    private final int priority;
    private final int smallIcon;
    private final int backgroundColor;
    private final int lightColor;
    private final int lightOnMs;
    private final int lightOffMs;
    private final long[] vibratePattern;
    private final Uri sound;
    private final boolean badgeEnabled;
    private final boolean foregroundEnabled;

    private NotificationOptions(@NonNull Builder builder) {
        priority = builder.priority;
        smallIcon = builder.smallIcon;
        backgroundColor = builder.backgroundColor;
        lightColor = builder.lightColor;
        lightOnMs = builder.lightOnMs;
        lightOffMs = builder.lightOffMs;
        vibratePattern = builder.vibratePattern;
        sound = builder.sound;
        badgeEnabled = builder.badgeEnabled;
        foregroundEnabled = builder.foregroundEnabled;
    }

    /**
     * Every int and boolean key is required, and a missing one throws JSONException. Only
     * vibratePattern and sound may be absent, and each then becomes null.
     */
    public NotificationOptions(@NonNull JSONObject json) throws JSONException {
        priority = json.getInt("priority");
        smallIcon = json.getInt("smallIcon");
        backgroundColor = json.getInt("backgroundColor");
        lightColor = json.getInt("lightColor");
        lightOnMs = json.getInt("lightOnMs");
        lightOffMs = json.getInt("lightOffMs");
        JSONArray pattern = json.optJSONArray("vibratePattern");
        // The array is sized first and the loop fills it: [0, 200, 100] gives long[]{0, 200, 100}.
        // getLong throws when an element is not a number.
        vibratePattern = pattern != null ? new long[pattern.length()] : null;
        for (int i = 0; pattern != null && i < pattern.length(); i++) {
            vibratePattern[i] = pattern.getLong(i);
        }
        sound = json.has("sound") ? Uri.parse(json.getString("sound")) : null;
        badgeEnabled = json.getBoolean("badgeEnabled");
        foregroundEnabled = json.getBoolean("foregroundEnabled");
    }

    @NonNull
    public static NotificationOptions getDefault() {
        return new Builder().build();
    }

    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // org.json's put with a null value removes the key, so a null sound leaves no "sound" key
        // and parses back as null.
        JSONObject json = new JSONObject()
                .put("priority", priority)
                .put("smallIcon", smallIcon)
                .put("backgroundColor", backgroundColor)
                .put("lightColor", lightColor)
                .put("lightOnMs", lightOnMs)
                .put("lightOffMs", lightOffMs)
                .put("sound", sound != null ? sound.toString() : null)
                .put("badgeEnabled", badgeEnabled)
                .put("foregroundEnabled", foregroundEnabled);
        // The key is left out when there is no pattern, which the JSON constructor maps back to
        // null.
        if (vibratePattern != null) {
            JSONArray pattern = new JSONArray();
            for (long value : vibratePattern) {
                pattern.put(value);
            }
            json.put("vibratePattern", pattern);
        }
        return json;
    }

    public int getPriority() {
        return priority;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getLightColor() {
        return lightColor;
    }

    public int getLightOnMs() {
        return lightOnMs;
    }

    public int getLightOffMs() {
        return lightOffMs;
    }

    public long[] getVibratePattern() {
        return vibratePattern;
    }

    public Uri getSound() {
        return sound;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public static class Builder {
        private int priority = Notification.PRIORITY_HIGH;
        private int smallIcon = Integer.MIN_VALUE;
        private int backgroundColor = Integer.MIN_VALUE;
        private int lightColor = Integer.MIN_VALUE;
        /**
         * Lights stay off by default because both times are 0.
         */
        private int lightOnMs;
        private int lightOffMs;
        private long[] vibratePattern;
        private Uri sound;
        private boolean badgeEnabled = true;
        private boolean foregroundEnabled;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setLights(int color, int onMs, int offMs) {
            lightColor = color;
            lightOnMs = onMs;
            lightOffMs = offMs;
            return this;
        }

        public Builder setVibratePattern(long[] vibratePattern) {
            this.vibratePattern = vibratePattern;
            return this;
        }

        public Builder setSound(@NonNull Context context, int rawResId) {
            sound = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName()).appendPath(String.valueOf(rawResId)).build();
            return this;
        }

        public Builder setBadgeEnabled(boolean badgeEnabled) {
            this.badgeEnabled = badgeEnabled;
            return this;
        }

        public Builder setForegroundEnabled(boolean foregroundEnabled) {
            this.foregroundEnabled = foregroundEnabled;
            return this;
        }

        @NonNull
        public NotificationOptions build() {
            return new NotificationOptions(this);
        }
    }
}
