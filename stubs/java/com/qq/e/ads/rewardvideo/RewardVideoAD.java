// Stand-in for the GDT ad SDK (not available here): reward video ad. Every load answers onError
// (no ad) on the main looper, so the ad never becomes valid.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(AdError.noFill());
                }
            }
        });
    }

    public boolean isValid() {
        return false;
    }

    /**
     * Nothing to show: the stand-in never loads an ad.
     */
    public void showAD(Activity activity) {
    }
}
