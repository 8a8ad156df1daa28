/*
 * ListView that measures tall enough for every item with the same AT_MOST height spec as
 * MyGridView, so it does not scroll internally.
 */
package com.soltenor.ytnovel.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {
	public MyListView(Context context,  AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super
				.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
						Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
