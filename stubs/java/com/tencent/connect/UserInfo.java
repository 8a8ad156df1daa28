/*
 * Plain stand-in for the QQ open SDK (com.tencent.connect.UserInfo): reading the QQ user's profile
 * answers the one stand-in QQ user's nickname, gender and head (posted to the main thread).
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject user = new JSONObject();
        try {
            user.put("nickname", "QQ书友");
            user.put("gender", "男");
            user.put("figureurl_qq_2", "http://qq.stand-in.invalid/head/20001.png");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(user);
            }
        });
    }
}
