/*
 * Runs one interstitial attempt per loadAd call. The GDT request starts at once; only its no-ad
 * callback starts the TT request, and TT shows its ad only after render succeeds. canShow is
 * checked again at each asynchronous step, because destroy or the captured screen finishing can
 * happen while a request is in flight. Once an ad is on screen, setShown marks it as owned by the
 * screen and records the show time.
 */
package com.soltenor.ytnovel.jingjia;

import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.TTAdManagerHolder;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.GdtUtil;
import com.soltenor.ytnovel.util.LogUtil;

import java.util.List;

/**
 * 插屏广告 on the top screen. A GDT interstitial is loaded and shown as soon as it arrives; when GDT
 * has no ad, a TT express interstitial is tried. A shown ad is handed to the screen, which
 * destroys it with itself. The show time goes to CpKpAdManager (5 minutes between interstitials)
 * and to GdtUtil.lastShowCpTime (the players ignore the short audio focus loss it causes).
 */
public class CpKpAd {
    /**
     * The top screen at the moment loadAd ran; it both hosts the ad and keeps the last one shown.
     */
    private ActivityFrame mActivity;
    private UnifiedInterstitialAD gdtAd;
    private TTNativeExpressAd ttAd;
    /**
     * Once set, destroy leaves the ad objects to mActivity instead of releasing them.
     */
    private boolean shown;
    /**
     * Once set, every later callback stops at canShow.
     */
    private boolean destroyed;

    public void loadAd() {
        // May be null when no screen is on top; canShow then ends the load before any request is
        // made.
        mActivity = BusinessUtil.getTopActivity();
        if (!canShow()) {
            return;
        }
        MyApp.mInstance.initGDT(true);
        gdtAd = new UnifiedInterstitialAD(mActivity, "GDT_CP_POS_ID", new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadAd cp onADReceive");
                if (canShow()) {
                    showGdtAd();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadAd cp onNoAD error=" + (adError == null ? "" : adError.getErrorMsg()));
                // The only path to a TT ad, so TT is never requested when GDT delivers an ad.
                loadTtAd();
            }

            @Override
            public void onADExposure() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadAd cp onADExposure");
            }

            @Override
            public void onADClicked() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadAd cp onADClicked");
            }

            @Override
            public void onADClosed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadAd cp onADClosed");
            }
        });
        gdtAd.loadAD();
    }

    private boolean canShow() {
        return !destroyed && mActivity != null && !mActivity.isFinishing();
    }

    private void showGdtAd() {
        // The screen keeps one GDT interstitial; the previous one is destroyed before this one
        // replaces it, so an older ad is not left alive.
        if (mActivity.getLastGdtCpAd() != null) {
            mActivity.getLastGdtCpAd().destroy();
        }
        mActivity.setLastGdtCpAd(gdtAd);
        gdtAd.show();
        setShown();
    }

    private void loadTtAd() {
        // Below API 21 no TT request is made and the attempt ends without an ad.
        if (!canShow() || BusinessUtil.getSdkInt() < 21) {
            return;
        }
        MyApp.mInstance.initTT(true);
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        if (ttAdManager == null) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId("TT_CP_CODE_ID").setSupportDeepLink(true).setAdCount(1)
                .setExpressViewAcceptedSize(300, 450).build();
        ttAdManager.createAdNative(mActivity).loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd cp onError " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad is used; a failed render just logs, so nothing is shown in
                // that case.
                if (ads == null || ads.size() == 0 || !canShow()) {
                    return;
                }
                ttAd = ads.get(0);
                ttAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd cp onAdDismiss");
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd cp onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd cp onAdShow");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd cp onRenderFail " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (canShow()) {
                            showTtAd();
                        }
                    }
                });
                ttAd.render();
            }
        });
    }

    private void showTtAd() {
        // Same replacement rule as showGdtAd, for the screen's TT slot.
        if (mActivity.getLastTtCpAd() != null) {
            mActivity.getLastTtCpAd().destroy();
        }
        mActivity.setLastTtCpAd(ttAd);
        ttAd.showInteractionExpressAd(mActivity);
        setShown();
    }

    private void setShown() {
        shown = true;
        // One timestamp feeds both consumers, so their intervals count from the same moment.
        long time = System.currentTimeMillis();
        CpKpAdManager.getInstance().setLastShowAdTime(time);
        GdtUtil.lastShowCpTime = time;
    }

    /**
     * Stops the load. An ad already shown belongs to its screen and is left to it.
     */
    public void destroy() {
        destroyed = true;
        // An unshown ad is still owned here and is released; the fields are nulled either way so
        // this object no longer reaches them.
        if (!shown) {
            if (gdtAd != null) {
                gdtAd.destroy();
            }
            if (ttAd != null) {
                ttAd.destroy();
            }
        }
        gdtAd = null;
        ttAd = null;
    }
}
