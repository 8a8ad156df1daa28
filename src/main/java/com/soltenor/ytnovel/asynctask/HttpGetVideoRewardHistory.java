/*
 * Loads one page of the signed-in user's video reward history and decodes "value" into
 * ModelVideoRewardHistory objects. Any decoding failure is printed and an empty list is delivered
 * instead, so the listener always gets a success call once parseJson runs. The task is passed
 * along with the list.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelVideoRewardHistory;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetVideoRewardHistory extends HttpRequestBaseTask<List<ModelVideoRewardHistory>> {
	
	public static void runTask(int page, int size, OnHttpRequestListener<List<ModelVideoRewardHistory>> listener) {
		HttpGetVideoRewardHistory task = new HttpGetVideoRewardHistory();
		task.getUrlParameters().put("page", ""+page);
		task.getUrlParameters().put("size", ""+size);
		// The openId is added only when a user is signed in; the page and size parameters are sent
		// either way.
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/v3/getVideoRewardHistory.php";
	}

	@Override
    protected void parseJson(JSONObject jObject) throws JSONException{
		Type type = new TypeToken<List<ModelVideoRewardHistory>>() {
        }.getType();
		// Fallback result. If getString or fromJson throws, this empty list is what the listener
		// receives.
		List<ModelVideoRewardHistory> array =  new ArrayList<ModelVideoRewardHistory>();
		Gson gson = new Gson();
		try {
	        array = gson.fromJson(jObject.getString("value"), type);
		}catch (Exception e) {
			e.printStackTrace();
		}
    	if (mListener != null) {
    		mListener.responseSuccess(array, this);
    	}
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
