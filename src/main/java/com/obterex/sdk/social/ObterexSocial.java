/*
 * Singleton module that loads social-login helpers named in a config, keeps the loaded ones keyed
 * by lower-case name, and passes login, logout and lifecycle calls to them. initialize must run
 * first: it resolves each helper class by reflection, initializes it with its own config section,
 * gives ObterexSdk the list of adapter names and any recommended ones, and marks the module
 * initialized. The per-type calls find a helper by the bundle's "social_type" entry, while the
 * lifecycle methods visit every loaded helper.
 */
package com.obterex.sdk.social;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexSocial extends BaseModule {

    private static final String LOG_TAG = ObterexSocial.class.getSimpleName();
    private static final ObterexSocial instance = new ObterexSocial();
    /**
     * Filled only by initialize; keys are lower-cased adapter names.
     */
    private Map<String, BaseSocialHelper> socialHelpers = new HashMap<String, BaseSocialHelper>();

    public static ObterexSocial getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        List<String> typelist = new ArrayList<>();
        JSONArray helpers;
        // "adapters_v2" is used whenever present; otherwise "adapters" must exist or getJSONArray
        // throws.
        if (config.has("adapters_v2")) {
            helpers = config.getJSONArray("adapters_v2");
        } else {
            helpers = config.getJSONArray("adapters");
        }
        for (int i = 0; i < helpers.length(); i++) {
            String helperName = helpers.getString(i).toLowerCase();
            typelist.add(helperName);
            try {
                // email, mobile and guest, and any adapter without its own config section, go into
                // the type list but are not loaded. A failure in one helper is logged and skipped
                // so the rest still load.
                if (config.has(helperName) && !helperName.equals("email") && !helperName.equals("mobile") && !helperName.equals("guest")) {
                    JSONObject helperConfig = config.getJSONObject(helperName);
                    BaseSocialHelper helperInstance = getHelper(helperName);
                    helperInstance.initialize(helperConfig);
                    socialHelpers.put(helperName, helperInstance);
                }
            } catch (Exception e) {
                Log.i(LOG_TAG, "ObterexSocial helpers: " + e.getMessage());
            }
        }
        // "adapters_unloading" is required, and getJSONArray throws if it is absent, ending
        // initialize before the module is marked initialized. These names are added as given,
        // without lower-casing.
        JSONArray unloadHelpers = config.getJSONArray("adapters_unloading");
        for (int i = 0; i < unloadHelpers.length(); i++) {
            typelist.add(unloadHelpers.getString(i));
        }
        // Only a non-empty list is passed to the SDK.
        if (typelist.size() > 0) {
            ObterexSdk.setTypeList(typelist);
        }
        List<String> recommend_list = new ArrayList<>();
        if (config.has("recommend_adapters")) {
            JSONArray recommend_adapters = config.getJSONArray("recommend_adapters");
            for (int i = 0; i < recommend_adapters.length(); i++) {
                String helperName = recommend_adapters.getString(i).toLowerCase();
                recommend_list.add(helperName);
            }
            if (recommend_list.size() > 0) {
                ObterexSdk.setRecommendList(recommend_list);
            }
        }
        Log.i(LOG_TAG, "Enabled helpers: " + socialHelpers.keySet());
        // Config and flag are set last, so an exception above leaves the module uninitialized.
        moduleConfig = config;
        moduleInitialized = true;
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        // True only after initialize, when the named helper was loaded and reports itself
        // initialized; the name must be lower-case to match the keys.
        return isModuleInitialized() && socialHelpers.containsKey(helperName) && socialHelpers.get(helperName).isHelperInitialized();
    }

    public void login(Bundle params, ObterexCallback callback) {
        // Lower-cased to match the map keys, so "Facebook" and "facebook" reach the same helper.
        String socialType = params.getString("social_type").toLowerCase();
        BaseSocialHelper helper = socialHelpers.get(socialType);
        helper.login(callback);
    }

    @Override
    public void onUserLogout() {
        if (socialHelpers != null) {
            for (String key : socialHelpers.keySet()) {
                BaseSocialHelper socialHelper = socialHelpers.get(key);
                socialHelper.logout();
            }
        }
    }

    public void logout(Bundle params) {
        String socialType = params.getString("social_type").toLowerCase();
        BaseSocialHelper helper = socialHelpers.get(socialType);
        helper.logout();
    }

    public boolean isUserLoggedIn(Bundle params) {
        String socialType = params.getString("social_type").toLowerCase();
        BaseSocialHelper helper = socialHelpers.get(socialType);
        return helper.isUserLoggedIn();
    }

    private BaseSocialHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String s = helperName.toLowerCase();
        // Example: "facebook" resolves to com.obterex.sdk.social.facebook.ObterexFacebookHelper,
        // obtained through its static getInstance. An empty name throws on charAt(0), which
        // initialize catches.
        String className = String.format("com.obterex.sdk.social.%s.Obterex%c%sHelper", s, Character.toUpperCase(s.charAt(0)), s.substring(1));
        return (BaseSocialHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public void onResume() {
        // HashMap iteration order is unspecified, so helpers get callbacks in no set order.
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper socialHelper = socialHelpers.get(key);
            socialHelper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper socialHelper = socialHelpers.get(key);
            socialHelper.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every loaded helper receives each result, whatever the requestCode.
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper socialHelper = socialHelpers.get(key);
            socialHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
}
