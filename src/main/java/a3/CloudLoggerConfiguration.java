/*
 * An immutable value that is filled in only through Builder. CloudLogger reads the context, the
 * app key and the crash flag through the package-private getters. The service zone is only stored
 * and shown by toString. By default crash reporting is on, the zone is REAL and the app key is
 * null, which CloudLogger.initialize rejects.
 */
package a3;

import android.content.Context;

import androidx.annotation.NonNull;

import n2.ServiceZone;

/**
 * Logger configuration: the app context, the project's app key, whether crashes are reported,
 * and the service zone. Built with {@code CloudLoggerConfiguration.newBuilder(context).setAppKey(appKey)
 * .setCrashReporterEnabled(enabled).setServiceZone(zone).build()}.
 */
public final class CloudLoggerConfiguration {
    private final Context context;
    private final String appKey;
    private final boolean crashReporterEnabled;
    private final ServiceZone serviceZone;

    private CloudLoggerConfiguration(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        crashReporterEnabled = builder.crashReporterEnabled;
        serviceZone = builder.serviceZone;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        // The application context is kept in preference to the given one, so a passed-in activity
        // is not held for the logger's lifetime. The given context is used only when
        // getApplicationContext returns null.
        return new Builder(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    Context getContext() {
        return context;
    }

    String getAppKey() {
        return appKey;
    }

    boolean isCrashReporterEnabled() {
        return crashReporterEnabled;
    }

    @NonNull
    @Override
    public String toString() {
        return "LoggerConfiguration{appKey=" + appKey + ", crashReporter=" + crashReporterEnabled
                + ", serviceZone=" + serviceZone + "}";
    }

    public static final class Builder {
        private final Context context;
        private String appKey;
        private boolean crashReporterEnabled = true;
        private ServiceZone serviceZone = ServiceZone.REAL;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setCrashReporterEnabled(boolean crashReporterEnabled) {
            this.crashReporterEnabled = crashReporterEnabled;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public CloudLoggerConfiguration build() {
            return new CloudLoggerConfiguration(this);
        }
    }
}
