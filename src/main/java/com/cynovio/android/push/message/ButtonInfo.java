package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import logging.Logger;

import org.json.JSONObject;

/**
 * Button information of {@link CynoVioPushMessage}
 */
public class ButtonInfo implements Parcelable {
    private static final String TAG = ButtonInfo.class.getSimpleName();
    /**
     * Button type
     */
    public enum ButtonType {
        /**
         * Unknown.
         */
        UNKNOWN,

        /**
         * Reply.
         */
        REPLY,

        /**
         * Open application.
         */
        OPEN_APP,

        /**
         * Open URL
         */
        OPEN_URL,

        /**
         * Dismiss Notification.
         */
        DISMISS;

        private static final String TAG = ButtonType.class.getSimpleName();

        /**
         * Return ButtonType
         *
         * @param buttonType String type of the button type
         * @return ButtonType
         */
        @NonNull
        public static ButtonType fromString(String buttonType) {
            // This never throws. Null, empty or unmatched strings map to UNKNOWN and are logged.
            // Matching is case-sensitive, so "reply" gives UNKNOWN.
            if (TextUtils.isEmpty(buttonType)) {
                Logger.warn(TAG, "richMessage.buttons.buttonType MUST NOT be null or empty");
                return UNKNOWN;
            }
            try {
                return ButtonType.valueOf(buttonType);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "Invalid richMessage.buttons.buttonType=" + buttonType, e);
            }
            return UNKNOWN;
        }
    }

    @NonNull
    private ButtonType buttonType; // Required.
    private String name; // Required.
    private String link; // Optional.
    private String hint; // Optional.

    /**
     * Default constructor
     *
     * @param buttonType button type
     * @param name name
     * @param link link
     * @param hint hint
     */
    public ButtonInfo(@NonNull ButtonType buttonType, @NonNull String name, String link, String hint) {
        this.buttonType = buttonType;
        this.name = name;
        this.link = link;
        this.hint = hint;
    }

    /**
     * Constructor with Parcel data.
     *
     * @param in the parcel data
     */
    protected ButtonInfo(Parcel in) {
        // Read order must match writeToParcel: type, name, link, hint. The type goes through
        // fromString, so an unrecognized name becomes UNKNOWN instead of throwing.
        this.buttonType = ButtonType.fromString(in.readString());
        this.name = in.readString();
        this.link = in.readString();
        this.hint = in.readString();
    }

    /**
     * Creates an instance of ButtonInfo.
     *
     * @param jsonObject Json data of message
     * @return an instance of ButtonInfo
     */
    public static ButtonInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // optString returns "" for a missing key, so an absent buttonType maps to UNKNOWN.
        ButtonType buttonType = ButtonType.fromString(jsonObject.optString("buttonType"));
        // Buttons of unknown type are dropped here. A ButtonInfo built from JSON therefore never
        // carries UNKNOWN, which PushAction.ActionType.fromButtonType would reject.
        if (buttonType == ButtonType.UNKNOWN) {
            Logger.warn(TAG, "button.buttonType is unknown");
            return null;
        }

        // A missing or empty name drops the whole button.
        String name = jsonObject.optString("name");
        if (TextUtils.isEmpty(name)) {
            Logger.warn(TAG, "button.name is invalid : " + name);
            return null;
        }
        // An absent link or hint becomes "", not null.
        String link = jsonObject.optString("link");
        String hint = jsonObject.optString("hint");

        return new ButtonInfo(buttonType, name, link, hint);
    }

    /**
     * Gets ButtonType.
     *
     * @return type value of {@link ButtonType}
     */
    @NonNull
    public ButtonType getButtonType() {
        return buttonType;
    }

    /**
     * Returns hint value in button.
     *
     * @return hint value in button
     */
    public String getHint() {
        return hint;
    }

    /**
     * Returns url to be open.
     *
     * @return URL to be open
     */
    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns name of notification button.
     *
     * @return name of notification button
     */
    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String toString() {
        return "ButtonInfo{" +
                "buttonType=" + buttonType.name() +
                ", name='" + name + '\'' +
                ", link='" + link + '\'' +
                ", hint='" + hint + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor. The type is stored by its
        // enum name.
        dest.writeString(buttonType.name());
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(hint);
    }

    /**
     * Original creator
     */
    public static final Creator<ButtonInfo> CREATOR = new Creator<ButtonInfo>() {
        @Override
        public ButtonInfo createFromParcel(Parcel in) {
            return new ButtonInfo(in);
        }

        @Override
        public ButtonInfo[] newArray(int size) {
            return new ButtonInfo[size];
        }
    };
}
