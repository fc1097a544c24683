/*
 * Reads the BI collector settings once from a JSON block and keeps them as immutable strings for
 * BiTraceManager.
 */
package com.wellaza.sdk.core.collection;

import org.json.JSONObject;

/**
 * The BI collector settings, read from the "bi" block of the init config (assets/ddInit.config):
 * {"app_tag": ..., "app_id": ..., "server_url": ..., "data_version": ...}.
 * app_tag names the streams ("<app_tag>.core", ".custom", ".bizlog") and is sent as the events'
 * app_id; app_id is the key the requests of those streams are signed with; server_url is the
 * collector address. Missing keys read as "" (data_version as "2.0").
 */
public class BiConfig {
    private final String biAppTag;
    private final String biAppId;
    private final String biServerUrl;
    private final String dataVersion;

    /**
     * optString turns a non-string value into text, so a numeric app_id 1001 reads as "1001".
     * Nothing is checked here, so a block missing every key still builds a config whose strings
     * are empty.
     */
    public BiConfig(JSONObject jsonObject) {
        biAppTag = jsonObject.optString("app_tag");
        biAppId = jsonObject.optString("app_id");
        biServerUrl = jsonObject.optString("server_url");
        dataVersion = jsonObject.optString("data_version", "2.0");
    }

    public String getBiAppTag() {
        return biAppTag;
    }

    public String getBiAppId() {
        return biAppId;
    }

    public String getBiServerUrl() {
        return biServerUrl;
    }

    public String getDataVersion() {
        return dataVersion;
    }
}
