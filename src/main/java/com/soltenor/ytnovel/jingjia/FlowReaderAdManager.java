/*
 * Keeps one FlowReaderAd loading in advance for reader pages and serves it through a lazily
 * created singleton. doShow takes the waiting ad, marks it used, shows it only if it is still
 * valid and returns its height, with 0 meaning nothing was shown. It then destroys the oldest of
 * the used ads once four are held and calls loadFlowAd to start the next one. Both methods do
 * nothing during app audit, for VIP users, or when GdtUtil.isPardon() holds.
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
public class FlowReaderAdManager {

    private static FlowReaderAdManager instance;

    public static FlowReaderAdManager getInstance() {
        if (instance == null) {
            synchronized (FlowReaderAdManager.class) {
                if (instance == null) {
                    instance = new FlowReaderAdManager();
                }
            }
        }
        return instance;
    }

    private List<FlowReaderAd> mAds = new ArrayList<>();
    private List<FlowReaderAd> mUsedAds = new ArrayList<>();

    private FlowReaderAdManager() {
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

        FlowReaderAd ad = null;
        if (mAds.size() > 0) {
            ad = mAds.get(0);
            mAds.remove(ad);

            mUsedAds.add(ad);
            ad.setUsed(true);
            if (ad.isAdValid()) {
                adHeight = ad.showAd(container);
            }
        }

        // One ad is added per call at most and one is removed at four, so after this step mUsedAds
        // holds three or fewer.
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

        // The ad is queued while still loading, so the next doShow may receive one that isAdValid
        // rejects.
        if (mAds.size() < 1) {
            FlowReaderAd ad = new FlowReaderAd();
            ad.loadAd();
            mAds.add(ad);
        }
    }
}
