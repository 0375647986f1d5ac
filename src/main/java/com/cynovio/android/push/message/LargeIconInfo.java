package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import logging.Logger;

import org.json.JSONObject;

/**
 * LargeIcon information of {@link CynoVioPushMessage}
 */
public class LargeIconInfo implements Parcelable {
    private static final String TAG = LargeIconInfo.class.getSimpleName();
    private String source; // Required.

    /**
     * Default constructor
     *
     * @param source src url of the large image
     */
    public LargeIconInfo(String source) {
        // This constructor accepts any source, including null or empty. Only fromJson enforces a
        // non-empty source.
        this.source = source;
    }

    /**
     * Constructor with Parcel data.
     *
     * @param in the Parcelable data
     */
    protected LargeIconInfo(Parcel in) {
        source = in.readString();
    }

    /**
     * Creates an instance of LargeIconInfo.
     *
     * @param jsonObject Json data of message
     * @return an instance of LargeIconInfo
     */
    public static LargeIconInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // A missing key yields "" from optString. The icon is then rejected, so one built from
        // JSON always has a non-empty source.
        String source = jsonObject.optString("source");
        if (TextUtils.isEmpty(source)) {
            Logger.warn(TAG, "largeIcon.source is invalid : " + source);
            return null;
        }

        return new LargeIconInfo(source);
    }

    /**
     * Gets source value.
     *
     * @return source value
     */
    public String getSource() {
        return source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "LargeIconInfo{" +
                "source='" + source + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field written. The Parcel constructor must read exactly one string.
        dest.writeString(source);
    }

    /**
     * Original creator
     */
    public static final Creator<LargeIconInfo> CREATOR = new Creator<LargeIconInfo>() {
        @Override
        public LargeIconInfo createFromParcel(Parcel in) {
            return new LargeIconInfo(in);
        }

        @Override
        public LargeIconInfo[] newArray(int size) {
            return new LargeIconInfo[size];
        }
    };
}
