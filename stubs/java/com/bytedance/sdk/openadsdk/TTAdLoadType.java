// Stand-in for the Pangle (bytedance openadsdk) ad SDK (not available here): load type of an ad
// slot.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
