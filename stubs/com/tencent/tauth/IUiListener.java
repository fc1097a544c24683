/*
 * Stand-in for QQ Connect's IUiListener (the QQ sign-in and share SDK's answer listener):
 * the Tencent stand-in answers every login and share through it.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
