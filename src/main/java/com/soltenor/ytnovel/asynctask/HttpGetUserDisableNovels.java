/*
 * Loads one page of the signed-in user's disabled novels and decodes the "value" JSON into
 * ModelBook objects, each marked as not local. parseJson stores the list in the array field and
 * posts an empty message. handleMessage then reads that field and calls the listener. The result
 * therefore reaches the listener on the thread whose Looper the Handler was bound to, not on the
 * thread that parsed it.
 */
package com.soltenor.ytnovel.asynctask;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUserDisableNovels extends HttpRequestBaseTask<List<ModelBook>> {
	
	private List<ModelBook> array;
    /**
     * Built with the no-argument constructor when the task object is created, so it binds to the
     * Looper of the thread that calls runTask.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	mListener.responseSuccess(HttpGetUserDisableNovels.this.array);
        }
    };
	public static void runTask(int page, int size, OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetUserDisableNovels task = new HttpGetUserDisableNovels();
		// page and size are sent as decimal strings; page 2 with size 20 becomes "2" and "20".
		task.getUrlParameters().put("page", ""+page);
		task.getUrlParameters().put("size", ""+size);
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/v3/getUserDisableNovels.php";
	}

	@Override
    protected void parseJson(JSONObject jObject) throws JSONException{
		String value = jObject.getString("value");
		Type type = new TypeToken<List<ModelBook>>() {
        }.getType();
		Gson gson = new Gson();
		array = gson.fromJson(value, type);
		// Marks every book as coming from the server before the list is handed on.
		for (ModelBook modelBook : array) {
			modelBook.setLocalBook(false);
		}
    	if (mListener != null) {
    		// The message carries no data; handleMessage picks up the list from the array field
    		// set above.
    		mHandler.sendEmptyMessage(0);
    	}
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
