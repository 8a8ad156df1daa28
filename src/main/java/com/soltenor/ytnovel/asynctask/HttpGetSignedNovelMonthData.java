/*
 * Fetches monthly data for one signed book, together with a prompt and two flags. parseJson first
 * stores the "ext" prompt and the adFree and vipFree flags on the task, then decodes "value" into
 * ModelSignedNovelData items for the listener. Because of that order, the listener can read those
 * fields from the task it receives. runTask sends bookId, year, month and, when user info exists,
 * openId.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelSignedNovelData;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前登录作者已签约书的每月数据
 */
public class HttpGetSignedNovelMonthData extends HttpRequestBaseTask<List<ModelSignedNovelData>> {

	private String prompt;
	private boolean adFree;
	private boolean vipFree;

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/getSignedNovelMonthData.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// These fields are filled before the list is decoded, so they are already set when the
		// listener runs.
		prompt = jsonObject.getString("ext");
		// A flag is true only when the server sends exactly 1; any other number gives false, and a
		// missing or non-numeric field throws JSONException before the listener runs.
		adFree = jsonObject.getInt("adFree") == 1;
		vipFree = jsonObject.getInt("vipFree") == 1;
		String value = jsonObject.getString("value");
		Type type = new TypeToken<List<ModelSignedNovelData>>() {
		}.getType();
		Gson gson = new Gson();
		List<ModelSignedNovelData> novelData = gson.fromJson(value, type);
		if (mListener != null) {
			mListener.responseSuccess(novelData, this);
		}
	}

	/**
	 * 开启获取当前登录作者已签约书的每月数据任务
	 *
	 * @param year     年
	 * @param month    月
	 * @param bookId   书籍id
	 * @param listener 请求回调
	 */
	public static void runTask(String year, String month, int bookId, OnHttpRequestListener<List<ModelSignedNovelData>> listener) {
		HttpGetSignedNovelMonthData task = new HttpGetSignedNovelMonthData();
		task.getUrlParameters().put("bookId", bookId + "");
		// Unlike the paged tasks, year and month are put in unchanged, so a null argument reaches
		// the parameter map as null.
		task.getUrlParameters().put("year", year);
		task.getUrlParameters().put("month", month);
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public boolean isAdFree() {
		return adFree;
	}

	public void setAdFree(boolean adFree) {
		this.adFree = adFree;
	}

	public boolean isVipFree() {
		return vipFree;
	}

	public void setVipFree(boolean vipFree) {
		this.vipFree = vipFree;
	}
}
