/*
 * Stand-in for QQ wallet's OpenApiFactory and the IOpenApi it makes (the QQ wallet pay SDK; the QQ app
 * and its wallet are not here). Billing is not rebuilt: execApi takes a checked PayApi and QQ wallet
 * answers that the user left without paying (retCode -1). The answer comes back as QQ wallet sends
 * it: an intent on the request's callback scheme, delivered as a new intent to the app's launch
 * activity (on the main looper), where the app hands it to IOpenApi.handleIntent, which reads it into
 * a PayResponse for the listener.
 */
package com.tencent.mobileqq.openpay.api;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import java.util.ArrayList;
import java.util.List;

public class OpenApiFactory {

    private static final String TAG = "OpenApiFactory";
    private static final String EXTRA_API = "openpay_api";
    private static final String EXTRA_APP_ID = "openpay_app_id";
    private static final String EXTRA_RET_CODE = "openpay_ret_code";

    /** Live activities of the app, oldest first; the answer goes to the launch activity among them. */
    private static final List<Activity> activities = new ArrayList<>();
    private static Application trackedApplication;

    public static IOpenApi getInstance(Context context, String appId) {
        track(context);
        return new OpenApi(context.getApplicationContext(), appId);
    }

    private static synchronized void track(Context context) {
        if (context instanceof Activity && !activities.contains(context)) {
            activities.add((Activity) context);
        }
        Application application = (Application) context.getApplicationContext();
        if (trackedApplication == application) {
            return;
        }
        trackedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (OpenApiFactory.class) {
                    if (!activities.contains(activity)) {
                        activities.add(activity);
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (OpenApiFactory.class) {
                    activities.remove(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** The newest live instance of the app's launch activity. */
    private static synchronized Activity launchActivity(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().getName().equals(launch.getComponent().getClassName()) && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    private static class OpenApi implements IOpenApi {

        private final Context context;
        private final String appId;

        OpenApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isMobileQQSupportApi(String apiName) {
            // The answer here comes from the name alone, so "pay" gives true even on a device
            // without QQ; in the SDK it depends on whether the installed QQ supports the api.
            return "pay".equals(apiName);
        }

        @Override
        public boolean execApi(BaseApi api) {
            if (!(api instanceof PayApi) || !api.checkParams()) {
                Log.w(TAG, "execApi refused: not a complete pay request");
                return false;
            }
            PayApi pay = (PayApi) api;
            Log.i(TAG, "QQ wallet pay order " + pay.serialNumber + " token " + pay.tokenId + " merchant " + pay.bargainorId);
            final Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(pay.callbackScheme + "://pay"));
            answer.putExtra(EXTRA_API, "pay");
            answer.putExtra(EXTRA_APP_ID, pay.appId);
            answer.putExtra(EXTRA_RET_CODE, -1);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = launchActivity(context);
                    if (activity == null) {
                        Log.w(TAG, "no launch activity to take QQ wallet's answer");
                        return;
                    }
                    answer.setComponent(new ComponentName(activity, activity.getClass()));
                    answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Log.i(TAG, "QQ wallet answers retCode " + answer.getIntExtra(EXTRA_RET_CODE, -1));
                    new Instrumentation().callActivityOnNewIntent(activity, answer);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IOpenApiListener listener) {
            if (intent == null || !"pay".equals(intent.getStringExtra(EXTRA_API))
                    || !appId.equals(intent.getStringExtra(EXTRA_APP_ID))) {
                return false;
            }
            PayResponse response = new PayResponse();
            response.retCode = intent.getIntExtra(EXTRA_RET_CODE, -1);
            if (listener != null) {
                listener.onOpenResponse(response);
            }
            return true;
        }
    }
}
