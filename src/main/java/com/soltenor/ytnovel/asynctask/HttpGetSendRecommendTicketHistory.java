/*
 * Requests one page of the current user's vote history and passes it to the listener with the
 * task. runTask sets the listener, adds openId when a user is signed in, puts page and size into
 * the query parameters and then starts the task. parseJson starts from an empty list and replaces
 * it with the Gson result for "value" only when reading and decoding succeed.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelSendRecommendTicketHistory;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取点赞票投票记录: one page of the books the current user voted for.
 */
public class HttpGetSendRecommendTicketHistory extends HttpRequestBaseTask<List<ModelSendRecommendTicketHistory>> {

	public static void runTask(int page,
							   int size,
							   OnHttpRequestListener<List<ModelSendRecommendTicketHistory>> listener) {
		HttpGetSendRecommendTicketHistory task = new HttpGetSendRecommendTicketHistory();
		task.setListener(listener);
		if (AccountManager.getInstance().getUserInfo() != null) {
			// Without a signed-in user, no openId is sent.
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + size);
		task.executeMyExecutor();
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/getSendRecommendTicketHistory.php";
	}

	/**
	 * Errors in reading or parsing "value" are printed and swallowed. The listener then receives
	 * an empty list together with this task.
	 */
	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		Type listType = new TypeToken<List<ModelSendRecommendTicketHistory>>() {}.getType();
		// Starting from an empty list means that a missing or malformed "value" still hands the
		// listener a list.
		List<ModelSendRecommendTicketHistory> values = new ArrayList<>();
		Gson gson = new Gson();
		try {
			// The catch covers both the JSONException from getString and Gson's parse errors, so
			// parseJson does not throw for this key.
			values = gson.fromJson(jsonObject.getString("value"), listType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mListener != null) {
			mListener.responseSuccess(values, this);
		}
	}

}
