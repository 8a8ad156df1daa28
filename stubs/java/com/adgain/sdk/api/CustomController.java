// Stand-in for the AdGain ad SDK (not available here): what the app lets the SDK read.
package com.adgain.sdk.api;

public abstract class CustomController {
    public boolean canUseWifiState() {
        return false;
    }

    public boolean canReadLocation() {
        return false;
    }

    public boolean canUsePhoneState() {
        return false;
    }

    public boolean canUseAndroidId() {
        return false;
    }

    public String getOaid() {
        return null;
    }
}
