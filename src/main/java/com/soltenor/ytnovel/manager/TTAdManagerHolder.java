/*
 * Starts the Pangle ad SDK once with the app's ID and name, guarded by sInit, and returns the
 * SDK's ad manager.
 */
package com.soltenor.ytnovel.manager;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.ConstantsUtil;

/**
 * Holds the Pangle (穿山甲) ad SDK: init runs once, get hands out its ad manager.
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    public static TTAdManager get() {
        // This returns whatever the SDK gives, whether or not init has run.
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        if (sInit) {
            return;
        }
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(ConstantsUtil.TT_APPId)
                .appName(MyApp.appName)
                .build());
        // The flag is set only after TTAdSdk.init returns, so if init throws, a later call tries
        // again.
        sInit = true;
    }
}
