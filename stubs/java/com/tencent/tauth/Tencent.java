/*
 * Plain stand-in for the QQ open SDK (com.tencent.tauth.Tencent): QQ can't be had on this host, so QQ
 * sign-in and sharing answer failure (IUiListener.onError, posted to the main thread) and the app falls
 * back to its phone-and-code login. No activity result ever comes from QQ.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    /**
     * The error every call answers.
     */
    public static final int ERROR_NOT_AVAILABLE = -6;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final QQToken qqToken = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    /**
     * @return false: there is never a QQ result to hand on
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        answerNotAvailable(listener);
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public void setOpenId(String openId) {
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerNotAvailable(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerNotAvailable(listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerNotAvailable(listener);
    }

    private static void answerNotAvailable(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ不可用", null));
            }
        });
    }
}
