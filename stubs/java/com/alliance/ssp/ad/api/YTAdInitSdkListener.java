// Stand-in for the SAAlliance (YT) ad SDK (not available here): init result callback.
package com.alliance.ssp.ad.api;

public interface YTAdInitSdkListener {
    void initResult(boolean success, String msg);
}
