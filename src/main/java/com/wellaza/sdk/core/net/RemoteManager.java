/*
 * Gives the SDK its login, pay and push-registration addresses. A base address set by the caller
 * wins; if none is set, the getters fill in the debug or production default. The login getter
 * returns its base as it is. The four pay getters share one pay base and each adds its own fixed
 * path suffix. The push address does not depend on the setters.
 */
package com.wellaza.sdk.core.net;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.util.LogUtil;

/**
 * Process-wide holder of login, pay and push service addresses. The debug flag read once at
 * construction chooses sandbox or production defaults.
 */
public class RemoteManager {

  private static String TAG = "ddOneSDK--" + RemoteManager.class.getSimpleName();

  /**
   * Volatile so that double-checked locking in getInstance never lets another thread see a
   * half-built instance.
   */
  private static volatile RemoteManager mRemoteManager = null;

  private static String DEFAUTE_LOGIN_URL = "https://passport.example:8443/client_api.php?ver=5";

  private static String DEFAUTE_PAY_URL = "https://payment.example";

  /**
   * Suffixes start with a slash, so a base address must not end with one.
   */
  private static String PAY_URL_SUFFIX = "/payment/generate_channel_order/";
  private static String PAY_TEST_URL_SUFFIX = "/return/fptest/";
  private static String CONSUME_URL_SUFFIX = "/callback/midas_callback/";
  private static String CONSUME_HW_URL_SUFFIX = "/return/huawei/v2/";

  private String mLoginUrl = null;

  /**
   * Null until set or until any pay getter fills in the default. All four pay getters read and
   * write this one field.
   */
  private String mPayUrl = null;

  private boolean mDebug = false;

  // 推送消息用户注册接口：沙箱环境 / 正式环境
  private static final String API_ADD_DEVICE_DEV = "https://device-register-sandbox.example/register";

  private static final String API_ADD_DEVICE_PRO = "https://device-register.example/register";

  private RemoteManager() {
    // Read only here. The first getInstance call must come after the core debug flag is set, or
    // this instance keeps the wrong environment.
    mDebug = DDSDKCore.getInstance().getDebug();
    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "remote magager debug modle:" + mDebug);
  }


  private static String DEBUG_DEFAUTE_LOGIN_URL = "https://passport-dev.example:8443/client_api.php?ver=5";

  private static String DEBUG_DEFAUTE_PAY_URL = "https://payment-sandbox.example";


  public static RemoteManager getInstance() {
    if (mRemoteManager == null) {
      synchronized (RemoteManager.class) {
        // Checked again inside the lock, so that two threads passing the first check do not each
        // build an instance.
        if (mRemoteManager == null) {
          mRemoteManager = new RemoteManager();
        }
      }
    }
    return mRemoteManager;
  }

  /**
   * 设置登陆，支付远程服务地址
   */
  public void setRemotUrl(String loginUrl, String payUrl) {
    this.mLoginUrl = loginUrl;
    // Passing null for either address brings back its default on the next get.
    this.mPayUrl = payUrl;
  }


  /**
   * 设置登陆远程服务地址
   */
  public void setRemotUrl(String loginUrl) {
    // Leaves the pay base as it was.
    this.mLoginUrl = loginUrl;
  }

  /**
   * 获取登陆远程服务地址
   */
  public String getLoginUrl() {
    if (mDebug) {
      // The chosen default is stored back, so a later setRemotUrl still replaces it.
      mLoginUrl = (mLoginUrl == null) ? DEBUG_DEFAUTE_LOGIN_URL : mLoginUrl;
    } else {
      mLoginUrl = (mLoginUrl == null) ? DEFAUTE_LOGIN_URL : mLoginUrl;
    }
    return mLoginUrl;
  }


  /**
   * 获取支付远程服务地址
   */
  public String getPayUrl() {
    if (mDebug) {
      mPayUrl = (mPayUrl == null) ? DEBUG_DEFAUTE_PAY_URL : mPayUrl;
    } else {
      mPayUrl = (mPayUrl == null) ? DEFAUTE_PAY_URL : mPayUrl;
    }
    return mPayUrl + PAY_URL_SUFFIX;
  }

  public String getPayTestUrl() {
    if (mDebug) {
      mPayUrl = (mPayUrl == null) ? DEBUG_DEFAUTE_PAY_URL : mPayUrl;
    } else {
      mPayUrl = (mPayUrl == null) ? DEFAUTE_PAY_URL : mPayUrl;
    }
    return mPayUrl + PAY_TEST_URL_SUFFIX;
  }

  public String getConsumeUrl() {
    if (mDebug) {
      mPayUrl = (mPayUrl == null) ? DEBUG_DEFAUTE_PAY_URL : mPayUrl;
    } else {
      mPayUrl = (mPayUrl == null) ? DEFAUTE_PAY_URL : mPayUrl;
    }
    return mPayUrl + CONSUME_URL_SUFFIX;
  }

  public String getConsumeHwUrl() {
    if (mDebug) {
      mPayUrl = (mPayUrl == null) ? DEBUG_DEFAUTE_PAY_URL : mPayUrl;
    } else {
      mPayUrl = (mPayUrl == null) ? DEFAUTE_PAY_URL : mPayUrl;
    }
    return mPayUrl + CONSUME_HW_URL_SUFFIX;
  }

  // 推送消息用户注册接口：调试时用沙箱环境，否则用正式环境
  public String getPushRegisterUrl() {
    // Chosen only by the debug flag. setRemotUrl has no effect on it.
    return mDebug ? API_ADD_DEVICE_DEV : API_ADD_DEVICE_PRO;
  }
}
