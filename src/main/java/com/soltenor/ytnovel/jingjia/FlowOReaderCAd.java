/*
 * Runs a price auction among up to six native express ads for a reader-page feed slot. The bidders
 * are one GDT ad priced by its own eCPM, three more GDT placements (TP, TPL, TPH) and one TT ad
 * priced from online config, and one Baidu ad priced from its eCPM level or from config. loadAd
 * starts every request and a 10-second timer. showAd later lists the loaded candidates, takes the
 * head of the price-sorted list, checks it against the floor from getLowReaderPrice, puts it in
 * the caller's LinearLayout and sends win or loss notices through sendBiddingNotification, which
 * acts once per instance. Unshown TT, TP, TPL and TPH views go into static pools that the next
 * instance's load calls draw from, and static listener-to-instance maps let a pooled ad's show
 * callback credit whichever instance is now displaying it.
 */
package com.soltenor.ytnovel.jingjia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.TTAdManagerHolder;
import com.soltenor.ytnovel.model.ModelSort;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.LogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

// 信息流-阅读页-C类型
public class FlowOReaderCAd extends BaseAd {

    /**
     * Plain GDT request and its first loaded view. This view is never pooled, bids with its own
     * getECPM, and is the only GDT view that win and loss notices are sent to.
     */
    private NativeExpressAD gdtExpressAD;
    private NativeExpressADView gdtAdView;
    /**
     * Shared by every instance and keyed by a GDT listener. When a new instance adopts a pooled
     * TP, TPL or TPH view, that view's original listener is mapped here to the new instance, so
     * onADExposure credits the adopter rather than the listener's creator. Entries are removed on
     * first exposure, when an invalid pooled view is discarded, or in destroy.
     */
    private static HashMap<NativeExpressAD.NativeExpressADListener, BaseAd> gdtAdListenerHash = new HashMap<>();

    private NativeExpressAD gdtTPExpressAD;
    private NativeExpressADView gdtTPAdView;
    /**
     * Static pool of TP views that earlier showAd calls left unshown. loadGdtTPAd takes from index
     * 0 and showAd appends, so the pool is first-in first-out across instances. A view waiting
     * here carries its listener in the R.id.ad_listener tag.
     */
    private static List<NativeExpressADView> gdtTPAdViewArray = new ArrayList<>();
    /**
     * Kept so showAd can restore the tag when pooling the view, and so destroy can drop this
     * instance's entry in gdtAdListenerHash.
     */
    private NativeExpressAD.NativeExpressADListener gdtTPAdListener;

    private NativeExpressAD gdtTPLExpressAD;
    private NativeExpressADView gdtTPLAdView;
    /**
     * Follows the same pooling rules as gdtTPAdViewArray, for the TPL placement.
     */
    private static List<NativeExpressADView> gdtTPLAdViewArray = new ArrayList<>();
    private NativeExpressAD.NativeExpressADListener gdtTPLAdListener;

    private NativeExpressAD gdtTPHExpressAD;
    private NativeExpressADView gdtTPHAdView;
    /**
     * Follows the same pooling rules as gdtTPAdViewArray, for the TPH placement.
     */
    private static List<NativeExpressADView> gdtTPHAdViewArray = new ArrayList<>();
    private NativeExpressAD.NativeExpressADListener gdtTPHAdListener;


    private BaiduNativeManager bdAdManager;
    /**
     * Assigned only after the first Baidu response has its listeners attached and render() called.
     * showAd and both notice paths read its eCPM level.
     */
    private ExpressResponse bdAdView;

    /**
     * Becomes non-null only in onRenderSuccess or when adopted from ttAdViewArray, so a TT ad
     * becomes a candidate once it has rendered or been reused.
     */
    private View ttAdView;
    /**
     * Static TT pool. showAd fills it when TT loses, and loadTtAd drains it from index 0.
     */
    private static List<View> ttAdViewArray = new ArrayList<>();
    /**
     * TT counterpart of gdtAdListenerHash. The map is private and only this class writes to it, so
     * every value is a FlowOReaderCAd, which the dislike callback relies on when it casts.
     */
    private static HashMap<TTNativeExpressAd.ExpressAdInteractionListener, BaseAd> ttAdListenerHash = new HashMap<>();
    private TTNativeExpressAd.ExpressAdInteractionListener ttAdListener;

    // 是否已发送过竞价通知
    private boolean sendBiddingNoti;

    /**
     * new Handler() binds to the Looper of the constructing thread, so the instance must be
     * created on a thread that has one. The staggered loads and the timer all run on that thread.
     */
    public FlowOReaderCAd() {
        mHandler = new Handler();
    }

    // 加载
    public void loadAd() {
        // These three requests start at once. Each one returns without requesting when its online
        // switch is not "1".
        loadGdtAd();
        loadTtAd();
        loadBdAd();

        // 错开时间加载多个广点通
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                loadGdtTPHAd();
            }
        }, this, SystemClock.uptimeMillis() + 50);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                loadGdtTPAd();
            }
        }, this, SystemClock.uptimeMillis() + 150);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                loadGdtTPLAd();
            }
        }, this, SystemClock.uptimeMillis() + 250);

        // After 10 s the auction result is notified even if showAd was never called. mRunnable is
        // posted without a token, so destroy removes it separately.
        mHandler.postDelayed(mRunnable, 10000L);
    }

    /**
     * Calls the no-argument sendBiddingNotification, which returns at once if showAd has already
     * notified.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            sendBiddingNotification();
        }

    };

    /**
     * Requests one GDT ad when the "gdtFlowReader" switch is "1". No pool is involved, and the
     * loaded view bids in showAd with its own getECPM.
     */
    private void loadGdtAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlowReader").equals("1")) {
            return;
        }

        MyApp.mInstance.initGDT(true);

        // MATCH_PARENT width with WRAP_CONTENT height gives the express view the layout's width
        // and lets it size its own height.
        ADSize adSize = new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gdtExpressAD = new NativeExpressAD(MyApp.mInstance, adSize, "YOUR_GDT_FLOW_READER_C_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "loadGdtAd flow onNoAD error=" + (adError == null ? "" : adError.getErrorMsg()));
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if (list != null && list.size() > 0) {
                    // Only the first returned view is kept. render() is started here, but showAd
                    // needs only a non-null view that passes isValid, not a render success.
                    gdtAdView = list.get(0);
                    gdtAdView.render();

                    LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADLoaded ecpm=" + gdtAdView.getECPM());
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADExposure");
                // Credited directly to this instance with union code 1, because this view is never
                // pooled and so another instance never shows it.
                addShowLog(1);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADClosed");
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onRenderSuccess");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADLeftApplication");
            }
        });
        gdtExpressAD.loadAD(1);

    }

    /**
     * Supplies the TPH candidate, preferring a pooled view to a new request. Only the pool head is
     * examined per call: a valid head is adopted, while an invalid one is unmapped, untagged and
     * destroyed. In the invalid case gdtTPHAdView is still null, so the method falls through to a
     * fresh request.
     */
    private void loadGdtTPHAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlowReader").equals("1")) {
            return;
        }

        MyApp.mInstance.initGDT(true);

        // 取缓存，可能有多个缓存，取第一个缓存是会销毁
        if (gdtTPHAdViewArray.size() > 0) {
            NativeExpressADView adView = gdtTPHAdViewArray.get(0);
            gdtTPHAdViewArray.remove(0);

            // 判断是否有效，失效了也销毁
            if (adView != null && adView.isValid()) {
                gdtTPHAdView = adView;
            } else if (adView != null){
                // The map is keyed by the listener held in the tag, so this removes the entry for
                // whichever instance last adopted the discarded view.
                gdtAdListenerHash.remove(adView.getTag(R.id.ad_listener));
                adView.setTag(R.id.ad_listener, null);
                adView.destroy();
            }
        }
        // Also true when this instance already loaded gdtTPHAdView earlier, in which case no new
        // request is made.
        if (gdtTPHAdView != null) {
            // Takes over the pooled view's original listener for two reasons: the exposure is then
            // credited to this instance through gdtAdListenerHash, and showAd can restore the tag
            // if the view is pooled again.
            gdtTPHAdListener = (NativeExpressAD.NativeExpressADListener) gdtTPHAdView.getTag(R.id.ad_listener);
            if (gdtTPHAdListener != null) {
                gdtAdListenerHash.put(gdtTPHAdListener, FlowOReaderCAd.this);
            }

            return;
        }

        // One listener serves the view for its whole life, including after the pool hands it to
        // another instance. onADExposure decides whom to credit by looking itself up in
        // gdtAdListenerHash.
        gdtTPHAdListener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "loadGdtTPHAd flow onNoAD error=" + (adError == null ? "" : adError.getErrorMsg()));
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPHAd flow onADLoaded");

                if (list != null && list.size() > 0) {
                    // Stored in the field of the instance that created this listener, even when
                    // that instance has since shown something else.
                    gdtTPHAdView = list.get(0);
                    gdtTPHAdView.render();
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPHAd flow onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPHAd flow onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPHAd flow onADExposure");

                // Lookup followed by removal makes the redirect one-shot: with a mapping, the
                // adopting instance logs code 8; without one, the creating instance does. Example:
                // instance A loads and pools the view, then instance B adopts and shows it, so the
                // exposure finds B and calls B.addShowLog(8).
                BaseAd baseAd = gdtAdListenerHash.get(this);
                if (baseAd != null) {
                    baseAd.addShowLog(8);

                    gdtAdListenerHash.remove(this);
                } else {
                    addShowLog(8);
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPHAd flow onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPHAd flow onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPHAd flow onADLeftApplication");
            }
        };

        ADSize adSize = new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gdtTPHExpressAD = new NativeExpressAD(MyApp.mInstance, adSize, "YOUR_GDT_TPH_FLOW_READER_C_POS_ID", gdtTPHAdListener);
        gdtTPHExpressAD.loadAD(1);
    }

    /**
     * Same flow as loadGdtTPHAd, for the TP placement and pool, logging code 6 on exposure.
     */
    private void loadGdtTPAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlowReader").equals("1")) {
            return;
        }

        MyApp.mInstance.initGDT(true);

        // 取缓存，可能有多个缓存，取第一个缓存是会销毁
        if (gdtTPAdViewArray.size() > 0) {
            // The head is removed before the validity check, so an invalid entry leaves the pool
            // either way.
            NativeExpressADView adView = gdtTPAdViewArray.get(0);
            gdtTPAdViewArray.remove(0);

            // 判断是否有效，失效了也销毁
            if (adView != null && adView.isValid()) {
                gdtTPAdView = adView;
            } else if (adView != null){
                gdtAdListenerHash.remove(adView.getTag(R.id.ad_listener));
                adView.setTag(R.id.ad_listener, null);
                adView.destroy();
            }
        }
        if (gdtTPAdView != null) {
            // Re-maps the original listener to this instance so the exposure of the reused view is
            // credited here.
            gdtTPAdListener = (NativeExpressAD.NativeExpressADListener) gdtTPAdView.getTag(R.id.ad_listener);
            if (gdtTPAdListener != null) {
                gdtAdListenerHash.put(gdtTPAdListener, FlowOReaderCAd.this);
            }
            return;
        }

        gdtTPAdListener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "loadGdtTPAd flow onNoAD error=" + (adError == null ? "" : adError.getErrorMsg()));
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPAd flow onADLoaded");

                if (list != null && list.size() > 0) {
                    // Held in the creating instance's field until showAd displays it or pools it.
                    gdtTPAdView = list.get(0);
                    gdtTPAdView.render();
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPAd flow onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPAd flow onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPAd flow onADExposure");

                // As in the TPH listener, the adopting instance is credited once, here with code
                // 6.
                BaseAd baseAd = gdtAdListenerHash.get(this);
                if (baseAd != null) {
                    baseAd.addShowLog(6);

                    gdtAdListenerHash.remove(this);
                } else {
                    addShowLog(6);
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPAd flow onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPAd flow onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPAd flow onADLeftApplication");
            }
        };

        ADSize adSize = new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gdtTPExpressAD = new NativeExpressAD(MyApp.mInstance, adSize, "YOUR_GDT_TP_FLOW_READER_C_POS_ID", gdtTPAdListener);
        gdtTPExpressAD.loadAD(1);
    }

    /**
     * Same flow as loadGdtTPHAd, for the TPL placement and pool, logging code 7 on exposure.
     */
    private void loadGdtTPLAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlowReader").equals("1")) {
            return;
        }

        MyApp.mInstance.initGDT(true);

        // 取缓存，可能有多个缓存，取第一个缓存是会销毁
        if (gdtTPLAdViewArray.size() > 0) {
            NativeExpressADView adView = gdtTPLAdViewArray.get(0);
            gdtTPLAdViewArray.remove(0);

            // 判断是否有效，失效了也销毁
            if (adView != null && adView.isValid()) {
                gdtTPLAdView = adView;
            } else if (adView != null){
                gdtAdListenerHash.remove(adView.getTag(R.id.ad_listener));
                adView.setTag(R.id.ad_listener, null);
                adView.destroy();
            }
        }
        if (gdtTPLAdView != null) {
            // Re-maps the original listener to this instance so the exposure of the reused view is
            // credited here.
            gdtTPLAdListener = (NativeExpressAD.NativeExpressADListener) gdtTPLAdView.getTag(R.id.ad_listener);
            if (gdtTPLAdListener != null) {
                gdtAdListenerHash.put(gdtTPLAdListener, FlowOReaderCAd.this);
            }
            return;
        }

        gdtTPLAdListener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "loadGdtTPLAd flow onNoAD error=" + (adError == null ? "" : adError.getErrorMsg()));
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPLAd flow onADLoaded");

                if (list != null && list.size() > 0) {
                    gdtTPLAdView = list.get(0);
                    gdtTPLAdView.render();
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPLAd flow onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPLAd flow onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPLAd flow onADExposure");

                // The adopting instance, when mapped, is credited once with code 7; otherwise the
                // creating instance is.
                BaseAd baseAd = gdtAdListenerHash.get(this);
                if (baseAd != null) {
                    baseAd.addShowLog(7);

                    gdtAdListenerHash.remove(this);
                } else {
                    addShowLog(7);
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPLAd flow onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPLAd flow onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtTPLAd flow onADLeftApplication");
            }

        };

        ADSize adSize = new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gdtTPLExpressAD = new NativeExpressAD(MyApp.mInstance, adSize, "YOUR_GDT_TPL_FLOW_READER_C_POS_ID", gdtTPLAdListener);
        gdtTPLExpressAD.loadAD(1);
    }

    /**
     * Requests one Baidu express ad when "bdFlowReader" is "1". It passes getLowReaderPrice as the
     * bid floor, the same floor that showAd applies.
     */
    private void loadBdAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdFlowReader").equals("1")) {
            return;
        }

        MyApp.mInstance.initBD(true);

        bdAdManager = new BaiduNativeManager(MyApp.mInstance, "YOUR_BD_FLOW_READER_C_AD_PLACE_ID");

        RequestParameters requestParameters = new RequestParameters.Builder()
                .addExtra("use_dialog_frame", "true")
                .build();

        bdAdManager.setBidFloor(getLowReaderPrice());
        bdAdManager.loadExpressAd(requestParameters, new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(final List<ExpressResponse> ads) {
                // A null or empty list is only logged. bdAdView stays null, so Baidu does not
                // become a candidate.
                if (ads == null || ads.size() == 0) {
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNativeLoad");

                    return;
                }

                // Only the first response is used, and its listeners are attached before render().
                final ExpressResponse ad = ads.get(0);

                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNativeLoad ecpm=" + ad.getECPMLevel());

                ad.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdClick");
                    }

                    public void onAdUnionClick() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdUnionClick");
                    }

                    public void onAdExposed() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdExposed");

                        // Binds the topmost ActivityFrame at exposure time. When no activity is
                        // found, the binding is skipped and the show is still logged with code 3.
                        ActivityFrame activity = BusinessUtil.getTopActivity();
                        if (activity != null) {
                            ad.bindInteractionActivity(activity);
                        }

                        addShowLog(3);
                    }

                    public void onAdRenderFail(View view, String message, int code) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdRenderFail");
                    }

                    public void onAdRenderSuccess(View view, float width, float height) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdRenderSuccess");
                    }
                });
                ad.setAdDislikeListener(new ExpressResponse.ExpressDislikeListener() {
                    @Override
                    public void onDislikeWindowShow() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onDislikeWindowShow");
                    }

                    @Override
                    public void onDislikeItemClick(String reason) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onDislikeItemClick");
                    }

                    @Override
                    public void onDislikeWindowClose() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onDislikeWindowClose");

                        // Reads bdAdView rather than the captured ad, and casts the parent to
                        // LinearLayout, which holds because showAd adds the Baidu view into its
                        // LinearLayout. Setting the background to transparent replaces the dark
                        // colour that showAd applied.
                        if (bdAdView != null && bdAdView.getExpressAdView() != null && bdAdView.getExpressAdView().getParent() != null) {
                            ((LinearLayout) bdAdView.getExpressAdView().getParent()).setBackgroundColor(Color.TRANSPARENT); // 背景改成透明
                            ((LinearLayout) bdAdView.getExpressAdView().getParent()).removeAllViews(); // 清空LinearLayout
                        }
                    }
                });
                ad.render();

                // Assigned after render() is called. isAdValid and showAd then rely on
                // isAdAvailable, not on a render callback.
                bdAdView = ad;
            }

            @Override
            public void onNoAd(int i, String s, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNoAd error=" + s);
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onVideoDownloadSuccess");
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onVideoDownloadFailed");
            }

            @Override
            public void onNativeFail(int reasonCode, String message, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNativeFail");
            }

            @Override
            public void onLpClosed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onLpClosed");
            }

        });
    }

    /**
     * Supplies the TT candidate, from the TT pool if possible and otherwise by a new request. A
     * pooled TT view is adopted on being non-null alone.
     */
    private void loadTtAd() {
        // 版本低于5.0不加载
        if (BusinessUtil.getSdkInt() < 21) {
            return;
        }

        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "ttFlowReader").equals("1")) {
            return;
        }

        MyApp.mInstance.initTT(true);

        // 取缓存，可能有多个缓存，取第一个缓存是会销毁
        if (ttAdViewArray.size() > 0) {
            View adView = ttAdViewArray.get(0);
            ttAdViewArray.remove(0);

            if (adView != null ) {
                ttAdView = adView;
            }

        }
        if (ttAdView != null) {
            // Adopting the stored listener redirects the next onAdShow credit to this instance, as
            // the GDT pools do.
            ttAdListener = (TTNativeExpressAd.ExpressAdInteractionListener) ttAdView.getTag(R.id.ad_listener);
            if (ttAdListener != null) {
                ttAdListenerHash.put(ttAdListener, FlowOReaderCAd.this);
            }
            return;
        }

        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(MyApp.mInstance);
        // The screen width is converted to dp for the accepted size: for example, 1080 px at
        // density 3.0 gives 360 dp.
        int screenWidth = (int) (MethodsUtil.getScreenWidth() / MethodsUtil.getScreenDensity());

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_FLOW_READER_C_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(screenWidth, 0) //期望模板广告view的size,单位dp
                .setAdLoadType(TTAdLoadType.PRELOAD)

                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd flow onNativeExpressAdLoad ");

                if (ads == null || ads.size() == 0) {
                    return;
                }

                // Only the first ad is used. It becomes a candidate only once onRenderSuccess
                // stores its view.
                final TTNativeExpressAd ad = ads.get(0);

                ttAdListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd flow onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd flow onAdShow ");

                        // The lookup result is captured by the dislike callback below before the
                        // entry is removed, so a later dislike still clears the layout of the
                        // instance that actually showed the ad.
                        BaseAd baseAd = ttAdListenerHash.get(this);
                        if (baseAd != null) {
                            baseAd.addShowLog(0);

                            ttAdListenerHash.remove(this);
                        } else {
                            addShowLog(0);
                        }

                        // The dislike callback is bound only when a top activity exists and is not
                        // finishing at show time.
                        Activity activity = BusinessUtil.getTopActivity();
                        if (activity != null && !activity.isFinishing()) {
                            ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onSelected(int position, String value, boolean enforce) {
                                    LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd flow onSelected ");

                                    // 缓存复用时取实际展示该广告的对象的View
                                    View adView = ttAdView;
                                    // getTtAdView reads the adopter's field, which still points at
                                    // the displayed view, because showAd nulls and pools only a TT
                                    // view that lost.
                                    if (baseAd != null) {
                                        adView = ((FlowOReaderCAd) baseAd).getTtAdView();
                                    }

                                    if (adView != null && adView.getParent() != null) {
                                        ((LinearLayout) adView.getParent()).removeAllViews(); // 清空LinearLayout
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onShow() {
                                }
                            });
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd ttAd onRenderFail");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd ttAd onRenderSuccess");
                        // showAd adds and pools this rendered view, not the ad object.
                        ttAdView = view;
                    }
                };
                ad.setExpressInteractionListener(ttAdListener);
                ad.render();
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd flow onError " + message);
            }

        });

    }

    // 有广告数据可以展示
    public boolean isAdValid() {
        // Checks the slots in a fixed order and returns at the first usable one. The TT view only
        // needs to be non-null, while GDT views must pass isValid and Baidu must pass
        // isAdAvailable. These are the same checks showAd uses, so true means showAd will have at
        // least one candidate, which may still fall below the floor.
        if (ttAdView != null) {
            return true;
        }

        if (gdtAdView != null && gdtAdView.isValid()) {
            return true;
        }

        if (gdtTPHAdView != null && gdtTPHAdView.isValid()) {
            return true;
        }

        if (gdtTPAdView != null && gdtTPAdView.isValid()) {
            return true;
        }

        if (gdtTPLAdView != null && gdtTPLAdView.isValid()) {
            return true;
        }

        if (bdAdView != null && bdAdView.isAdAvailable()) {
            return true;
        }

        return false;
    }

    // 展示广告
    public int showAd(LinearLayout adLayout, String chapterId) {
        // Clears the layout first, so any earlier ad is removed even when this call shows nothing
        // and returns 0.
        adLayout.removeAllViews();
        // Stores the chapter ID in the inherited chapterId field before any logging.
        this.chapterId = chapterId;

        // 是否有广告可以展示
        List<ModelSort> dataList = new ArrayList<>();

        // 穿山甲
        if (ttAdView != null) {
            // TT, TP, TPL and TPH bid with configured prices (defaults 100, 200, 101 and 400).
            // Plain GDT bids with its eCPM and Baidu with its eCPM level. The no-argument
            // sendBiddingNotification builds the same list again, so any price change must be made
            // in both places.
            ModelSort sort = new ModelSort();
            sort.setAdUnion(0);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttFlowOReaderCPrice", 100));
            dataList.add(sort);
        }

        // 广点通
        boolean isHaveGdt = false;
        if (gdtAdView != null && gdtAdView.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(1);
            sort.setPrice(gdtAdView.getECPM());
            dataList.add(sort);

            isHaveGdt = true;
        }

        // 广点通TP
        if (gdtTPAdView != null && gdtTPAdView.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(6);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPFlowOReaderCPrice", 200));
            dataList.add(sort);
        }

        // 广点通TPL
        if (gdtTPLAdView != null && gdtTPLAdView.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(7);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPLFlowOReaderCPrice", 101));
            dataList.add(sort);
        }

        // 广点通TPH
        if (gdtTPHAdView != null && gdtTPHAdView.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(8);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPHFlowOReaderCPrice", 400));
            dataList.add(sort);
        }

        // 百度
        boolean isHaveBd = false;
        if (bdAdView != null && bdAdView.isAdAvailable()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(3);

            int bdPrice = BusinessUtil.formatConfigStrToInt("bdFlowOReaderCPrice", 80);
            if (bdAdView.getECPMLevel() != null && bdAdView.getECPMLevel().length() > 0) {
                try {
                    // Integer.valueOf throws on a non-numeric level. The exception is caught and
                    // the configured Baidu price, default 80, is kept.
                    bdPrice = Integer.valueOf(bdAdView.getECPMLevel());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sort.setPrice(bdPrice);
            dataList.add(sort);

            isHaveBd = true;
        }

        // 没有广告可以展示
        if (dataList.size() == 0) {
            // Union -2 marks that nothing loaded. The -2 notice sends no win or loss but still
            // sets the one-shot flag, so the 10-second timer will not notify later.
            addJingJiaLog("O_READER_C_FLOW", -2, 0, 0, dataList);
            sendBiddingNotification(-2, 0, 0, false, false);

            return 0;
        }

        // 按价格排序
        MethodsUtil.sortAdByPrice(dataList);

        // Logs each candidate's union and price in sorted order.
        for (ModelSort sort : dataList) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + "  type=" + sort.getAdUnion() + ",price=" + sort.getPrice());
        }

        // 第一个
        ModelSort sort = dataList.get(0);

        // 是否小于底价
        // 广告展示失败
        if (sort.getPrice() < getLowReaderPrice()) {
            // Example with defaults: only Baidu has loaded and it has no eCPM level, so it bids
            // 80, which is below the floor of 100. Union -1 is logged with the floor, the loss
            // notices carry a winning price of 0, and nothing is shown. The candidate views stay
            // in their fields and are not pooled.
            addJingJiaLog("O_READER_C_FLOW", -1, getLowReaderPrice(), 0, dataList);
            sendBiddingNotification(-1, 0, 0, isHaveGdt, isHaveBd);

            return 0;

        } else { // 广告展示成功
            ModelSort ad;

            // 获得二价
            int secondPrice = BusinessUtil.getSecondPrice(sort.getPrice(), getLowReaderPrice());

            // 第二个价格高于二价时用第二个价格
            if (dataList.size() > 1 && dataList.get(1).getPrice() > secondPrice) {
                // The runner-up's price replaces the computed second price only when it is higher.
                // Example: if getSecondPrice returns 150 and the second entry bids 200, secondEcpm
                // becomes 200; if the second entry bids 120, secondEcpm stays 150.
                ad = dataList.get(1);
            } else {
                ad = null;
            }

            ModelSort winerSort = sort;
            int secondEcpm = secondPrice;
            if (ad != null) {
                secondEcpm = ad.getPrice();
            }

            // Sent before the view is attached. The winner's own price is what the GDT win notice
            // and both loss notices carry.
            sendBiddingNotification(winerSort.getAdUnion(), winerSort.getPrice(), secondEcpm, isHaveGdt, isHaveBd);

            adLayout.setBackgroundColor(Color.TRANSPARENT); // 背景改成透明

            // 只展第一个
            if (winerSort.getAdUnion() == 0) {
                // The tag is cleared on display, so a tag is present only while a view waits in a
                // pool. showAd restores it from the listener field before pooling.
                ttAdView.setTag(R.id.ad_listener, null);
				adLayout.addView(ttAdView);
            } else if (winerSort.getAdUnion() == 1) {
                adLayout.addView(gdtAdView);
            } else if (winerSort.getAdUnion() == 3) {
                // Only the Baidu view gets this dark background. Its dislike-close handler sets
                // the layout back to transparent.
                adLayout.setBackgroundColor(Color.parseColor("#425765")); // 背景改成深蓝色
                adLayout.addView(bdAdView.getExpressAdView());
            }  else if (winerSort.getAdUnion() == 6) {
                gdtTPAdView.setTag(R.id.ad_listener, null);
                adLayout.addView(gdtTPAdView);
            }  else if (winerSort.getAdUnion() == 7) {
                gdtTPLAdView.setTag(R.id.ad_listener, null);
                adLayout.addView(gdtTPLAdView);
            } else if (winerSort.getAdUnion() == 8) {
                gdtTPHAdView.setTag(R.id.ad_listener, null);
                adLayout.addView(gdtTPHAdView);
            }

            // 缓存
            if (winerSort.getAdUnion() != 0) {
                // Each loaded TT, TP, TPL or TPH view that did not win is pushed to its static
                // pool with its listener in the tag, and its field is nulled. This instance then
                // no longer offers the view, destroy will not destroy it, and the next instance's
                // load call picks it up. The plain GDT and Baidu views are never pooled.
                if (ttAdView != null) {
                    if (ttAdListener != null) {
                        ttAdView.setTag(R.id.ad_listener, ttAdListener);
                    }
                    ttAdViewArray.add(ttAdView);

                    ttAdView = null;
                }
            }
            if (winerSort.getAdUnion() != 6) {
                // Only a TP view that is still valid is pooled. An expired one stays in the field,
                // where destroy reaches it.
                if (gdtTPAdView != null && gdtTPAdView.isValid()) {
                    if (gdtTPAdListener != null) {
                        // Restores the listener onto the view so the adopting instance can read it
                        // back in loadGdtTPAd.
                        gdtTPAdView.setTag(R.id.ad_listener, gdtTPAdListener);
                    }
                    gdtTPAdViewArray.add(gdtTPAdView);
                    gdtTPAdView = null;
                }
            }
            if (winerSort.getAdUnion() != 7) {
                // Pools a valid losing TPL view under the same rules.
                if (gdtTPLAdView != null && gdtTPLAdView.isValid()) {
                    if (gdtTPLAdListener != null) {
                        gdtTPLAdView.setTag(R.id.ad_listener, gdtTPLAdListener);
                    }
                    gdtTPLAdViewArray.add(gdtTPLAdView);
                    gdtTPLAdView = null;
                }
            }
            if (winerSort.getAdUnion() != 8) {
                // Pools a valid losing TPH view under the same rules.
                if (gdtTPHAdView != null && gdtTPHAdView.isValid()) {
                    if (gdtTPHAdListener != null) {
                        gdtTPHAdView.setTag(R.id.ad_listener, gdtTPHAdListener);
                    }
                    gdtTPHAdViewArray.add(gdtTPHAdView);
                    gdtTPHAdView = null;
                }
            }

            // Logged after notifying and pooling. The return value of 1 tells the caller that an
            // ad was placed.
            addJingJiaLog("O_READER_C_FLOW", winerSort.getAdUnion(), winerSort.getPrice(), secondEcpm, dataList);

            return 1;
        }
    }

    // 竞价结果通知，只发送一次
    public void sendBiddingNotification(int winerAdUnionType, int winerPrice, int secondAdUnionPrice, boolean isHaveGdt, boolean isHaveBd) {
        // The flag makes this act once per instance, whichever of showAd or the 10-second timer
        // calls first. It is set at the end of every call that gets past this check, including the
        // -2 case.
        if (sendBiddingNoti) {
            return;
        }

        // Only the plain GDT and Baidu ads get win notices. A TT, TP, TPL or TPH winner sends no
        // win notice and only triggers the loss notices below.
        if (winerAdUnionType == 1) { // 广点通
            HashMap<String, Object> winNoticeInfoMap = new HashMap<String, Object>();
            winNoticeInfoMap.put("expectCostPrice", winerPrice);
            gdtAdView.sendWinNotification(winNoticeInfoMap);
            LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW gdtAdView.sendWinNotification");
        } else if (winerAdUnionType == 3) { // 百度
            // Baidu success is reported only when Baidu returned an eCPM level, so a Baidu win
            // priced from config sends no success notice. The other map entries are fixed values
            // passed as they stand.
            if (bdAdView.getECPMLevel() != null && bdAdView.getECPMLevel().length() > 0) {
                LinkedHashMap<String, Object> needParam = new LinkedHashMap<>();
                needParam.put("ecpm", bdAdView.getECPMLevel());
                needParam.put("adn", 10);
                needParam.put("ad_t", 7);
                needParam.put("ad_time", System.currentTimeMillis() / 1000);
                needParam.put("bid_t", 3);
                bdAdView.biddingSuccess(needParam, new BiddingListener() {
                    @Override
                    public void onBiddingResult(boolean respResult, String msg, HashMap<String, Object> data) {
                    }
                });
                LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW bdAdView.biddingSuccess");
            }
        }

        // -2不发送
        if (winerAdUnionType >= -1 && winerAdUnionType != 1 && isHaveGdt) {
            // Reached when the plain GDT ad was a candidate and lost, either to another union or
            // to the floor (-1). Its loss notice carries the winning price: 0 for a floor failure
            // reached through showAd, and the floor itself on the timer path.
            HashMap<String, Object> lossNoticeInfoMap = new HashMap<String, Object>();
            lossNoticeInfoMap.put("winPrice", winerPrice);
            lossNoticeInfoMap.put("lossReason", 1);
            lossNoticeInfoMap.put("adnId", 2);
            gdtAdView.sendLossNotification(lossNoticeInfoMap);
            LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW gdtAdView.sendLossNotification");
        }
        // -2不发送
        if (winerAdUnionType >= -1 && winerAdUnionType != 3 && isHaveBd &&
                bdAdView.getECPMLevel() != null && bdAdView.getECPMLevel().length() > 0) {
            // Like the success notice, Baidu's loss notice requires an eCPM level. The winning
            // price goes under "ecpm", and the remaining entries are fixed values.
            LinkedHashMap<String, Object> needParam = new LinkedHashMap<>();
            needParam.put("ecpm", winerPrice);
            needParam.put("adn", 10);
            needParam.put("ad_t", 7);
            needParam.put("ad_time", System.currentTimeMillis() / 1000);
            needParam.put("bid_t", 3);
            needParam.put("reason", "203");
            needParam.put("is_s", 2);
            needParam.put("is_c", 2);
            bdAdView.biddingFail(needParam, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean respResult, String msg, HashMap<String, Object> data) {
                }
            });
            LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW bdAdView.biddingFail");
        }

        // Set after any notices have been sent, so a later call from the other path returns at the
        // top.
        sendBiddingNoti = true;
    }

    // 竞价通知
    public void sendBiddingNotification() {
        // Runs from the 10-second timer. If showAd has not notified yet, it repeats showAd's
        // candidate listing and auction and sends the same kinds of notices, but shows nothing and
        // pools nothing.
        if (sendBiddingNoti) {
            return;
        }

        // 是否有广告可以展示
        List<ModelSort> dataList = new ArrayList<>();

        // 穿山甲
        if (ttAdView != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(0);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttFlowOReaderCPrice", 100));
            dataList.add(sort);
        }

        // 广点通
        boolean isHaveGdt = false;
        if (gdtAdView != null && gdtAdView.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(1);
            sort.setPrice(gdtAdView.getECPM());
            dataList.add(sort);

            isHaveGdt = true;
        }

        // 广点通TP
        if (gdtTPAdView != null && gdtTPAdView.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(6);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPFlowOReaderCPrice", 200));
            dataList.add(sort);
        }

        // 广点通TPL
        if (gdtTPLAdView != null && gdtTPLAdView.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(7);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPLFlowOReaderCPrice", 101));
            dataList.add(sort);
        }

        // 广点通TPH
        if (gdtTPHAdView != null && gdtTPHAdView.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(8);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPHFlowOReaderCPrice", 400));
            dataList.add(sort);
        }

        // 百度
        boolean isHaveBd = false;
        if (bdAdView != null && bdAdView.isAdAvailable()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(3);

            int bdPrice = BusinessUtil.formatConfigStrToInt("bdFlowOReaderCPrice", 80);
            if (bdAdView.getECPMLevel() != null && bdAdView.getECPMLevel().length() > 0) {
                try {
                    bdPrice = Integer.valueOf(bdAdView.getECPMLevel());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sort.setPrice(bdPrice);
            dataList.add(sort);

            isHaveBd = true;
        }

        // 没有广告可以展示
        if (dataList.size() == 0) {
            sendBiddingNotification(-2, 0, 0, false, false);

            return;
        }

        // 按价格排序
        MethodsUtil.sortAdByPrice(dataList);

        // 第一个
        ModelSort sort = dataList.get(0);

        // 是否小于底价
        // 广告展示失败
        if (sort.getPrice() < getLowReaderPrice()) {
            // Here the floor is passed as the winning price, so a GDT loss notice sent from this
            // path carries the floor value rather than 0.
            sendBiddingNotification(-1, getLowReaderPrice(), 0, isHaveGdt, isHaveBd);

        } else { // 广告展示成功
            ModelSort ad;

            // 获得二价
            int secondPrice = BusinessUtil.getSecondPrice(sort.getPrice(), getLowReaderPrice());

            // 第二个价格高于二价时用第二个价格
            if (dataList.size() > 1 && dataList.get(1).getPrice() > secondPrice) {
                ad = dataList.get(1);
            } else {
                ad = null;
            }

            ModelSort winerSort = sort;
            int secondEcpm = secondPrice;
            if (ad != null) {
                secondEcpm = ad.getPrice();
            }

            // secondEcpm is derived exactly as in showAd.
            sendBiddingNotification(winerSort.getAdUnion(), winerSort.getPrice(), secondEcpm, isHaveGdt, isHaveBd);
        }
    }

    // 销毁
    public void destroy() {
        // Cancelling the timer and the staggered loads prevents work after teardown.
        mHandler.removeCallbacks(mRunnable);
        // Cancels only posts made with this instance as the token, which are the three staggered
        // GDT loads.
        mHandler.removeCallbacksAndMessages(this);
        // A pooled view's listener that still maps to this instance no longer credits it.
        removeGdtListenerOwner(gdtTPAdListener);
        // removeGdtListenerOwner leaves alone any mapping that a later instance has taken over.
        removeGdtListenerOwner(gdtTPLAdListener);
        removeGdtListenerOwner(gdtTPHAdListener);
        // Applies the same ownership check for TT, so a pooled TT listener adopted elsewhere keeps
        // its mapping.
        if (ttAdListener != null && ttAdListenerHash.get(ttAdListener) == this) {
            ttAdListenerHash.remove(ttAdListener);
        }

        // Only views still held in fields are destroyed, and a displayed view is still held.
        // Pooled views were nulled in showAd and live on in the static pools for other instances.
        if (gdtAdView != null) {
            gdtAdView.destroy();
        }

        if (gdtTPAdView != null) {
            gdtTPAdView.destroy();
        }

        if (gdtTPLAdView != null) {
            gdtTPLAdView.destroy();
        }

        if (gdtTPHAdView != null) {
            gdtTPHAdView.destroy();
        }


    }

    /**
     * Removes the mapping only while it still points to this instance, because the pool may have
     * re-mapped the same listener to a later adopter.
     */
    private void removeGdtListenerOwner(NativeExpressAD.NativeExpressADListener listener) {
        if (listener != null && gdtAdListenerHash.get(listener) == this) {
            gdtAdListenerHash.remove(listener);
        }
    }

    /**
     * Another instance's TT dislike callback calls this to find the view that this instance
     * displayed.
     */
    public View getTtAdView() {
        return ttAdView;
    }

    /**
     * Reader-page floor from online config "lowFlowOReaderCPrice", default 100. It is both Baidu's
     * bid floor and the lowest top price that showAd accepts.
     */
    public static int getLowReaderPrice() {
        return BusinessUtil.formatConfigStrToInt("lowFlowOReaderCPrice", 100);
    }

}
