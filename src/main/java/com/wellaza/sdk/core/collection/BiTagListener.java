/*
 * Callback type DDStringRequest uses to hand back an answer together with its tag.
 */
package com.wellaza.sdk.core.collection;

/**
 * Success listener of DDStringRequest: receives the response together with the request's tag.
 */
public interface BiTagListener<T> {
    void onTagResponse(T response, Object tag);
}
