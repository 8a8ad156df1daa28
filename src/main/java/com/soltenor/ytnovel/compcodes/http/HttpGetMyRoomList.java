/*
 * Loads one page of the user's rooms. Page, size and openId are sent as URL parameters instead of
 * a body, and the "value" array in the reply is parsed into a list of ModelRoom for the listener.
 */
package com.soltenor.ytnovel.compcodes.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.compcodes.model.ModelRoom;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMyRoomList extends HttpRequestBaseTask<List<ModelRoom>> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/compcode/getMyRoomList.php";
	}

	/**
	 * The TypeToken carries the List<ModelRoom> element type to Gson. A missing "value" throws
	 * before the listener runs.
	 */
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		String value=json.getString("value");
		Type type = new TypeToken<List<ModelRoom>>() {
		}.getType();
		Gson gson = new Gson();
		List<ModelRoom> rooms=gson.fromJson(value, type);
		if (mListener != null) {
			mListener.responseSuccess(rooms, this);
		}
	}
	/**
	 * For example, page 2 with size 20 sets page="2" and size="20". openId is added only when a
	 * user is signed in. The task is not returned, so callers cannot hold on to it.
	 */
	public static void runTask(int page,int size,OnHttpRequestListener<List<ModelRoom>> listener){
		HttpGetMyRoomList task=new HttpGetMyRoomList();
		task.getUrlParameters().put("page", ""+page);
		task.getUrlParameters().put("size", ""+size);
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	/**
	 * This returns null because all inputs travel in the URL parameters set by runTask.
	 */
	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
