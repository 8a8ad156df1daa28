/*
 * Plain stand-in for the Alibaba NUI speech SDK (com.alibaba.idst.nui.CommonUtils): the Ali voice engine
 * is not available here, so no model is installed; getModelPath names the app-private folder the model
 * and the downloaded voices would live in.
 */
package com.alibaba.idst.nui;

import android.content.Context;

import java.io.File;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static String getModelPath(Context context) {
        return new File(context.getFilesDir(), "nui").getAbsolutePath();
    }
}
