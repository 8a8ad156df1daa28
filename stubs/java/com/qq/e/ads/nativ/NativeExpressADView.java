// Stand-in for the GDT ad SDK (not available here): the view of one native express ad. The
// stand-in loader never hands one out; a view made here is empty and never valid.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public boolean isValid() {
        return false;
    }

    public int getECPM() {
        return -1;
    }

    public void sendWinNotification(Map<String, Object> data) {
    }

    public void sendLossNotification(Map<String, Object> data) {
    }

    public void destroy() {
        removeAllViews();
    }
}
