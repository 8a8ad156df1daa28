// Stand-in for the HaoRui ad SDK (not available here): init succeeds; the app loads no ads
// through this SDK.
package cn.haorui.sdk.core;

import android.content.Context;

public class AdSdk {

    public static void init(Context context, HRConfig hrConfig) {
    }
}
