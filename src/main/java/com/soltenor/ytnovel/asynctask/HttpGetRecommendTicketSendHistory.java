/*
 * Fetches one page of the user's recommendation-ticket send history as
 * ModelRecommendTicketSendHistory entries. runTask sets the listener, adds openId when a user is
 * logged in, then adds page and size and starts the task. parseJson decodes the value field and
 * passes the list with this task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelRecommendTicketSendHistory;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推荐历史
 */

public class HttpGetRecommendTicketSendHistory extends HttpRequestBaseTask<List<ModelRecommendTicketSendHistory>> {

	public static void runTask(int page,
							   int size,
							   OnHttpRequestListener<List<ModelRecommendTicketSendHistory>> listener) {
		HttpGetRecommendTicketSendHistory task = new HttpGetRecommendTicketSendHistory();
		task.setListener(listener);
		// Without user info the request is still sent, only without openId.
		if (AccountManager.getInstance().getUserInfo() != null) {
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
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/getRecommendTicketSendHistory.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		Type listPublishBookHistoryType = new TypeToken<List<ModelRecommendTicketSendHistory>>() {}.getType();
		List<ModelRecommendTicketSendHistory> values = new ArrayList<>();
		Gson gson = new Gson();
		// Errors reading or decoding value are printed and swallowed, so the listener receives the
		// empty list created above.
		try {
			String valueString = jsonObject.getString("value");
			values = gson.fromJson(valueString, listPublishBookHistoryType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mListener != null) {
			mListener.responseSuccess(values, this);
		}
	}

}
