/*
 * Stand-in for Reyun's IAttributionQueryListener (the Reyun tracking SDK's attribution listener): told
 * the result of the attribution query made at init (code 200 with the attribution JSON).
 */
package com.reyun.tracking.utils;

public interface IAttributionQueryListener {

    void onComplete(int code, String resultJsonStr);
}
