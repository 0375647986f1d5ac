/*
 * Converts between JSON text, org.json values and plain Java maps and lists. Parsing recurses
 * through nested objects and arrays. Serializing uses org.json for maps and JSON values and Gson
 * for everything else.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversions between JSON text, org.json objects, maps and data objects.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public static Map<String, Object> toMap(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    /**
     * Nested objects become maps and arrays become lists, element by element. JSONObject.NULL
     * becomes Java null, so {"a":null} maps a to null.
     */
    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toValue(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    public static String toJson(Object object) {
        return toJSONString(object);
    }

    /**
     * A map or an org.json value is written as JSON, any other object field by field.
     */
    public static String toJSONString(Object object) {
        if (object instanceof Map) return new JSONObject((Map<?, ?>) object).toString();
        if (object instanceof JSONObject || object instanceof JSONArray) return object.toString();
        // Every other type goes to the shared Gson instance of ValueObject.
        return ValueObject.GSON.toJson(object);
    }

    public static Object toJSONObject(Map<?, ?> map) {
        // A null map gives null rather than an empty object.
        return map == null ? null : new JSONObject(map);
    }
}
