/*
 * HorizontalScrollView that tells a listener when scrolling reaches the right edge of its first
 * child, or moves more than 20 px away from that edge.
 */
package com.soltenor.ytnovel.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView {

    public MyScrollView(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ScrollViewListener listener;

    public MyScrollView(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Needs a first child. The end matches only exactly: with child width 1000 and view
            // width 300, l=700 fires scrolledToBottom, l=690 fires nothing, and l=679 fires
            // scrolledAwayBottom.
            if ((l + getWidth()) == getChildAt(0).getWidth()) {
                listener.scrolledToBottom();
            } else if ((l + getWidth()) < getChildAt(0).getWidth()- 20){
                listener.scrolledAwayBottom();
            }
        }
    }

    public ScrollViewListener getListener() {
        return listener;
    }

    public void setListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    public interface ScrollViewListener {
        void scrolledToBottom();
        void scrolledAwayBottom();
    }
}
