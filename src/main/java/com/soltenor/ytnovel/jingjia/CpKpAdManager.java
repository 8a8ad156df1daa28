/*
 * Loads splash ads on demand through a lazily created singleton that keeps at most one CpKpAd
 * alive: each accepted call destroys the previous ad before creating and loading a new one. Calls
 * are skipped during app audit, for VIP users, when GdtUtil.isPardon() holds, within 5 seconds of
 * the last load, or within 5 minutes of lastShowAdTime. lastShowAdTime changes only through
 * setLastShowAdTime.
 */
package com.soltenor.ytnovel.jingjia;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.GdtUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 开屏广告管理类
 */
public class CpKpAdManager {

    private static CpKpAdManager instance;

    public static CpKpAdManager getInstance() {
        if (instance == null) {
            synchronized (CpKpAdManager.class) {
                if (instance == null) {
                    instance = new CpKpAdManager();
                }
            }
        }
        return instance;
    }

    private List<CpKpAd> mAds = new ArrayList<>();
    private long lastLoadAdTime;
    private long lastShowAdTime;

    private CpKpAdManager() {
    }

    public void loadAndShowCpAd() {
        if (GlobalManager.getInstance().isAppAudit()) {
            return;
        }

        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()) {
            return;
        }

        if (GdtUtil.isPardon()) {
            return;
        }

        if (System.currentTimeMillis() - lastLoadAdTime < 5 * 1000) {
            return;
        }

        if (System.currentTimeMillis() - lastShowAdTime < 5 * 60 * 1000) {
            return;
        }

        CpKpAd ad = null;
        if (mAds.size() > 0) {
            ad = mAds.get(0);
            mAds.remove(ad);
            ad.destroy();
        }

        ad = new CpKpAd();
        mAds.add(ad);
        ad.loadAd();

        // The load time is taken once loadAd has been called, so the 5-second throttle applies
        // even if that load later fails.
        lastLoadAdTime = System.currentTimeMillis();
    }

    public long getLastShowAdTime() {
        return lastShowAdTime;
    }

    public void setLastShowAdTime(long lastShowAdTime) {
        this.lastShowAdTime = lastShowAdTime;
    }
}
