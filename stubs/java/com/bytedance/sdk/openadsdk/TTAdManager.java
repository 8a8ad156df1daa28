// Stand-in for the Pangle (bytedance openadsdk) ad SDK (not available here): makes the ad loader.
// Every load of that loader answers onError (no ad) on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    /**
     * The code the stand-in loader reports: no ad to return.
     */
    private static final int NO_AD = 20001;

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                noAd(listener);
            }

            @Override
            public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                noAd(listener);
            }
        };
    }

    private static void noAd(final TTAdNative.NativeExpressAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NO_AD, "no ad (ad network not available)");
                }
            }
        });
    }
}
