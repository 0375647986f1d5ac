/*
 * Registers and looks up the app's notification channels, centred on a default channel whose id
 * and name are stored in NotificationPreferences. A lazily created singleton holds the application
 * context and the system NotificationManager. Methods that call the manager first check it for
 * null and return false or null when it is missing. The default id is generated once and
 * persisted, and the default name comes from manifest meta-data when present, otherwise the app
 * name. getDefaultChannel returns the existing system channel, correcting its name if needed, or
 * builds and registers a new one from the stored default options.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import java.util.UUID;

import app.image.NotificationUtils;
import logging.Logger;
import util.ChannelUtils;

class NotificationChannelManager {
    private static NotificationChannelManager instance;

    private final NotificationManager notificationManager;

    @NonNull
    private final NotificationPreferences preferences;

    @NonNull
    private final Context appContext;

    /**
     * Runs once per process. A default channel name in the meta-data is written to preferences
     * here, replacing any stored name each time the singleton is created.
     */
    private NotificationChannelManager(@NonNull Context context) {
        appContext = context.getApplicationContext();
        preferences = NotificationPreferences.getInstance(appContext);
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            Logger.error("NotificationChannelManager", "NotificationChannelManager is not a supported system service.");
        }

        NotificationMetadata metaData = NotificationMetadata.create(appContext);
        if (metaData.getDefaultChannelName() != null) {
            setDefaultChannelName(metaData.getDefaultChannelName());
        }
    }

    /**
     * Only the first context is used; later calls return the same instance, whatever context they
     * pass.
     */
    static NotificationChannelManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new NotificationChannelManager(context);
        }

        return instance;
    }

    /**
     * Returns false when the system service is missing or the id is reserved, and true after
     * registering. An existing channel is passed to the system again rather than being rejected.
     */
    private boolean createChannel(@NonNull NotificationChannel channel) {
        if (notificationManager == null) {
            Logger.error("NotificationChannelManager", "NotificationChannelManager is not a supported system service.");
            return false;
        }

        String channelId = channel.getId();
        // Both ids are reserved and refused: "miscellaneous" and the alias that getChannel maps to
        // the stored default id.
        if (channelId.equals("miscellaneous") ||
                channelId.equals("toast-default-channel")) {
            Logger.error("NotificationChannelManager", "Can not create channel with default channel id.");
            return false;
        }

        NotificationChannel existingChannel = getChannel(channelId);
        // A conflict only produces a warning; registration still goes ahead with the new settings.
        if (ChannelUtils.isConflicting(channel, existingChannel)) {
            Logger.warn("NotificationChannelManager", "\"" + channelId + "\" channel already exists. Some properties may not be changed. e.g. sound, vibrate pattern, light color, ...");
        }

        notificationManager.createNotificationChannel(channel);

        Logger.debug("NotificationChannelManager", "\"" + channelId + "\" channel has been created.");

        return true;
    }

    @NonNull
    NotificationChannel getDefaultChannel() {
        String channelId = getDefaultChannelId();
        String channelName = getDefaultChannelName();
        NotificationOptions options = preferences.getDefaultOptions();
        if (options == null) {
            options = NotificationOptions.getDefault();
        }

        NotificationChannel defaultChannel = getChannel(channelId);
        if (defaultChannel == null) {
            return buildChannel(channelId, channelName, options);
        }

        // Guards a null name before comparing; only the name is corrected (and given to the system),
        // other settings of the existing channel are left as they are.
        if (defaultChannel.getName() == null || !channelName.equals(defaultChannel.getName().toString())) {
            defaultChannel.setName(channelName);
            createChannel(defaultChannel);
        }

        return defaultChannel;
    }

    @NonNull
    NotificationChannel buildChannel(@NonNull String channelId, @NonNull String channelName, NotificationOptions options) {
        if (options == null) {
            options = NotificationOptions.getDefault();
        }

        // The channel importance is derived from the options' priority through NotificationUtils.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationUtils.toChannelImportance(options.getPriority()));

        // Lights and vibration are always enabled; a specific color and pattern are set only when
        // the options supply them.
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // A new channel shows a badge; it is switched off when the options disable the badge.
        if (!options.isBadgeEnabled() && channel.canShowBadge()) {
            channel.setShowBadge(false);
        }

        int lightColor = options.getLightColor();
        if (lightColor != Integer.MIN_VALUE) {
            channel.setLightColor(lightColor);
        }

        long[] vibratePattern = options.getVibratePattern();
        if (vibratePattern != null) {
            channel.setVibrationPattern(vibratePattern);
        }

        Uri sound = options.getSound();
        if (sound != null) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            channel.setSound(sound, attributes);
        }

        // The result of createChannel is ignored, so the channel object is returned even when
        // registration was refused.
        createChannel(channel);

        return channel;
    }

    NotificationChannel getChannel(@NonNull String channelId) {
        if (notificationManager == null) {
            Logger.error("NotificationChannelManager", "NotificationChannelManager is not a supported system service.");
            return null;
        }

        // This alias lets callers ask for the default channel without knowing its generated id.
        if (channelId.equals("toast-default-channel")) {
            channelId = getDefaultChannelId();
        }

        return notificationManager.getNotificationChannel(channelId);
    }

    @NonNull
    String getDefaultChannelId() {
        // Generated on the first call as "TOAST-" followed by a random UUID and persisted, so
        // later calls and later process runs get the same id.
        String channelId = preferences.getDefaultChannelId();
        if (channelId == null) {
            channelId = "TOAST-" + UUID.randomUUID().toString();
            preferences.setDefaultChannelId(channelId);
        }

        return channelId;
    }

    @NonNull
    String getDefaultChannelName() {
        // Falls back to the app name and stores it, so later calls return the same value without
        // looking it up again.
        String channelName = preferences.getDefaultChannelName();
        if (channelName == null) {
            channelName = NotificationUtils.getAppName(appContext);
            preferences.setDefaultChannelName(channelName);
        }

        return channelName;
    }

    void setDefaultChannelName(@NonNull String channelName) {
        preferences.setDefaultChannelName(channelName);
    }
}
