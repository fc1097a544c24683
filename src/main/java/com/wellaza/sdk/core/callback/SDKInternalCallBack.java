/*
 * Defines the callbacks through which a channel reports login and pay results to the core.
 * DDSdk.ddOpenLogin wraps the game's callback in a LoginCallBack, so the session is stored before
 * the game is told.
 */
package com.wellaza.sdk.core.callback;

import com.wellaza.sdk.funpluscommon.params.LoginParam;

/**
 * Callbacks a channel uses to hand its results back to the core, which does its own part before
 * telling the game through the SDKInterface callbacks.
 */
public class SDKInternalCallBack {

    public interface LoginCallBack {
        /**
         * @param loginParam the channel's user id and token
         * @param msg        the channel session as JSON (fpid, session_key, session_expire_in, ...)
         */
        void succeed(LoginParam loginParam, String msg);

        void failed(String msg);

        void cancelled();
    }

    public interface PayCallBack {
        void succeed(String orderId, String msg);

        void failed(String code, String msg);
    }
}
