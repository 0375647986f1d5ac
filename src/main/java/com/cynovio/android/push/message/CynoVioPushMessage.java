/*
 * Holds one received push payload. The public constructor reads its fields from a string map of
 * extras: message id, badge, sound, click action, delivery-receipt flag and data, and optional
 * style and rich-message JSON. When the parsed style asks for HTML, title and body are run through
 * HtmlTextParser. If title, body and rich message all end up null, it reports the extras to
 * analytics. The class is Parcelable, so writeToParcel and the Parcel constructor must keep the
 * same field order, and toString renders the fields as indented JSON.
 */
package com.cynovio.android.push.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AnalyticsLogger;

import html.HtmlTextParser;

import json.JsonValueConverter;

/**
 * Container class for NHN Cloud Push message payloads.
 */
public class CynoVioPushMessage implements Parcelable {
    private final String receiptData;
    @NonNull
    private final String pushType;
    @NonNull
    private final String messageId;
    /**
     * The caller's map is stored by reference and returned as-is by getExtras, so later changes to
     * it by either side are visible here.
     */
    @NonNull
    private final Map<String, String> extras;
    private CharSequence title;
    private CharSequence body;
    private int badgeNumber;
    private String sound;
    private String clickAction;
    private boolean analyticsEnabled;
    private StyleInfo style;
    private RichMessage richMessage;
    @NonNull
    private Context context;

    /**
     * Constructor.
     *
     * @param context  Context
     * @param pushType push type. ("FCM")
     * @param title    title
     * @param body     body
     * @param extras   extras map
     */
    public CynoVioPushMessage(@NonNull Context context, @NonNull String pushType,
                               CharSequence title, CharSequence body, @NonNull Map<String, String> extras) {
        this.context = context;
        this.pushType = pushType;
        this.extras = extras;

        // Falls back to an empty string when the key is absent, so getMessageId has a value even
        // for payloads without an id.
        this.messageId = extras.containsKey("messageId") ? extras.get("messageId") : "";
        // An absent key gives 0 and a value such as "3" gives 3, while a value that is not a
        // decimal integer makes parseInt throw NumberFormatException out of the constructor.
        this.badgeNumber = extras.containsKey("badge") ? Integer.parseInt(extras.get("badge")) : 0;
        this.sound = extras.get("sound");
        this.clickAction = extras.get("clickAction");
        // parseBoolean is true only for "true" in any letter case, so a missing key (null) or any
        // other text leaves analytics disabled.
        this.analyticsEnabled = Boolean.parseBoolean(extras.get("messageDeliveryReceipt"));
        this.receiptData = extras.get("messageDeliveryReceiptData");

        // Malformed style JSON is swallowed and leaves style null, which later means title and
        // body are kept as plain text.
        if (extras.containsKey("style")) {
            try {
                style = StyleInfo.fromJson(new JSONObject(extras.get("style")));
            } catch (JSONException ignored) {
            }
        }

        // A parse failure here leaves richMessage null, which counts toward the empty-message
        // check below.
        if (this.extras.containsKey("richMessage")) {
            try {
                richMessage = RichMessage.fromJson(new JSONObject(this.extras.get("richMessage")));
            } catch (JSONException ignored) {
            }
        }

        boolean isHtmlStyle = false;
        // HTML parsing is chosen only when a style was parsed and its flag is true. For example, a
        // style of {"useHtmlStyle":true} routes title and body through HtmlTextParser.
        if (style != null && style.isUseHtmlStyle()) {
            isHtmlStyle = true;
        }

        if (title != null) {
            // Without HTML, toString turns the CharSequence into a plain String, dropping any
            // spans it carried.
            this.title = isHtmlStyle ? HtmlTextParser.parse(title.toString()) : title.toString();
        }

        if (body != null) {
            this.body = isHtmlStyle ? HtmlTextParser.parse(body.toString()) : body.toString();
        }

        // Checks the converted fields, so a null title or body argument counts as empty here.
        if (this.title == null && this.body == null && richMessage == null) {
            // If title, body and richMessage is empty, log it.
            logEmptyReceive(context, extras);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Null strings fall back to ""
     * for the id and "FCM" for the push type.
     */
    protected CynoVioPushMessage(Parcel in) {
        String messageId = in.readString();
        this.messageId = messageId != null ? messageId : "";
        String pushType = in.readString();
        this.pushType = pushType != null ? pushType : "FCM";
        this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.body = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.badgeNumber = in.readInt();
        this.sound = in.readString();
        this.clickAction = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
        this.analyticsEnabled = in.readInt() == 1;
        this.receiptData = in.readString();
        this.style = in.readParcelable(StyleInfo.class.getClassLoader());
        this.richMessage = in.readParcelable(RichMessage.class.getClassLoader());

        // A fresh HashMap is filled from the parcel, so the unparceled message never shares the
        // sender's extras map.
        this.extras = new HashMap<>();
        in.readMap(this.extras, getClass().getClassLoader());
    }

    /**
     * Logging receive empty push message.
     *
     * @param context {@link Context}
     * @param extras  Push extra data
     */
    private void logEmptyReceive(@NonNull Context context, @NonNull Map<String, String> extras) {
        // Each extra value is converted with JsonValueConverter, and any entry whose put throws is
        // skipped rather than aborting the log.
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                json.put(entry.getKey(), JsonValueConverter.toJsonValue(entry.getValue()));
            } catch (JSONException ignored) {
            }
        }

        Map<String, Object> params = new HashMap<>();
        // The whole extras object is nested under the single "receivedData" parameter of the
        // NOTIFICATION log entry.
        params.put("receivedData", JsonValueConverter.toObject(json));
        AnalyticsLogger.log(context, "NOTIFICATION",
                "Receive empty title, empty body, and empty rich message", params, null);
    }

    /**
     * Get badge number received.
     *
     * @return badge number
     */
    public int getBadgeNumber() {
        return badgeNumber;
    }

    /**
     * Get received body.
     *
     * @return body <code>null</code> if it doesn't exist
     */
    public CharSequence getBody() {
        return body;
    }

    /**
     * Gets click action received.
     *
     * @return click action name.
     */
    public String getClickAction() {
        return clickAction;
    }

    /**
     * Gets received extra data.
     *
     * @return extra data.
     */
    @NonNull
    public Map<String, String> getExtras() {
        return extras;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Gets message id.
     */
    @NonNull
    public String getMessageId() {
        return messageId;
    }

    /**
     * Gets push type.
     *
     * @return push type
     */
    @NonNull
    public String getPushType() {
        return pushType;
    }

    /**
     * Returns the data for analytics of push service.
     *
     * @return analytics data
     */
    public String getReceiptData() {
        return receiptData;
    }

    /**
     * Gets received rich message
     *
     * @return rich message
     */
    public RichMessage getRichMessage() {
        return richMessage;
    }

    /**
     * Gets received sound.
     *
     * @return sound sound.
     */
    public String getSound() {
        return sound;
    }

    /**
     * Get received title.
     *
     * @return title <code>null</code> if it doesn't exist
     */
    public CharSequence getTitle() {
        return title;
    }

    /**
     * Gets received user analytics is enabled.
     *
     * @return <code>true</code> analytics is enabled. <code>false</code> otherwise.
     */
    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    @Override @NonNull
    public String toString() {
        try {
            // JSONObject.put with a null value removes the key, so absent fields such as sound or
            // style are left out of the output. toString(2) indents by two spaces.
            return new JSONObject().put("messageId", messageId)
                    .put("pushType", pushType)
                    .put("title", title)
                    .put("body", body)
                    .put("badgeNumber", badgeNumber)
                    .put("sound", sound)
                    .put("clickAction", clickAction)
                    .put("isAnalyticsEnabled", analyticsEnabled)
                    .put("receiptData", receiptData)
                    .put("style", style)
                    .put("richMessage", richMessage)
                    .put("extras", extras)
                    .toString(2);
        } catch (JSONException ignored) {
        }
        // Reached only if building the JSON threw, giving the default Object representation
        // instead.
        return super.toString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(pushType);
        // TextUtils.writeToParcel keeps spans, such as those produced by HTML parsing, which a
        // plain writeString would lose.
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(body, dest, flags);
        dest.writeInt(badgeNumber);
        dest.writeString(sound);
        dest.writeString(clickAction);
        dest.writeInt(analyticsEnabled ? 1 : 0);
        dest.writeString(receiptData);
        dest.writeParcelable(style, flags);
        dest.writeParcelable(richMessage, flags);
        // Written last, to match the Parcel constructor, which reads the map after the rich
        // message.
        dest.writeMap(extras);
    }

    /**
     * Used by Parcel and Bundle to rebuild instances, including when the message is read back from
     * notification intent extras.
     */
    public static final Creator<CynoVioPushMessage> CREATOR = new Creator<CynoVioPushMessage>() {
        @Override
        public CynoVioPushMessage createFromParcel(Parcel in) {
            return new CynoVioPushMessage(in);
        }

        @Override
        public CynoVioPushMessage[] newArray(int size) {
            return new CynoVioPushMessage[size];
        }
    };
}
