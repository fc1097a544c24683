/*
 * Builds a registry of attribution helpers from the module config and passes every lifecycle and
 * user event on to each of them. initialize reads the "adapters" name list and finds each helper's
 * own block under its lower-cased name. It gets the helper's singleton by reflection, initializes
 * it and only then registers it. The forwarding methods walk the registry in HashMap order, so
 * helpers see events in no fixed order, and a helper that failed to start receives none.
 */
package com.obterex.sdk.marketing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "marketing" module: creates the attribution helpers its config lists (adjust, reyun) and
 * hands them the activity and user events. It is initialized at install, so Adjust and Reyun
 * start with the app.
 */
public class ObterexMarketing extends BaseModule {

    private static final String LOG_TAG = ObterexMarketing.class.getSimpleName();
    private static final ObterexMarketing instance = new ObterexMarketing();
    /**
     * Keyed by the lower-cased adapter name, so a name listed twice overwrites its own entry and
     * each helper appears once.
     */
    private Map<String, BaseMarketingHelper> marketingHelpers = new HashMap<String, BaseMarketingHelper>();

    public static ObterexMarketing getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // getJSONArray throws when "adapters" is missing, so the module then stays uninitialized
        // and the exception reaches the caller.
        JSONArray helpers = config.getJSONArray("adapters");
        for (int i = 0; i < helpers.length(); i++) {
            String helperName = helpers.getString(i).toLowerCase();
            // A name without its own config block, or a helper that fails to start, is logged
            // and left out while the loop continues.
            try {
                if (config.has(helperName)) {
                    JSONObject helperConfig = config.getJSONObject(helperName);
                    BaseMarketingHelper helperInstance = getHelper(helperName);
                    helperInstance.initialize(helperConfig);
                    // Registration comes after initialize, so a helper whose initialize throws is
                    // kept out of every later event.
                    marketingHelpers.put(helperName, helperInstance);
                } else {
                    Log.e(LOG_TAG, "Marketing adapter config error, no config for " + helperName);
                }
            } catch (Exception e) {
                Log.i(LOG_TAG, "ObterexMarketing helpers: " + e.getMessage());
            }
        }
        Log.i(LOG_TAG, "Enabled helpers: " + marketingHelpers.keySet());
        // These are set even when no helper started, so the module can report itself initialized
        // with an empty registry.
        moduleConfig = config;
        moduleInitialized = true;
    }

    private BaseMarketingHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String s = helperName.toLowerCase();
        // "adjust" resolves to com.obterex.sdk.marketing.adjust.ObterexAdjustHelper.
        String className = String.format("com.obterex.sdk.marketing.%s.Obterex%c%sHelper", s, Character.toUpperCase(s.charAt(0)), s.substring(1));
        // The helper class must expose a static no-argument getInstance; a missing class or method
        // throws, and the initialize loop catches it.
        return (BaseMarketingHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public void onPause() {
        // An exception from one helper's hook ends the loop, so the helpers after it miss that
        // event.
        for (String key : marketingHelpers.keySet()) {
            marketingHelpers.get(key).onPause();
        }
    }

    @Override
    public void onResume() {
        for (String key : marketingHelpers.keySet()) {
            marketingHelpers.get(key).onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (String key : marketingHelpers.keySet()) {
            marketingHelpers.get(key).onDestroy();
        }
    }

    @Override
    public void onNewUser(String uid) {
        for (String key : marketingHelpers.keySet()) {
            marketingHelpers.get(key).onNewUser(uid);
        }
    }

    @Override
    public void onUserLogin(String uid) {
        for (String key : marketingHelpers.keySet()) {
            marketingHelpers.get(key).onUserLogin(uid);
        }
    }

    @Override
    public void onUserInfoUpdate(Map<String, String> userInfo) {
        for (String key : marketingHelpers.keySet()) {
            marketingHelpers.get(key).onUserInfoUpdate(userInfo);
        }
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (String key : marketingHelpers.keySet()) {
            marketingHelpers.get(key).onInstallReferrerReceiver(context, intent);
        }
    }
}
