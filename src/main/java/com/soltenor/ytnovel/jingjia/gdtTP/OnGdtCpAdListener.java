/*
 * Callback a caller implements to hear that its ad was shown.
 */
package com.soltenor.ytnovel.jingjia.gdtTP;

public interface OnGdtCpAdListener {
    void onAdShow();
}
