/*
 * Adapts Volley's Request to a plain POST whose body the caller prepares. The content type is
 * chosen from the body's first character, and the answer is decoded with the charset from its
 * headers. Delivery goes through BiTagListener, so one listener can tell requests apart by tag.
 */
package com.wellaza.sdk.core.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.wellaza.sdk.core.collection.BiTagListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs a prepared body with the given headers and hands the answer, read as text, to the listener
 * together with the request's tag. A JSON body (BI, TGA, RUM) goes as application/json, any other
 * body (the passport's formatted parameters) as a form. Answers are never cached.
 */
public class DDStringRequest extends Request<String> {
    private static final String CHARSET = "UTF-8";

    private final String mBody;
    private final HashMap<String, String> mHeaders;
    private final BiTagListener<String> mListener;

    public DDStringRequest(String url, String body, HashMap<String, String> headers, BiTagListener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mBody = body;
        mHeaders = headers;
        mListener = listener;
        // Caching is turned off so every call reaches the server instead of being answered from
        // Volley's cache.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        // Leading whitespace is ignored: " {\"a\":1}" is sent as JSON and "a=1&b=2" as a form. A
        // null body also gets the form type, and no bytes are sent.
        if (mBody != null && mBody.trim().startsWith("{")) {
            return "application/json; charset=" + CHARSET;
        }
        return "application/x-www-form-urlencoded; charset=" + CHARSET;
    }

    @Override
    public byte[] getBody() {
        if (mBody == null) {
            return null;
        }
        try {
            return mBody.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Only reached if the platform lacks UTF-8; the body then falls back to the default
            // charset.
            return mBody.getBytes();
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the answer's Content-Type, and is UTF-8 when that header
            // names none.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onTagResponse(response, getTag());
        }
    }
}
