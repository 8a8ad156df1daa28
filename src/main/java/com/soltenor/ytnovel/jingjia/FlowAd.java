/*
 * Runs an auction between up to three networks for one feed slot. loadAd fires the GDT, Baidu and
 * TT requests in parallel, and each callback stores its ad in a field unless the manager has
 * already marked this object used. showAd later reads those fields and prices each ready ad. It
 * sorts them, checks the best against the floor, tells the bidding networks they won or lost, and
 * adds the winning view. destroy releases what the GDT and TT fields still hold.
 */
package com.soltenor.ytnovel.jingjia;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.TTAdManagerHolder;
import com.soltenor.ytnovel.model.ModelSort;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.LogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 信息流广告 in lists and community pages (FlowAdCoManager). loadAd starts a GDT, a Baidu and a TT
 * express ad at once, each when its online config switch ("gdt"/"bd"/"tt" + config name) is "1";
 * showAd runs the auction and adds the winner to the container. Union codes: 0 TT (priced from
 * config), 1 GDT (its ECPM), 3 Baidu (its ECPM level, else config). FlowReaderAd is the same ad on
 * the reading-side pages, with its own slots and config keys.
 */
public class FlowAd extends BaseAd {
    private NativeExpressAD gdtExpressAD;
    /**
     * Set only by onADLoaded; isValid decides at auction time whether GDT bids.
     */
    private NativeExpressADView gdtAdView;
    private BaiduNativeManager bdAdManager;
    /**
     * Set right after render is called; it bids only while isAdAvailable is true.
     */
    private ExpressResponse bdAdView;
    /**
     * Kept from load, so destroy can release it even if it never rendered.
     */
    private TTNativeExpressAd ttAd;
    /**
     * Set only by onRenderSuccess; its presence alone lets TT bid.
     */
    private View ttAdView;
    /**
     * Set when the manager takes this ad; an ad that loads after that is released at once.
     */
    private boolean used;

    public FlowAd() {
        super();
        // mHandler belongs to BaseAd; binding it to the main looper makes anything posted through
        // it run on the UI thread whichever thread built the ad.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Suffix of every config key read here. With Flow the keys are the switches gdtFlow, bdFlow
     * and ttFlow, the floor lowFlowPrice, and the fixed prices ttFlowPrice and bdFlowPrice.
     * Overriding this changes all of them at once.
     */
    protected String getConfigName() {
        return "Flow";
    }

    /**
     * Tag passed to addJingJiaLog for every auction outcome.
     */
    protected String getAdType() {
        return "CO_FLOW";
    }

    /**
     * Slot ids for the three networks; subclasses override them together with the config name.
     */
    protected String getGdtPosId() {
        return "GDT_CO_FLOW_POS_ID";
    }

    protected String getBdPlaceId() {
        return "BD_CO_FLOW_AD_PLACE_ID";
    }

    protected String getTtCodeId() {
        return "TT_CO_FLOW_CODE_ID";
    }

    /**
     * Only the exact string 1 opens a network; any other value means that network's request is
     * never made.
     */
    private boolean isOpen(String union) {
        return OnlineConfigManager.getConfigParams(MyApp.mInstance, union + getConfigName()).equals("1");
    }

    /**
     * Minimum accepted price, default 100; also the Baidu bid floor.
     */
    private int getLowPrice() {
        return BusinessUtil.formatConfigStrToInt("low" + getConfigName() + "Price", 100);
    }

    /**
     * The three requests do not wait on each other. A network switched off, or one with no ad,
     * simply leaves its fields null, and showAd uses whatever has arrived by the time it runs.
     */
    public void loadAd() {
        loadGdtAd();
        loadBdAd();
        loadTtAd();
    }

    private void loadGdtAd() {
        if (!isOpen("gdt")) {
            return;
        }
        MyApp.mInstance.initGDT(true);
        // Built on the application context, with full width and content height.
        gdtExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), getGdtPosId(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if (list == null || list.size() == 0) {
                    return;
                }
                NativeExpressADView adView = list.get(0);
                // The manager has already taken this object, so the late ad would never be shown;
                // it is destroyed instead of stored.
                if (used) {
                    adView.destroy();
                    return;
                }
                gdtAdView = adView;
                // Rendered at once so the view is ready if it wins; onRenderSuccess only logs, and
                // whether it can bid is left to isValid.
                gdtAdView.render();
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADLoaded ecpm=" + gdtAdView.getECPM());
            }

            @Override
            public void onRenderFail(NativeExpressADView view) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView view) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView view) {
                // Union code 1, the same code GDT uses in the auction.
                addShowLog(1);
            }

            @Override
            public void onADClicked(NativeExpressADView view) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView view) {
                // Closing removes the view from whatever container showAd put it in.
                removeFromParent(view);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView view) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADLeftApplication");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onNoAD error=" + (adError == null ? "" : adError.getErrorMsg()));
            }
        });
        // Requests a single ad, the only one onADLoaded keeps.
        gdtExpressAD.loadAD(1);
    }

    private void loadBdAd() {
        if (!isOpen("bd")) {
            return;
        }
        MyApp.mInstance.initBD(true);
        bdAdManager = new BaiduNativeManager(MyApp.mInstance, getBdPlaceId());
        RequestParameters requestParameters = new RequestParameters.Builder()
                .addExtra("use_dialog_frame", "true")
                .build();
        // The request carries the same floor that showAd later enforces.
        bdAdManager.setBidFloor(getLowPrice());
        bdAdManager.loadExpressAd(requestParameters, new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                // Unlike GDT and TT, an ad arriving after use is dropped without a release call.
                if (list == null || list.size() == 0 || used) {
                    return;
                }
                final ExpressResponse res = list.get(0);
                res.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdClick");
                    }

                    @Override
                    public void onAdExposed() {
                        // Loaded with the application context, so clicks need the screen showing it.
                        ActivityFrame activity = BusinessUtil.getTopActivity();
                        if (activity != null) {
                            res.bindInteractionActivity(activity);
                        }
                        addShowLog(3);
                    }

                    @Override
                    public void onAdRenderFail(View view, String reason, int code) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdRenderFail");
                    }

                    @Override
                    public void onAdRenderSuccess(View view, float width, float height) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdRenderSuccess");
                    }

                    @Override
                    public void onAdUnionClick() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdUnionClick");
                    }
                });
                res.setAdDislikeListener(new ExpressResponse.ExpressDislikeListener() {
                    @Override
                    public void onDislikeWindowShow() {
                    }

                    @Override
                    public void onDislikeItemClick(String reason) {
                    }

                    @Override
                    public void onDislikeWindowClose() {
                        // Closing the dislike window removes the ad view, as onADClosed does for
                        // GDT.
                        removeFromParent(res.getExpressAdView());
                    }
                });
                res.render();
                // Stored after render starts, so showAd may see it before rendering ends;
                // isAdAvailable decides whether it bids.
                bdAdView = res;
            }

            @Override
            public void onNativeFail(int code, String msg, ExpressResponse response) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNativeFail " + msg);
            }

            @Override
            public void onNoAd(int code, String msg, ExpressResponse response) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNoAd error=" + msg);
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void onLpClosed() {
            }
        });
    }

    private void loadTtAd() {
        // The SDK check comes first, so on API below 21 the TT switch is never read.
        if (BusinessUtil.getSdkInt() < 21 || !isOpen("tt")) {
            return;
        }
        MyApp.mInstance.initTT(true);
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        if (ttAdManager == null) {
            return;
        }
        // Accepted width in dp, e.g. 1080 px at density 3.0 gives 360.
        int imgWidth = (int) (MethodsUtil.getScreenWidth() / MethodsUtil.getScreenDensity());
        AdSlot adSlot = new AdSlot.Builder().setCodeId(getTtCodeId()).setSupportDeepLink(true).setAdCount(1)
                .setExpressViewAcceptedSize(imgWidth, 0).setAdLoadType(TTAdLoadType.PRELOAD).build();
        // Created on the application context, so the dislike dialog is bound to a live screen
        // later, in onAdShow.
        ttAdManager.createAdNative(MyApp.mInstance).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd flow onError " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                final TTNativeExpressAd ad = ads.get(0);
                // Same late-arrival rule as the GDT load.
                if (used) {
                    ad.destroy();
                    return;
                }
                // Kept before render so destroy can release it even when rendering fails and
                // ttAdView stays null.
                ttAd = ad;
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd flow onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // Union code 0, matching TT in the auction.
                        addShowLog(0);
                        Activity activity = BusinessUtil.getTopActivity();
                        // Skipped when no live screen is on top; the shown ad then has no dislike
                        // handling.
                        if (activity != null && !activity.isFinishing()) {
                            ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onSelected(int position, String value, boolean enforce) {
                                    // Removes the view saved at render success, the one showAd
                                    // added.
                                    removeFromParent(ttAdView);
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
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTtAd flow onRenderFail");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Only a rendered TT ad takes part in the auction.
                        ttAdView = view;
                    }
                });
                ad.render();
            }
        });
    }

    private static void removeFromParent(View view) {
        // Views never added, or whose parent is not a ViewGroup, are left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Applies the same readiness rules as showAd but not the floor, so true does not mean showAd
     * will add an ad.
     */
    public boolean isAdValid() {
        if (ttAdView != null) return true;
        if (gdtAdView != null && gdtAdView.isValid()) return true;
        if (bdAdView != null && bdAdView.isAdAvailable()) return true;
        return false;
    }

    /**
     * Only affects loads that finish later; ads already stored stay and still bid.
     */
    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * Runs the auction and adds the winner to the container. Returns 1 when an ad was added, 0
     * when nothing loaded or the best price is under the floor.
     */
    public int showAd(ViewGroup container) {
        // Cleared first, so a return of 0 leaves the container empty.
        container.removeAllViews();
        // Computed once and also passed to sendBiddingNotification, so notifications follow the
        // same readiness as the bids.
        boolean gdtIsValid = gdtAdView != null && gdtAdView.isValid();
        boolean bdIsValid = bdAdView != null && bdAdView.isAdAvailable();
        List<ModelSort> adList = new ArrayList<>();
        if (ttAdView != null) {
            // TT supplies no price here; config key ttFlowPrice sets it, 100 when unset.
            addSort(adList, 0, BusinessUtil.formatConfigStrToInt("tt" + getConfigName() + "Price", 100));
        }
        if (gdtIsValid) {
            addSort(adList, 1, gdtAdView.getECPM());
        }
        if (bdIsValid) {
            int price = BusinessUtil.formatConfigStrToInt("bd" + getConfigName() + "Price", 100);
            // Example: an ECPM level of 350 bids 350; otherwise the config price read above stays.
            price = BusinessUtil.formatStrToInt(bdAdView.getECPMLevel(), price);
            addSort(adList, 3, price);
        }
        if (adList.size() == 0) {
            // -2 marks an auction with no ready ad.
            addJingJiaLog(getAdType(), -2, 0, 0, adList);
            return 0;
        }
        // From here index 0 is taken as the winner and index 1 as the runner-up.
        MethodsUtil.sortAdByPrice(adList);
        ModelSort maxPriceAd = adList.get(0);
        // Example: floor 100 and best bid 80 are logged as -1 with the floor, and the ready GDT
        // ad, plus a Baidu ad with an ECPM level, is told it lost at price 0.
        if (maxPriceAd.getPrice() < getLowPrice()) {
            addJingJiaLog(getAdType(), -1, getLowPrice(), 0, adList);
            sendBiddingNotification(-1, 0, gdtIsValid, bdIsValid);
            return 0;
        }
        // Charged price: from the winner and the floor, raised to the runner-up's price if higher.
        int secondPrice = BusinessUtil.getSecondPrice(maxPriceAd.getPrice(), getLowPrice());
        // Example: winner 300 and runner-up 250; if getSecondPrice gives less than 250, the price
        // logged as the charge is 250.
        if (adList.size() > 1 && adList.get(1).getPrice() > secondPrice) {
            secondPrice = adList.get(1).getPrice();
        }
        // Both networks are told the winner's own price, not the charge computed above.
        sendBiddingNotification(maxPriceAd.getAdUnion(), maxPriceAd.getPrice(), gdtIsValid, bdIsValid);
        // Only codes 0, 1 and 3 are ever added, so the else branch is the Baidu ad.
        if (maxPriceAd.getAdUnion() == 0) {
            container.addView(ttAdView);
        } else if (maxPriceAd.getAdUnion() == 1) {
            container.addView(gdtAdView);
        } else {
            container.addView(bdAdView.getExpressAdView());
        }
        addJingJiaLog(getAdType(), maxPriceAd.getAdUnion(), maxPriceAd.getPrice(), secondPrice, adList);
        return 1;
    }

    private static void addSort(List<ModelSort> adList, int adUnion, int price) {
        ModelSort ad = new ModelSort();
        ad.setAdUnion(adUnion);
        ad.setPrice(price);
        adList.add(ad);
    }

    /**
     * Tells the bidding networks the outcome: a win to the GDT or Baidu winner, a loss to a valid
     * GDT or Baidu ad that did not win. maxPriceUnion -1 means every price was under the floor.
     */
    private void sendBiddingNotification(int maxPriceUnion, int maxPrice, boolean gdtIsValid, boolean bdIsValid) {
        // The results of the Baidu notification are ignored.
        BiddingListener biddingListener = new BiddingListener() {
            @Override
            public void onBiddingResult(boolean success, String msg, HashMap<String, Object> extra) {
            }
        };
        // A Baidu ad with no ECPM level bid at its config price but gets no notification at all.
        boolean bdHasEcpm = bdIsValid && bdAdView.getECPMLevel() != null && bdAdView.getECPMLevel().length() > 0;
        if (gdtIsValid) {
            HashMap<String, Object> sendData = new HashMap<>();
            // A GDT win carries its own price as the expected cost; a loss carries the winning
            // price, which is 0 when every bid was under the floor.
            if (maxPriceUnion == 1) {
                sendData.put("expectCostPrice", maxPrice);
                gdtAdView.sendWinNotification(sendData);
            } else {
                sendData.put("winPrice", maxPrice);
                sendData.put("lossReason", 1);
                sendData.put("adnId", 2);
                gdtAdView.sendLossNotification(sendData);
            }
        }
        if (bdHasEcpm) {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("adn", 10);
            map.put("ad_t", 7);
            map.put("ad_time", System.currentTimeMillis() / 1000);
            map.put("bid_t", 3);
            // On a win Baidu gets its own ECPM level string back; on a loss, the winning price.
            if (maxPriceUnion == 3) {
                map.put("ecpm", bdAdView.getECPMLevel());
                bdAdView.biddingSuccess(map, biddingListener);
            } else {
                map.put("ecpm", maxPrice);
                map.put("reason", "203");
                map.put("is_s", 2);
                map.put("is_c", 2);
                bdAdView.biddingFail(map, biddingListener);
            }
        }
    }

    /**
     * Releases the GDT and TT ads; the Baidu ad needs no release.
     */
    public void destroy() {
        // Does not remove views from containers or reset used; the fields keep their references
        // after release.
        if (gdtAdView != null) {
            gdtAdView.destroy();
        }
        if (ttAd != null) {
            ttAd.destroy();
        }
    }
}
