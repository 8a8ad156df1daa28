package com.soltenor.ytnovel.jingjia;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.jingjia.bdTP.KpBdTPHManager;
import com.soltenor.ytnovel.jingjia.bdTP.KpBdTPLManager;
import com.soltenor.ytnovel.jingjia.bdTP.KpBdTPManager;
import com.soltenor.ytnovel.jingjia.bdTP.ModelKpBdAd;
import com.soltenor.ytnovel.jingjia.gdtTP.OnGdtKpAdListener;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelSort;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.LogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开屏广告. Fetches a GDT splash and, when online config "bdKp" is "1", the three fixed-price
 * Baidu splash tiers of the KpBdTP managers. Once every request has a result, or after TIME_OUT,
 * checkShow runs the auction and shows the highest price in the container; with nothing to show
 * the listener's onNoAd runs. Union codes: 1 GDT (priced by its ECPM), 3 Baidu.
 */
public class KpAd extends BaseAd {

    public interface KpAdListener {
        void onNoAd();

        void onAdClose();

        /**
         * The landing page opened from the ad was closed.
         */
        void onLpClose();
    }

    /**
     * Longest wait for the networks, in milliseconds; the Baidu managers use the same timeout.
     */
    private static final int TIME_OUT = 5000;
    private static final int CHECK_INTERVAL = 100;

    protected Activity mActivity;
    protected ViewGroup mContainer;
    protected KpAdListener mListener;

    private SplashAD gdtAd;
    private boolean gdtLoaded;
    private boolean gdtFinish;
    private long startLoadTime;
    private boolean loadFinish;
    private boolean showChecked;
    /**
     * Union code of the ad shown by checkShow, -1 before.
     */
    private int showUnion = -1;
    private ModelKpBdAd shownBdAd;
    private boolean adClicked;
    private boolean destroyed;
    private Runnable mCheckRunnable;

    public KpAd(Activity activity, ViewGroup container, KpAdListener listener) {
        super();
        mActivity = activity;
        mContainer = container;
        mListener = listener;
        mHandler = new Handler(Looper.getMainLooper());
        mCheckRunnable = new Runnable() {
            @Override
            public void run() {
                checkLoadFinish();
            }
        };
    }

    public void loadAd() {
        startLoadTime = System.currentTimeMillis();
        loadGdtAd();
        loadBdAd();
        mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
    }

    private void loadGdtAd() {
        MyApp.mInstance.initGDT(true);
        gdtAd = new SplashAD(mActivity, "GDT_SPLASH_POS_ID", new SplashADListener() {
            @Override
            public void onADLoaded(long expireTimestamp) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd kp onADLoaded");
                gdtLoaded = true;
                gdtFinish = true;
            }

            @Override
            public void onADPresent() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd kp onADPresent");
            }

            @Override
            public void onADExposure() {
                adShown(1);
            }

            @Override
            public void onADClicked() {
                adClicked = true;
            }

            @Override
            public void onADDismissed() {
                notifyAdClose();
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd kp onNoAD error=" + (adError == null ? "" : adError.getErrorMsg()));
                gdtFinish = true;
                // After checkShow chose GDT this is a failure to show.
                if (showUnion == 1) {
                    notifyNoAd();
                }
            }
        }, TIME_OUT);
        gdtAd.fetchAdOnly();
    }

    private void loadBdAd() {
        if (!isBdKpOpen()) {
            return;
        }
        MyApp.mInstance.initBD(true);
        // Each manager reuses its current ad when it is still showable.
        KpBdTPHManager.getInstance().requestAd(BusinessUtil.formatConfigStrToInt("bdTPHKpPrice", 500), mActivity);
        KpBdTPManager.getInstance().requestAd(BusinessUtil.formatConfigStrToInt("bdTPKpPrice", 300), mActivity);
        KpBdTPLManager.getInstance().requestAd(BusinessUtil.formatConfigStrToInt("bdTPLKpPrice", 101), mActivity);
    }

    private static boolean isBdKpOpen() {
        return OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdKp").equals("1");
    }

    private void checkLoadFinish() {
        if (destroyed) {
            return;
        }
        boolean finish = gdtFinish && KpBdTPHManager.isAdFinish() && KpBdTPManager.isAdFinish() && KpBdTPLManager.isAdFinish();
        if (finish || System.currentTimeMillis() - startLoadTime >= TIME_OUT) {
            loadFinish = true;
            onLoadFinish();
        } else {
            mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
        }
    }

    /**
     * Called once the requests are settled. The splash shows at once.
     */
    protected void onLoadFinish() {
        checkShow();
    }

    protected String getAdType() {
        return "KP";
    }

    /**
     * Adds every showable candidate; the Baidu ones are also mapped to their model.
     */
    private void collectAds(List<ModelSort> adList, HashMap<ModelSort, ModelKpBdAd> bdAds) {
        if (gdtLoaded && gdtAd != null && gdtAd.isValid()) {
            ModelSort ad = new ModelSort();
            ad.setAdUnion(1);
            ad.setPrice(gdtAd.getECPM());
            adList.add(ad);
        }
        if (isBdKpOpen()) {
            addBdAd(adList, bdAds, KpBdTPHManager.getInstance().getBdAd());
            addBdAd(adList, bdAds, KpBdTPManager.getInstance().getBdAd());
            addBdAd(adList, bdAds, KpBdTPLManager.getInstance().getBdAd());
        }
    }

    private void addBdAd(List<ModelSort> adList, HashMap<ModelSort, ModelKpBdAd> bdAds, ModelKpBdAd bdAd) {
        if (bdAd != null && bdAd.isValid()) {
            ModelSort ad = new ModelSort();
            ad.setAdUnion(3);
            ad.setPrice(bdAd.getPrice());
            adList.add(ad);
            bdAds.put(ad, bdAd);
        }
    }

    /**
     * True while loaded candidates wait to be shown.
     */
    protected boolean hasValidAd() {
        if (!loadFinish || showChecked || destroyed) {
            return false;
        }
        List<ModelSort> adList = new ArrayList<>();
        collectAds(adList, new HashMap<ModelSort, ModelKpBdAd>());
        return adList.size() > 0;
    }

    /**
     * Runs the auction once and shows the winner in the container. The GDT splash is told whether
     * it won; the winner's price and the runner-up's go to the auction log.
     */
    public void checkShow() {
        if (destroyed || showChecked) {
            return;
        }
        showChecked = true;
        mHandler.removeCallbacks(mCheckRunnable);

        List<ModelSort> adList = new ArrayList<>();
        HashMap<ModelSort, ModelKpBdAd> bdAds = new HashMap<>();
        collectAds(adList, bdAds);
        if (adList.size() == 0) {
            addJingJiaLog(getAdType(), -2, 0, 0, adList);
            notifyNoAd();
            return;
        }
        MethodsUtil.sortAdByPrice(adList);
        ModelSort maxPriceAd = adList.get(0);
        int secondPrice = adList.size() > 1 ? adList.get(1).getPrice() : 0;
        if (gdtLoaded && gdtAd != null && gdtAd.isValid()) {
            HashMap<String, Object> sendData = new HashMap<>();
            if (maxPriceAd.getAdUnion() == 1) {
                sendData.put("expectCostPrice", maxPriceAd.getPrice());
                gdtAd.sendWinNotification(sendData);
            } else {
                sendData.put("winPrice", maxPriceAd.getPrice());
                sendData.put("lossReason", 1);
                sendData.put("adnId", 2);
                gdtAd.sendLossNotification(sendData);
            }
        }
        addJingJiaLog(getAdType(), maxPriceAd.getAdUnion(), maxPriceAd.getPrice(), secondPrice, adList);

        showUnion = maxPriceAd.getAdUnion();
        if (showUnion == 1) {
            gdtAd.showAd(mContainer);
        } else {
            showBdAd(bdAds.get(maxPriceAd));
        }
    }

    /**
     * The model stays with its manager; marking it used keeps other splashes from taking it.
     */
    private void showBdAd(ModelKpBdAd bdAd) {
        shownBdAd = bdAd;
        bdAd.setUsed(true);
        bdAd.setAdListener(new OnGdtKpAdListener() {
            @Override
            public void onNoAd(String msg) {
                notifyNoAd();
            }

            @Override
            public void onAdClick() {
                adClicked = true;
            }

            @Override
            public void onAdShow() {
                adShown(3);
            }

            @Override
            public void onAdClose() {
                notifyAdClose();
            }
        });
        bdAd.getBdAd().show(mContainer);
    }

    /**
     * Logs the show and stores its time; the warm splash waits 10 minutes after "lastKpShowTime".
     */
    private void adShown(int adUnion) {
        addShowLog(adUnion);
        PreferencesUtil.getInstance(MyApp.mInstance).putLong("lastKpShowTime", System.currentTimeMillis());
    }

    private void notifyNoAd() {
        if (!destroyed && mListener != null) {
            mListener.onNoAd();
        }
    }

    private void notifyAdClose() {
        if (!destroyed && mListener != null) {
            mListener.onAdClose();
        }
    }

    public boolean isAdClicked() {
        return adClicked;
    }

    /**
     * The splash SDKs used here follow the activity themselves; nothing to forward.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Stops waiting and releases the shown Baidu ad. Unshown Baidu ads stay with their managers
     * for the next splash.
     */
    public void destroy() {
        destroyed = true;
        mHandler.removeCallbacks(mCheckRunnable);
        if (shownBdAd != null) {
            shownBdAd.destroy();
            shownBdAd = null;
        }
        gdtAd = null;
        mListener = null;
    }
}
