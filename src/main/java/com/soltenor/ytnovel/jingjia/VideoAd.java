package com.soltenor.ytnovel.jingjia;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.jingjia.gdtTP.ModelVideoGdtAd;
import com.soltenor.ytnovel.jingjia.gdtTP.OnGdtVideoAdListener;
import com.soltenor.ytnovel.jingjia.gdtTP.VideoGdtTPHManager;
import com.soltenor.ytnovel.jingjia.gdtTP.VideoGdtTPLManager;
import com.soltenor.ytnovel.jingjia.gdtTP.VideoGdtTPManager;
import com.soltenor.ytnovel.model.ModelSort;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 激励视频广告. Requests the three fixed-price GDT reward video tiers of the VideoGdtTP managers;
 * once every request has a result, or after TIME_OUT, the highest price is shown, or the
 * listener's noAd runs. Union codes as in the flow ads: 6 gdtTP, 7 gdtTPL, 8 gdtTPH.
 */
public class VideoAd extends BaseAd {

    public interface VideoAdListener {
        void noAd();

        void loadSuccess();

        /**
         * The video closed; finished is true when the reward was earned.
         */
        void close(boolean finished);

        /**
         * The reward was earned: adUnion is the shown ad's union code, adId its auction log id,
         * both for the server to check.
         */
        void rewardSuccess(String adUnion, String adId);
    }

    /**
     * Longest wait for the videos, in milliseconds.
     */
    private static final int TIME_OUT = 10000;
    private static final int CHECK_INTERVAL = 100;

    private VideoAdListener mListener;
    private Activity mActivity;
    private long startLoadTime;
    private ModelVideoGdtAd shownAd;
    private boolean rewarded;
    private boolean destroyed;
    private Runnable mCheckRunnable;

    public VideoAd(VideoAdListener listener) {
        super();
        mListener = listener;
        mHandler = new Handler(Looper.getMainLooper());
        mCheckRunnable = new Runnable() {
            @Override
            public void run() {
                checkLoadFinish();
            }
        };
    }

    public void loadAd(Activity activity) {
        mActivity = activity;
        MyApp.mInstance.initGDT(true);
        // Each manager reuses its current video when it is still showable.
        VideoGdtTPHManager.getInstance().requestAd(BusinessUtil.formatConfigStrToInt("gdtTPHVideoPrice", 500));
        VideoGdtTPManager.getInstance().requestAd(BusinessUtil.formatConfigStrToInt("gdtTPVideoPrice", 300));
        VideoGdtTPLManager.getInstance().requestAd(BusinessUtil.formatConfigStrToInt("gdtTPLVideoPrice", 101));
        startLoadTime = System.currentTimeMillis();
        mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
    }

    private void checkLoadFinish() {
        if (destroyed) {
            return;
        }
        boolean finish = VideoGdtTPHManager.isAdFinish() && VideoGdtTPManager.isAdFinish() && VideoGdtTPLManager.isAdFinish();
        if (finish || System.currentTimeMillis() - startLoadTime >= TIME_OUT) {
            showAd();
        } else {
            mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
        }
    }

    private void showAd() {
        List<ModelSort> adList = new ArrayList<>();
        HashMap<ModelSort, ModelVideoGdtAd> ads = new HashMap<>();
        addAd(adList, ads, 8, VideoGdtTPHManager.getInstance().getGdtAd());
        addAd(adList, ads, 6, VideoGdtTPManager.getInstance().getGdtAd());
        addAd(adList, ads, 7, VideoGdtTPLManager.getInstance().getGdtAd());
        if (adList.size() == 0) {
            addJingJiaLog("VIDEO", -2, 0, 0, adList);
            if (mListener != null) {
                mListener.noAd();
            }
            return;
        }
        MethodsUtil.sortAdByPrice(adList);
        ModelSort maxPriceAd = adList.get(0);
        int secondPrice = adList.size() > 1 ? adList.get(1).getPrice() : 0;
        addJingJiaLog("VIDEO", maxPriceAd.getAdUnion(), maxPriceAd.getPrice(), secondPrice, adList);

        final int adUnion = maxPriceAd.getAdUnion();
        shownAd = ads.get(maxPriceAd);
        shownAd.setUsed(true);
        shownAd.setAdListener(new OnGdtVideoAdListener() {
            @Override
            public void onAdShow() {
                addShowLog(adUnion);
            }

            @Override
            public void onAdClose() {
                if (!destroyed && mListener != null) {
                    mListener.close(rewarded);
                }
            }

            @Override
            public void onReward() {
                rewarded = true;
                if (!destroyed && mListener != null) {
                    mListener.rewardSuccess("" + adUnion, "" + jingJiaLogId);
                }
            }
        });
        if (mListener != null) {
            mListener.loadSuccess();
        }
        shownAd.getAd().showAD(mActivity);
    }

    private void addAd(List<ModelSort> adList, HashMap<ModelSort, ModelVideoGdtAd> ads, int adUnion, ModelVideoGdtAd gdtAd) {
        if (gdtAd != null && gdtAd.isValid()) {
            ModelSort ad = new ModelSort();
            ad.setAdUnion(adUnion);
            ad.setPrice(gdtAd.getPrice());
            adList.add(ad);
            ads.put(ad, gdtAd);
        }
    }

    /**
     * Stops waiting; a video still on screen no longer reaches the listener.
     */
    public void destroy() {
        destroyed = true;
        mHandler.removeCallbacks(mCheckRunnable);
        if (shownAd != null) {
            shownAd.setAdListener(null);
            shownAd = null;
        }
        mListener = null;
    }
}
