// Stand-in for the PolyUnion/Cloooud ad SDK (not available here): init result callback.
package com.open.ad.polyunion.newedition.contract;

public interface InitSDKListener {
    void initializeSucceed();

    void initializeFail();
}
