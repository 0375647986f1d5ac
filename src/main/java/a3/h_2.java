package a3;

import android.content.Context;

import androidx.annotation.NonNull;

import n2.ServiceZone;

/**
 * Logger configuration: the app context, the project's app key, whether crashes are reported,
 * and the service zone. Built with {@code h_2.d(context).b(appKey).c(enabled).d(zone).a()}.
 */
public final class h_2 {
    private final Context context;
    private final String appKey;
    private final boolean crashReporterEnabled;
    private final ServiceZone serviceZone;

    private h_2(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        crashReporterEnabled = builder.crashReporterEnabled;
        serviceZone = builder.serviceZone;
    }

    @NonNull
    public static Builder d(@NonNull Context context) {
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

        public Builder b(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder c(boolean crashReporterEnabled) {
            this.crashReporterEnabled = crashReporterEnabled;
            return this;
        }

        public Builder d(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public h_2 a() {
            return new h_2(this);
        }
    }
}
