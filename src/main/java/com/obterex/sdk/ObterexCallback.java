/*
 * Carries the outcome of an asynchronous module call back to its caller: one method for data, one
 * for an error.
 */
package com.obterex.sdk;

import org.json.JSONObject;

/**
 * Result of an asynchronous module call made through ObterexSdk.callApi(api, Bundle, callback),
 * for example Social.login: the data on success (a social user as JSON), or the error.
 */
public interface ObterexCallback {
    void onSuccess(JSONObject data);

    void onError(ObterexError error);
}
