// Stand-in for the Baidu mobads SDK (not available here): result of a bidding win/loss report.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;

public interface BiddingListener {
    void onBiddingResult(boolean success, String msg, HashMap<String, Object> extra);
}
