package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import logging.Logger;

import org.json.JSONObject;

/**
 * Media information of {@link CynoVioPushMessage}
 */
public class MediaInfo implements Parcelable {
    private static final String TAG = MediaInfo.class.getSimpleName();
    /**
     * Media type
     */
    public enum MediaType {
        /**
         * Unknown
         */
        UNKNOWN,

        /**
         * Image
         */
        IMAGE;

        private static final String TAG = MediaType.class.getSimpleName();

        /**
         * Return MediaType from string.
         *
         * @param mediaType mediaType string
         * @return MediaType
         */
        @NonNull
        public static MediaType fromString(String mediaType) {
            // This never throws. Null, empty or unmatched strings map to UNKNOWN and are logged.
            // Matching is case-sensitive.
            if (TextUtils.isEmpty(mediaType)) {
                Logger.warn(TAG, "richMessage.media.mediaType cannot null or empty.");
                return UNKNOWN;
            }
            try {
                return MediaType.valueOf(mediaType);

            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "richMessage.media.mediaType=" + mediaType + " is not supported.", e);
            }
            return UNKNOWN;
        }
    }

    @NonNull
    private MediaType mediaType; // Required.
    private String source; // Required.
    private boolean expandable; // Optional.


    /**
     * Default constructor
     *
     * @param mediaType media type
     * @param source src url of the image
     * @param expandable expandable
     */
    public MediaInfo(@NonNull MediaType mediaType, String source, boolean expandable) {
        this.mediaType = mediaType;
        this.source = source;
        this.expandable = expandable;
    }

    /**
     * Constructor with Parcel data.
     *
     * @param in the Parcelable data
     */
    protected MediaInfo(Parcel in) {
        // Unlike ButtonInfo, this uses valueOf directly, so an unrecognized type name throws
        // IllegalArgumentException. Read order must match writeToParcel: type, source, expandable.
        mediaType = MediaType.valueOf(in.readString());
        source = in.readString();
        // 1 reads as true, and any other value reads as false.
        expandable = in.readInt() == 1;
    }

    /**
     * Creates an instance of MediaInfo.
     *
     * @param jsonObject Json data of message
     * @return an instance of MediaInfo
     */
    public static MediaInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // An absent mediaType yields "" from optString and maps to UNKNOWN, so the media is
        // dropped.
        MediaType mediaType = MediaType.fromString(jsonObject.optString("mediaType"));
        if (mediaType == MediaType.UNKNOWN) {
            Logger.warn(TAG, "media.mediaType is unknown");
            return null;
        }

        String source = jsonObject.optString("source");
        // A missing or empty source drops the media and returns null.
        if (TextUtils.isEmpty(source)) {
            Logger.warn(TAG, "media.source is invalid : " + source);
            return null;
        }

        // An absent expandable flag defaults to false.
        return new MediaInfo(mediaType, source, jsonObject.optBoolean("expandable"));
    }

    /**
     * Gets source value.
     *
     * @return source value
     */
    public String getSource() {
        return source;
    }

    /**
     * Gets expendable value.
     *
     * @return expendable value
     */
    public boolean isExpandable() {
        return expandable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "MediaInfo{" +
                "mediaType='" + mediaType.name() + '\'' +
                ", source='" + source + '\'' +
                ", expandable=" + expandable +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaType.name());
        dest.writeString(source);
        // The boolean is stored as an int, 1 or 0, because it is read back with readInt.
        dest.writeInt(expandable ? 1 : 0);
    }

    /**
     * Original creator
     */
    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
