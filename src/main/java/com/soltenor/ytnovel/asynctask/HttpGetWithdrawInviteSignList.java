/*
 * Fetches the withdraw invite sign entries for one book and the signed-in user, decoding "value"
 * into ModelWithdrawInviteSign objects. A decoding failure is printed and an empty list is
 * delivered. The task is passed to the listener with the list.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelWithdrawInviteSign;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetWithdrawInviteSignList extends HttpRequestBaseTask<List<ModelWithdrawInviteSign>> {
	
	public static void runTask(int bookId, OnHttpRequestListener<List<ModelWithdrawInviteSign>> listener) {
		HttpGetWithdrawInviteSignList task = new HttpGetWithdrawInviteSignList();
		// With no signed-in user the request goes out with only the bookId.
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		// bookId is always sent, as a decimal string; 42 becomes "42".
		task.getUrlParameters().put("bookId", ""+bookId);
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/Novel/v3/getWithdrawInviteSignList.php";
	}

	@Override
    protected void parseJson(JSONObject jObject) throws JSONException{

		Gson gson = new Gson();
		Type type = new TypeToken<List<ModelWithdrawInviteSign>>() {
        }.getType();
		// If "value" is absent or malformed, this empty list is what the listener gets.
		List<ModelWithdrawInviteSign> array = new ArrayList<ModelWithdrawInviteSign>();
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
