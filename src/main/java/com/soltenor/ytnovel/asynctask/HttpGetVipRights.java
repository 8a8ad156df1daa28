/*
 * Fetches the app's VIP rights as a list of strings and also reads a price from the response's
 * "ext" field. The price is stored on the task before the listener is called. Because the listener
 * receives the task, getPrice returns the new value inside the callback.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetVipRights extends HttpRequestBaseTask<List<String>> {

	public static HttpGetVipRights runTask(OnHttpRequestListener<List<String>> listener) {
		HttpGetVipRights task = new HttpGetVipRights();
        task.getUrlParameters().put("app", "ytnovel");
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
	
	@Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/getVipRightsV2.php";
	}

    /**
     * Set from "ext" in parseJson; setPrice can overwrite it.
     */
    private String price;
	@Override
    protected void parseJson(JSONObject jObject) throws JSONException{

        // Read outside the try block, so a missing "ext" throws JSONException and the rights list
        // is never delivered.
        price = jObject.getString("ext");
		Type type = new TypeToken<List<String>>() {
        }.getType();
		// Kept as the result when "value" is missing or malformed, so the listener then gets an
		// empty list.
		List<String> array =  new ArrayList<String>();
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
	public String getStringEntryPostData() {
		return null;
	}
}
