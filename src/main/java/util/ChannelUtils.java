/*
 * Reports a conflict when both channels exist and differ in sound, vibration flag or pattern,
 * lights flag or light color; a missing existing channel is never a conflict.
 */
package util;

import android.app.NotificationChannel;

import java.util.Arrays;
import java.util.Objects;

/**
 * Compares the channel settings that Android keeps fixed once a channel exists.
 */
public final class ChannelUtils {
    private ChannelUtils() {
    }

    public static boolean isConflicting(NotificationChannel newChannel, NotificationChannel existing) {
        if (existing == null) {
            return false;
        }
        // Arrays.equals counts two null vibration patterns as equal, and Objects.equals does the
        // same for two null sounds.
        return !Objects.equals(newChannel.getSound(), existing.getSound())
                || newChannel.shouldVibrate() != existing.shouldVibrate()
                || !Arrays.equals(newChannel.getVibrationPattern(), existing.getVibrationPattern())
                || newChannel.shouldShowLights() != existing.shouldShowLights()
                || newChannel.getLightColor() != existing.getLightColor();
    }
}
