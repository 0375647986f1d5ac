/*
 * A lazily created singleton wraps one private SharedPreferences file. It stores the last
 * PushConfig fields, and it stores the token, the registered user and the agreement per push type
 * under keys suffixed with the type. The server URL is not stored: it is read from the
 * application's manifest meta-data on every call.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import collector.PushServiceZone;
import core.PushConfig;

/**
 * The push settings kept across launches: the last configuration, the registered tokens, and the push
 * server address (manifest meta-data "com.pridalio.sdk.push.server_url").
 */
public class PushSettings {
    /**
     * Created once under the class lock in getInstance and kept for the life of the process.
     */
    private static PushSettings instance;

    @NonNull
    private final Context context;
    @NonNull
    private final SharedPreferences preferences;

    private PushSettings(@NonNull Context context) {
        // The application context is kept, so the singleton does not hold on to the Activity or
        // Service it was first given.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("com.cynovio.push.settings", Context.MODE_PRIVATE);
    }

    public static synchronized PushSettings getInstance(@NonNull Context context) {
        if (instance == null) {
            // The context passed on later calls is ignored once the instance exists.
            instance = new PushSettings(context);
        }
        return instance;
    }

    public void save(@NonNull PushConfig config) {
        // apply writes in the background. Putting a null string removes the key, so after a null
        // zone or user the getters return null again.
        preferences.edit()
                .putString("appKey", config.getAppKey())
                .putString("serviceZone", config.getServiceZone() != null ? config.getServiceZone().name() : null)
                .putString("userId", config.getUserId())
                .putString("deviceId", config.getDeviceId())
                .apply();
    }

    public String getAppKey() {
        return preferences.getString("appKey", null);
    }

    public PushServiceZone getServiceZone() {
        String zone = preferences.getString("serviceZone", null);
        // The stored enum name goes back through valueOf, which throws IllegalArgumentException if
        // no constant of that name exists.
        return zone != null ? PushServiceZone.valueOf(zone) : null;
    }

    public String getUserId() {
        return preferences.getString("userId", null);
    }

    public String getDeviceId() {
        return preferences.getString("deviceId", null);
    }

    public String getSavedToken(@NonNull Context context, @NonNull String pushType) {
        // Each push type has its own key, "token." followed by the type; a type never saved gives
        // null.
        return preferences.getString("token." + pushType, null);
    }

    public void setSavedToken(@NonNull String pushType, String token) {
        preferences.edit().putString("token." + pushType, token).apply();
    }

    /** The user and the agreements (JSON) the token of the push type was registered with. */
    public void setRegistration(@NonNull String pushType, String userId, String agreement) {
        // Both values are written in one edit, so they are stored together.
        preferences.edit().putString("registeredUserId." + pushType, userId).putString("agreement." + pushType, agreement).apply();
    }

    public String getRegisteredUserId(@NonNull String pushType) {
        return preferences.getString("registeredUserId." + pushType, null);
    }

    public String getRegisteredAgreement(@NonNull String pushType) {
        return preferences.getString("agreement." + pushType, null);
    }

    public String getServerUrl() {
        try {
            // This returns null when the package is not found, when there is no meta-data, or when
            // the key is missing; callers append paths to the result.
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData.getString("com.pridalio.sdk.push.server_url") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
