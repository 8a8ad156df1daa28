// Stand-in for the Tianmu ad SDK (not available here): SDK config given to TianmuSDK.init.
package com.tianmu.config;

public class TianmuInitConfig {

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TianmuInitConfig build() {
            return new TianmuInitConfig();
        }
    }
}
