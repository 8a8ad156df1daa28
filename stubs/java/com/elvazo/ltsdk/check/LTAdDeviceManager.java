// Stand-in for the LT ad SDK (com.elvazo, not available here): takes the OAID the app read.
package com.elvazo.ltsdk.check;

import android.content.Context;

public class LTAdDeviceManager {

    public static void setUserOAID(Context context, String oaid) {
    }
}
