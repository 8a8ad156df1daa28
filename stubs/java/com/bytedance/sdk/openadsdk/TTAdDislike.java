// Stand-in for the Pangle (bytedance openadsdk) ad SDK (not available here): dislike dialog
// callbacks.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
