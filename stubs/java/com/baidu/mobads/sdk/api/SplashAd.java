// Stand-in for the Baidu mobads SDK (not available here): splash ad, loaded first and shown later
// in a container. Every load answers onAdFailed on the main looper, so it is never ready.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
    private SplashInteractionListener listener;

    public SplashAd(Context context, String adPlaceId, RequestParameters parameters, SplashInteractionListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed("no ad (ad network not available)");
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Nothing to show: the stand-in never loads an ad.
     */
    public void show(ViewGroup container) {
    }

    public void destroy() {
        listener = null;
    }
}
