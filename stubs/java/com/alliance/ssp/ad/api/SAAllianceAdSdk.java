// Stand-in for the SAAlliance (YT) ad SDK (not available here): init succeeds and says so on the
// main looper; the app loads no ads through this SDK.
package com.alliance.ssp.ad.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SAAllianceAdSdk {

    public static void init(String appId, Context context, SAAllianceAdInitParams params, final YTAdInitSdkListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.initResult(true, "ok");
                }
            });
        }
    }
}
