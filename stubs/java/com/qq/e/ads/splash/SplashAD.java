// Stand-in for the GDT ad SDK (not available here): splash ad, fetched first and shown later in a
// container. Every fetch answers onNoAD on the main looper.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(AdError.noFill());
                }
            }
        });
    }

    public boolean isValid() {
        return false;
    }

    public int getECPM() {
        return -1;
    }

    public void sendWinNotification(Map<String, Object> data) {
    }

    public void sendLossNotification(Map<String, Object> data) {
    }

    /**
     * Nothing to show: the stand-in never fetches an ad.
     */
    public void showAd(ViewGroup container) {
    }
}
