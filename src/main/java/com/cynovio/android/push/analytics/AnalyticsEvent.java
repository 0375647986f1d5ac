package com.cynovio.android.push.analytics;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioPushMessage;

import util.StringUtils;

import logging.Logger;

import java.io.Serializable;
import java.util.Date;

import collector.PushServiceZone;

import org.json.JSONException;
import org.json.JSONObject;

import settings.PushSettings;

import time.DateFormatter;

/**
 * 애널리틱스 이벤트 정보를 저장하는 클래스.
 */
public class AnalyticsEvent implements Parcelable, Serializable {

    private static final long serialVersionUID = 5648141905575776964L;

    /**
     * Reads fields in the order written by writeToParcel.
     */
    public static final Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(Parcel in) {
            return new AnalyticsEvent(in);
        }

        @Override
        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };

    /**
     * Built by Builder, which defaults app key and service zone from PushSettings. Implements both
     * Parcelable and Serializable, so fields must stay compatible with both forms.
     */
    private static final String TAG = "AnalyticsEvent";

    private final String mPushType;
    private final String mAppKey;
    private final String mServiceZone;
    private final String mEventType;
    private final String mReceiptData;

    @NonNull
    private final String mDate;



    /**
     * AnalyticsEvent Parcelable 생성자.
     * @param in Parcel
     */
    protected AnalyticsEvent(Parcel in) {
        mAppKey = in.readString();
        mServiceZone = in.readString();
        mPushType = in.readString();
        mEventType = in.readString();
        mReceiptData = in.readString();

        // An empty or missing date is replaced with the time of unparceling, not the time of the
        // original event.
        String date = in.readString();
        mDate = StringUtils.isEmpty(date) ? DateFormatter.format(new Date()) : date;
    }

    private AnalyticsEvent(@NonNull Builder builder) {
        mAppKey = builder.appKey;
        // The service zone is stored as its string value, so it can be parcelled and serialized as
        // a plain string.
        mServiceZone = (builder.serviceZone != null)
                ? builder.serviceZone.getValue() : null;
        mPushType = builder.pushType;
        mEventType = builder.eventType;
        mReceiptData = builder.receiptData;

        // When no date was set, the event is timestamped at build time.
        mDate = StringUtils.isEmpty(builder.date) ? DateFormatter.format(new Date()) : builder.date;
    }

    /**
     * 앱종류에 대한 인증된 Key.
     * @return App key.
     */
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * 서비스 존 정보.
     * @return Analytics service zone.
     */
    public String getServiceZone() {
        return mServiceZone;
    }

    /**
     * AnalyticsEvent 타입 검증.
     * @return True if list of allowed event type, false otherwise.
     */
    public boolean isValidEventType() {
        // Exact, case-sensitive match. Only "OPENED" and "RECEIVED" pass.
        return mEventType != null
                && (mEventType.equals("OPENED") || mEventType.equals("RECEIVED"));
    }

    /**
     * 지원되는 푸시 타입 검증.
     * NOTE: 현재 FCM, ADM 만 지원.
     * @return True if the push type is supported, false otherwise.
     */
    public boolean isSupportedPushType() {
        // Exact, case-sensitive match against "FCM" and "ADM".
        return mPushType != null
                && (mPushType.equals("FCM") || mPushType.equals("ADM"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * AnalyticsEvent validation.
     * @return True if valid, false otherwise.
     */
    public boolean isValid() {
        if (mAppKey == null || mServiceZone == null) {
            Logger.warn(TAG, "CynoVioPush has never been initialized.");
            return false;
        }

        if (!isValidEventType()) {
            Logger.warn(TAG, "\"" + mEventType + "\" is an unknown event type.");
            return false;
        }

        if (!isSupportedPushType()) {
            Logger.warn(TAG, "Push type \"" + mPushType + "\" does not support analytics.");
            return false;
        }

        if (mReceiptData == null) {
            Logger.warn(TAG, "Cannot find receipt data.");
            return false;
        }
        return true;
    }

    /**
     * AnalyticsEvent json format 으로 변환하여 return.
     * @return Json format.
     * @throws JSONException json parsing error.
     */
    @NonNull
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject()
                .put("event", mEventType)
                .put("eventDateTime", mDate);
        if (mReceiptData != null) {
            json.put("messageDeliveryReceiptData", new JSONObject(mReceiptData));
        }

        return json.toString();
    }

    @NonNull
    @Override
    public String toString() {
        return "AnalyticsEvent{"
                + "appKey='" + mAppKey + '\''
                + ", serviceZone=" + mServiceZone
                + ", eventType='" + mEventType + '\''
                + ", pushType='" + mPushType + '\''
                + ", receiptData='" + mReceiptData + '\''
                + ", date='" + mDate + '\''
                + '}';
    }

    /**
     * AnalyticsEvent Parcelable.
     * @param dest Parcel
     * @param flags Flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppKey);
        dest.writeString(mServiceZone);
        dest.writeString(mPushType);
        dest.writeString(mEventType);
        dest.writeString(mReceiptData);
        dest.writeString(mDate);
    }

    /**
     * AnalyticsEvent 객체를 생성하는 클래스.
     */
    public static class Builder {

        @NonNull
        private final String eventType;

        private String appKey;
        private String date;
        private String pushType;
        private String receiptData;
        private PushServiceZone serviceZone;

        /**
         * Builder 객체.
         * @param context 컨텍스트
         * @param eventType 이벤트 명
         */
        public Builder(@NonNull Context context,
                       @NonNull String eventType) {

            final PushSettings pushSettings = PushSettings.getInstance(context);

            this.appKey = pushSettings.getAppKey();
            this.serviceZone = pushSettings.getServiceZone();
            this.eventType = eventType;
        }

        /**
         * 앱 키 정보 저장.
         * @param appKey App key.
         * @return This instance.
         */
        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * date 정보 저장.
         * @param date date
         * @return This instance.
         */
        public Builder setDate(String date) {
            this.date = date;
            return this;
        }

        /**
         * 푸시 메시지 정보 저장.
         * @param pushMessage Push message.
         * @return This instance.
         */
        public Builder setMessage(
                @NonNull CynoVioPushMessage pushMessage) {
            this.pushType = pushMessage.getPushType();
            this.receiptData = pushMessage.getReceiptData();
            return this;
        }

        /**
         * 푸시 타입 정보 저장.
         * @param pushType Push type.
         * @return This instance.
         */
        public Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        /**
         * 영수증 메시지 정보 저장.
         * @param receiptData Receipt data.
         * @return This instance.
         */
        public Builder setReceiptData(String receiptData) {
            this.receiptData = receiptData;
            return this;
        }

        /**
         * 서비스 존 정보 저장.
         * @param serviceZone Service Zone
         * @return This instance.
         */
        public Builder setServiceZone(PushServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * AnalyticsEvent 객체 리턴.
         * @return AnalyticsEvent.
         */
        @NonNull
        public AnalyticsEvent build() {
            return new AnalyticsEvent(this);
        }

    }

}
