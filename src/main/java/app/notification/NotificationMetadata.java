/*
 * Reads notification defaults from the app's manifest meta-data and turns them into
 * NotificationOptions. The bundle is fetched once in the constructor; if the package lookup fails
 * or the app declares no meta-data, it stays null and every getter returns its fallback.
 * Integer.MIN_VALUE, 0 or -1 mark a missing value, depending on the key. createOptions copies into
 * the options builder only the values that are present, and returns null unless hasDefaultOptions
 * finds at least one recognised key.
 */
package app.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.image.NotificationUtils;
import logging.Logger;
import util.StringUtils;

/**
 * 메타데이터에 저장된 메시지 설정에 대한 Util Class
 */
class NotificationMetadata {
    private static final String TAG = "nncjc";

    @NonNull
    private final Context appContext;
    /**
     * Null when the app has no meta-data or the lookup failed; every getter checks this first.
     */
    private Bundle metaData;

    private NotificationMetadata(@NonNull Context context) {
        appContext = context.getApplicationContext();

        // A NameNotFoundException is swallowed, leaving metaData null, so callers see an object
        // with no defaults rather than an error.
        try {
            ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return;
            }

            metaData = applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    @NonNull
    public static NotificationMetadata create(@NonNull Context context) {
        return new NotificationMetadata(context);
    }

    /**
     * Uses Integer.MIN_VALUE as the absent marker because colors can be any int, including 0 and
     * negative ARGB values.
     */
    private int getInt(@NonNull String name) {
        return (metaData == null) ? Integer.MIN_VALUE : metaData.getInt(name, Integer.MIN_VALUE);
    }

    private int getIntOrDefault(@NonNull String name, int defValue) {
        return (metaData == null) ? defValue : metaData.getInt(name, defValue);
    }

    private String getString(@NonNull String name) {
        return (metaData == null) ? null : metaData.getString(name, null);
    }

    /**
     * Accepts either an integer or a boolean entry, since a manifest value such as "1" is stored
     * as an int. For example, 0 gives false, 5 gives true, and an actual boolean entry is read as
     * is.
     */
    private boolean getBoolean(@NonNull String name, boolean defValue) {
        if (metaData == null) {
            return defValue;
        }

        int intVal = getIntOrDefault(name, Integer.MIN_VALUE);
        if (intVal != Integer.MIN_VALUE) {
            return intVal != 0;
        }

        return metaData.getBoolean(name, defValue);
    }

    /**
     * An empty resource array gives null, the same as no pattern.
     */
    private long[] toLongArray(int[] array) {
        if (array == null || array.length == 0) {
            return null;
        }

        long[] convertedArray = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            convertedArray[i] = array[i];
        }

        return convertedArray;
    }

    /**
     * Splits on commas and trims each part. For example, "0, 250, 100" becomes [0, 250, 100]; each
     * part must parse as a long.
     */
    private long[] parseLongArray(String[] array) {
        if (array == null || array.length == 0) {
            return null;
        }

        long[] convertedArray = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            convertedArray[i] = Long.valueOf(array[i].trim());
        }

        return convertedArray;
    }

    private long[] getVibratePattern(@NonNull String name) {
        if (metaData == null) {
            return null;
        }

        long[] vibratePattern = null;

        // An integer entry is treated as an array resource id. A string entry makes getInt return
        // the fallback 0, so the else branch parses the text instead.
        int resId = getIntOrDefault(name, 0);
        if (resId > 0) {
            try {
                Resources resources = appContext.getResources();
                vibratePattern = toLongArray(resources.getIntArray(resId));
            } catch (Resources.NotFoundException e) {
                Logger.errorWithCause(TAG, "Failed to get array by resourceId", e);
            }
        } else {
            String patternText = getString(name);
            if (!StringUtils.isEmpty(patternText)) {
                vibratePattern = parseLongArray(patternText.split(","));
            }
        }

        return vibratePattern;
    }

    /**
     * Maps a raw resource name to its id through NotificationUtils; createOptions uses the result
     * only when it is greater than 0.
     */
    private int getSoundResId(@NonNull String name) {
        if (metaData == null) {
            return 0;
        }

        String sound = metaData.getString(name, null);
        if (StringUtils.isEmpty(sound)) {
            return 0;
        }

        return NotificationUtils.getResourceId(appContext, sound, "raw");
    }

    private int getSmallIconResId(@NonNull String name) {
        if (metaData == null) {
            return 0;
        }

        return getIntOrDefault(name, 0);
    }

    String getDefaultChannelName() {
        return getString("com.pridalio.sdk.push.notification.default_channel_name");
    }

    NotificationOptions createOptions() {
        if (!hasDefaultOptions()) {
            return null;
        }

        int ledOnMs;
        int ledOffMs;

        NotificationOptions.Builder builder = new NotificationOptions.Builder();

        // The priority is copied only when its key is present, because MIN_VALUE is the fallback.
        int priority = getIntOrDefault("com.pridalio.sdk.push.notification.default_priority", Integer.MIN_VALUE);
        if (priority != Integer.MIN_VALUE) {
            builder.setPriority(priority);
        }

        int smallIconResId = getSmallIconResId("com.pridalio.sdk.push.notification.default_small_icon");
        if (smallIconResId > 0) {
            builder.setSmallIcon(smallIconResId);
        }

        int backgroundColor = getInt("com.pridalio.sdk.push.notification.default_background_color");
        if (backgroundColor != Integer.MIN_VALUE) {
            builder.setBackgroundColor(backgroundColor);
        }

        ledOnMs = getIntOrDefault("com.pridalio.sdk.push.notification.default_light_on_ms", -1);
        ledOffMs = getIntOrDefault("com.pridalio.sdk.push.notification.default_light_off_ms", -1);
        // Lights need all three values. For example, on=500 and off=1000 with no color leave the
        // lights unset, and a missing on or off value reads as -1 and skips the color lookup.
        if (ledOnMs > -1 && ledOffMs > -1) {
            int ledColor = getInt("com.pridalio.sdk.push.notification.default_light_color");
            if (ledColor != Integer.MIN_VALUE) {
                builder.setLights(ledColor, ledOnMs, ledOffMs);
            }
        }

        long[] vibratePattern = getVibratePattern("com.pridalio.sdk.push.notification.default_vibrate_pattern");
        if (vibratePattern != null) {
            builder.setVibratePattern(vibratePattern);
        }

        int soundResId = getSoundResId("com.pridalio.sdk.push.notification.default_sound");
        if (soundResId > 0) {
            builder.setSound(appContext, soundResId);
        }

        // When the key is absent, the badge stays enabled.
        builder.setBadgeEnabled(getBoolean("com.pridalio.sdk.push.notification.badge_enabled", true));

        // 기본값은 false
        builder.setForegroundEnabled(getBoolean("com.pridalio.sdk.push.notification.foreground_enabled", false));

        return builder.build();
    }

    /**
     * Lights count only when all three light keys exist, matching createOptions.
     */
    boolean hasDefaultOptions() {
        if (metaData == null) {
            return false;
        }

        // A key counts even if its value turns out unusable, for example a sound naming a missing
        // raw resource. createOptions can then return options with only the badge and foreground
        // flags set.
        return metaData.containsKey("com.pridalio.sdk.push.notification.default_priority") ||
                metaData.containsKey("com.pridalio.sdk.push.notification.default_small_icon") ||
                metaData.containsKey("com.pridalio.sdk.push.notification.default_background_color") ||
                metaData.containsKey("com.pridalio.sdk.push.notification.default_vibrate_pattern") ||
                metaData.containsKey("com.pridalio.sdk.push.notification.default_sound") ||
                (metaData.containsKey("com.pridalio.sdk.push.notification.default_light_on_ms") &&
                        metaData.containsKey("com.pridalio.sdk.push.notification.default_light_off_ms") &&
                        metaData.containsKey("com.pridalio.sdk.push.notification.default_light_color")) ||
                metaData.containsKey("com.pridalio.sdk.push.notification.badge_enabled") ||
                metaData.containsKey("com.pridalio.sdk.push.notification.foreground_enabled");
    }
}
