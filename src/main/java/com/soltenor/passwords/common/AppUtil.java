/*
 * Reads the default display's width and height through the window service and returns them as a
 * two-element array: width first, then height.
 */
package com.soltenor.passwords.common;

import android.content.Context;
import android.view.WindowManager;

/**
 * App工具类
 */
public class AppUtil {
	/**
	 * 屏幕宽高
	 */
	public static int[] getScreenDispaly(Context context) {
		int[] size = new int[2];
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// 屏幕宽度
		size[0] = wm.getDefaultDisplay().getWidth();
		// 屏幕高度
		size[1] = wm.getDefaultDisplay().getHeight();
		return size;
	}
}
