// Stand-in for the GDT ad SDK (not available here): interstitial ad. Every load answers onNoAD on
// the main looper.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(AdError.noFill());
                }
            }
        });
    }

    public int getECPM() {
        return -1;
    }

    /**
     * Nothing to show: the stand-in never receives an ad.
     */
    public void show() {
    }

    public void destroy() {
    }
}
