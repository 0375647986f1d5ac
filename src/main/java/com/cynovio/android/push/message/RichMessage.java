package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data class that holds the NHN Cloud push rich message.
 */
public class RichMessage implements Parcelable {
    private GroupInfo group;
    private LargeIconInfo largeIcon;
    private MediaInfo media;
    private List<ButtonInfo> buttons;

    /**
     * Reads in the order writeToParcel writes. The buttons list is never null afterwards, so a
     * null list that was written out comes back empty.
     */
    protected RichMessage(Parcel in) {
        this.group = in.readParcelable(GroupInfo.class.getClassLoader());
        this.largeIcon = in.readParcelable(LargeIconInfo.class.getClassLoader());
        this.media = in.readParcelable(MediaInfo.class.getClassLoader());
        this.buttons = new ArrayList<>();
        in.readTypedList(this.buttons, ButtonInfo.CREATOR);
    }

    /**
     * Constructor.
     *
     * @param group     Group information
     * @param largeIcon Large icon information
     * @param media     Media information
     * @param buttons   Button information
     */
    public RichMessage(GroupInfo group, LargeIconInfo largeIcon, MediaInfo media, List<ButtonInfo> buttons) {
        this.group = group;
        this.largeIcon = largeIcon;
        this.media = media;
        this.buttons = buttons;
    }

    /**
     * Returns null only for a null JSON object. Every part is optional and stays null when its key
     * is absent.
     */
    public static RichMessage fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        GroupInfo group = null;
        if (jsonObject.has("group")) {
            // optJSONObject gives null when the value is not a JSON object, so GroupInfo.fromJson
            // then receives null.
            group = GroupInfo.fromJson(jsonObject.optJSONObject("group"));
        }

        LargeIconInfo largeIcon = null;
        if (jsonObject.has("largeIcon")) {
            largeIcon = LargeIconInfo.fromJson(jsonObject.optJSONObject("largeIcon"));
        }

        MediaInfo media = null;
        if (jsonObject.has("media")) {
            media = MediaInfo.fromJson(jsonObject.optJSONObject("media"));
        }

        // Buttons stay null when the key is absent, but become a list when it is present, possibly
        // an empty one (also when the value is null or not an array). Callers therefore see two
        // different empty states.
        List<ButtonInfo> buttons = null;
        if (jsonObject.has("buttons")) {
            JSONArray jsonArray = jsonObject.optJSONArray("buttons");
            buttons = new ArrayList<>();

            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                ButtonInfo buttonInfo = ButtonInfo.fromJson(jsonArray.optJSONObject(i));
                // Entries that ButtonInfo.fromJson returns as null are dropped, so list positions
                // may not match the JSON array indices.
                if (buttonInfo != null) {
                    buttons.add(buttonInfo);
                }
            }
        }

        return new RichMessage(group, largeIcon, media, buttons);
    }

    /**
     * Get button information.
     *
     * @return buttons
     */
    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    /**
     * Get group information.
     *
     * @return group information
     */
    public GroupInfo getGroup() {
        return group;
    }

    /**
     * Get large icon information.
     *
     * @return large icon information
     */
    public LargeIconInfo getLargeIcon() {
        return largeIcon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get media information.
     *
     * @return media information
     */
    public MediaInfo getMedia() {
        return media;
    }

    @NonNull
    @Override
    public String toString() {
        return "RichMessage{" +
                "group=" + group +
                ", largeIcon=" + largeIcon +
                ", media=" + media +
                ", buttons=" + buttons +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order.
        dest.writeParcelable(group, flags);
        dest.writeParcelable(largeIcon, flags);
        dest.writeParcelable(media, flags);
        dest.writeTypedList(buttons);
    }

    public static final Creator<RichMessage> CREATOR = new Creator<RichMessage>() {
        @Override
        public RichMessage createFromParcel(Parcel in) {
            return new RichMessage(in);
        }

        @Override
        public RichMessage[] newArray(int size) {
            return new RichMessage[size];
        }
    };
}
