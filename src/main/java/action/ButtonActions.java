/*
 * Turns each ButtonInfo into one notification action, in list order. Every intent carries the
 * action type, notification id, channel id and message. REPLY adds the key for its remote input,
 * and OPEN_URL adds the link. OPEN_URL and OPEN_APP also carry an activity pending intent for
 * their target. The filled intent then becomes either an activity pending intent or a broadcast
 * pending intent.
 */
package action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.action.NotificationActionReceiver;
import com.cynovio.android.push.notification.action.ProxyNotificationActionActivity;

import java.util.ArrayList;
import java.util.List;

import app.image.NotificationUtils;
import intent.IntentUtils;

/**
 * Builds the notification buttons of a rich message. Each button's intent goes to
 * NotificationActionReceiver; from Android 12 on, OPEN_URL and OPEN_APP go to
 * ProxyNotificationActionActivity instead, since only an activity may start another one there.
 */
public class ButtonActions {
    private static final String PREFIX = "com.cynovio.push.notification.action.";
    /**
     * One key names both the intent extra and the RemoteInput, so the receiver finds the typed
     * reply under the key the intent gives it.
     */
    private static final String REPLY_KEY = PREFIX + "REPLY_TEXT";

    @NonNull
    public static List<NotificationCompat.Action> createActions(@NonNull Context context, @NonNull List<ButtonInfo> buttons,
                                                                int notificationId, @NonNull String channelId,
                                                                @NonNull CynoVioPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (ButtonInfo button : buttons) {
            PushAction.ActionType type = PushAction.ActionType.fromButtonType(button.getButtonType());
            Intent intent = new Intent()
                    .putExtra(PREFIX + "ACTION_TYPE", type.name())
                    .putExtra(PREFIX + "NOTIFICATION_ID", notificationId)
                    .putExtra(PREFIX + "NOTIFICATION_CHANNEL_ID", channelId)
                    .putExtra("com.cynovio.push.notification.MESSAGE", message);
            // target stays null for types other than OPEN_URL and OPEN_APP, so on every version
            // those buttons take the broadcast branch.
            Intent target = null;
            if (type == PushAction.ActionType.REPLY) {
                intent.putExtra(PREFIX + "REPLY_INPUT_RESULT_KEY", REPLY_KEY);
            } else if (type == PushAction.ActionType.OPEN_URL) {
                intent.putExtra(PREFIX + "OPEN_URL_LINK", button.getLink());
                // NEW_TASK is needed because this view intent is started from outside an activity
                // task.
                target = new Intent(Intent.ACTION_VIEW, Uri.parse(button.getLink())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (type == PushAction.ActionType.OPEN_APP) {
                target = IntentUtils.createLaunchIntent(context);
            }
            if (target != null) {
                // Carried on every version, so either the receiver or the proxy activity can start
                // the target.
                intent.putExtra("com.cynovio.push.notification.CONTENT_INTENT", IntentUtils.getActivity(context, target));
            }

            NotificationCompat.Action.Builder action;
            if (target != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                intent.setClass(context, ProxyNotificationActionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Icon 0 means the action has no icon.
                action = new NotificationCompat.Action.Builder(0, button.getName(), IntentUtils.getActivity(context, intent));
            } else {
                intent.setClass(context, NotificationActionReceiver.class);
                // From Android 12 a pending intent must state its mutability. It is made mutable
                // so the system can add the remote-input reply to the intent; older versions pass
                // no extra flag.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                action = new NotificationCompat.Action.Builder(0, button.getName(),
                        PendingIntent.getBroadcast(context, NotificationUtils.randomId(), intent, flags));
            }
            if (type == PushAction.ActionType.REPLY) {
                action.addRemoteInput(new RemoteInput.Builder(REPLY_KEY).setLabel(button.getHint()).build());
            }
            actions.add(action.build());
        }
        return actions;
    }
}
