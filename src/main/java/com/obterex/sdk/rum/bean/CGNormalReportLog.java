/*
 * Concrete log bean whose fields live in the inherited JSON object; a fluent Builder fills it and
 * the getters read it back for RumLogUtil. Each builder setter writes one key, and each getter
 * returns that key's value as a string, or "" when the key is absent. Builder methods change and
 * return the same instance, so build() hands out the live record and later builder calls still
 * change it. Only the send flag is kept outside the JSON.
 */
package com.obterex.sdk.rum.bean;

import com.wellaza.sdk.core.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CGNormalReportLog extends CGBaseLogBean {


    public static String PAYMENT_MODULE = "payment"; //计费
    public static String CORE_MODULE = "core"; //内核
    public static String BI_MODULE = "bi"; //BI
    public static String ADVERTISING_MODULE = "advertising"; //广告
    public static String ACCOUNT_MODULE = "account"; //账号
    public static String SHARE_MODULE = "share"; //分享
    public static String CAFFEINE_MODULE = "caffeine"; //Caffeine
    public static String FIREBASE_MODULE = "firebase"; //Firebase
    public static String MARKETING_MODULE = "marketing"; //Marketing
    public static String DB_MODULE = "database"; //db
    public static String ADJUST_MODULE = "adjust"; //adjust

    /**
     * 是否主动发送到服务器
     */
    private boolean isInerSend = true;

    public static class Builder {
        private CGNormalReportLog currentLog;

        {
            // The initializer runs before either constructor body, giving the no-arg Builder an
            // empty record; the two-argument constructor then replaces it with a fresh one.
            currentLog = new CGNormalReportLog();
            currentLog.mJsonObject = new JSONObject();
        }

        public Builder() {
        }

        /**
         * logTag is stored under "call_stack_symbols", the key getTag reads, and moduleName under
         * "module"; className and module later overwrite these same keys.
         */
        public Builder(String logTag, String moduleName) {
            currentLog = new CGNormalReportLog();
            currentLog.mJsonObject = new JSONObject();
            try {
                currentLog.mJsonObject.put("call_stack_symbols", logTag);
                currentLog.mJsonObject.put("module", moduleName);
            } catch (JSONException e) {
                // A put failure is only printed, so the key is left unset and the builder carries
                // on.
                e.printStackTrace();
            }
        }

        /**
         * Sets the flag isSend() returns; it is true unless changed here.
         */
        public Builder isSend(boolean isSend) {
            currentLog.isInerSend = isSend;
            return this;
        }

        /**
         * Stored as a JSON number, not a string.
         */
        public Builder errorCode(int code) {
            try {
                currentLog.mJsonObject.put("error_code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder eTag(String tag) {
            try {
                currentLog.mJsonObject.put("config_etag", tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Stores the enum name, e.g. LogType.e becomes "e", the string RumLogUtil's switch matches
         * and checks for the error bypass.
         */
        public Builder logLevel(LogUtil.LogType level) {
            try {
                currentLog.mJsonObject.put("log_level", level.name());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * A null type stores "", which getType returns unchanged. A type whose name is "rum" makes
         * getType return "rum", which triggers upload in RumLogUtil.
         */
        public Builder logType(LogUtil.NetLogType type) {
            try {
                currentLog.mJsonObject.put("log_type", type != null ? type.name() : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder module(String module) {
            try {
                currentLog.mJsonObject.put("module", module);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Writes the same key as the constructor's logTag, so the later call wins.
         */
        public Builder className(String name) {
            try {
                currentLog.mJsonObject.put("call_stack_symbols", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * The value goes under "target_user_id".
         */
        public Builder eventParams(String params) {
            try {
                currentLog.mJsonObject.put("target_user_id", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder currentState(String state) {
            try {
                currentLog.mJsonObject.put("current_state", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder logs(String logs) {
            try {
                currentLog.mJsonObject.put("log", logs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * The value goes under "service_name".
         */
        public Builder methodName(String method) {
            try {
                currentLog.mJsonObject.put("service_name", method);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy.
         */
        public CGNormalReportLog build() {
            return currentLog;
        }

    }

    @Override
    public String getParamsJson() {
        // Serializes the whole record, including every key set through the Builder.
        return mJsonObject.toString();
    }

    @Override
    public String getType() {
        // JSONObject removes a key put with a null value, so a builder call given null also makes
        // this return "".
        if (mJsonObject.has("log_type")) {
            try {
                return mJsonObject.get("log_type").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public String getTag() {
        if (mJsonObject.has("call_stack_symbols")) {
            try {
                return mJsonObject.get("call_stack_symbols").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * @see LogUtil.LogType
     */
    @Override
    public String getLogLevel() {
        // Returns the stored LogType name, or "" when logLevel was never called.
        if (mJsonObject.has("log_level")) {
            try {
                return mJsonObject.get("log_level").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public String getLogs() {
        // Returns the text set by logs(), or "" if none.
        if (mJsonObject.has("log")) {
            try {
                return mJsonObject.get("log").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public boolean isSend() {
        return isInerSend;
    }
}
