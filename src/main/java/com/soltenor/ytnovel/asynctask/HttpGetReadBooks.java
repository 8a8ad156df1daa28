/*
 * Fetches one page of the user's bookshelf as ModelOnlineBookReadHistory entries. runTask adds
 * openId only when BusinessUtil.isBindAccount() is true, then adds page and size and starts the
 * task. parseJson decodes the value field and reports the list to the listener without passing the
 * task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelOnlineBookReadHistory;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取书架
 */

public class HttpGetReadBooks extends HttpRequestBaseTask<List<ModelOnlineBookReadHistory>> {

	public static void runTask(int page,
							   int size,
							   OnHttpRequestListener<List<ModelOnlineBookReadHistory>> listener) {
		HttpGetReadBooks task = new HttpGetReadBooks();
		// The openId lookup here assumes user info is present whenever isBindAccount returns true.
		if (BusinessUtil.isBindAccount()) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + size);
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/getReadBooks.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		Type listPublishBookHistoryType = new TypeToken<List<ModelOnlineBookReadHistory>>() {}.getType();
		List<ModelOnlineBookReadHistory> values = new ArrayList<ModelOnlineBookReadHistory>();
		Gson gson = new Gson();
		// Any failure reading or decoding value is printed and swallowed. values then stays the
		// empty list created above, so the listener still gets a success call, with no entries.
		try {
			String valueString = jsonObject.getString("value");
			values = gson.fromJson(valueString, listPublishBookHistoryType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mListener != null) {
			mListener.responseSuccess(values);
		}
	}

}
