/*
 * Gives subclasses JSON conversion through one shared Gson instance. toJsonString writes the
 * fields of the object's runtime class, and fromJson builds a new instance of the class passed in.
 */
package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

/**
 * A data object that reads itself from JSON and writes itself to JSON, field by field.
 */
public class ValueObject {
    static final Gson GSON = new Gson();

    public String toJsonString() {
        return GSON.toJson(this);
    }

    /**
     * @return the object the JSON describes, null for null JSON.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
