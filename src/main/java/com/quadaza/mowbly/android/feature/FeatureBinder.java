package com.quadaza.mowbly.android.feature;

import android.webkit.JavascriptInterface;

import com.quadaza.mowbly.android.ui.PageActivity;
import com.quadaza.mowbly.android.ui.PageView;
import com.quadaza.mowbly.feature.BaseFeature;
import com.quadaza.mowbly.feature.Binder;
import com.quadaza.mowbly.feature.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The bridge object a page view registers for its page (as JS_INTERFACE_NAME). The page calls
 * invoke(feature, method, args, callbackId); the answer comes back to the page as
 * __mowbly__._onFeatureResult(callbackId, response, keepCallback).
 * Features are registered once by name, e.g. in the application class:
 * FeatureBinder.registerFeature(NetworkFeature.NAME, NetworkFeature.class); each page gets its own
 * instance of a feature.
 */
public class FeatureBinder implements Binder {

    /** The name of this object in the page's JavaScript. */
    public static final String JS_INTERFACE_NAME = "__mowblyBridge__";

    private static final Map<String, Class<? extends BaseFeature>> FEATURES = new ConcurrentHashMap<>();
    private static final ExecutorService ASYNC_EXECUTOR = Executors.newCachedThreadPool();
    private static final Gson GSON = new Gson();

    private final PageActivity activity;
    private final String pageName;
    private final Map<String, BaseFeature> features = new HashMap<>();

    public static void registerFeature(String name, Class<? extends BaseFeature> featureClass) {
        FEATURES.put(name, featureClass);
    }

    public FeatureBinder(PageActivity activity, String pageName) {
        this.activity = activity;
        this.pageName = pageName;
    }

    public PageActivity getActivity() {
        return activity;
    }

    /**
     * Calls a feature method for the page. args is a JSON object of the arguments by the names
     * of the method's @Method.args. A returned Response, or the failure of the call, goes back
     * to the page under callbackId.
     */
    @JavascriptInterface
    public void invoke(String featureName, String methodName, String args, final String callbackId) {
        final BaseFeature feature;
        final java.lang.reflect.Method method;
        final Object[] values;
        try {
            feature = getFeature(featureName);
            method = findMethod(feature, methodName);
            values = bindArguments(method, args, callbackId);
        } catch (Exception e) {
            sendFailure(callbackId, e);
            return;
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                try {
                    Object result = method.invoke(feature, values);
                    if (result instanceof Response) {
                        onAsyncMethodResult(callbackId, (Response) result, pageName, false);
                    }
                } catch (InvocationTargetException e) {
                    sendFailure(callbackId, e.getCause());
                } catch (Exception e) {
                    sendFailure(callbackId, e);
                }
            }
        };
        if (method.getAnnotation(Method.class).async()) {
            ASYNC_EXECUTOR.execute(call);
        } else {
            call.run();
        }
    }

    /**
     * Hands a response to the page of the given name, on the UI thread.
     */
    public void onAsyncMethodResult(String callbackId, Response response, final String pageName, boolean keepCallback) {
        final String javascript = "__mowbly__._onFeatureResult(" + GSON.toJson(callbackId) + ","
                + response.toJson() + "," + keepCallback + ")";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PageView pageView = activity.getPageViewByName(pageName);
                if (pageView != null) {
                    pageView.loadJavascript(javascript);
                }
            }
        });
    }

    private synchronized BaseFeature getFeature(String name) throws Exception {
        BaseFeature feature = features.get(name);
        if (feature == null) {
            Class<? extends BaseFeature> featureClass = FEATURES.get(name);
            if (featureClass == null) {
                throw new IllegalArgumentException("No feature " + name);
            }
            feature = featureClass.newInstance();
            feature.setBinder(this, pageName);
            features.put(name, feature);
        }
        return feature;
    }

    private java.lang.reflect.Method findMethod(BaseFeature feature, String name) throws NoSuchMethodException {
        for (java.lang.reflect.Method method : feature.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(Method.class)) {
                return method;
            }
        }
        throw new NoSuchMethodException("No method " + name + " in feature " + feature.getName());
    }

    /**
     * The page's arguments in the order of @Method.args, the callback id last for a callback
     * method; parameters beyond those get null, 0 or false.
     */
    private Object[] bindArguments(java.lang.reflect.Method method, String args, String callbackId) {
        Method annotation = method.getAnnotation(Method.class);
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int bound = types.length;
        if (annotation.callback() && bound > 0) {
            bound--;
            values[bound] = callbackId;
        }
        JsonElement parsed = args == null || args.trim().isEmpty() ? null : new JsonParser().parse(args);
        JsonObject json = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        Argument[] arguments = annotation.args();
        for (int i = 0; i < bound; i++) {
            JsonElement value = i < arguments.length ? json.get(arguments[i].name()) : null;
            values[i] = convert(value, types[i]);
        }
        return values;
    }

    private Object convert(JsonElement value, Class<?> type) {
        if (value == null || value.isJsonNull()) {
            if (type == boolean.class) {
                return false;
            } else if (type.isPrimitive()) {
                return GSON.fromJson("0", type);
            }
            return null;
        }
        if (type == String.class) {
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } else if (type.isInstance(value)) {
            return value;
        }
        return GSON.fromJson(value, type);
    }

    private void sendFailure(String callbackId, Throwable cause) {
        Response response = new Response();
        response.setCode(0);
        response.setError(cause.getClass().getSimpleName(), cause.getMessage());
        onAsyncMethodResult(callbackId, response, pageName, false);
    }
}
