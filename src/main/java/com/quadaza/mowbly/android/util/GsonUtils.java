package com.quadaza.mowbly.android.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

/**
 * Converts Java values to JSON trees.
 */
public class GsonUtils {

    private final Gson gson = new Gson();

    /**
     * The JSON form of a value; JsonNull for null.
     */
    public JsonElement getJsonElement(Object value) {
        return value == null ? JsonNull.INSTANCE : gson.toJsonTree(value);
    }
}
