// Stand-in for the LT ad SDK (com.elvazo, not available here): init result callback.
package com.elvazo.ltsdk.interfaces.listener;

public interface SdkInitListener {
    void onSdkInitSuccess();

    void onSdkInitFailed(int errCode, String errString);
}
