// Stand-in for the Pangle (bytedance openadsdk) ad SDK (not available here): SDK config given to
// TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
