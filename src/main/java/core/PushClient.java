/*
 * Clients are made by newInstance and looked up later by app key through a shared static map. The
 * constructor picks a PushService from the push type. If that fails, it keeps a PushResult error
 * instead of throwing. registerToken hands the client to TokenRegisterTask, which uses its
 * service, config and options.
 */
package core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.adm.AmazonPushService;
import com.cynovio.android.push.fcm.FirebasePushService;

import java.util.HashMap;
import java.util.Map;

import common.CoreOptions;
import settings.PushSettings;
import task.TokenRegisterTask;
import util.StringUtils;

/**
 * The push entry for one app key: it owns the messaging service of its push type ("FCM" or "ADM") and
 * registers that service's token with the push server.
 */
public class PushClient {
    /**
     * Guarded by the synchronized static methods; at most one client is kept per app key.
     */
    private static final Map<String, PushClient> clients = new HashMap<>();

    @NonNull
    private final PushConfig config;
    private PushService service;
    private PushResult serviceError;
    @NonNull
    private CoreOptions options = CoreOptions.getDefault();

    private PushClient(@NonNull String pushType, @NonNull PushConfig config) {
        this.config = config;
        // After construction, exactly one of service and serviceError is non-null.
        try {
            if ("FCM".equals(pushType)) {
                service = new FirebasePushService(config.getContext());
            } else if ("ADM".equals(pushType)) {
                service = new AmazonPushService(config.getContext());
            } else {
                // Any type other than the exact, case-sensitive strings "FCM" or "ADM" gets
                // UNAVAILABLE_SERVICE.
                serviceError = new PushResult(PushResult.UNAVAILABLE_SERVICE, "Unknown push type: " + pushType);
            }
        } catch (Exception | LinkageError e) {
            serviceError = new PushResult(PushResult.UNAVAILABLE_SERVICE, pushType + " is unavailable: " + e.getMessage(), e);
        }
    }

    public static synchronized PushClient getInstance(String appKey) {
        // Returns null for an app key that no newInstance call has registered.
        return clients.get(appKey);
    }

    @NonNull
    public static synchronized PushClient newInstance(@NonNull String pushType, @NonNull PushConfig config) {
        PushClient client = new PushClient(pushType, config);
        // A client with an empty app key is still returned but is neither stored nor saved, so
        // getInstance can never find it. A second call with the same key replaces the first
        // client.
        if (!StringUtils.isEmpty(config.getAppKey())) {
            clients.put(config.getAppKey(), client);
            PushSettings.getInstance(config.getContext()).save(config);
        }
        return client;
    }

    /**
     * Gets the device's token from the messaging service and registers it with the push server; the
     * callback runs on the main thread.
     */
    public void registerToken(@NonNull Context context, PushAgreement agreement, @NonNull TokenRegisterCallback callback) {
        // Each call makes and runs a fresh task, so overlapping calls register independently.
        new TokenRegisterTask(context, this, agreement, callback).execute();
    }

    @NonNull
    public PushConfig getConfig() {
        return config;
    }

    /** The messaging service, or null when it is unavailable (see {@link #getServiceError()}). */
    public PushService getService() {
        return service;
    }

    public PushResult getServiceError() {
        return serviceError;
    }

    @NonNull
    public CoreOptions getOptions() {
        return options;
    }

    /**
     * The options are per client and not synchronized; set them before registerToken to affect
     * that registration.
     */
    public void setOptions(@NonNull CoreOptions options) {
        this.options = options;
    }
}
