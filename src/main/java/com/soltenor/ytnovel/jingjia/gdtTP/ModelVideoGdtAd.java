/*
 * Holds one rewarded-video ad from the SDK together with its bid price, the caller's listener and
 * status flags; the manager classes set the loaded, finished and no-ad flags from SDK callbacks
 * and read them back to decide whether to reuse or replace the ad.
 */
package com.soltenor.ytnovel.jingjia.gdtTP;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.io.Serializable;

public class ModelVideoGdtAd implements Serializable {
    private RewardVideoAD ad;
    private int price;
    private OnGdtVideoAdListener adListener;
    /**
     * Set by callers once the ad has been shown; isValid then reports false.
     */
    private boolean used;
    private boolean noAd;
    private boolean adLoaded;
    /**
     * True once loading ended either way, cached or failed; read by each manager's isAdFinish.
     */
    private boolean adFinish;



    public RewardVideoAD getAd() {
        return ad;
    }

    public void setAd(RewardVideoAD ad) {
        this.ad = ad;
    }

    public OnGdtVideoAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(OnGdtVideoAdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isNoAd() {
        return noAd;
    }

    public void setNoAd(boolean noAd) {
        this.noAd = noAd;
    }

    /**
     * Drops both references so a discarded model no longer reaches the SDK object or the caller's
     * listener.
     */
    public void destroy(){
        if(ad != null)
            ad = null;
        adListener = null;
    }

    /**
     * Usable only when the SDK object exists and reports itself valid, the ad is not used and its
     * video is cached; always false after destroy.
     */
    public boolean isValid(){
        return ad != null && ad.isValid() && !used && adLoaded;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isAdFinish() {
        return adFinish;
    }

    public void setAdFinish(boolean adFinish) {
        this.adFinish = adFinish;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }
}
