/*
 * Wraps Volley's StringRequest so a request can carry a fixed map of form parameters given at
 * construction, which Volley reads through getParams when it builds the body.
 */
package com.obterex.sdk.internal;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A Volley string request whose params (may be null) are sent form-encoded. The body is decoded
 * with the charset of the response's Content-Type, ISO-8859-1 when it names none, as Volley's
 * StringRequest does: callers that expect UTF-8 re-decode it.
 */
public class ObterexStringRequest extends StringRequest {
    private final Map<String, String> params;

    public ObterexStringRequest(int method, String url, Map<String, String> params,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    /**
     * Volley calls this while encoding the body, and a null map yields no body at all.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }
}
