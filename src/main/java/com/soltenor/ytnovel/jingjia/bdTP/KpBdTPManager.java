/*
 * Handles the splash slot with no suffix in the same way: requestAd keeps a usable current
 * ModelKpBdAd or builds a new one with a SplashAd and listener, and it records the pair in
 * hashMap. Each listener callback fetches its own model from the map, updates the finish, loaded
 * or no-ad flag, forwards the matching event to the model's ad listener and, on close or failure,
 * removes its entry. isAdFinish polls the current model so callers can tell whether the request
 * has settled. A lazily created single instance owns bdAd and the map.
 */
package com.soltenor.ytnovel.jingjia.bdTP;

import android.app.Activity;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.util.LogUtil;

import java.util.HashMap;

public class KpBdTPManager {

    private static final int TIME_OUT = 5000;

    private static KpBdTPManager instance;

    /**
     * Current model; getBdAd may return null before the first request.
     */
    private ModelKpBdAd bdAd;

    /**
     * Listener-to-model map that keeps callbacks from an older SplashAd attached to their own
     * model instead of the current bdAd.
     */
    private HashMap<SplashInteractionListener, ModelKpBdAd> hashMap = new HashMap<>();

    /**
     * The lock is taken only while the instance is still null, and the inner check keeps creation
     * to a single instance.
     */
    public static KpBdTPManager getInstance() {
        if (instance == null) {
            synchronized (KpBdTPManager.class) {
                if (instance == null) {
                    instance = new KpBdTPManager();
                }
            }
        }
        return instance;
    }

    /**
     * Ends early when bdAd is unused, not marked no-ad and its SplashAd is ready or absent.
     * Otherwise it builds a model holding price, sets the timeout, fetchAd and use_dialog_frame
     * extras, creates the listener and SplashAd, starts load() and maps the listener.
     */
    public void requestAd(int price, Activity activity) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        if (bdAd != null && bdAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            bdAd = null;
        }
        // The noAd flag is set only by onAdFailed on this model.
        if (bdAd != null && bdAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " noAd");
            bdAd.destroy();
            bdAd = null;
        }
        // Unmap, then destroy, so the discarded model's listener cannot forward anything more.
        if (bdAd != null && bdAd.getBdAd() != null && !bdAd.getBdAd().isReady()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " !isReady");
            hashMap.values().remove(bdAd);
            bdAd.destroy();
            bdAd = null;
        }
        if (bdAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " bdAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");
        // The new model is current from here on, so isAdFinish returns false until a callback sets
        // its finish flag.
        bdAd = new ModelKpBdAd();
        bdAd.setPrice(price);
        RequestParameters.Builder builder = new RequestParameters.Builder()
                .addExtra("timeout", TIME_OUT + "")
                .addExtra("fetchAd", "false")
                .addExtra("use_dialog_frame", "true");
        SplashInteractionListener listener = new SplashInteractionListener() {
            @Override
            public void onLpClosed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onLpClosed ");
            }

            @Override
            public void onAdPresent() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdPresent ");
            }

            @Override
            public void onAdExposed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdExposed ");
                // When this listener's entry has been removed, the lookup returns null and the
                // show event is dropped.
                ModelKpBdAd tmpAd = hashMap.get(this);
                if (tmpAd != null && tmpAd.getAdListener() != null) {
                    tmpAd.getAdListener().onAdShow();
                }
            }

            @Override
            public void onAdDismissed() {
                ModelKpBdAd tmpAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADDismissed ad=" + tmpAd + ",cur ad=" + bdAd);
                if (tmpAd != null && tmpAd.getAdListener() != null) {
                    tmpAd.getAdListener().onAdClose();
                }
                // Skip and dismiss both report onAdClose and drop the entry.
                hashMap.remove(this);
            }

            @Override
            public void onAdSkip() {
                ModelKpBdAd tmpAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdSkip ad=" + tmpAd + ",cur ad=" + bdAd);
                if (tmpAd != null && tmpAd.getAdListener() != null) {
                    tmpAd.getAdListener().onAdClose();
                }
                hashMap.remove(this);
            }

            @Override
            public void onAdClick() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdClick ");
                ModelKpBdAd tmpAd = hashMap.get(this);
                if (tmpAd != null && tmpAd.getAdListener() != null) {
                    tmpAd.getAdListener().onAdClick();
                }
            }

            @Override
            public void onAdCacheSuccess() {
                ModelKpBdAd tmpAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdCacheSuccess ad=" + tmpAd + ",cur ad=" + bdAd);
                if (tmpAd != null) {
                    // Sets both flags; the loaded flag is set on no other path.
                    tmpAd.setBdFinish(true);
                    tmpAd.setBdLoaded(true);
                }
            }

            @Override
            public void onAdCacheFailed() {
                ModelKpBdAd tmpAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdCacheFailed ,ad=" + tmpAd + ",cur Ad=" + bdAd);
                // Sets finish without no-ad and forwards the fixed reason "onAdCacheFailed".
                if (tmpAd != null) {
                    tmpAd.setBdFinish(true);
                }
                if (tmpAd != null && tmpAd.getAdListener() != null) {
                    tmpAd.getAdListener().onNoAd("onAdCacheFailed");
                }
                hashMap.remove(this);
            }

            @Override
            public void onADLoaded() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADLoaded ");
            }

            @Override
            public void onAdFailed(String s) {
                ModelKpBdAd tmpAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdFailed " + s + ",ad=" + tmpAd + ",cur Ad=" + bdAd);
                if (tmpAd != null) {
                    // The SDK's failure text s is forwarded unchanged to onNoAd.
                    tmpAd.setNoAd(true);
                    tmpAd.setBdFinish(true);
                }
                if (tmpAd != null && tmpAd.getAdListener() != null) {
                    tmpAd.getAdListener().onNoAd(s);
                }
                hashMap.remove(this);
            }
        };
        // Same request as the other slots, differing only in the slot id string.
        SplashAd splashAd = new SplashAd(activity, "BAIDU_SPLASH_AD_ID", builder.build(), listener);
        bdAd.setBdAd(splashAd);
        splashAd.load();
        // Mapped after load() returns, so a callback raised inside load() would find no model.
        hashMap.put(listener, bdAd);
    }

    public ModelKpBdAd getBdAd() {
        return bdAd;
    }

    /**
     * Returns true when "bdKp" is not "1" or no model exists. Otherwise it returns the model's
     * finish flag, which stays false until cache success, cache failure or load failure.
     */
    public static boolean isAdFinish() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdKp").equals("1")) {
            return true;
        }
        KpBdTPManager kpBdManager = KpBdTPManager.getInstance();
        ModelKpBdAd ad = kpBdManager.getBdAd();
        if (ad == null) {
            return true;
        } else {
            return ad.isBdFinish();
        }
    }
}
