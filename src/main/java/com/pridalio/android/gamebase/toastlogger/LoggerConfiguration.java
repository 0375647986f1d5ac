/*
 * Holds the logger settings, built once through a Builder. newBuilder takes the required app key,
 * the setters change the crash-reporting flag and the zone, and build copies the builder's current
 * values into an instance whose fields cannot change afterwards.
 */
package com.pridalio.android.gamebase.toastlogger;

import androidx.annotation.NonNull;

/**
 * Settings of the Gamebase logger: the logger app key, whether crashes are reported (default
 * true) and the service zone (default "REAL").
 */
public class LoggerConfiguration {
    private final String appKey;
    private final boolean enableCrashReporter;
    private final String zoneType;

    /**
     * Each field is copied, so setting the builder again after build leaves configurations already
     * built unchanged, and every build call gives a new instance.
     */
    private LoggerConfiguration(Builder builder) {
        appKey = builder.appKey;
        enableCrashReporter = builder.enableCrashReporter;
        zoneType = builder.zoneType;
    }

    @NonNull
    public static Builder newBuilder(@NonNull String appKey) {
        return new Builder(appKey);
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    public boolean getEnableCrashReporter() {
        return enableCrashReporter;
    }

    @NonNull
    public String getZoneType() {
        return zoneType;
    }

    @NonNull
    @Override
    public String toString() {
        return "LoggerConfiguration{appKey='" + appKey + "', enableCrashReporter=" + enableCrashReporter
                + ", zoneType='" + zoneType + "'}";
    }

    public static class Builder {
        private final String appKey;
        private boolean enableCrashReporter = true;
        private String zoneType = "REAL";

        private Builder(@NonNull String appKey) {
            this.appKey = appKey;
        }

        @NonNull
        public Builder setEnableCrashReporter(boolean enableCrashReporter) {
            this.enableCrashReporter = enableCrashReporter;
            // Each setter returns the same builder, so calls can be chained before build.
            return this;
        }

        @NonNull
        public Builder setServiceZone(@NonNull String zoneType) {
            this.zoneType = zoneType;
            return this;
        }

        @NonNull
        public LoggerConfiguration build() {
            return new LoggerConfiguration(this);
        }
    }
}
