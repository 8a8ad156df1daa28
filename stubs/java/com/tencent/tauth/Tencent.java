/*
 * Plain stand-in for the QQ open SDK (com.tencent.tauth.Tencent): QQ can't be had on this host, so QQ
 * sign-in answers one stand-in QQ user (IUiListener.onComplete with openid, access_token and expires_in,
 * posted to the main thread) and the app's own QQ login or binding runs on; sharing answers failure
 * (IUiListener.onError). No activity result ever comes from QQ.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /**
     * The error every share answers.
     */
    public static final int ERROR_NOT_AVAILABLE = -6;
    /**
     * The openid of the one stand-in QQ user.
     */
    private static final String STAND_IN_OPENID = "QQ0000000000000000000000000020001";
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

    public int login(Activity activity, String scope, final IUiListener listener, boolean qrcode) {
        final JSONObject user = new JSONObject();
        try {
            user.put("openid", STAND_IN_OPENID);
            user.put("access_token", "stand-in-qq-token-20001");
            user.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(user);
            }
        });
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
