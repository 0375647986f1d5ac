package app.collector;

import sender.Policy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.Strings;

import core.CollectorType;

/**
 * Holds collector address, app key and type for one collector. Policy and version are the same for every
 * instance.
 */
public class CollectorConfig {
    private static final String INDICATOR_PROJECT_ID = Strings.decode("hts/ailgcahcodtatcm", "tp:/p-onrs.lu.os.o");
    private static final String FEATURE_PROJECT_ID = Strings.decode("hts/ailgcahcodtatcm", "tp:/p-onrs.lu.os.o");

    @NonNull
    private final String collectorUrl;

    @NonNull
    private final String appKey;

    @NonNull
    private final String type;

    public CollectorConfig(@NonNull String collectorUrl,
                           @NonNull String appKey,
                           @NonNull String type) {
        this.collectorUrl = collectorUrl;
        this.appKey = appKey;
        this.type = type;
    }

    /**
     * INDICATOR gets the indicator settings, at the collector address url when the app sets one.
     * Every other type, including FEATURE, falls through to the feature settings.
     */
    public static CollectorConfig fromCollectorType(@NonNull CollectorType type, @Nullable String url) {
        if (CollectorType.INDICATOR.equals(type)) {
            return new CollectorConfig(url != null ? url : INDICATOR_PROJECT_ID, "YOUR_INDICATOR_APP_KEY", "INDICATOR");
        }

        return new CollectorConfig(FEATURE_PROJECT_ID, "YOUR_FEATURE_APP_KEY", "FEATURE");
    }

    @NonNull
    Policy getPolicy() {
        return Policy.DEFAULT;
    }

    /**
     * Compared exactly against the excluded types in CollectionOptions, so case matters:
     * "INDICATOR" or "FEATURE".
     */
    @NonNull
    public String getType() {
        return type;
    }

    @NonNull
    String getAppKey() {
        return appKey;
    }

    @NonNull
    String getVersion() {
        return "v3.20180528";
    }

    @NonNull
    String getCollectorUrl() {
        return collectorUrl;
    }
}
