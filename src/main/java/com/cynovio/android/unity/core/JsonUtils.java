package com.cynovio.android.unity.core;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility for json processing.
 */
public class JsonUtils {
    /**
     * Instantiates a new Json utils.
     */
    private JsonUtils() {
    }

    /**
     * Get boolean value in JSON object.
     *
     * @param object           JSON object
     * @param name             name of the boolean value
     * @param defaultValue     default value
     * @return the boolean if exists in {@link JSONObject}
     */
    public static boolean getBoolean(JSONObject object, @NonNull String name, boolean defaultValue) {
        // Returns defaultValue when the key is missing or the value is neither a boolean nor a
        // "true"/"false" string.
        try {
            defaultValue = object.getBoolean(name);
        } catch (JSONException ignored) {
        }
        return defaultValue;
    }

    /**
     * Save boolean value in JSON object.
     *
     * @param object    JSON object
     * @param name      name of the boolean value
     * @param value     boolean value
     * @return the JSON object
     */
    public static JSONObject putBooleanSafe(@NonNull JSONObject object, @NonNull String name, boolean value) {
        // The *Safe methods never throw. On JSONException the object comes back unchanged, so
        // callers cannot tell whether the key was written.
        try {
            object = object.put(name, value);
        } catch (JSONException ignored) {
        }
        return object;
    }

    /**
     * Save float value in JSON object.
     *
     * @param object    JSON object
     * @param name      name of the float value
     * @param value     float value
     * @return the JSON object
     */
    public static JSONObject putFloatSafe(@NonNull JSONObject object, @NonNull String name, float value) {
        try {
            // JSONObject rejects NaN and infinite numbers, so such a float leaves the key
            // unwritten instead of throwing.
            object = object.put(name, value);
        } catch (JSONException ignored) {
        }
        return object;
    }

    /**
     * Save JSON object in JSON object.
     *
     * @param outerObj    JSON object
     * @param name        name of the JSON object value
     * @param innerObj    JSON object
     * @return the JSON object
     */
    public static JSONObject putJSONObjectSafe(@NonNull JSONObject outerObj, @NonNull String name, @NonNull JSONObject innerObj) {
        try {
            outerObj = outerObj.put(name, innerObj);
        } catch (JSONException ignored) {
        }
        return outerObj;
    }

    /**
     * Save long value in JSON object.
     *
     * @param object    JSON object
     * @param name      name of the long value
     * @param value     long value
     * @return the JSON object
     */
    public static JSONObject putLongSafe(@NonNull JSONObject object, @NonNull String name, long value) {
        try {
            object = object.put(name, value);
        } catch (JSONException ignored) {
        }
        return object;
    }

    /**
     * Save string value in JSON object.
     *
     * @param object   JSON object
     * @param name     name of the string value
     * @param value    string value
     * @return the JSON object
     */
    public static JSONObject putStringSafe(@NonNull JSONObject object, @NonNull String name, String value) {
        // A null value is stored as an empty string rather than leaving the key out.
        return putStringSafe(object, name, value, "");
    }

    /**
     * Save string value in JSON object.
     * <p>
     * If the value is null, substitutes a default value.
     *
     * @param object         JSON object
     * @param name           name of the string value
     * @param value          string value
     * @param defaultValue   default value
     * @return the JSON object
     */
    public static JSONObject putStringSafe(@NonNull JSONObject object, @NonNull String name, String value, @NonNull String defaultValue) {
        try {
            // Substituting defaultValue matters because JSONObject.put with a null value removes
            // the key instead of storing it.
            object = object.put(name, value == null ? defaultValue : value);
        } catch (JSONException ignored) {
        }
        return object;
    }
}
