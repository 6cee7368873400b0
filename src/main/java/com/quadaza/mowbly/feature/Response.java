package com.quadaza.mowbly.feature;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The answer of a feature method to the page: a code, a result and an optional error.
 */
public class Response {

    private static final Gson GSON = new Gson();

    private int code;
    private Object result;
    private String error;
    private String errorDescription;

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setError(String error, String description) {
        this.error = error;
        this.errorDescription = description;
    }

    public String getError() {
        return error;
    }

    /**
     * The response as the page receives it: {"code":…,"result":…,"error":{"message":…,"description":…}}.
     * A Gson element result is kept as it is, any other object is converted by Gson.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.add("result", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        if (error != null) {
            JsonObject err = new JsonObject();
            err.addProperty("message", error);
            err.addProperty("description", errorDescription);
            json.add("error", err);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
