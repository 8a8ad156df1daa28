// Stand-in for the PolyUnion/Cloooud ad SDK (not available here): init succeeds and says so on the
// main looper; the app loads no ads through this SDK.
package com.open.ad.polyunion.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.open.ad.polyunion.newedition.contract.InitSDKListener;

public class AdView {

    public static void initSDK(Context context, InitSDKConfig config, final InitSDKListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.initializeSucceed();
                }
            });
        }
    }
}
