/*
 * TextView that always reports itself focused, so its marquee, which runs only on a focused or
 * selected TextView, keeps scrolling without real focus.
 */
package com.soltenor.ytnovel.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView( Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }//必须要有的，让其始终得到焦点
}
