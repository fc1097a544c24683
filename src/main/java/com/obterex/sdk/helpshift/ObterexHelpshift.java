/*
 * A module singleton that stores its config block at initialize and later opens one of two
 * configured URLs in the web dialog on the current activity.
 */
package com.obterex.sdk.helpshift;

import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.SystemUtil;

import org.json.JSONObject;

/**
 * The "helpshift" module (customer service): the FAQ and conversation pages named in its config
 * ("faq_url", "conversation_url") are opened in the SDK's web dialog. Reached from the game
 * through the supported methods showFAQs / showConversation.
 */
public class ObterexHelpshift extends BaseModule {

    private static final String LOG_TAG = ObterexHelpshift.class.getSimpleName();
    /**
     * Created eagerly, so getInstance always returns the same object.
     */
    private static final ObterexHelpshift instance = new ObterexHelpshift();

    public static ObterexHelpshift getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Nothing is checked here; a missing page key shows up only when that page is requested.
        moduleConfig = config;
        moduleInitialized = true;
    }

    public void showFAQs() {
        showPage("faq_url");
    }

    public void showConversation() {
        showPage("conversation_url");
    }

    private void showPage(String key) {
        // Nothing opens before the module has its config, or when the config names no page.
        String url = isModuleInitialized() ? moduleConfig.optString(key) : "";
        // optString gives "" for a missing key, so this one check covers both an uninitialized
        // module and an unconfigured page.
        if (TextUtils.isEmpty(url)) {
            Log.e(LOG_TAG, "helpshift page not configured: " + key);
            return;
        }
        SystemUtil.showWebViewDialog(ContextUtils.getCurrentActivity(), url);
    }
}
