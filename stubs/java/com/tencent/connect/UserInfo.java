/*
 * Plain stand-in for the QQ open SDK (com.tencent.connect.UserInfo): reading the QQ user's profile
 * answers failure, as every QQ call of the stand-in does.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class UserInfo {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(Tencent.ERROR_NOT_AVAILABLE, "QQ不可用", null));
            }
        });
    }
}
