// Stand-in for the WangMai ad SDK (not available here): init succeeds and says so on the main
// looper; the app loads no ads through this SDK.
package com.wangmai.appsdkdex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WMAdSdk {

    public interface IInitCallback {
        void onSuccess();

        void onFail(String errMsg);
    }

    private WMAdSdk() {
    }

    public void init(final IInitCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    public static class Builder {

        public Builder setToken(String token) {
            return this;
        }

        public Builder setkey(String key) {
            return this;
        }

        public Builder setWXAppId(String wxAppId) {
            return this;
        }

        public WMAdSdk build(Context context) {
            return new WMAdSdk();
        }
    }
}
