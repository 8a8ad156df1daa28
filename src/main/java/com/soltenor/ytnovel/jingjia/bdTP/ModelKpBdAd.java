package com.soltenor.ytnovel.jingjia.bdTP;

import com.baidu.mobads.sdk.api.SplashAd;
import com.soltenor.ytnovel.jingjia.gdtTP.OnGdtKpAdListener;

import java.io.Serializable;

/**
 * Holds one Baidu splash ad, its bid price and the state flags the KpBdTP managers set from the
 * SDK callbacks. adListener is set by the splash that shows the ad.
 */
public class ModelKpBdAd implements Serializable {
    private SplashAd bdAd;
    private int price;
    private OnGdtKpAdListener adListener;
    private boolean used;
    private boolean noAd;
    private boolean bdLoaded;
    private boolean bdFinish;

    public SplashAd getBdAd() {
        return bdAd;
    }

    public void setBdAd(SplashAd bdAd) {
        this.bdAd = bdAd;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public OnGdtKpAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(OnGdtKpAdListener adListener) {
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

    public boolean isBdLoaded() {
        return bdLoaded;
    }

    public void setBdLoaded(boolean bdLoaded) {
        this.bdLoaded = bdLoaded;
    }

    /**
     * True once the load has a result: cached or failed.
     */
    public boolean isBdFinish() {
        return bdFinish;
    }

    public void setBdFinish(boolean bdFinish) {
        this.bdFinish = bdFinish;
    }

    /**
     * Showable only when the ad is cached, the SDK reports it ready and no splash has taken it.
     */
    public boolean isValid() {
        return bdAd != null && bdLoaded && !used && bdAd.isReady();
    }

    /**
     * Releases the SDK ad and drops the listener; the state flags keep their values.
     */
    public void destroy() {
        if (bdAd != null) {
            bdAd.destroy();
            bdAd = null;
        }
        adListener = null;
    }
}
