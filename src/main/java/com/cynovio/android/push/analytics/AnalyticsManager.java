package com.cynovio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.pridalio.android.push.analytics.AnalyticsInitializer;

import logging.Logger;

import java.io.IOException;

import transfer.AnalyticsTransfer;

/**
 * 애널리틱스 데이터를 관리하는 클래스.
 */
public class AnalyticsManager {

    private static final String TAG = "CynoVioPushAnalytics";

    /**
     * AnalyticsEvent 에 대한 정보를 생성하여 AnalyticsEvent 객체를 리턴.
     * @param context 컨텍스트.
     * @param eventType 이벤트 명.
     * @param message CynoVioPushMessage 객체.
     * @return AnalyticsEvent.
     */
    @NonNull
    public static AnalyticsEvent createEvent(
            @NonNull Context context,
            @NonNull String eventType,
            @NonNull CynoVioPushMessage message) {

        return new AnalyticsEvent.Builder(context, eventType)
                .setMessage(message)
                .build();
    }

    /**
     * Analytics 데이터 설정.
     * @param context 컨텍스트.
     */
    public static void initialize(@NonNull Context context) {
        try {
            AnalyticsTransfer.getInstance(context);
        } catch (IOException e) {
            Logger.error(TAG, "Failed to create transfer", e);
        }

        new AnalyticsInitializer().initialize(context);
    }

    /**
     * Transmission of AnalyticsEvent.
     * @param context 컨텍스트.
     * @param analyticsEvent AnalyticsEvent.
     */
    public static void sendEvent(@NonNull Context context, @NonNull AnalyticsEvent analyticsEvent) {
        if (!analyticsEvent.isValid()) {
            return;
        }

        try {
            AnalyticsTransfer.getInstance(context).send(analyticsEvent);
        } catch (IOException e) {
            Logger.error(TAG, "Failed to create transfer", e);
        }
    }

}
