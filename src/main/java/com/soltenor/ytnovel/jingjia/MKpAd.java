package com.soltenor.ytnovel.jingjia;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * M系列开屏广告: a splash that MKpAdManager loads ahead, while the app is in the background, and
 * ActivityKpAdM shows later. It loads like KpAd but does not show when loaded: setContainer gives
 * it the screen, then checkShow runs the auction.
 */
public class MKpAd extends KpAd {

    public interface KpAdListener extends KpAd.KpAdListener {
    }

    public MKpAd(Activity activity, ViewGroup container, KpAdListener listener) {
        super(activity, container, listener);
    }

    public void setContainer(Activity activity, ViewGroup container, KpAdListener listener) {
        mActivity = activity;
        mContainer = container;
        mListener = listener;
    }

    /**
     * True once loaded, not yet shown, with an ad still showable.
     */
    public boolean isValid() {
        return hasValidAd();
    }

    @Override
    protected void onLoadFinish() {
        // Shown later, through checkShow.
    }

    @Override
    protected String getAdType() {
        return "M_KP";
    }
}
