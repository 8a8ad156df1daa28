/*
 * Plain stand-in for the QQ wallet (the QQ app's pay API, which pays an order the app's server placed).
 * The QQ wallet is a billing host that can't be had here: every order it is handed is answered unpaid
 * (OnPayListener.onPayResult(false), posted to the main thread), and the app tells the user itself.
 */
package com.tencent.mobileqq.openpay.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class OpenApi {
    /** The wallet's answer to an order. */
    public interface OnPayListener {
        void onPayResult(boolean paid);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Hands the order the server placed to the QQ wallet. */
    public static void pay(Activity activity, String order, final OnPayListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(false);
            }
        });
    }
}
