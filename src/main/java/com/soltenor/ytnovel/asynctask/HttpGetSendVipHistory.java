package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBuyVipHistory;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取赠送VIP记录: the VIP gifts the current user sent, the counterpart of
 * HttpGetReceiveVipHistory.
 */
public class HttpGetSendVipHistory extends HttpRequestBaseTask<List<ModelBuyVipHistory>> {

	private int type;		// 1、2、3 分别对应不同的记录接口

	/**
	 * The type is not sent as a parameter; it only chooses the endpoint in getUrl.
	 */
	public static void runTask(int page,
							   int size,
							   int type,
							   OnHttpRequestListener<List<ModelBuyVipHistory>> listener) {
		HttpGetSendVipHistory task = new HttpGetSendVipHistory();
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + size);
		task.setType(type);
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	/**
	 * Types 1, 2 and 3 each map to their own history endpoint. Any other value yields an empty
	 * URL.
	 */
	@Override
	protected String getUrl() {
		if (this.type == 1) {
			return ConstantsUtil.URL_BASE + "/BestNovel/v3/getSendVipHistory.php";
		} else if (this.type == 2) {
			return ConstantsUtil.URL_BASE + "/BestNovel/v3/getSendYVipHistory.php";
		} else if (this.type == 3) {
			return ConstantsUtil.URL_BASE + "/BestNovel/v3/getSendTVipHistory.php";
		} else {
			return "";
		}
	}

	/**
	 * Parse failures are swallowed, so the listener gets an empty list instead of an error.
	 */
	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		Type listType = new TypeToken<List<ModelBuyVipHistory>>() {}.getType();
		List<ModelBuyVipHistory> values = new ArrayList<ModelBuyVipHistory>();
		Gson gson = new Gson();
		try {
			values = gson.fromJson(jsonObject.getString("value"), listType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mListener != null) {
			mListener.responseSuccess(values, this);
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
