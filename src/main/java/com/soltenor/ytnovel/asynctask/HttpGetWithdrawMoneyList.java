/*
 * Fetches the signed-in user's list of withdrawal amounts and decodes "value" into
 * ModelWithdrawMoney objects. If decoding fails, the error is printed and an empty list is
 * delivered. The listener receives the task along with the list.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelWithdrawMoney;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetWithdrawMoneyList extends HttpRequestBaseTask<List<ModelWithdrawMoney>> {
	
	public static void runTask(OnHttpRequestListener<List<ModelWithdrawMoney>> listener) {
		HttpGetWithdrawMoneyList task = new HttpGetWithdrawMoneyList();
		// Requires a signed-in user; getUserInfo() is used here without a null check.
		task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/Novel/v3/getWithdrawMoneyList.php";
	}

	@Override
    protected void parseJson(JSONObject jObject) throws JSONException{

		Gson gson = new Gson();
		Type type = new TypeToken<List<ModelWithdrawMoney>>() {
        }.getType();
		// Fallback result that the listener receives whenever getString or fromJson throws below.
		List<ModelWithdrawMoney> array =  new ArrayList<ModelWithdrawMoney>();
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
