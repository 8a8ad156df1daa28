/*
 * Plain stand-in for the QQ open SDK (com.tencent.tauth.IUiListener): the result callbacks of a QQ
 * sign-in, share or API call. The stand-in answers each with onError, so the app falls back.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
