/*
 * Holds the SDK core's process-wide state in one singleton that is made when first asked for, and
 * runs the online-time reports. persistUserSession and clearUserSession mark login and logout.
 * intenUserOnlineMonitor starts or stops a chain of TimerHandler messages. onLineMonitorReport
 * sends one signed onlineTime request and then queues the next message, so a started chain keeps
 * running until it is stopped, whether or not anyone is logged in.
 */
package com.wellaza.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.collection.BiTagListener;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.net.DDStringRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The core's state: application and current activity, app info, the logged-in user's session and
 * role, the init state, and the online monitor (TimerHandler) that reports the user's play time
 * to the passport server every 5 minutes.
 */
public class DDSDKCore {
    private static String TAG = "ddOneSDK--" + DDSDKCore.class.getSimpleName();
    /**
     * Returned by getInerSDKVersion.
     */
    private static final String INER_SDK_VERSION = "1.2.2";
    /**
     * Volatile, so a thread that reads it outside the lock in getInstance sees a fully built
     * instance.
     */
    private static volatile DDSDKCore INSTANCE;

    /**
     * The channel's init config reader, set by DDSdk.ddOpenInit.
     */
    public ConfigReader mConfigReader;

    private Application mApplication;
    private Activity mActivity;
    private AppInfo mAppInfo;
    private UserSession mUserSession;
    private UserInfo mUserInfo;
    private boolean mDDSdkInitState = false;
    /**
     * True when the channel config has the SDK run the online monitor itself; the game's own
     * start/stop calls are then ignored.
     */
    private boolean mOnlineMonitorByInternal = false;
    private TimerHandler mTimerHandler;
    /**
     * The first report after a start counts no minutes; each later one counts the interval.
     */
    private boolean mFirstOnlineReport = true;

    private DDSDKCore() {
    }

    public static DDSDKCore getInstance() {
        if (INSTANCE == null) {
            synchronized (DDSDKCore.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DDSDKCore();
                }
            }
        }
        return INSTANCE;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * The application doubles as the context, so this returns null until setApplication has run.
     */
    public Context getContext() {
        return mApplication;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setAppInfo(AppInfo appInfo) {
        mAppInfo = appInfo;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public boolean getDebug() {
        // False until app info is set.
        return mAppInfo != null && mAppInfo.isDebug();
    }

    public String getInerSDKVersion() {
        return INER_SDK_VERSION;
    }

    public String getCurrentLanguage() {
        return DeviceUtils.getLanguage(Locale.getDefault());
    }

    public void setDDSdkInitState(boolean state) {
        mDDSdkInitState = state;
    }

    public boolean getDDSdkInitState() {
        return mDDSdkInitState;
    }

    /**
     * Null while nobody is logged in.
     */
    public UserSession getUserSession() {
        return mUserSession;
    }

    /**
     * Makes the session of a server answer (fpid, session_key, session_expire_in, created_ts,
     * is_new, is_verify_id_card) and the channel's uid and token the current session.
     */
    public void persistUserSession(JSONObject userJson, String channelUid, String channelToken) throws JSONException {
        // Replaces any earlier session. If parsing throws, the previous session stays.
        mUserSession = UserSession.fromJson(userJson, channelUid, channelToken);
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "persistUserSession fpid:" + mUserSession.getFpid());
    }

    public void clearUserSession() {
        mUserSession = null;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setOnlineMonitorByInternal(boolean byInternal) {
        mOnlineMonitorByInternal = byInternal;
    }

    public boolean isOnlineMonitorByInternal() {
        return mOnlineMonitorByInternal;
    }

    /**
     * Starts the online monitor (a report now, then every 5 minutes) or stops it.
     */
    public void intenUserOnlineMonitor(boolean isOpen) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "intenUserOnlineMonitor:" + isOpen);
        if (mTimerHandler == null) {
            mTimerHandler = new TimerHandler();
        }
        // Removing pending messages first keeps a second start from running two report chains side
        // by side. For a stop, this removal is all that happens.
        mTimerHandler.removeMessages(TimerHandler.USER_ONLINE_REPORT_RUN);
        if (isOpen) {
            // The new chain's first report counts 0 minutes, so time before the start isn't
            // credited.
            mFirstOnlineReport = true;
            mTimerHandler.sendEmptyMessage(TimerHandler.USER_ONLINE_REPORT_RUN);
        }
    }

    /**
     * Reports the logged-in user's play time to the passport (method onlineTime, the minutes since
     * the last report) and schedules the next report.
     */
    public void onLineMonitorReport() {
        if (mUserSession != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "onlineTime");
            if (mAppInfo != null)
                params.put("game_id", String.valueOf(mAppInfo.getAppId()));
            params.put("fpid", mUserSession.getFpid());
            // Whole minutes by integer division: a delay of 300000 ms gives 300000 / 60000 = 5,
            // and one of 90000 ms would give 1.
            params.put("interval_time", String.valueOf(mFirstOnlineReport ? 0 : TimerHandler.ONLINE_MONITOR_DELEYTIME / (60 * 1000)));
            // Cleared right after use, so every later report in this chain counts the full
            // interval.
            mFirstOnlineReport = false;

            HashMap<String, String> header = new HashMap<String, String>();
            // The signature is made from params as the map stands here. Every parameter must
            // therefore be added before this line, because the same map is then formatted as the
            // request body.
            header.put("Authorization", CipherUtil.makeSignature(params));
            DDStringRequest request = new DDStringRequest(RemoteManager.getInstance().getLoginUrl(),
                    CipherUtil.paramFormat(params), header, new BiTagListener<String>() {
                @Override
                public void onTagResponse(String response, Object tag) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onLineMonitorReport response:" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.terminal(LogUtil.LogType.e, null, TAG, "onLineMonitorReport error:" + error.getMessage());
                }
            });
            NetWorkVolley.getINSTANCE().addRquest(request);
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onLineMonitorReport: no user logged in");
        }
        // Scheduled whether or not a user was logged in, so reports begin once someone logs in.
        // Only intenUserOnlineMonitor(false) stops the chain.
        if (mTimerHandler != null) {
            mTimerHandler.sendEmptyMessageDelayed(TimerHandler.USER_ONLINE_REPORT_RUN, TimerHandler.ONLINE_MONITOR_DELEYTIME);
        }
    }
}
