/*
 * Plain stand-in for the MSA OAID SDK (com.bun.miitmdid.core.MdidSdkHelper): OAID is not supported on
 * this host, so InitSdk answers the device-not-supported code and never calls the listener.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public final class MdidSdkHelper {
    /**
     * The code InitSdk answers: the device is not supported.
     */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
