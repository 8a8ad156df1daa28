/*
 * Downloads a word list at most once a day and caches it in preferences. runTask reads the stored
 * time of the last fetch and skips the request if less than a day has passed; otherwise it sends
 * that time to the server. parseJson passes the response "value" through BusinessUtil.encodeKey,
 * Base64-decodes the result as UTF-8 and stores it under "sexWords". It then records the current
 * time as the new last-fetch time. No listener is set, so results reach the rest of the app only
 * through preferences.
 */
package com.soltenor.ytnovel.asynctask;

import android.util.Base64;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取敏感词
 */
public class HttpGetSexWords extends HttpRequestBaseTask<String> {

	/**
	 * 开启获取敏感词任务
	 */
	public static void runTask() {
		String lastTime = PreferencesUtil.getInstance(MyApp.mInstance).getString("lastGetSexWordsTime");
		boolean noRequest = false;
		// 距上次获取不足一天则不再请求
		if (lastTime.length() > 0) {
			// A stored time that fails to parse gives null here, and the request then goes ahead
			// as if no time were saved.
			Date date = MethodsUtil.formatStringToDate(lastTime, "yyyy-MM-dd HH:mm:ss");
			if (date != null) {
				Calendar now = Calendar.getInstance();
				// 86400000 ms is 24 hours; a fetch 23 hours ago gives 82800000, which is below the
				// limit, so the request is skipped.
				if (now.getTimeInMillis() - date.getTime() < 86400000L) {
					noRequest = true;
				}
			}
		}
		if (noRequest) {
			return;
		}
		HttpGetSexWords task = new HttpGetSexWords();
		// The previous fetch time is sent as stored, even when it is empty on a first run.
		task.getUrlParameters().put("time", lastTime);
		task.executeMyExecutor();
	}


	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/getSexWordsV1.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		String key = BusinessUtil.encodeKey(jsonObject.getString("value"), 10);
		try {
			// Only the charset exception is caught; any other failure in decoding leaves parseJson
			// before the fetch time is saved.
			key = new String(Base64.decode(key, Base64.DEFAULT), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A result of one character or less leaves the stored list untouched, but the fetch time
		// below is still updated, so the next attempt waits another day.
		if (key.length() > 1) {
			PreferencesUtil.getInstance(MyApp.mInstance).putString("sexWords", key);
		}
		String lastTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");
		PreferencesUtil.getInstance(MyApp.mInstance).putString("lastGetSexWordsTime", lastTime);
	}
}
