/*
 * Turns a push message into an Android notification and hands it to a callback instead of posting
 * it. show starts from createBuilder with the given options, then adds title, body, content
 * intent, badge, expanded text and sound. For a rich message it also posts a group summary and
 * adds action buttons. When the rich message has a large icon or media, the image loads run as a
 * task on the shared static executor, so the callback fires on that executor's thread. Otherwise
 * the callback runs synchronously on the caller's thread. Every step mutates one
 * NotificationCompat.Builder, so a later setStyle replaces an earlier one.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import action.ButtonActions;
import app.image.BitmapScaler;
import app.image.ImageLoader;
import app.image.NotificationUtils;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.GroupInfo;
import com.cynovio.android.push.message.LargeIconInfo;
import com.cynovio.android.push.message.MediaInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.RichMessage;
import concurrent.ExecutorFactory;
import logging.Logger;
import util.StringUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 알림을 생성하는 Utils Class
 */
class NotificationBuilder {
    private static final String TAG = "nncje";

    /**
     * Shared by every instance; each task blocks on image loads, which keeps those waits off the
     * calling thread.
     */
    private final static ExecutorService executor = new ExecutorFactory("push-notification").create();

    /**
     * Passed to the callback and to ButtonActions, so the actions built for this notification are
     * tied to the same id.
     */
    private final int notificationId;

    @NonNull
    private final String channelId;

    @NonNull
    private final CynoVioPushMessage message;

    private final PendingIntent contentIntent;

    /**
     * Receives the finished notification; posting it is left to the implementer. Depending on the
     * message, it is called either on the caller's thread or on the executor's thread.
     */
    public interface NotificationCallback {
        void onCreated(int notificationId, @NonNull Notification notification);
    }

    /**
     * 알림 생성 Builder 생성자
     *
     * @param notificationId 푸시 메시지를 구분하기 위한 Notification ID
     * @param message 푸시 메시지
     * @param contentIntent 알림에 설정될 인텐트
     */
    NotificationBuilder(int notificationId, @NonNull String channelId,
                        @NonNull CynoVioPushMessage message, PendingIntent contentIntent) {
        this.notificationId = notificationId;
        this.channelId = channelId;
        this.message = message;
        this.contentIntent = contentIntent;
    }

    /**
     * LargeIcon을 로드하고 알림에 설정
     *
     * @param context   컨텍스트
     * @param info      대형 아이콘 정보
     * @param builder   대형 아이콘을 세팅할 builder
     * @return          설정된 Bitmap 객체를 반환
     */
    private Bitmap loadLargeIcon(@NonNull Context context, LargeIconInfo info,
                                 @NonNull NotificationCompat.Builder builder) {
        // With no info or an empty source, nothing is loaded and the builder is left unchanged.
        // A failed load is logged, and setLargeIcon then receives null.
        if (info == null || StringUtils.isEmpty(info.getSource())) {
            return null;
        }

        Bitmap scaledImage = null;

        ImageLoader loader = new ImageLoader(info.getSource());
        try {
            // get() blocks until the image arrives, so this method must run off the main thread,
            // as show arranges through the executor.
            Bitmap notificationImage = loader.load(context).get();
            scaledImage = BitmapScaler.scaleToIconSize(context, notificationImage);
        } catch (Exception e) {
            Logger.errorWithCause(TAG, "failed to load large icon image", e);
        }

        builder.setLargeIcon(scaledImage);
        return scaledImage;
    }

    /**
     * Static so applyGroup can reuse it for the group summary. Integer.MIN_VALUE in the options
     * means "not set" for the small icon, background color and light color.
     */
    private static NotificationCompat.Builder createBuilder(@NonNull Context context, @NonNull String channelId, NotificationOptions options) {
        if (options == null) {
            options = NotificationOptions.getDefault();
        }
        // The small icon falls back to the app default when the options give none; every
        // notification auto-cancels on tap, is public on the lock screen and is stamped with the
        // current time.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId).setSmallIcon(options.getSmallIcon() != Integer.MIN_VALUE ? options.getSmallIcon() : NotificationUtils.getDefaultSmallIcon(context)).setPriority(options.getPriority())
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis());

        int backgroundColor = options.getBackgroundColor();
        if (backgroundColor != Integer.MIN_VALUE) {
            // Colorizing is enabled only together with an explicit color, so unset options keep
            // the platform's plain look.
            builder.setColorized(true)
                    .setColor(backgroundColor);
        }

        // Collects a DEFAULT_* flag for each of lights, vibration and sound that the options leave
        // unset. For example, options with only a sound set give DEFAULT_LIGHTS | DEFAULT_VIBRATE.
        int defaults = 0;
        int ledColor = options.getLightColor();
        if (ledColor != Integer.MIN_VALUE) {
            builder.setLights(ledColor, options.getLightOnMs(), options.getLightOffMs());
        } else {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        long[] vibratePattern = options.getVibratePattern();
        if (vibratePattern != null) {
            builder.setVibrate(vibratePattern);
        } else {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        Uri soundUri = options.getSound();
        if (soundUri != null) {
            builder.setSound(soundUri);
        } else {
            defaults |= Notification.DEFAULT_SOUND;
        }

        // Applied after the explicit values; because a flag is present only for an attribute that
        // was not supplied, an explicit light, pattern or sound is never overridden by its
        // default.
        builder.setDefaults(defaults);

        return builder;
    }

    /**
     * show calls this only when the options are null or enable the badge.
     */
    private void setBadgeNumber(int badgeNumber, @NonNull NotificationCompat.Builder notificationBuilder) {
        notificationBuilder.setNumber(badgeNumber);
    }

    /**
     * Loads the media image and shows it as an expanded BigPictureStyle. When no large icon was
     * loaded, the same image, scaled to icon size, also becomes the large icon.
     */
    private void loadMediaImage(@NonNull Context context, MediaInfo info, Bitmap largeIcon,
                                @NonNull NotificationCompat.Builder builder) {
        if (info == null || StringUtils.isEmpty(info.getSource())) {
            return;
        }

        ImageLoader loader = new ImageLoader(info.getSource());
        try {
            Bitmap mediaImage = loader.load(context).get();
            if (mediaImage != null) {
                if (largeIcon == null) {
                    largeIcon = BitmapScaler.scaleToIconSize(context, mediaImage);
                    builder.setLargeIcon(largeIcon);
                }

                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(mediaImage);

                // For expandable media, passing null hides the large icon in the expanded view;
                // otherwise the collapsed large icon stays visible there as well.
                if (info.isExpandable()) {
                    style.bigLargeIcon((Bitmap) null);
                } else {
                    style.bigLargeIcon(largeIcon);
                }

                // This replaces the BigTextStyle that setBigText set earlier, so a loaded picture
                // takes precedence over the expanded body text.
                builder.setStyle(style);
            }
        } catch (Exception e) {
            // On failure the builder keeps its earlier large icon and BigTextStyle, so the
            // notification is still delivered.
            Logger.errorWithCause(TAG, "failed to load media image", e);
        }
    }

    /**
     * Looks up the message's sound by name among the app's raw resources; a result of 0 or less
     * means not found, and the builder's sound is then left as createBuilder set it.
     */
    private static void setSound(@NonNull Context context, String sound, @NonNull NotificationCompat.Builder builder) {
        if (StringUtils.isEmpty(sound)) {
            return;
        }

        int soundResId = NotificationUtils.getResourceId(context, sound, "raw");
        if (soundResId > 0) {
            Uri soundUri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(soundResId))
                    .build();

            builder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
            // The message's sound replaces the default sound that createBuilder sets without one in
            // the options; the flag would override it on platforms without channels.
            builder.setDefaults(builder.build().defaults & ~Notification.DEFAULT_SOUND);
        }
    }

    /**
     * Posts the group summary immediately through NotificationManagerCompat, before the child
     * notification is handed to the callback. It does nothing when the group info or its key is
     * missing.
     */
    private static void applyGroup(@NonNull Context context, @NonNull String channelId, GroupInfo info, @NonNull NotificationCompat.Builder builder) {
        if (info == null || StringUtils.isEmpty(info.getKey())) {
            return;
        }

        String groupKey = info.getKey();
        String groupTitle = info.getDescription();
        // Masking keeps the low 28 bits, so the id is never negative. For example, a key whose
        // hashCode is -1 gives 268435455, and a key hashing to 97 stays 97. Equal keys always map
        // to the same summary id, so reposting a group replaces its summary.
        int groupNotificationId = groupKey.hashCode() & 0xFFFFFFF;
        String appName = NotificationUtils.getAppName(context);

        NotificationCompat.InboxStyle groupStyle =
                new NotificationCompat.InboxStyle()
                        .setBigContentTitle(appName)
                        .setSummaryText(groupTitle);

        // The summary always uses default options (null), regardless of the options passed to
        // show.
        NotificationCompat.Builder groupBuilder = NotificationBuilder.createBuilder(context, channelId, null)
                .setContentTitle(appName)
                .setContentText(info.getDescription())
                .setStyle(groupStyle)
                .setGroupSummary(true)
                .setGroup(groupKey);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(groupNotificationId, groupBuilder.build());

        // The child uses the same key as the summary, which is what makes the system bundle it
        // under that summary.
        builder.setGroup(groupKey);
    }

    /**
     * 버튼 설정을 알림에 추가.
     *
     * @param context 컨텍스트
     * @param buttons 버튼 정보 리스트
     * @param builder NotificationBuilder
     */
    private void addButtons(@NonNull Context context, List<ButtonInfo> buttons, @NonNull NotificationCompat.Builder builder) {
        if (buttons == null || buttons.size() == 0) {
            return;
        }

        // Receives the notification id, channel and whole message, so each created action can
        // refer back to this notification.
        List<NotificationCompat.Action> actions =
                ButtonActions.createActions(context, buttons, notificationId, channelId, message);
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
    }

    /**
     * Skips a null body. Its style can later be replaced by loadMediaImage.
     */
    private void setBigText(CharSequence messageBody, @NonNull NotificationCompat.Builder builder) {
        if (messageBody == null) {
            return;
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageBody);

        builder.setStyle(bigTextStyle);
    }

    /**
     * 알림 생성
     */
    void show(@NonNull final Context context, NotificationOptions notificationOptions, @NonNull final NotificationCallback callback) {
        final NotificationCompat.Builder builder =
                NotificationBuilder.createBuilder(context, channelId, notificationOptions)
                        .setContentTitle(this.message.getTitle())
                        .setContentText(this.message.getBody())
                        .setContentIntent(this.contentIntent);

        // A null options object counts as badge enabled, matching the channel defaults.
        if (notificationOptions == null || notificationOptions.isBadgeEnabled()) {
            setBadgeNumber(this.message.getBadgeNumber(), builder);
        }

        // Big text and sound are applied before any rich-message step, so media loaded later can
        // override the style.
        setBigText(this.message.getBody(), builder);
        setSound(context, this.message.getSound(), builder);

        final RichMessage richMessage = this.message.getRichMessage();
        // A plain message finishes synchronously on the caller's thread.
        if (richMessage == null) {
            callback.onCreated(notificationId, builder.build());
            return;
        }

        applyGroup(context, channelId, richMessage.getGroup(), builder);
        addButtons(context, richMessage.getButtons(), builder);

        final LargeIconInfo largeIcon = richMessage.getLargeIcon();
        final MediaInfo media = richMessage.getMedia();

        // With neither image to load, the callback still runs synchronously, after the group and
        // buttons are applied.
        if (largeIcon == null && media == null) {
            callback.onCreated(notificationId, builder.build());
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The large icon is loaded first so loadMediaImage can reuse it; if it is null,
                // the media image fills in as the icon.
                Bitmap loadedLargeIcon = loadLargeIcon(context, largeIcon, builder);
                loadMediaImage(context, media, loadedLargeIcon, builder);

                callback.onCreated(notificationId, builder.build());
            }
        });
    }
}
