/*
 * Reports a bidding result as a POST. runTask puts adType, winAdUnion, fPrice and sPrice into the
 * URL parameters, and adds either a ModelSort list or a prebuilt message as the payload.
 * getStringEntryPostData then turns that payload into a single URL-encoded "log" form field. Both
 * runTask overloads start background requests, and parseJson passes the reply's integer "value" to
 * the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.model.ModelSort;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求 -- 添加竞价统计记录
 * 
 */
public class HttpAddJingJiaLog extends HttpRequestBaseTask<Integer> {
	/**
	 * Serialized to JSON with Gson when the body is built, but ignored whenever msg is also set.
	 */
	private List<ModelSort> log;
	private String msg;

	@Override
	public String getStringEntryPostData() {
		// Starts empty, so with neither log nor msg set the body is just "log=".
		String params = "";
		if (log != null) {
			params = new Gson().toJson(log);
		}
		// Checked after log, so msg wins when both are present: log=[a] with msg="x" posts
		// "log=x".
		if (msg != null) {
			params = msg;
		}
		try {
			// Encoding stops characters such as "&" and "=" inside the JSON from splitting the
			// form field.
			params = URLEncoder.encode(params, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "log=" + params;
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/addJingJiaLog.php";
	}

	@Override
	protected void parseJson(JSONObject obj) throws JSONException {
		if (mListener != null) {
			// getInt throws JSONException if "value" is missing or not a number, and the listener
			// is not reached.
			mListener.responseSuccess(obj.getInt("value"), this);
		}
	}

	/**
	 * The overloads differ only in whether the payload is a ModelSort list or a ready string. The
	 * integers are sent as decimal strings, for example fPrice 15 becomes "15".
	 */
	public static void runTask(final String adType, final int winAdUnion, final int fPrice, final int sPrice,
			final List<ModelSort> log, OnHttpRequestListener<Integer> listener) {
		HttpAddJingJiaLog http = new HttpAddJingJiaLog();
		http.setBackgroundRequest(true);
		http.setLog(log);
		http.setListener(listener);
		http.getUrlParameters().put("adType", adType);
		http.getUrlParameters().put("winAdUnion", "" + winAdUnion);
		http.getUrlParameters().put("fPrice", "" + fPrice);
		http.getUrlParameters().put("sPrice", "" + sPrice);
		http.executeMyExecutor();
	}

	public static void runTask(final String adType, final int winAdUnion, final int fPrice, final int sPrice,
			final String msg, OnHttpRequestListener<Integer> listener) {
		HttpAddJingJiaLog http = new HttpAddJingJiaLog();
		http.setBackgroundRequest(true);
		http.setMsg(msg);
		http.setListener(listener);
		http.getUrlParameters().put("adType", adType);
		http.getUrlParameters().put("winAdUnion", "" + winAdUnion);
		http.getUrlParameters().put("fPrice", "" + fPrice);
		http.getUrlParameters().put("sPrice", "" + sPrice);
		http.executeMyExecutor();
	}

	public List<ModelSort> getLog() {
		return log;
	}

	public void setLog(List<ModelSort> log) {
		this.log = log;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
