/*
 * Keeps one lazily created instance that owns at most one current rewarded-video model for a
 * single placement. requestAd keeps the current model while it is loaded, valid and unused, and
 * otherwise builds a new one, maps a fresh SDK listener to it and starts loading. Callbacks
 * resolve their model through that map to set its loaded, finished and no-ad flags and to pass
 * exposure and reward to the model's listener. isAdFinish reports whether the current load has
 * ended, and reports true when no model exists.
 */
package com.soltenor.ytnovel.jingjia.gdtTP;

import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.util.LogUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class VideoGdtTPLManager {
    /**
     * Created on first getInstance; the class lock is taken only while the field is still null.
     */
    private static VideoGdtTPLManager instance;
    public static VideoGdtTPLManager getInstance(){
        if(instance == null) {
            synchronized (VideoGdtTPLManager.class) {
                if (instance == null) {
                    instance = new VideoGdtTPLManager();
                }
            }
        }
        return instance;
    }

    /**
     * Lets each callback find its model, since the SDK passes none; entries leave on error, on
     * close, or when requestAd discards an invalid model.
     */
    private HashMap<RewardVideoADListener, ModelVideoGdtAd> hashMap = new HashMap<>();
    /**
     * Current model returned by getGdtAd; only requestAd replaces it.
     */
    private ModelVideoGdtAd gdtAd;
    /**
     * The price reaches only a newly built model; a kept model keeps its earlier price.
     */
    public void  requestAd(int price){
        LogUtil.writeLog("GdtUtil",getClass().getName()+ " requestAd hashMap size="+hashMap.size());

        // A used ad is dropped here; its close callback destroys it and removes its map entry.
        if (gdtAd!=null&&gdtAd.isUsed()){
            LogUtil.writeLog("GdtUtil",getClass().getName()+ " isUsed");
            gdtAd = null;
        }
        // The error callback already dropped the map entry, so destroying the model is enough.
        if (gdtAd!=null&&(gdtAd.isNoAd())){
            LogUtil.writeLog("GdtUtil",getClass().getName()+ " noAd");
            gdtAd.destroy();
            gdtAd = null;
        }
        // A second requestAd before onVideoCached lands here because adLoaded is still false: the
        // pending model is removed from the map by identity and destroyed, and a fresh load
        // replaces it, so the old load's callbacks find no entry and do nothing.
        if (gdtAd!=null&&(!gdtAd.isValid())){
            LogUtil.writeLog("GdtUtil",getClass().getName()+ " !isValid");
            hashMap.values().remove(gdtAd);
            gdtAd.destroy();
            gdtAd = null;
        }
        // Only a loaded, valid, unused model survives the checks above and is reused.
        if (gdtAd != null){
            LogUtil.writeLog("GdtUtil",getClass().getName()+ " gdtAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil",getClass().getName()+ " start requestAd");
        gdtAd = new ModelVideoGdtAd();
        gdtAd.setPrice(price);
        // A new anonymous listener per request is the map key; its getClass() puts the anonymous
        // class name into the logs.
        RewardVideoADListener rewardADListener = new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+ " requestAd onADLoad ");



            }

            @Override
            public void onVideoCached() {
                // Caching ends the load successfully: adFinish and adLoaded both become true, so
                // isValid now rests on the SDK and the used flag.
                ModelVideoGdtAd gdtAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil",getClass().getName()+ " requestAd onADReceive "+gdtAd);
                if(gdtAd != null) {
                    gdtAd.setAdFinish(true);
                    gdtAd.setAdLoaded(true);
                }

            }

            @Override
            public void onADShow(){
                LogUtil.writeLog("GdtUtil",getClass().getName()+ " requestAd onADExpose ");


            }

            @Override
            public void onADExpose() {
                // The caller's onAdShow is driven by exposure rather than by onADShow.
                ModelVideoGdtAd gdtAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil",getClass().getName()+ " requestAd onADExpose "+gdtAd);
                if (gdtAd != null){
                    if (gdtAd.getAdListener() != null)
                        gdtAd.getAdListener().onAdShow();
                }
            }



            @Override
            public void onReward(Map<String, Object> map) {
                ModelVideoGdtAd gdtAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil",getClass().getName()+ " requestAd onReward "+gdtAd);
                if (gdtAd != null){
                    if (gdtAd.getAdListener() != null)
                        gdtAd.getAdListener().onReward();
                }
            }

            @Override
            public void onADClick() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+ " requestAd onADClick ");

            }

            @Override
            public void onVideoComplete() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+ " requestAd onVideoComplete ");

            }

            // Close destroys the model and removes its mapping; the model's listener gets no
            // onAdClose.
            @Override
            public void onADClose(){
                // remove returns the mapped model, so lookup and cleanup happen in one step; a
                // repeated close for the same listener finds nothing.
                ModelVideoGdtAd gdtAd = hashMap.remove(this);
                LogUtil.writeLog("GdtUtil",getClass().getName()+ " requestAd onADClose ");
                if (gdtAd != null)
                    gdtAd.destroy();


            }

            @Override
            public void onError(AdError error) {
                // Read before the remove below; noAd makes the next requestAd destroy this model
                // and adFinish lets isAdFinish return true.
                ModelVideoGdtAd gdtAd = hashMap.get(this);
                LogUtil.writeLog("GdtUtil",getClass().getName()+ " requestAd onError "+error.getErrorMsg());
                if (gdtAd != null){
                    gdtAd.setAdFinish(true);
                    gdtAd.setNoAd(true);
                }
                hashMap.remove(this);

            }
        };
        RewardVideoAD rewardVideoAD = new RewardVideoAD(ActivityMainTab.mInstance,"YOUR_GDT_TPL_POSITION_ID", rewardADListener);
        gdtAd.setAd(rewardVideoAD);
        // Mapping before loadAD guarantees that any callback, however early, finds the model.
        hashMap.put(rewardADListener,gdtAd);
        rewardVideoAD.loadAD();
    }

    public ModelVideoGdtAd getGdtAd(){
        return gdtAd;
    }

    /**
     * With no model yet this returns true; otherwise it waits for the current load to cache or
     * fail.
     */
    public static boolean isAdFinish(){
        ModelVideoGdtAd gdtAd = getInstance().getGdtAd();
        if (gdtAd == null)
            return true;
        return gdtAd.isAdFinish();
    }

}
