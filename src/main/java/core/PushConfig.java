/*
 * A Builder collects the app key and context first, then the optional zone, user id and device id,
 * and build copies them into an immutable config. Builder changes made after build do not reach a
 * config already built.
 */
package core;

import android.content.Context;

import androidx.annotation.NonNull;

import collector.PushServiceZone;

/**
 * What a {@link PushClient} registers with: the app key, its service zone and the user and device.
 */
public class PushConfig {
    @NonNull
    private final Context context;
    private final String appKey;
    private final PushServiceZone serviceZone;
    private final String userId;
    private final String deviceId;

    private PushConfig(@NonNull Builder builder) {
        // Only the application context is kept, so a config never holds an activity.
        context = builder.context.getApplicationContext();
        appKey = builder.appKey;
        serviceZone = builder.serviceZone;
        userId = builder.userId;
        deviceId = builder.deviceId;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public PushServiceZone getServiceZone() {
        return serviceZone;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public static class Builder {
        private final Context context;
        private final String appKey;
        /**
         * The zone is REAL unless setServiceZone is called. The user id and device id stay null
         * unless set.
         */
        private PushServiceZone serviceZone = PushServiceZone.REAL;
        private String userId;
        private String deviceId;

        public Builder(@NonNull Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        public Builder setServiceZone(PushServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values.
         */
        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
