// Stand-in for the SAAlliance (YT) ad SDK (not available here): init parameters (defaults only).
package com.alliance.ssp.ad.api;

public class SAAllianceAdInitParams {

    public static class Builder {
        public SAAllianceAdInitParams build() {
            return new SAAllianceAdInitParams();
        }
    }
}
