/*
 * Runs a per-instance ad auction for a reader flow slot. loadAd starts one GDT, one TT and one
 * Baidu request at once and three more GDT placements over the next 250 ms, each gated by an
 * online config flag, and each callback fills an instance field with a loaded or rendered ad.
 * showAd collects every ad still valid into ModelSort bids, priced by the ad's own eCPM or by
 * configured values, and gives up when the best price is under the floor. Otherwise it places the
 * winner in the given LinearLayout and reports win and loss once to the GDT and Baidu ads. Losing
 * TT and third-party GDT views are parked in static pools with their listeners, and a later
 * instance adopts them and registers itself in static listener maps so exposures are credited to
 * it.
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

/**
 * Relies on BaseAd for mHandler, chapterId, addShowLog and addJingJiaLog. Instances are single-use
 * for reporting, since sendBiddingNoti is set to true and never reset.
 */
public class FlowOReaderBAd extends BaseAd{

    /**
     * Maps a GDT listener that came with a pooled view to the instance that adopted it. Exposure
     * callbacks look themselves up here so the show is logged on the adopter. An entry is removed
     * on first exposure, by its owner's destroy, or when the pooled view turns out invalid.
     */
    private static HashMap<NativeExpressAD.NativeExpressADListener,BaseAd> gdtAdListenerHash = new HashMap<>();
    /**
     * Same role for TT interaction listeners; an entry is dropped on the first onAdShow or by the
     * owner's destroy.
     */
    private static HashMap<TTNativeExpressAd.ExpressAdInteractionListener,BaseAd> ttAdListenerHash = new HashMap<>();

    /**
     * A bidder enters showAd's auction only while its field is non-null, and for the GDT views
     * only while isValid() also holds. The three TP views may come from the static pools instead
     * of a fresh request.
     */
    private NativeExpressADView gdtAdView;
    private NativeExpressADView gdtTPAdView;
    private NativeExpressADView gdtTPLAdView;
    private NativeExpressADView gdtTPHAdView;
    private ExpressResponse bdAdView;
    /**
     * Set only after the TT ad has rendered, or when it was adopted from the pool, so an
     * unrendered TT ad never bids.
     */
    private View ttAdView;

    private NativeExpressAD gdtExpressAD;
    private NativeExpressAD gdtTPExpressAD;
    private NativeExpressAD gdtTPLExpressAD;
    private NativeExpressAD gdtTPHExpressAD;
    private BaiduNativeManager bdAdManager;

    /**
     * Listeners for this instance's TT and TP ads, either created here or read back from a pooled
     * view's R.id.ad_listener tag. showAd writes them back onto the tag when the view loses, and
     * destroy uses them to drop this instance's map entries.
     */
    private TTNativeExpressAd.ExpressAdInteractionListener ttAdListener;
    private NativeExpressAD.NativeExpressADListener gdtTPAdListener;
    private NativeExpressAD.NativeExpressADListener gdtTPLAdListener;
    private NativeExpressAD.NativeExpressADListener gdtTPHAdListener;

    // Preloaded ads that lost a bidding round, reused by the next instance
    private static List<NativeExpressADView> gdtTPAdViewArray = new ArrayList<>();
    private static List<NativeExpressADView> gdtTPHAdViewArray = new ArrayList<>();
    private static List<NativeExpressADView> gdtTPLAdViewArray = new ArrayList<>();
    private static List<View> ttAdViewArray = new ArrayList<>();

    /**
     * Once true, both sendBiddingNotification overloads return at once, so whichever of showAd or
     * the timeout runs first reports and the other does nothing.
     */
    private boolean sendBiddingNoti;
    /**
     * Timeout task that reports bidding results if showAd has not. It is kept as a field because
     * it is posted without the instance token, so destroy must remove it by reference.
     */
    private Runnable mRunnable;


    /**
     * new Handler() binds to the calling thread's Looper, so the instance must be constructed on a
     * thread that has one.
     */
    public FlowOReaderBAd(){
        super();
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                sendBiddingNotification();
            }
        };
    }

    /**
     * Fires the first three loads synchronously and schedules the TPH, TP and TPL placements at
     * 50, 150 and 250 ms from now. The schedule uses this as the token, so destroy's
     * removeCallbacksAndMessages(this) cancels any load not yet run.
     */
    public void loadAd(){
        loadGdtAd();
        loadTtAd();
        loadBdAd();
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                loadGdtTPHAd();

            }
        },this,SystemClock.uptimeMillis()+50);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                loadGdtTPAd();

            }
        },this,SystemClock.uptimeMillis()+150);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                loadGdtTPLAd();
            }
        },this,SystemClock.uptimeMillis()+250);
        // Ten seconds after loading starts, reports bidding results from whatever has loaded,
        // unless showAd already did.
        mHandler.postDelayed(mRunnable,10000);
    }

    /**
     * Requests one GDT flow ad when the gdtFlowReader config equals "1". The first returned view
     * is kept and rendered, and in showAd it bids with its own getECPM value under union code 1.
     */
    private void loadGdtAd() {
        if(!OnlineConfigManager.getConfigParams(MyApp.mInstance,"gdtFlowReader").equals("1")) return;
        MyApp.mInstance.initGDT(true);
        gdtExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), "GDT_FLOW_POS_ID",  new NativeExpressAD.NativeExpressADListener(){
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if(list!=null&&list.size()>0){
                    // Stored before rendering, so isAdValid and showAd count it as soon as
                    // isValid() holds, whether or not rendering has finished.
                    gdtAdView = list.get(0);
                    gdtAdView.render();
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtAd flow onADLoaded ecpm="+gdtAdView.getECPM());
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtAd flow onRenderFail");

            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtAd flow onRenderSuccess");

            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtAd flow onADExposure");
                // This view is never pooled, so its exposure is always logged on this instance,
                // with the union code 1 that showAd uses for it.
                addShowLog(1);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtAd flow onADClicked");

            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtAd flow onADClosed");

            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtAd flow onADLeftApplication");

            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+"loadGdtAd flow onNoAD error="+(adError==null?"":adError.getErrorMsg()));

            }
        });

        gdtExpressAD.loadAD(1);
    }
    /**
     * Gets a view for the TPH placement, preferring the head of the static pool over a network
     * request. An invalid pooled view is discarded: its listener's map entry is removed, the tag
     * cleared and the view destroyed. A fresh request then follows because the field is still
     * null.
     */
    private void loadGdtTPHAd() {
        if(!OnlineConfigManager.getConfigParams(MyApp.mInstance,"gdtFlowReader").equals("1")) return;
        MyApp.mInstance.initGDT(true);
        if(gdtTPHAdViewArray.size()>0){
            NativeExpressADView adView = gdtTPHAdViewArray.get(0);
            // The view is taken out of the pool before it is checked, so it is either adopted or
            // destroyed and never left for another instance.
            gdtTPHAdViewArray.remove(0);
            if(adView!=null&&adView.isValid()){
                this.gdtTPHAdView = adView;
            }else if(adView!=null){
                gdtAdListenerHash.remove(adView.getTag(R.id.ad_listener));
                adView.setTag(R.id.ad_listener,null);
                adView.destroy();
            }
        }
        // Either a new request is made, or the adopted view's listener, created by an earlier
        // instance, is mapped to this instance.
        if(gdtTPHAdView==null){
            gdtTPHAdListener = new NativeExpressAD.NativeExpressADListener(){
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPHAd flow onADLoaded");
                    if(list!=null&&list.size()>0){
                        // Assigned only from this callback, so the view bids only if it arrives
                        // before showAd runs.
                        gdtTPHAdView = list.get(0);
                        gdtTPHAdView.render();
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPHAd flow onRenderFail");

                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPHAd flow onRenderSuccess");

                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPHAd flow onADExposure");
                    // Here this is the anonymous listener. A map hit means another instance
                    // adopted the view, so the show is logged there once and the entry dropped;
                    // otherwise the creating instance logs it. Code 8 matches the union code
                    // showAd gives this placement.
                    BaseAd baseAd = gdtAdListenerHash.get(this);
                    if(baseAd!=null){
                        baseAd.addShowLog(8);
                        gdtAdListenerHash.remove(this);
                    }else {
                        addShowLog(8);
                    }
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPHAd flow onADClicked");

                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPHAd flow onADClosed");

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPHAd flow onADLeftApplication");

                }

                @Override
                public void onNoAD(AdError adError) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+"loadGdtTPHAd flow onNoAD error="+(adError==null?"":adError.getErrorMsg()));

                }
            };
            gdtTPHExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), "GDT_TPH_FLOW_POS_ID",  gdtTPHAdListener);
            gdtTPHExpressAD.loadAD(1);
        } else {
            // Reusing the listener object from the tag keeps exposure routing working across
            // instances. If the tag is null no mapping is made, and the exposure then logs on the
            // instance that created the listener.
            gdtTPHAdListener = (NativeExpressAD.NativeExpressADListener) gdtTPHAdView.getTag(R.id.ad_listener);
            if(gdtTPHAdListener!=null){
                gdtAdListenerHash.put(gdtTPHAdListener,this);
            }
        }
    }

    /**
     * Same pool-or-request flow as loadGdtTPHAd, for the TP placement, scheduled at 150 ms and
     * logging union code 6.
     */
    private void loadGdtTPAd() {
        if(!OnlineConfigManager.getConfigParams(MyApp.mInstance,"gdtFlowReader").equals("1")) return;
        MyApp.mInstance.initGDT(true);
        if(gdtTPAdViewArray.size()>0){
            NativeExpressADView adView = gdtTPAdViewArray.get(0);
            gdtTPAdViewArray.remove(0);
            if(adView!=null&&adView.isValid()){
                this.gdtTPAdView = adView;
            }else if(adView!=null){
                gdtAdListenerHash.remove(adView.getTag(R.id.ad_listener));
                adView.setTag(R.id.ad_listener,null);
                adView.destroy();
            }
        }
        if(gdtTPAdView==null){
            gdtTPAdListener = new NativeExpressAD.NativeExpressADListener(){
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPAd flow onADLoaded");
                    if(list!=null&&list.size()>0){
                        gdtTPAdView = list.get(0);
                        gdtTPAdView.render();
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPAd flow onRenderFail");

                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPAd flow onRenderSuccess");

                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPAd flow onADExposure");
                    // Credits the adopting instance when mapped, else the creator, using code 6 as
                    // showAd does for this placement.
                    BaseAd baseAd = gdtAdListenerHash.get(this);
                    if(baseAd!=null){
                        baseAd.addShowLog(6);
                        gdtAdListenerHash.remove(this);
                    }else {
                        addShowLog(6);
                    }
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPAd flow onADClicked");

                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPAd flow onADClosed");

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPAd flow onADLeftApplication");

                }

                @Override
                public void onNoAD(AdError adError) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+"loadGdtTPAd flow onNoAD error="+(adError==null?"":adError.getErrorMsg()));

                }
            };
            gdtTPExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), "GDT_TP_FLOW_POS_ID",  gdtTPAdListener);
            gdtTPExpressAD.loadAD(1);
        } else {
            gdtTPAdListener = (NativeExpressAD.NativeExpressADListener) gdtTPAdView.getTag(R.id.ad_listener);
            if(gdtTPAdListener!=null){
                gdtAdListenerHash.put(gdtTPAdListener,this);
            }
        }
    }

    /**
     * Same pool-or-request flow for the TPL placement, scheduled last at 250 ms and logging union
     * code 7.
     */
    private void loadGdtTPLAd() {
        if(!OnlineConfigManager.getConfigParams(MyApp.mInstance,"gdtFlowReader").equals("1")) return;
        MyApp.mInstance.initGDT(true);
        if(gdtTPLAdViewArray.size()>0){
            NativeExpressADView adView = gdtTPLAdViewArray.get(0);
            gdtTPLAdViewArray.remove(0);
            if(adView!=null&&adView.isValid()){
                this.gdtTPLAdView = adView;
            }else if(adView!=null){
                gdtAdListenerHash.remove(adView.getTag(R.id.ad_listener));
                adView.setTag(R.id.ad_listener,null);
                adView.destroy();
            }
        }
        if(gdtTPLAdView==null){
            gdtTPLAdListener = new NativeExpressAD.NativeExpressADListener(){
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPLAd flow onADLoaded");
                    if(list!=null&&list.size()>0){
                        gdtTPLAdView = list.get(0);
                        gdtTPLAdView.render();
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPLAd flow onRenderFail");

                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPLAd flow onRenderSuccess");

                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPLAd flow onADExposure");
                    // Credits the adopting instance when mapped, else the creator, using code 7 as
                    // showAd does for this placement.
                    BaseAd baseAd = gdtAdListenerHash.get(this);
                    if(baseAd!=null){
                        baseAd.addShowLog(7);
                        gdtAdListenerHash.remove(this);
                    }else {
                        addShowLog(7);
                    }
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPLAd flow onADClicked");

                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPLAd flow onADClosed");

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadGdtTPLAd flow onADLeftApplication");

                }

                @Override
                public void onNoAD(AdError adError) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+"loadGdtTPLAd flow onNoAD error="+(adError==null?"":adError.getErrorMsg()));

                }
            };
            gdtTPLExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), "GDT_TPL_FLOW_POS_ID",  gdtTPLAdListener);
            gdtTPLExpressAD.loadAD(1);
        } else {
            gdtTPLAdListener = (NativeExpressAD.NativeExpressADListener) gdtTPLAdView.getTag(R.id.ad_listener);
            if(gdtTPLAdListener!=null){
                gdtAdListenerHash.put(gdtTPLAdListener,this);
            }
        }
    }


    /**
     * Requests one Baidu express ad when bdFlowReader is "1". The first response gets interaction
     * and dislike listeners, is rendered, and only then is stored in bdAdView.
     */
    private void loadBdAd() {
        if(!OnlineConfigManager.getConfigParams(MyApp.mInstance,"bdFlowReader").equals("1")) return;
        MyApp.mInstance.initBD(true);
        bdAdManager = new BaiduNativeManager(MyApp.mInstance,"BD_FLOW_AD_PLACE_ID");
        RequestParameters requestParameters = new RequestParameters.Builder()
                .addExtra("use_dialog_frame", "true")
                .build();
        // Uses the same getLowReaderPrice floor that showAd checks, so with the fallback of 100
        // both the request and the auction use 100.
        bdAdManager.setBidFloor(getLowReaderPrice());
        bdAdManager.loadExpressAd(requestParameters, new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                // A null or empty list is logged and ignored, leaving bdAdView null so Baidu does
                // not bid.
                if(list==null||list.size()==0){
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onNativeLoad");
                    return;
                }
                ExpressResponse res = list.get(0);
                LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onNativeLoad ecpm="+res.getECPMLevel());
                res.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onAdClick");
                    }

                    @Override
                    public void onAdExposed() {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onAdExposed");
                        // Binds the response to the top activity at exposure time, or skips the
                        // binding if there is none. The show is logged with union code 3 either
                        // way.
                        ActivityFrame activity = BusinessUtil.getTopActivity();
                        if(activity!=null){
                            res.bindInteractionActivity(activity);
                        }
                        addShowLog(3);
                    }

                    @Override
                    public void onAdRenderFail(View view, String s, int i) {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onAdRenderFail");
                    }

                    @Override
                    public void onAdRenderSuccess(View view, float v, float v1) {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onAdRenderSuccess");
                    }

                    @Override
                    public void onAdUnionClick() {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onAdUnionClick");
                    }
                });
                res.setAdDislikeListener(new ExpressResponse.ExpressDislikeListener() {
                    @Override
                    public void onDislikeWindowShow() {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onDislikeWindowShow");
                    }

                    @Override
                    public void onDislikeItemClick(String s) {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onDislikeItemClick");
                    }

                    @Override
                    public void onDislikeWindowClose() {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onDislikeWindowClose");
                        // Reads the field bdAdView rather than res and casts the ad's parent to
                        // LinearLayout, matching the layout type showAd adds it to. The parent's
                        // background is cleared and all of its children are removed.
                        if(bdAdView!=null&&bdAdView.getExpressAdView()!=null&&bdAdView.getExpressAdView().getParent()!=null) {
                            ((LinearLayout) bdAdView.getExpressAdView().getParent()).setBackgroundColor(Color.TRANSPARENT);
                            ((LinearLayout) bdAdView.getExpressAdView().getParent()).removeAllViews();
                        }
                    }
                });
                res.render();
                // Stored right after render is requested, so isAdValid and showAd depend on
                // isAdAvailable() rather than on render success.
                bdAdView = res;
            }

            @Override
            public void onNativeFail(int i, String s, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onNativeFail");
            }

            @Override
            public void onNoAd(int i, String s, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onNoAd error="+s);
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onVideoDownloadSuccess");
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onVideoDownloadFailed");
            }

            @Override
            public void onLpClosed() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" loadBdAd flow onLpClosed");
            }
        });
    }


    /**
     * Gets a TT express view, either from the static pool or by a PRELOAD request. It is skipped
     * when BusinessUtil.getSdkInt() is below 21 or when ttFlowReader is not "1".
     */
    private void loadTtAd() {
        if(BusinessUtil.getSdkInt()<21) return;
        if(!OnlineConfigManager.getConfigParams(MyApp.mInstance,"ttFlowReader").equals("1")) return;
        MyApp.mInstance.initTT(true);
        if(ttAdViewArray.size()>0){
            View adView = ttAdViewArray.get(0);
            ttAdViewArray.remove(0);
            if(adView!=null){
                this.ttAdView = adView;
            }
        }
        if(ttAdView==null) {
            TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(MyApp.mInstance);
            // Screen width in pixels divided by density gives the accepted width in dp, e.g. 1080
            // / 3.0 = 360.
            int imgWidth = (int) (MethodsUtil.getScreenWidth()/MethodsUtil.getScreenDensity());
            ttAdNative.loadNativeExpressAd(new AdSlot.Builder().setCodeId("TT_FLOW_CODE_ID").setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(imgWidth, 0).setAdLoadType(TTAdLoadType.PRELOAD).build(), new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int i, String s) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadTtAd flow onError "+s);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    LogUtil.writeLog("GdtUtil",getClass().getName()+" loadTtAd flow onNativeExpressAdLoad ");
                    if (list==null || list.size() == 0) {
                        return;
                    }
                    TTNativeExpressAd ad = list.get(0);
                    // Kept in a field so that, if TT loses, showAd can tag this listener onto the
                    // view and a later instance can take over its shows.
                    ttAdListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            LogUtil.writeLog("GdtUtil",getClass().getName()+" loadTtAd flow onAdClicked");
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            LogUtil.writeLog("GdtUtil",getClass().getName()+" loadTtAd flow onAdShow ");
                            // A mapped owner means the view was adopted, so that owner gets the
                            // show log with union code 0 and the entry is removed. Later shows
                            // through the same listener then log on the creating instance.
                            BaseAd baseAd = ttAdListenerHash.get(this);
                            if(baseAd!=null){
                                baseAd.addShowLog(0);
                                ttAdListenerHash.remove(this);
                            }else {
                                addShowLog(0);
                            }
                            // Attaches the dislike callback at show time to the current top
                            // activity, and skips it when there is none or it is finishing.
                            Activity activity = BusinessUtil.getTopActivity();
                            if(activity!=null&&!(activity.isFinishing())){
                                ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                    @Override
                                    public void onSelected(int i, String s, boolean b) {
                                        LogUtil.writeLog("GdtUtil",getClass().getName()+" loadTtAd flow onSelected ");
                                        // Targets the adopting instance's view when there was one,
                                        // otherwise this instance's field. The cast holds because
                                        // only this class puts entries into ttAdListenerHash, and
                                        // the parent is cast to LinearLayout.
                                        View view1 = ttAdView;
                                        if(baseAd!=null){
                                            view1 = ((FlowOReaderBAd)baseAd).getTtAdView();
                                        }
                                        if(view1!=null&&view1.getParent()!=null){
                                            ((LinearLayout) (view1.getParent())).removeAllViews();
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
                        public void onRenderFail(View view, String s, int i) {
                            LogUtil.writeLog("GdtUtil",getClass().getName()+" loadTtAd ttAd onRenderFail");

                        }

                        @Override
                        public void onRenderSuccess(View view, float v, float v1) {
                            LogUtil.writeLog("GdtUtil",getClass().getName()+" loadTtAd ttAd onRenderSuccess");
                            // The only place the field is set from a request, so a fresh TT ad
                            // reaches isAdValid and showAd only after rendering succeeds.
                            ttAdView = view;
                        }
                    };
                    ad.setExpressInteractionListener(ttAdListener);
                    ad.render();
                }
            });
        }else {
            // An adopted view carries its listener in the tag, and mapping that listener to this
            // instance redirects the next onAdShow here.
            ttAdListener = (TTNativeExpressAd.ExpressAdInteractionListener) ttAdView.getTag(R.id.ad_listener);
            if(ttAdListener!=null) {
                ttAdListenerHash.put(ttAdListener,this);
            }
        }
    }


    /**
     * True as soon as any bidder holds a usable ad: TT by presence alone, GDT views by isValid(),
     * Baidu by isAdAvailable(). No price floor is applied, so true here can still lead showAd to
     * return 0.
     */
    public boolean isAdValid() {
        if(ttAdView!=null) return true;
        if(gdtAdView!=null&&gdtAdView.isValid()) return true;
        if(gdtTPHAdView!=null&&gdtTPHAdView.isValid()) return true;
        if(gdtTPAdView!=null&&gdtTPAdView.isValid()) return true;
        if(gdtTPLAdView!=null&&gdtTPLAdView.isValid()) return true;
        if(bdAdView!=null&&bdAdView.isAdAvailable()) return true;
        return false;
    }

    /**
     * Runs the auction and shows the winner in layout. It returns 1 when a view was added, or 0
     * when nothing was valid or the best price was under the floor. The layout is emptied first,
     * so a 0 result leaves it blank.
     */
    public int showAd(LinearLayout layout, String chapterId) {
        layout.removeAllViews();
        this.chapterId = chapterId;
        boolean gdtIsValid = false;
        boolean bdIsValid = false;
        // Each valid bidder becomes a ModelSort with its union code. GDT (1) prices from its own
        // eCPM and Baidu (3) from its ECPM level when that parses. The others use configured
        // prices with fallbacks of 100 for TT, 300 for TP, 101 for TPL and 500 for TPH.
        List<ModelSort> adList = new ArrayList<>();
        if(ttAdView!=null){
            ModelSort ad = new ModelSort();
            ad.setAdUnion(0);
            ad.setPrice(BusinessUtil.formatConfigStrToInt("ttFlowOReaderBPrice",100));
            adList.add(ad);
        }
        if(gdtAdView!=null&&gdtAdView.isValid()){
            gdtIsValid = true;
            ModelSort ad = new ModelSort();
            ad.setAdUnion(1);
            ad.setPrice(gdtAdView.getECPM());
            adList.add(ad);
        }
        if(gdtTPAdView!=null&&gdtTPAdView.isValid()){
            ModelSort ad = new ModelSort();
            ad.setAdUnion(6);
            ad.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPFlowOReaderBPrice",300));
            adList.add(ad);
        }
        if(gdtTPLAdView!=null&&gdtTPLAdView.isValid()){
            ModelSort ad = new ModelSort();
            ad.setAdUnion(7);
            ad.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPLFlowOReaderBPrice",101));
            adList.add(ad);
        }
        if(gdtTPHAdView!=null&&gdtTPHAdView.isValid()){
            ModelSort ad = new ModelSort();
            ad.setAdUnion(8);
            ad.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPHFlowOReaderBPrice",500));
            adList.add(ad);
        }
        if(bdAdView!=null&&bdAdView.isAdAvailable()){
            bdIsValid = true;
            ModelSort ad = new ModelSort();
            ad.setAdUnion(3);
            int price = BusinessUtil.formatConfigStrToInt("bdFlowOReaderBPrice",100);
            // A Baidu ECPM level such as "250" replaces the configured price. A non-numeric level
            // throws, the exception is caught, and the configured value stays.
            if(bdAdView.getECPMLevel()!=null&&bdAdView.getECPMLevel().length()>0){
                try{
                    price = Integer.valueOf(bdAdView.getECPMLevel());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            ad.setPrice(price);
            adList.add(ad);
        }
        // With no bidders, logs and reports with code -2; because of the >= -1 checks this sends
        // neither a win nor a loss notice.
        if(adList.size()==0){
            addJingJiaLog("O_READER_B_FLOW",-2,0,0,adList);
            sendBiddingNotification(-2,0,0,false,false);
            return 0;
        }
        // After sorting, the code treats index 0 as the top bid and index 1 as the runner-up.
        MethodsUtil.sortAdByPrice(adList);
        for (ModelSort sort:adList) {
            LogUtil.writeLog("GdtUtil",getClass().getName()+"  type="+sort.getAdUnion()+",price="+sort.getPrice());
        }
        ModelSort maxPriceAd = adList.get(0);
        // With the default floor of 100, a sole GDT bid at eCPM 80 is rejected here. Losses are
        // then reported with a win price of 0 and nothing is shown.
        if(maxPriceAd.getPrice()<getLowReaderPrice()){
            addJingJiaLog("O_READER_B_FLOW",-1,getLowReaderPrice(),0,adList);
            sendBiddingNotification(-1,0,0,gdtIsValid,bdIsValid);
            return 0;
        }
        // Starts from BusinessUtil.getSecondPrice of the top price and the floor, then raises it
        // to the runner-up's price if that is higher. For example, TPH at 500 over GDT at 420
        // yields at least 420.
        int secondPrice = BusinessUtil.getSecondPrice(maxPriceAd.getPrice(),getLowReaderPrice());
        if(adList.size()>1&&adList.get(1).getPrice()>secondPrice){
            secondPrice = adList.get(1).getPrice();
        }
        // Reported before the view is attached, and from here on the timeout task does nothing.
        sendBiddingNotification(maxPriceAd.getAdUnion(),maxPriceAd.getPrice(),secondPrice,gdtIsValid,bdIsValid);
        layout.setBackgroundColor(Color.TRANSPARENT);
        // The winner's listener tag, set when it came from the pool, is cleared before the view is
        // attached.
        if(maxPriceAd.getAdUnion()==0){
            ttAdView.setTag(R.id.ad_listener,null);
            layout.addView(ttAdView);
        }else if(maxPriceAd.getAdUnion()==1){
            layout.addView(gdtAdView);
        }else if(maxPriceAd.getAdUnion()==3){
            layout.addView(bdAdView.getExpressAdView());
        }else if(maxPriceAd.getAdUnion()==6){
            gdtTPAdView.setTag(R.id.ad_listener,null);
            layout.addView(gdtTPAdView);
        }else if(maxPriceAd.getAdUnion()==7){
            gdtTPLAdView.setTag(R.id.ad_listener,null);
            layout.addView(gdtTPLAdView);
        }else if(maxPriceAd.getAdUnion()==8){
            gdtTPHAdView.setTag(R.id.ad_listener,null);
            layout.addView(gdtTPHAdView);
        }
        // Each losing TT view, and each losing TP, TPL or TPH view that is still valid, goes to
        // its static pool with its listener in the R.id.ad_listener tag. Its field is then nulled,
        // handing ownership to the pool.
        if(maxPriceAd.getAdUnion()!=0&&ttAdView!=null){
            if(ttAdListener!=null) {
                ttAdView.setTag(R.id.ad_listener,ttAdListener);
            }
            ttAdViewArray.add(ttAdView);
            ttAdView = null;
        }
        if(maxPriceAd.getAdUnion()!=6&&gdtTPAdView!=null&&gdtTPAdView.isValid()){
            if(gdtTPAdListener!=null) {
                gdtTPAdView.setTag(R.id.ad_listener,gdtTPAdListener);
            }
            gdtTPAdViewArray.add(gdtTPAdView);
            gdtTPAdView = null;
        }
        if(maxPriceAd.getAdUnion()!=7&&gdtTPLAdView!=null&&gdtTPLAdView.isValid()){
            if(gdtTPLAdListener!=null) {
                gdtTPLAdView.setTag(R.id.ad_listener,gdtTPLAdListener);
            }
            gdtTPLAdViewArray.add(gdtTPLAdView);
            gdtTPLAdView = null;
        }
        if(maxPriceAd.getAdUnion()!=8&&gdtTPHAdView!=null&&gdtTPHAdView.isValid()){
            if(gdtTPHAdListener!=null) {
                gdtTPHAdView.setTag(R.id.ad_listener,gdtTPHAdListener);
            }
            gdtTPHAdViewArray.add(gdtTPHAdView);
            gdtTPHAdView = null;
        }
        // Records the winner's union, its price, the second price and the full bid list.
        addJingJiaLog("O_READER_B_FLOW",maxPriceAd.getAdUnion(),maxPriceAd.getPrice(),secondPrice,adList);
        return 1;
    }

    /**
     * Sends at most one report per instance. A union 1 win sends GDT a win notice with
     * expectCostPrice set to the top price. A union 3 win sends Baidu a win notice with its own
     * ECPM level, but only if that level is non-empty.
     */
    public void sendBiddingNotification(final int maxPriceUnion, final int maxPrice, final int secondPrice, boolean gdtIsValid, boolean bdIsValid){
        if(sendBiddingNoti) return;
        if(maxPriceUnion==1){
            HashMap<String, Object> sendData = new HashMap<>();
            sendData.put("expectCostPrice",maxPrice);
            gdtAdView.sendWinNotification(sendData);
            LogUtil.writeLog("GdtUtil",getClass().getName()+"  sendBiddingNotification FLOW gdtAdView.sendWinNotification");
        }else if(maxPriceUnion==3){
            if(bdAdView.getECPMLevel()!=null&&bdAdView.getECPMLevel().length()>0){
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                map.put("ecpm", bdAdView.getECPMLevel());
                map.put("adn", 10);
                map.put("ad_t", 7);
                map.put("ad_time", System.currentTimeMillis()/1000);
                map.put("bid_t", 3);
                bdAdView.biddingSuccess(map, new BiddingListener() {
                    @Override
                    public void onBiddingResult(boolean b, String s, HashMap<String, Object> hashMap) {

                    }
                });
                LogUtil.writeLog("GdtUtil",getClass().getName()+" sendBiddingNotification FLOW bdAdView.biddingSuccess");
            }
        }
        // Sends loss notices to GDT and to Baidu when each was a valid bidder, did not win, and
        // the code is -1 or above (a real winner or the below-floor case). Baidu additionally
        // needs a non-empty ECPM level. winPrice or ecpm carries whatever maxPrice the caller
        // passed.
        if(maxPriceUnion>=-1&&maxPriceUnion!=1&&gdtIsValid){
            HashMap<String, Object> sendData = new HashMap<>();
            sendData.put("winPrice",maxPrice);
            sendData.put("lossReason",1);
            sendData.put("adnId",2);
            gdtAdView.sendLossNotification(sendData);
            LogUtil.writeLog("GdtUtil",getClass().getName()+" sendBiddingNotification FLOW gdtAdView.sendLossNotification");
        }
        if(maxPriceUnion>=-1&&maxPriceUnion!=3&&bdIsValid&&bdAdView.getECPMLevel()!=null&&bdAdView.getECPMLevel().length()>0){
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("ecpm", maxPrice);
            map.put("adn", 10);
            map.put("ad_t", 7);
            map.put("ad_time", System.currentTimeMillis()/1000);
            map.put("bid_t", 3);
            map.put("reason", "203");
            map.put("is_s", 2);
            map.put("is_c", 2);
            bdAdView.biddingFail(map, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean b, String s, HashMap<String, Object> hashMap) {

                }
            });
            LogUtil.writeLog("GdtUtil",getClass().getName()+" sendBiddingNotification FLOW bdAdView.biddingFail");
        }
        // Set even when no notice went out, e.g. a TT win with no valid GDT or Baidu ad, so later
        // calls stay silent.
        sendBiddingNoti = true;
    }

    /**
     * Timeout path: rebuilds the same bid list as showAd and reports, without showing anything or
     * writing the auction log. In the below-floor case it passes the floor as maxPrice, so the
     * loss notices carry the floor instead of 0.
     */
    public void sendBiddingNotification(){
        if(sendBiddingNoti) return;
        boolean gdtIsValid = false;
        boolean bdIsValid = false;
        List<ModelSort> adList = new ArrayList<>();
        if(ttAdView!=null){
            ModelSort ad = new ModelSort();
            ad.setAdUnion(0);
            ad.setPrice(BusinessUtil.formatConfigStrToInt("ttFlowOReaderBPrice",100));
            adList.add(ad);
        }
        if(gdtAdView!=null&&gdtAdView.isValid()){
            gdtIsValid = true;
            ModelSort ad = new ModelSort();
            ad.setAdUnion(1);
            ad.setPrice(gdtAdView.getECPM());
            adList.add(ad);
        }
        if(gdtTPAdView!=null&&gdtTPAdView.isValid()){
            ModelSort ad = new ModelSort();
            ad.setAdUnion(6);
            ad.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPFlowOReaderBPrice",300));
            adList.add(ad);
        }
        if(gdtTPLAdView!=null&&gdtTPLAdView.isValid()){
            ModelSort ad = new ModelSort();
            ad.setAdUnion(7);
            ad.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPLFlowOReaderBPrice",101));
            adList.add(ad);
        }
        if(gdtTPHAdView!=null&&gdtTPHAdView.isValid()){
            ModelSort ad = new ModelSort();
            ad.setAdUnion(8);
            ad.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPHFlowOReaderBPrice",500));
            adList.add(ad);
        }
        if(bdAdView!=null&&bdAdView.isAdAvailable()){
            bdIsValid = true;
            ModelSort ad = new ModelSort();
            ad.setAdUnion(3);
            int price = BusinessUtil.formatConfigStrToInt("bdFlowOReaderBPrice",100);
            if(bdAdView.getECPMLevel()!=null&&bdAdView.getECPMLevel().length()>0){
                try{
                    price = Integer.valueOf(bdAdView.getECPMLevel());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            ad.setPrice(price);
            adList.add(ad);
        }
        if(adList.size()==0){
            sendBiddingNotification(-2,0,0,false,false);
            return;
        }
        MethodsUtil.sortAdByPrice(adList);
        ModelSort maxPriceAd = adList.get(0);
        if(maxPriceAd.getPrice()<getLowReaderPrice()){
            sendBiddingNotification(-1,getLowReaderPrice(),0,gdtIsValid,bdIsValid);
            return;
        }
        int secondPrice = BusinessUtil.getSecondPrice(maxPriceAd.getPrice(),getLowReaderPrice());
        if(adList.size()>1&&adList.get(1).getPrice()>secondPrice){
            secondPrice = adList.get(1).getPrice();
        }
        sendBiddingNotification(maxPriceAd.getAdUnion(),maxPriceAd.getPrice(),secondPrice,gdtIsValid,bdIsValid);
    }

    /**
     * Cancels the pending timeout and staggered loads and destroys the GDT views this instance
     * still holds. Pooled views were nulled beforehand, so they survive. TT and Baidu ads are not
     * destroyed here.
     */
    public void destroy() {
        // removeCallbacks drops the timeout, which was posted without a token;
        // removeCallbacksAndMessages(this) drops the staggered loads posted with this as the
        // token.
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeCallbacksAndMessages(this);
        // Map entries are removed only while they still point at this instance, so a listener
        // another instance has since adopted keeps its new owner.
        removeGdtListenerOwner(gdtTPAdListener);
        removeGdtListenerOwner(gdtTPLAdListener);
        removeGdtListenerOwner(gdtTPHAdListener);
        if(ttAdListener!=null&&ttAdListenerHash.get(ttAdListener)==this){
            ttAdListenerHash.remove(ttAdListener);
        }
        if(gdtAdView!=null){
            gdtAdView.destroy();
        }
        if(gdtTPAdView!=null){
            gdtTPAdView.destroy();
        }
        if(gdtTPLAdView!=null){
            gdtTPLAdView.destroy();
        }
        if(gdtTPHAdView!=null){
            gdtTPHAdView.destroy();
        }
    }

    /**
     * Used by destroy: drops a listener's entry only when this instance owns it, and ignores null
     * listeners.
     */
    private void removeGdtListenerOwner(NativeExpressAD.NativeExpressADListener listener) {
        if(listener!=null&&gdtAdListenerHash.get(listener)==this){
            gdtAdListenerHash.remove(listener);
        }
    }


    /**
     * Price floor used by showAd, by the timeout report and by the Baidu bid floor. It comes from
     * lowFlowOReaderBPrice with 100 as the fallback passed in and is read afresh on each call.
     */
    public static int getLowReaderPrice() {
        return BusinessUtil.formatConfigStrToInt("lowFlowOReaderBPrice",100);
    }

    /**
     * Read by another instance's TT dislike callback to find the view it should remove from its
     * parent.
     */
    public View getTtAdView() {
        return ttAdView;
    }
}
