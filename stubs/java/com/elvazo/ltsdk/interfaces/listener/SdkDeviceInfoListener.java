// Stand-in for the LT ad SDK (com.elvazo, not available here): what device data the app lets the
// SDK read, and the OAID it hands over.
package com.elvazo.ltsdk.interfaces.listener;

public interface SdkDeviceInfoListener {
    boolean isUsRequestImei();

    boolean isUsReqeustAndroidId();

    boolean isUsRequestLocation();

    boolean isUsRequestInstallPackages();

    boolean isUsRequestOAid();

    String getDevOAid();
}
