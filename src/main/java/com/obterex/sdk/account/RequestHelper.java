/*
 * Sends one passport account call per request. The caller's params are copied and game_id and any
 * stored guid are added; the finished map is form-encoded as the body and signed into the
 * Authorization header, and Volley posts it through NetworkUtils. The response listener unwraps
 * the status envelope, and each answer ends in one listener call. Transport failures and malformed
 * answers map to fixed error codes.
 */
package com.obterex.sdk.account;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The passport client: every account call is a POST of form params, "method" naming the call,
 * to <passport endpoint>/client_api.php?ver=5, signed as DDLoginLib signs the same server (body
 * CipherUtil.paramFormat(params), header Authorization: CipherUtil.makeSignature(params)).
 * game_id, and guid when one is stored (the guest account's id), are added to the params.
 * The answer is {"status":1,"data":{...}} → onSuccess(data), or
 * {"status":<other>,"error":<code>,"data":{"msg":...}} → onError with that code and message.
 * No answer gives 1207, an answer that isn't that envelope 1208.
 */
public class RequestHelper {
    private static final String LOG_TAG = "RequestHelper";
    /**
     * Appended to the runtime passport endpoint, so every call shares one URL and differs only in
     * its method param.
     */
    private static final String CLIENT_API = "/client_api.php?ver=5";
    /**
     * Timeout of the first attempt in milliseconds, given to DefaultRetryPolicy below.
     */
    private static final int TIMEOUT_MS = 10000;

    public interface OnRequestListener {
        void onSuccess(JSONObject data);

        void onError(ObterexError error);
    }

    public static void request(Map<String, String> params, OnRequestListener listener) {
        request(params, true, listener);
    }

    /**
     * retry: whether the request is sent once more after a timeout. The heartbeats pass false:
     * they report the minutes played since the last report, and a repeated post would count them
     * twice.
     */
    public static void request(Map<String, String> params, boolean retry, final OnRequestListener listener) {
        // A copy, so the additions below never change the caller's map.
        final HashMap<String, Object> parameters = new HashMap<String, Object>(params);
        if (!parameters.containsKey("game_id")) {
            parameters.put("game_id", ContextUtils.getGameId());
        }
        // A missing or empty guid is left out rather than sent empty.
        String guid = LocalStorageUtils.retrieve("guid", null);
        if (!TextUtils.isEmpty(guid)) {
            parameters.put("guid", guid);
        }

        // Body and signature are both built from the same finished map, after game_id and guid are
        // in it, so they cover the same params; a param added after this point would be neither
        // sent nor signed.
        final String body = CipherUtil.paramFormat(parameters);
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", CipherUtil.makeSignature(parameters));

        String url = RuntimeConstantsUtils.getPassportClientEndpoint() + CLIENT_API;
        final String method = String.valueOf(parameters.get("method"));
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "request method = " + method + ", url = " + url);

        ObterexStringRequest request = new ObterexStringRequest(Request.Method.POST, url, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ObterexError obterexError = ObterexError.getInstance();
                        JSONObject data;
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only status 1 is success; a missing or non-numeric status throws
                            // JSONException and is reported as 1208.
                            if (json.getInt("status") == 1) {
                                data = json.getJSONObject("data");
                            } else {
                                // A missing data object still yields an error, with ErrorNone as
                                // the message.
                                JSONObject errorData = json.optJSONObject("data");
                                String msg = errorData != null ? errorData.optString("msg", ObterexError.ErrorNone) : ObterexError.ErrorNone;
                                // A missing error code throws here, and the answer is then
                                // reported as 1208 instead.
                                obterexError.setErrorInfo(json.getInt("error"), msg);
                                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "request method = " + method + " failed: " + obterexError.toJsonString());
                                listener.onError(obterexError);
                                return;
                            }
                        } catch (JSONException e) {
                            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "request method = " + method + ", bad answer: " + e.getMessage());
                            // Covers text that isn't JSON, a missing status or error field, and a
                            // status-1 answer without a data object.
                            listener.onError(obterexError.setErrorInfo(1208, ObterexError.FailedToParseAccountResponse));
                            return;
                        }
                        listener.onSuccess(data);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The HTTP status is logged when there is one, but every transport failure
                        // maps to the same code, 1207.
                        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "request method = " + method + ", no answer: " + error
                                + (error.networkResponse != null ? " status " + error.networkResponse.statusCode : ""));
                        listener.onError(ObterexError.getInstance().setErrorInfo(1207, ObterexError.FailedToConnectToAccountServer));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Overriding getBody sends the string formatted above, so Volley's getParams
                    // encoding is not used.
                    return body.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return body.getBytes();
                }
            }

            /**
             * The passport answers JSON, UTF-8 unless it names another charset.
             */
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The charset comes from the Content-Type header, defaulting to UTF-8 when the
                    // header names none.
                    String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // An unrecognized charset name falls back to the platform default instead of
                    // failing the request.
                    return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        };
        // Each call reaches the server; no account answer is served from Volley's cache.
        request.setShouldCache(false);
        // With retry, the first attempt waits 10000 ms and the single retry 20000 ms, because a
        // 1.0 multiplier adds the whole current timeout again; without retry there is one 10000 ms
        // attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, retry ? 1 : 0, 1.0f));
        NetworkUtils.add(request);
    }
}
