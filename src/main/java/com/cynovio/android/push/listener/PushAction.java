package com.cynovio.android.push.listener;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Push message action
 */
public class PushAction {
    @NonNull
    private final ActionType actionType;
    private int notificationId;
    @NonNull
    private final String notificationChannel;
    @NonNull
    private final CynoVioPushMessage message;
    private CharSequence userText;


    /**
     * Channel and message are required. build() throws IllegalArgumentException when either is
     * unset. notificationId defaults to 0, and userText may stay null.
     */
    private PushAction(@NonNull Builder builder) {
        if (builder.notificationChannel == null || builder.message == null) {
            throw new IllegalArgumentException("notificationChannel and message can not bil null.");
        }

        this.actionType = builder.actionType;
        this.notificationId = builder.notificationId;
        this.notificationChannel = builder.notificationChannel;
        this.message = builder.message;
        this.userText = builder.userText;
    }

    /**
     * Create builder for push action.
     *
     * @param actionType the push action type
     * @return the builder
     */
    @NonNull
    public static Builder builder(@NonNull ActionType actionType) {
        return new Builder(actionType);
    }

    /**
     * Gets push action type.
     *
     * @return the action type
     * @see ActionType
     */
    @NonNull
    public ActionType getActionType() {
        return actionType;
    }

    /**
     * Gets message.
     *
     * @return the push message
     */
    @NonNull
    public CynoVioPushMessage getMessage() {
        return message;
    }

    /**
     * Gets user text.
     *
     * @return the user text
     */
    public CharSequence getUserText() {
        return userText;
    }

    @NonNull
    @Override
    public String toString() {
        return "PushAction{" +
                "actionType='" + actionType.name() + '\'' +
                ", notificationId=" + notificationId +
                ", notificationChannel='" + notificationChannel + '\'' +
                ", message=" + message.toString() +
                ", userText=" + userText +
                '}';
    }

    /**
     * Push action type
     */
    public enum ActionType {
        /**
         * Reply
         */
        REPLY,

        /**
         * Open application
         */
        OPEN_APP,

        /**
         * Open URI.
         */
        OPEN_URL,

        /**
         * Dismiss notification
         */
        DISMISS;

        /**
         * Gets action type from button type.
         *
         * @param buttonType the button type
         * @return the instance of ActionType
         */
        @NonNull
        public static ActionType fromButtonType(@NonNull ButtonInfo.ButtonType buttonType) {
            // UNKNOWN has no matching action, so it is rejected before the name lookup.
            if (buttonType == ButtonInfo.ButtonType.UNKNOWN) {
                throw new IllegalArgumentException(buttonType.name() + "is not support action type.");
            }

            // The mapping is by constant name, so ButtonType and ActionType must keep identical
            // names (REPLY, OPEN_APP, OPEN_URL, DISMISS). A name with no match makes valueOf throw
            // IllegalArgumentException.
            return fromName(buttonType.name());
        }

        /**
         * Gets action type from name.
         *
         * @param name the action type name
         * @return the instance of ActionType.
         */
        @NonNull
        public static ActionType fromName(String name) {
            // Null or empty names are rejected here. Any other unmatched name, including a
            // different letter case such as "reply", makes valueOf throw IllegalArgumentException.
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("ActionType can not be null or empty.");
            }
            return ActionType.valueOf(name);
        }

    }

    /**
     * Push action builder
     */
    public static class Builder {
        @NonNull
        private final ActionType actionType;
        private int notificationId;
        private String notificationChannel;
        private CynoVioPushMessage message;
        private CharSequence userText;

        /**
         * Default constructor.
         *
         * @param actionType the action type
         */
        public Builder(@NonNull ActionType actionType) {
            // Only the action type is fixed at creation; every other field is optional until
            // build().
            this.actionType = actionType;
        }

        /**
         * Build PushAction.
         *
         * @return the PushAction
         */
        public PushAction build() {
            // This throws IllegalArgumentException if the channel or message was never set.
            return new PushAction(this);
        }

        /**
         * Set push message.
         *
         * @param message push message
         * @return the builder
         */
        public Builder setMessage(CynoVioPushMessage message) {
            this.message = message;
            return this;
        }

        /**
         * Set notification channel.
         *
         * @param notificationChannel notification channel.
         * @return the builder.
         */
        public Builder setNotificationChannel(String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        /**
         * Set notification id.
         *
         * @param notificationId notification id
         * @return the builder
         */
        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        /**
         * Set user input text
         *
         * @param userText user input text
         * @return the builder
         */
        public Builder setUserText(CharSequence userText) {
            this.userText = userText;
            return this;
        }
    }
}
