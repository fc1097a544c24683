/*
 * Builds the config request URL from the manifest server address, the game id, the runtime
 * environment and an optional config version. It queues a GET through NetworkUtils and reports the
 * result to the listener, either as the parsed JSON object or as a coded ObterexError. Every path
 * ends in one listener call, including the early return when no address is found. The address is
 * read through ContextUtils.getActiveContext, so an application, context or activity must be
 * available before loadConfig runs.
 */
package com.obterex.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.wellaza.sdk.core.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Loads the game's config from the config server. Its address is the manifest meta-data
 * "obterex_config_server"; the request is
 * GET <server>/config?game_id=<id>&environment=<environment>&config_version=<version>
 * and the answer's body is the config, a JSON object (ObterexSdk.install reads "config" and "modules").
 * Errors: 101 the server can't be reached (or there is no address, or it failed with 5xx),
 * 102 it refused the request (4xx), 103 the answer isn't JSON.
 */
public class ConfigUtils {
    private static final String LOG_TAG = "ConfigUtils";
    /**
     * Manifest meta-data key whose value is the server's base address.
     */
    private static final String META_CONFIG_SERVER = "obterex_config_server";

    public interface OnLoadConfigListener {
        void onSuccess(JSONObject config);

        void onError(ObterexError error);
    }

    public static void loadConfig(final OnLoadConfigListener listener) {
        final ObterexError obterexError = ObterexError.getInstance();
        // getConfigServer returns null for a null context, a missing key or a failed lookup.
        // TextUtils.isEmpty treats null and "" alike, so all three cases end in error 101 without
        // a request.
        String server = getConfigServer(ContextUtils.getActiveContext());
        if (TextUtils.isEmpty(server)) {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "loadConfig: no " + META_CONFIG_SERVER + " in the manifest");
            listener.onError(obterexError.setErrorInfo(101, ObterexError.FailedToConnectToConfigServer));
            return;
        }
        // appendPath adds "config" as a new segment after any path already in the address, so a
        // server with path /api gets /api/config. appendQueryParameter encodes each value.
        Uri.Builder builder = Uri.parse(server).buildUpon()
                .appendPath("config")
                .appendQueryParameter("game_id", ContextUtils.getGameId())
                .appendQueryParameter("environment", RuntimeConstantsUtils.getEnvironment());
        // config_version is sent only when it is set; without it the query carries just game_id
        // and environment.
        if (RuntimeConstantsUtils.getConfigVersion() != null) {
            builder.appendQueryParameter("config_version", RuntimeConstantsUtils.getConfigVersion());
        }
        final String url = builder.build().toString();
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "loadConfig url = " + url);

        ObterexStringRequest request = new ObterexStringRequest(Request.Method.GET, url, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject config;
                        try {
                            // A body that is valid JSON but not an object, such as an array, also
                            // throws here and is reported as 103.
                            config = new JSONObject(response);
                        } catch (JSONException e) {
                            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "loadConfig: the answer is not JSON");
                            listener.onError(obterexError.setErrorInfo(103, ObterexError.FailedToParseConfig));
                            return;
                        }
                        // onSuccess is called outside the try, so a JSONException raised inside
                        // the listener is not reported as a parse failure.
                        listener.onSuccess(config);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "loadConfig failed: " + error
                                + (response != null ? " status " + response.statusCode : ""));
                        // Only a 4xx status counts as a refused request. A timeout or lost
                        // connection has no networkResponse and, like a 5xx, becomes 101. For
                        // example, 404 gives 102 and 503 gives 101.
                        if (response != null && response.statusCode >= 400 && response.statusCode < 500) {
                            listener.onError(obterexError.setErrorInfo(102, ObterexError.InvalidConfigRequestData));
                        } else {
                            listener.onError(obterexError.setErrorInfo(101, ObterexError.FailedToConnectToConfigServer));
                        }
                    }
                }) {
            /**
             * JSON is UTF-8 unless the server names another charset.
             */
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // If the named charset is unknown to the platform, the body is decoded with
                    // the platform default charset instead of failing the request.
                    return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        };
        // Caching is off, so each call fetches the current config rather than a stored answer.
        request.setShouldCache(false);
        // The request is only queued here. loadConfig returns at once, and the listener runs later
        // when the response or error arrives.
        NetworkUtils.add(request);
    }

    /**
     * Same meta-data lookup as ChannelUtil.getMetaData, but with null as the default, which
     * loadConfig treats as no server.
     */
    private static String getConfigServer(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(META_CONFIG_SERVER) != null) {
                return String.valueOf(info.metaData.get(META_CONFIG_SERVER));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
