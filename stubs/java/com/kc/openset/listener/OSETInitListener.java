// Stand-in for the OpenSet ad SDK (not available here): init result callback.
package com.kc.openset.listener;

public interface OSETInitListener {
    void onError(String errorMsg);

    void onSuccess();
}
