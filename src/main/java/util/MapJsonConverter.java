/*
 * Converts map values recursively through toValue, so nested maps become JSONObjects and any
 * Collection becomes a JSONArray, while other values are passed to JSONObject unchanged.
 */
package util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Turns a map into a JSONObject; nested maps and collections become JSON objects and arrays.
 */
public class MapJsonConverter {
    private final Map<String, Object> map;

    public MapJsonConverter(Map<String, Object> map) {
        this.map = map;
    }

    public JSONObject toJsonObject() throws JSONException {
        return toJson(map);
    }

    private static JSONObject toJson(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys go through String.valueOf, so a null key becomes the key "null" and a number
            // key 5 becomes "5".
            json.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
        }
        return json;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof Map) {
            return toJson((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toValue(item));
            }
            return array;
        }
        // Null becomes JSONObject.NULL, because putting a plain null would remove the key; {"a":
        // null} stays {"a":null}.
        return value == null ? JSONObject.NULL : value;
    }
}
