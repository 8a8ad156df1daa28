// Stand-in for the HaoRui ad SDK (not available here): SDK config given to AdSdk.init.
package cn.haorui.sdk.core;

public class HRConfig {

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder enableDebug(boolean debug) {
            return this;
        }

        public Builder downloadConfirm(int mode) {
            return this;
        }

        public Builder setWxAppid(String wxAppId) {
            return this;
        }

        public HRConfig build() {
            return new HRConfig();
        }
    }
}
