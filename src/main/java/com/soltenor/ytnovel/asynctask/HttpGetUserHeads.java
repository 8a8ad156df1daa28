/*
 * Requests the signed-in user's list of user heads by openId and decodes the "value" field into
 * ModelUserHead objects. Decoding errors are printed and swallowed, so the listener still gets a
 * success call, with an empty list.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelUserHead;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUserHeads extends HttpRequestBaseTask<List<ModelUserHead>> {
	
	public static void runTask(OnHttpRequestListener<List<ModelUserHead>> listener) {
		HttpGetUserHeads task = new HttpGetUserHeads();
		// Requires a signed-in user, because getUserInfo() is used here without a null check.
		String openId = AccountManager.getInstance().getUserInfo().getOpenId();
		task.getUrlParameters().put("openId", openId);
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/Novel/v3/getUserHeads.php";
	}

	@Override
    protected void parseJson(JSONObject jObject) throws JSONException {
		Gson gson = new Gson();
		Type type = new TypeToken<List<ModelUserHead>>() {
        }.getType();
        // Starts as an empty list. If "value" is missing or malformed, the exception is caught
        // below and the listener receives this empty list.
        List<ModelUserHead> array =  new ArrayList<ModelUserHead>();
        try {
            array = gson.fromJson(jObject.getString("value"), type);
        }catch (Exception e) {
            e.printStackTrace();
        }
    	if (mListener != null) {
    		mListener.responseSuccess(array);
    	}
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
