// Stand-in for the Tianmu ad SDK (not available here): init succeeds; the app loads no ads
// through this SDK.
package com.tianmu;

import android.content.Context;

import com.tianmu.config.TianmuInitConfig;

public class TianmuSDK {
    private static final TianmuSDK INSTANCE = new TianmuSDK();

    public static TianmuSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, TianmuInitConfig config) {
    }
}
