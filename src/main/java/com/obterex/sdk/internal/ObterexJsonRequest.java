/*
 * A Volley request that posts its params through Volley's form body encoding and parses the answer
 * into a JSONObject on the network thread before handing it to the listener. The listener is
 * dropped when the request finishes, so nothing reaches it after that.
 */
package com.obterex.sdk.internal;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A POST of form-encoded params whose answer is a JSON object. An answer that is not a JSON
 * object reaches the error listener as a ParseError.
 */
public class ObterexJsonRequest extends Request<JSONObject> {
    private static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Encoded into the body by Volley's getBody, which reads getParams.
     */
    private final Map<String, String> params;
    private Response.Listener<JSONObject> listener;

    public ObterexJsonRequest(String url, Map<String, String> params,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null or empty params send no body.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from Content-Type, UTF-8 when none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset and invalid JSON both become a ParseError, so the error listener
            // sees them like any failed request.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Checked because onFinish sets the listener to null.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // Releases the listener, and whatever it references, once Volley is done with the request.
        listener = null;
    }
}
