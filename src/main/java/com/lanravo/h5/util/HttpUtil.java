/*
 * Builds JSON request bodies and posts them through one shared Volley queue, turning each server
 * reply into a success or error callback. makeRequest packs action, operation, dest and the
 * optional parameter and limite maps into a JSONObject, doPost sends it, and doPostRequest chains
 * the two. The queue is a static field created lazily by init, which doPost calls before every
 * send, so callers need no setup step. showError is the matching error handler: a null object
 * means the transport failed, otherwise the server's "info" text is shown.
 */
package com.lanravo.h5.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanravo.drawapp.R;
import com.lanravo.drawapp.share.util.ToastUtil;
import com.lanravo.h5.util.base.HttpCallback;

import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {

    public static final String SUCCESS_RESULT = "success";
    public static final Gson gson = new Gson();

    /**
     * Built from the application context, so the queue outlives any one Activity passed in.
     */
    private static RequestQueue requestQueue;

    /**
     * Synchronized so concurrent first calls create only one queue; later calls, and calls with a
     * null context, leave the field as it is.
     */
    public synchronized static void init(Context context) {
        if (requestQueue == null && context != null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static JSONObject makeRequest(String action, String operation, String dest, Map<String, Object> parameter, Map<String, Object> limite) {
        JsonObject object = new JsonObject();
        object.addProperty("action", action);
        object.addProperty("operation", operation);
        object.addProperty("dest", dest);

        if (parameter != null) {
            // A Gson round trip (map to JSON string, then parsed back as a tree) turns nested maps
            // and lists into nested JSON, e.g. {token=t} becomes "parameter":{"token":"t"}.
            JsonObject params = gson.fromJson(gson.toJson(parameter), JsonObject.class);
            object.add("parameter", params);
        }

        if (limite != null) {
            JsonObject limit = gson.fromJson(gson.toJson(limite), JsonObject.class);
            object.add("limite", limit);
        }

        JSONObject result = null;
        try {
            // The Gson tree is re-parsed as an org.json object because JsonObjectRequest takes
            // that type; if parsing throws, null is returned.
            result = new JSONObject(object.toString());
        } catch (Exception e) {
            //ignore
        }

        return result;
    }

    public static void showError(Activity activity, JsonObject object) {
        if (object == null)
            ToastUtil.showMessage(activity, R.string.volley_network_issue_tip);
        else {
            String info = object.get("info").getAsString();
            if (!TextUtils.isEmpty(info))
                ToastUtil.showMessage(activity, info);
        }
    }

    public static void doPost(Context context, String url, JSONObject paramter, HttpCallback callback) {
        init(context);

        // Any network or HTTP failure reaches the callback as null, which showError reads as a
        // network problem.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, paramter, response -> {
            JsonObject result = gson.fromJson(response.toString(), JsonObject.class);
            // Only a "result" string equal to "success" counts as success; then just the "data"
            // object goes on, otherwise the whole reply is passed to error.
            if (TextUtils.equals(SUCCESS_RESULT, result.get("result").getAsString()))
                callback.success(result.get("data").getAsJsonObject());
            else
                callback.error(result);
        }, error -> callback.error(null));

        requestQueue.add(request);
    }

    public static void doPostRequest(Context context, String url, String action, String operation, String dest, Map<String, Object> parameter, Map<String, Object> limite, HttpCallback callback) {
        doPost(context, url, makeRequest(action, operation, dest, parameter, limite), callback);
    }
}
