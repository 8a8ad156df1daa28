/*
 * Lazily created singleton for reader-placement flow ads whose methods have empty bodies: doShow
 * reports a height of 0 and loadFlowAd does nothing.
 */
package com.soltenor.ytnovel.jingjia;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流管理类
 */
public class FlowOReaderCAdManager {

    private static FlowOReaderCAdManager instance;

    public static FlowOReaderCAdManager getInstance() {
        if (instance == null) {
            synchronized (FlowOReaderCAdManager.class) {
                if (instance == null) {
                    instance = new FlowOReaderCAdManager();
                }
            }
        }
        return instance;
    }

    private List<FlowOReaderCAd> mAds = new ArrayList<>();
    private List<FlowOReaderCAd> mUsedAds = new ArrayList<>();

    private FlowOReaderCAdManager() {
    }

    /**
     * Neither container nor chapterId is read; callers always get 0, the same value the other flow
     * managers return when no ad was shown.
     */
    public int doShow(LinearLayout container, String chapterId) {
        return 0;
    }

    public void loadFlowAd() {
    }
}
