// Stand-in for the AdGain ad SDK (not available here): SDK config given to AdGainSdk.init.
package com.adgain.sdk.api;

/**
 * Carries only the init callback set through its Builder; the other builder settings are dropped.
 */
public class AdGainSdkConfig {
    private InitCallback initCallback;

    public InitCallback getInitCallback() {
        return initCallback;
    }

    public static class Builder {
        private final AdGainSdkConfig config = new AdGainSdkConfig();

        public Builder appId(String appId) {
            return this;
        }

        public Builder showLog(boolean show) {
            return this;
        }

        public Builder customController(CustomController controller) {
            return this;
        }

        public Builder setInitCallback(InitCallback callback) {
            config.initCallback = callback;
            return this;
        }

        public AdGainSdkConfig build() {
            return config;
        }
    }
}
