// Stand-in for the BeiZi ad SDK (not available here): init succeeds; the app loads no ads through
// this SDK.
package com.beizi.fusion;

import android.content.Context;

public class BeiZis {

    public static void setOaidVersion(String version) {
    }

    public static void init(Context context, String appId) {
    }
}
