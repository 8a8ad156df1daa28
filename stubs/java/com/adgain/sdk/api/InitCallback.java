// Stand-in for the AdGain ad SDK (not available here): init result callback.
package com.adgain.sdk.api;

public interface InitCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
