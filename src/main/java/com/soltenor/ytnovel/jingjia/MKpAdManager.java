/*
 * Reloads the M-series splash ad through a lazily created singleton that holds a single MKpAd. The
 * constructor starts a timer on mHandler that calls createKpAd(0) every 8 minutes while the app is
 * in the background. createKpAd skips pardon, VIP and audit cases and the first 6 minutes after
 * startAppTime, and keeps an ad that is still valid. Otherwise it waits 8 minutes since the last
 * load when from is 1, or 60 minutes for any other value, before building a new ad on the top
 * activity.
 */
package com.soltenor.ytnovel.jingjia;

import android.os.Handler;

import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.GdtUtil;
import com.soltenor.ytnovel.util.LogUtil;

/**
 * M系列开屏广告管理类
 */
public class MKpAdManager {

    private static MKpAdManager instance;

    public static MKpAdManager getInstance() {
        if (instance == null) {
            synchronized (MKpAdManager.class) {
                if (instance == null) {
                    instance = new MKpAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
     * the timer runs on that thread.
     */
    private Handler mHandler = new Handler();
    private long lastLoadAdTime;
    private long startAppTime;

    private MKpAdManager() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MyApp.mInstance.isAppBackground) {
                    createKpAd(0);
                }

                mHandler.postDelayed(this, 8 * 60 * 1000);
            }
        }, 8 * 60 * 1000);
    }

    private MKpAd mKpAd;

    public MKpAd getKpAd() {
        return mKpAd;
    }

    public void setKpAd(MKpAd kpAd) {
        mKpAd = kpAd;
    }

    public void createKpAd(int from) {
        LogUtil.writeLog("GdtUtil", "MKpAdManager createKpAd 1 type=" + from);

        if (GdtUtil.isPardon()) {
            return;
        }

        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()) {
            return;
        }

        if (GlobalManager.getInstance().isAppAudit()) {
            return;
        }

        long chaTime = System.currentTimeMillis() - startAppTime;

        // If startAppTime was never set, it is 0, the difference is huge and this check passes; a
        // negative difference also passes.
        if (chaTime >= 0 && chaTime < 6 * 60 * 1000) {
            return;
        }

        if (mKpAd != null) {
            LogUtil.writeLog("GdtUtil", "MKpAdManager createKpAd 2");
            if (mKpAd.isValid()) {
                return;
            }

            LogUtil.writeLog("GdtUtil", "MKpAdManager createKpAd 3");
            long chaTime2 = System.currentTimeMillis() - lastLoadAdTime;
            // Example: with an invalid ad loaded 30 minutes ago, from 1 reloads but the timer's
            // from 0 returns, so background reloads of an invalid ad happen at most about once an
            // hour.
            if (chaTime2 >= 0) {
                if (from == 1) {
                    if (chaTime2 < 8 * 60 * 1000) {
                        return;
                    }
                } else {
                    if (chaTime2 < 60 * 60 * 1000) {
                        return;
                    }
                }
            }

            LogUtil.writeLog("GdtUtil", "MKpAdManager createKpAd 4");
            mKpAd = null;
        }

        LogUtil.writeLog("GdtUtil", "MKpAdManager createKpAd 5");
        // mKpAd was already cleared, so when there is no top activity the manager is left with no
        // ad and lastLoadAdTime stays unchanged.
        ActivityFrame activity = BusinessUtil.getTopActivity();
        if (activity != null) {
            LogUtil.writeLog("GdtUtil", "MKpAdManager createKpAd 6");
            mKpAd = new MKpAd(activity, null, null);
            mKpAd.loadAd();
            lastLoadAdTime = System.currentTimeMillis();
        }
    }

    public long getStartAppTime() {
        return startAppTime;
    }

    public void setStartAppTime(long startAppTime) {
        this.startAppTime = startAppTime;
    }
}
