/*
 * Callbacks for a no-ad result with its message, click, show and close.
 */
package com.soltenor.ytnovel.jingjia.gdtTP;

public interface OnGdtKpAdListener {
    void onNoAd(String msg);
    void onAdClick();
    void onAdShow();
    void onAdClose();
}
