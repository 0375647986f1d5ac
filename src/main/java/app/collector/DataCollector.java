/*
 * Gathers device, app and user values for one collector and hands them to a log sender.
 * collectIndicators picks field names from FieldNames and the caller's options, collect resolves
 * them through the lazily built ValueMap, fills gaps and passes a LogData to the lazily created
 * sender. The resolver and the sender are each built at most once per instance, under the instance
 * lock, and then reused. The collector type in CollectorConfig decides the sender's address and
 * key, is the log type, and is the name checked against excluded types.
 */
package app.collector;

import sender.LogSender;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;

import util.Preconditions;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import core.CollectorType;
import logging.Logger;

import provider.ValueProviders;

import options.CollectionOptions;

public class DataCollector {
    @NonNull
    private final Context context;
    @NonNull
    private final CollectorConfig config;
    /**
     * Built on first use by getResolver; each registered key matches a name in FieldNames so
     * resolve can find its provider.
     */
    private ValueMap<String> resolver;
    /**
     * Created and started on first use by getSender, then shared by every later collect call.
     */
    private LogSender sender;

    public DataCollector(@NonNull Context context,
                         @NonNull CollectorType type) {
        // Passes a null address, so an INDICATOR collector uses the default indicator address
        // rather than an app-set one.
        this(context, CollectorConfig.fromCollectorType(type, null));
    }

    public DataCollector(@NonNull Context context,
                         @NonNull CollectorConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Synchronized so concurrent first calls build only one map.
     */
    @NonNull
    synchronized ValueMap<String> getResolver() {
        if (resolver == null) {
            // Keys here must match the strings in FieldNames exactly; a field with no registered
            // key resolves to nothing and ends up as "unknown" in collect.
            resolver = new ValueMap<String>(context)
                    .register("toastSDKVersion", ValueProviders.TOAST_SDK_VERSION)
                    .register("tcProjectID", ValueProviders.TC_PROJECT_ID)
                    .register("deviceModel", ValueProviders.DEVICE_MODEL)
                    .register("manufacturer", ValueProviders.MANUFACTURER)
                    .register("scrRes", ValueProviders.SCREEN_RESOLUTION)
                    .register("platform", ValueProviders.PLATFORM)
                    .register("platformVersion", ValueProviders.PLATFORM_VERSION)
                    .register("appVersion", ValueProviders.APP_VERSION)
                    .register("appIdentifier", ValueProviders.APP_IDENTIFIER)
                    .register("networkType", ValueProviders.NETWORK_TYPE)
                    .register("ip", ValueProviders.IP)
                    .register("androidID", ValueProviders.ANDROID_ID)
                    .register("adid", ValueProviders.ADID)
                    .register("setupID", ValueProviders.SETUP_ID)
                    .register("initID", ValueProviders.INIT_ID)
                    .register("activityID", ValueProviders.ACTIVITY_ID)
                    .register("userID", ValueProviders.USER_ID)
                    .register("carrier", ValueProviders.CARRIER)
                    .register("carrierCode", ValueProviders.CARRIER_CODE)
                    .register("deviceCountryCode", ValueProviders.DEVICE_COUNTRY_CODE)
                    .register("usimCountryCode", ValueProviders.USIM_COUNTRY_CODE)
                    .register("languageCode", ValueProviders.LANGUAGE_CODE)
                    .register("appDetail", ValueProviders.APP_DETAIL)
                    .register("macAddr", ValueProviders.MAC_ADDR)
                    .register("bthList", ValueProviders.BTH_LIST);
        }

        return resolver;
    }

    void check(@NonNull String message) {
        Preconditions.checkNotNull(message);
    }

    void collect(@NonNull String type,
                 @NonNull List<String> fields) throws MalformedURLException {
        check(DataCollector.class.getCanonicalName()
                + "#collect() method should be called from the worker thread");
        // resolve leaves out fields whose provider is missing or throws, so the body may hold
        // fewer keys than fields.
        Map<String, Object> body = getResolver().resolve(fields);

        // userID 외의 누락된 값은 "unknown" 으로 채운다.
        for (String field : fields) {
            // A missing userID stays out of the body, so no placeholder is sent for it; any other
            // absent or null value becomes "unknown", for example ip="unknown" when its provider
            // fails.
            if (body.get(field) == null && !"userID".equals(field)) {
                body.put(field, "unknown");
            }
        }

        LogData data = new LogData(body);
        data.setLogType(type);
        data.setBody(type);

        getSender().send(data);
    }

    public void collectIndicators(@NonNull CollectionOptions options,
                                  @NonNull List<String> policies) throws MalformedURLException {
        if (!options.isEnabled()) {
            Logger.log("IndicatorCollector",
                    "Indicator collection is disabled.");
            return;
        }

        Logger.log("IndicatorCollector",
                "Optional policies: " + policies);

        // Copied into an ArrayList because a list from Arrays.asList is fixed-size and backed by
        // the shared array; the adds and removeAll below need a growable, separate list.
        List<String> fields = new ArrayList<>(Arrays.asList(FieldNames.getCommonFields()));

        String[] optionalFieldNames = FieldNames.getOptionalFields();
        // Each policy is matched case-insensitively and the canonical spelling is added, so policy
        // "IP" adds "ip"; unknown policies are ignored, and a policy given twice adds its field
        // twice.
        for (String policy : policies) {
            for (String fieldName : optionalFieldNames) {
                if (fieldName.equalsIgnoreCase(policy)) {
                    fields.add(fieldName);
                    break;
                }
            }
        }

        List<String> excludedFields = options.getExcludedFields();
        if (excludedFields != null) {
            // removeAll drops every occurrence, including duplicates from repeated policies, and
            // matches names exactly by case.
            fields.removeAll(excludedFields);
        }

        String type = config.getType();

        List<String> excludedTypes = options.getExcludedTypes();
        // The type check runs after the field list is built, so an excluded type only logs and
        // sends nothing.
        if (excludedTypes != null && excludedTypes.contains(type)) {
            Logger.log("IndicatorCollector",
                    type + " type has been excluded.");
            return;
        }

        Logger.log("IndicatorCollector",
                "Collection fields: " + fields);

        collect(type, fields);
    }

    /**
     * Created and started once, on first send. If construction throws, sender stays null and the
     * next call tries again.
     */
    @NonNull
    synchronized LogSender getSender() throws MalformedURLException {
        if (sender == null) {
            sender = new LogSender(context,
                    config.getCollectorUrl(),
                    config.getPolicy(),
                    config.getAppKey(),
                    config.getVersion());
            sender.start();
        }

        return sender;
    }
}
