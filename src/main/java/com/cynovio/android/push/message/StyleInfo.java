package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONObject;

    /**
     * Data class that holds the information using for the style of notification.
     */
    public class StyleInfo implements Parcelable {
    private boolean useHtmlStyle;

    /**
     * Only 1 restores true. Any other int reads back as false.
     */
    private StyleInfo(Parcel in) {
        this.useHtmlStyle = in.readInt() == 1;
    }

    /**
     * Constructor.
     *
     * @param useHtmlStyle Html style
     */
    public StyleInfo(boolean useHtmlStyle) {
        this.useHtmlStyle = useHtmlStyle;
    }

    /**
     * Returns null for null input. A missing useHtmlStyle key gives false, which keeps title and
     * body as plain text.
     */
    public static StyleInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        return new StyleInfo(jsonObject.optBoolean("useHtmlStyle"));
    }

    /**
     * To use html tag(bold, strikethrough tag etc.) to apply notification style.
     *
     * @return <code>true</code> Html tag can be used.
     */
    public boolean isUseHtmlStyle() {
        return useHtmlStyle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "StyleInfo{" +
                "useHtml='" + useHtmlStyle + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as 1 or 0 to match the Parcel constructor.
        dest.writeInt(useHtmlStyle ? 1 : 0);
    }

    public static final Creator<StyleInfo> CREATOR = new Creator<StyleInfo>() {
        @Override
        public StyleInfo createFromParcel(Parcel in) {
            return new StyleInfo(in);
        }

        @Override
        public StyleInfo[] newArray(int size) {
            return new StyleInfo[size];
        }
    };
}
