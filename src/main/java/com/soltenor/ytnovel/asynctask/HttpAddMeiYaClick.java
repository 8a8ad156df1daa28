/*
 * Posts a click event for a device and a time as the form body "deviceId=...&time=...". parseJson
 * passes the reply's string "value" to the listener. runTask stores both values before starting
 * the background request.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求 -- 添加美呀点击统计
 * 
 */
public class HttpAddMeiYaClick extends HttpRequestBaseTask<String> {

	private String deviceId;
	private String time;

	/**
	 * Returns the already started task, so the caller keeps a handle to it.
	 */
	public static HttpAddMeiYaClick runTask(final String deviceId, final String time, OnHttpRequestListener<String> listener) {
		HttpAddMeiYaClick task = new HttpAddMeiYaClick();
		task.setDeviceId(deviceId);
		task.setTime(time);
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	public String getStringEntryPostData() {
		// Values are joined exactly as stored: deviceId "abc" and time "123" give
		// "deviceId=abc&time=123".
		return "deviceId=" + deviceId + "&time=" + time;
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/addMeiYaClick.php";
	}

	@Override
	protected void parseJson(JSONObject obj) throws JSONException {
		if (mListener != null) {
			mListener.responseSuccess(obj.getString("value"), this);
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
