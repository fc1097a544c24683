/*
 * Stand-in for Reyun's InitParameters (the Reyun tracking SDK's start settings): app key and channel.
 */
package com.reyun.tracking.sdk;

public class InitParameters {

    public String appKey;
    public String channelId;
}
