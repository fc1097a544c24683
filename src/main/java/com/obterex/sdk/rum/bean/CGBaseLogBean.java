/*
 * Abstract log record: a JSON payload plus accessors that RumLogUtil reads for its level, tag,
 * message and type when printing and uploading.
 */
package com.obterex.sdk.rum.bean;

import com.wellaza.sdk.core.proguardkeep.Proguard;

import org.json.JSONObject;

public abstract class CGBaseLogBean implements Proguard {

    /**
     * 日志解析后的json object
     */
    public JSONObject mJsonObject;

    public abstract String getParamsJson();

    public abstract String getTag();

    public abstract String getLogs();

    public abstract String getLogLevel();

    public abstract String getType();

    public abstract boolean isSend();
}
