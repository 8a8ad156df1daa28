/*
 * Fetches how many daily recommendations the current user has, as an integer. Unlike the other
 * tasks here, it overrides isPost to true and builds an encoded JSON body in
 * getStringEntryPostData. runTask throttles calls through the static lastRequestTime, and
 * parseJson hands the value field as an int to the listener along with this task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前用户每日推荐次数
 */

public class HttpGetRecommendTicket extends HttpRequestBaseTask<Integer> {

	/**
	 * Shared by all instances; the initial 0 lets the first call through.
	 */
	private static long lastRequestTime = 0L;

	/**
	 * Returns null when throttled, and the listener is then never called; for example, a second
	 * call 400 ms after the first is dropped.
	 */
	public static HttpGetRecommendTicket runTask(OnHttpRequestListener<Integer> listener) {
		// 每秒只请求一次
		if (System.currentTimeMillis() - lastRequestTime < 1000) {
			return null;
		}

		lastRequestTime = System.currentTimeMillis();
		HttpGetRecommendTicket task = new HttpGetRecommendTicket();
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
	
	@Override
	public String getStringEntryPostData() {
		// The date is formatted as yyyy-MM-dd in Asia/Shanghai time whatever the device time zone,
		// so the day boundary follows that zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		Date date = Calendar.getInstance().getTime();
		String dataString = df.format(date);

		// Needs a logged-in user, because getUserInfo is dereferenced without a check.
		String openId = AccountManager.getInstance().getUserInfo().getOpenId();
		String content = "{" +
				"\"app\":\"writenovel\"," +
				"\"deviceId\":\"" + MethodsUtil.getDeviceID() + "\"," +
				"\"openId\":\"" + openId + "\"," +
				"\"date\":\"" + dataString + "\"" +
				"}";
		// The JSON text with app, deviceId, openId and date is passed through Cryptor.encode, and
		// that result is the request body.
		return Cryptor.encode(content);
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/getRecommendTicket.php";
	}

	@Override
	public String getContentType() {
		// No content type is supplied for this POST.
		return null;
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		if (mListener != null) {
			int value = jsonObject.getInt("value");
			mListener.responseSuccess(value, this);
		}
	}

}
