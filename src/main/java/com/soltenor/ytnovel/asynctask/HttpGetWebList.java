/*
 * Loads the list of web entries for the "ytnovel" app and decodes "value" into ModelWeb objects.
 * No openId is sent, so no signed-in user is needed. Decoding errors fall back to an empty list.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetWebList extends HttpRequestBaseTask<List<ModelWeb>> {
	public static void runTask(OnHttpRequestListener<List<ModelWeb>> listener) {
		HttpGetWebList task = new HttpGetWebList();
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.getUrlParameters().put("app", "ytnovel");
		task.executeMyExecutor();
	}
	
	@Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/getWebList.php";
	}

	@Override
    protected void parseJson(JSONObject jObject) throws JSONException{

		Type type = new TypeToken<List<ModelWeb>>() {
        }.getType();
		// Returned to the listener unchanged if getString or fromJson throws below.
		List<ModelWeb> array =  new ArrayList<ModelWeb>();
		Gson gson = new Gson();
        try {
            array = gson.fromJson(jObject.getString("value"), type);
        }catch (Exception e) {
            e.printStackTrace();
        }
    	if (mListener != null) {
    		// Only the list is passed here; the task itself is not handed to the listener.
    		mListener.responseSuccess(array);
    	}
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
