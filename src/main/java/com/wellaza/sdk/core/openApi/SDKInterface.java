/*
 * Declares the callback interfaces the game implements so the SDK can report results back, plus
 * the two enums a share result is made of. Each game call gets its own callback type, while the
 * InitCallBack registered once also takes every result that has no callback of its own.
 */
package com.wellaza.sdk.core.openApi;

/**
 * The callbacks through which the SDK answers the game, and the share result types.
 */
public class SDKInterface {

    /**
     * Registered once with DDSdk.ddOpenRegisterInitCallBack; besides init it carries every result
     * that has no call of its own (logout started by the channel, account events as JSON).
     */
    public interface InitCallBack {
        void initSucceed(String msg);

        void initFailed(String msg);

        /**
         * One call carries both outcomes, so an implementation should read success before using
         * uid and sessionKey.
         */
        void switchAccount(boolean success, String uid, String sessionKey, String msg);

        void LogoutSucceed();

        void LogoutFailed(String msg);

        void commonCallBack(String json);
    }

    public interface LoginCallBack {
        /**
         * @param fpid       the user's fpid
         * @param sessionKey the user's session key
         * @param msg        the channel session as JSON
         */
        void succeed(String fpid, String sessionKey, String msg);

        void failed(String msg);

        /**
         * Unlike failed, a cancel carries no message.
         */
        void cancelled();
    }

    public interface PayCallBack {
        void succeed(String orderId, String msg);

        void failed(String msg);

        void cancelled(String msg);

        /**
         * A fourth outcome besides success, failure and cancel; it gets only a message and no
         * order id.
         */
        void ordered(String msg);
    }

    public interface LogoutCallBack {
        void succeed();
    }

    public interface CompleteCallBack {
        void onComplete();
    }

    /**
     * Exactly one of the two is called: the channel shows its own exit view, or the game must.
     */
    public interface ExitCallBack {
        void onChannelHasExitView();

        void onGameHasExitView();
    }

    public interface ShareResultCallBack {
        /**
         * Reports where the share went and how it ended, as one value of each enum below.
         */
        void onResp(SharePlatform platform, ShareRespType respType);
    }

    public enum SharePlatform {
        WECHART, QQ
    }

    public enum ShareRespType {
        SUCCESS, CANNEL, FAIL, WECHAT_UNINSTALL
    }
}
