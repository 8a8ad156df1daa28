/*
 * Holds the app and merchant identifiers that WXPayUtil copies into each payment request.
 */
package com.soltenor.ytnovel.wxpay;

public class Constants {
	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	 public static final String APP_ID = "YOUR_WX_APP_ID";
	  public static final String MCH_ID = "YOUR_MCH_ID";
}
