package com.soltenor.passwords.common;

/**
 * 常量
 */
public class Constants {
	/**未被选中*/
	public static final int POINT_STATE_NORMAL =0;
	/**选中*/
	public static final int POINT_STATE_SELECTED = 1;
	/**选中错误*/
	public static final int POINT_STATE_WRONG = 2;
}
