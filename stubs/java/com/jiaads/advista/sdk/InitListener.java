// Stand-in for the Advista ad SDK (not available here): init result callback.
package com.jiaads.advista.sdk;

public interface InitListener {
    void onInitSuccess();

    void onInitFailed(int code, String errMsg);
}
