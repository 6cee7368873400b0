/*
 * Converts objects to JSON and back through one shared Gson instance. The object-to-object
 * conversions serialize the source to JSON and parse it into the target class or type, so only
 * fields that survive that round trip carry over. Null input yields null, and a parse error is
 * printed and also yields null. Every method is synchronized on the class.
 */
package com.ma.chatbot.core.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GSONUtil {

    public static final Gson mGson = new Gson();

    public synchronized static String getGsonString(Object object) {
        String gsonString = null;
        if (object != null)
            gsonString = mGson.toJson(object);
        return gsonString;
    }

    public synchronized static <T> T convertObjectTo(Object object, Class<T> classOfT) {
        if (object != null) {
            try {
                return mGson.fromJson(getGsonString(object), classOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * A String argument selects this overload, which parses the string directly instead of
     * serializing it again as a JSON string literal.
     */
    public synchronized static <T> T convertObjectTo(String gsonString, Class<T> classOfT) {
        T t = null;
        if (gsonString != null) {
            try {
                t = mGson.fromJson(gsonString, classOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public synchronized static <T> T convertObjectToType(Object object, Type type) {
        if (object != null) {
            try {
                return mGson.fromJson(getGsonString(object), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
