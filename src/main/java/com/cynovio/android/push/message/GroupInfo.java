package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import logging.Logger;

import org.json.JSONObject;

/**
 * Group information of {@link CynoVioPushMessage}
 */
public class GroupInfo implements Parcelable {
    private static final String TAG = GroupInfo.class.getSimpleName();

    private String key; // Required.
    private String description; // Optional.

    /**
     * Default constructor
     *
     * @param key key
     * @param description description
     */
    public GroupInfo(@NonNull String key, @NonNull String description) {
        this.key = key;
        this.description = description;
    }

    /**
     * Constructor with Parcel data.
     *
     * @param in the Parcel data
     */
    protected GroupInfo(Parcel in) {
        // Read order must match writeToParcel: key, then description.
        key = in.readString();
        description = in.readString();
    }

    /**
     * Sets group information.
     *
     * @param jsonObject Json data of message
     * @return group information
     */
    public static GroupInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // A missing key yields "" from optString, so the group is dropped and null is returned.
        String key = jsonObject.optString("key");
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "group.key is invalid : " + key);
            return null;
        }

        // An absent description becomes "", so a GroupInfo built from JSON never holds a null
        // description.
        String description = jsonObject.optString("description");
        if (description == null) {
            description = "";
        }

        return new GroupInfo(key, description);
    }

    /**
     * Gets description value.
     *
     * @return description value
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets key value.
     *
     * @return key value
     */
    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "GroupInfo{" +
                "key='" + key + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor.
        dest.writeString(key);
        dest.writeString(description);
    }

    /**
     * Original creator
     */
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel in) {
            return new GroupInfo(in);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };
}
