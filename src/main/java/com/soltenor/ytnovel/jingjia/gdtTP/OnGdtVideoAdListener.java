/*
 * Receives show, close and reward events relayed from a rewarded-video ad.
 */
package com.soltenor.ytnovel.jingjia.gdtTP;

public interface OnGdtVideoAdListener {
    void onAdShow();
    void onAdClose();
    void onReward();
}
