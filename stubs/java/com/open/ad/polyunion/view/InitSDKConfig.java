// Stand-in for the PolyUnion/Cloooud ad SDK (not available here): SDK config given to
// AdView.initSDK.
package com.open.ad.polyunion.view;

import com.open.ad.cloooud.api.listener.COaidProvider;
import com.open.ad.polyunion.newedition.contract.DeniedUpDeviceInfo;

public class InitSDKConfig {

    public static class Builder {

        public Builder AppId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder setOaidProvider(COaidProvider provider) {
            return this;
        }

        public Builder setDeniedUpDeviceInfo(DeniedUpDeviceInfo info) {
            return this;
        }

        public InitSDKConfig build() {
            return new InitSDKConfig();
        }
    }
}
