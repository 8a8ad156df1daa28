/*
 * Keeps one FlowAd loading in advance and hands it out on demand through a lazily created
 * singleton. doShow moves the waiting ad into mUsedAds, shows it if it is still valid and returns
 * its height, or 0 when nothing was shown. It then destroys the oldest used ad once four are held
 * and calls loadFlowAd to queue the next one. Both methods return early during app audit, for VIP
 * users, or when GdtUtil.isPardon() holds.
 */
package com.soltenor.ytnovel.jingjia;

import android.view.ViewGroup;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.GdtUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流管理类
 */
public class FlowAdCoManager {

    private static FlowAdCoManager instance;

    public static FlowAdCoManager getInstance() {
        if (instance == null) {
            synchronized (FlowAdCoManager.class) {
                if (instance == null) {
                    instance = new FlowAdCoManager();
                }
            }
        }
        return instance;
    }

    private List<FlowAd> mAds = new ArrayList<>();
    private List<FlowAd> mUsedAds = new ArrayList<>();

    private FlowAdCoManager() {
    }

    public int doShow(ViewGroup container) {
        int adHeight = 0;

        if (GlobalManager.getInstance().isAppAudit()) {
            return adHeight;
        }

        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()) {
            return adHeight;
        }

        if (GdtUtil.isPardon()) {
            return adHeight;
        }

        FlowAd ad = null;
        if (mAds.size() > 0) {
            ad = mAds.get(0);
            mAds.remove(ad);

            mUsedAds.add(ad);
            ad.setUsed(true);
            if (ad.isAdValid()) {
                adHeight = ad.showAd(container);
            }
        }

        // Each call adds at most one used ad and removes one at four, so the list never holds more
        // than three after this step.
        if (mUsedAds.size() >= 4) {
            ad = mUsedAds.get(0);
            mUsedAds.remove(ad);
            ad.destroy();
        }

        loadFlowAd();

        return adHeight;
    }

    public void loadFlowAd() {
        if (GlobalManager.getInstance().isAppAudit()) {
            return;
        }

        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()) {
            return;
        }

        if (GdtUtil.isPardon()) {
            return;
        }

        // The ad enters mAds as soon as loading starts, so doShow may take one that is not ready
        // yet and relies on isAdValid to skip showing it.
        if (mAds.size() < 1) {
            FlowAd ad = new FlowAd();
            ad.loadAd();
            mAds.add(ad);
        }
    }
}
