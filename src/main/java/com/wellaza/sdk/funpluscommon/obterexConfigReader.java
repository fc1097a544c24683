/*
 * Loads the channel's init config from an assets file on first request and caches the parsed
 * JSONObject in the instance. Later calls return the cached object. A failed load leaves the cache
 * null, so the next call reads the file again.
 */
package com.wellaza.sdk.funpluscommon;

import android.content.Context;

import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * The obterex channel keeps its init config in the assets file ddInit.config:
 * {"share": {"wechart": {"appid": ...}, "qq": {"appid": ...}}, "bi": {...}}.
 * It is read once; a missing or malformed file gives null.
 */
public class obterexConfigReader extends ConfigReader {
    private static String TAG = obterexConfigReader.class.getSimpleName();
    private static final String INIT_CONFIG_FILE = "ddInit.config";

    /**
     * Null until a load succeeds.
     */
    private JSONObject mInitConfig;

    public obterexConfigReader(Context context) {
        super(context);
    }

    @Override
    public JSONObject getInitConfig() {
        if (mInitConfig == null) {
            try {
                InputStream is = mContext.getAssets().open(INIT_CONFIG_FILE);
                // readLine drops line breaks, and the lines are joined directly; JSON needs no
                // newlines between tokens, so the joined text still parses.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                mInitConfig = new JSONObject(sb.toString());
            } catch (Exception e) {
                LogUtil.terminal(LogUtil.LogType.e, null, TAG, INIT_CONFIG_FILE + " not exist or parse fail: " + e.getMessage());
            }
        }
        return mInitConfig;
    }
}
