/*
 * Requests a page of online books from the new-novel list endpoint, filtered in one of three ways.
 * Each runTask variant fills in page and size plus its own optional filters, attaches the listener
 * and starts the task. The two runTask variants also store a caller tag on the task, which the
 * listener can read through getRequestTag. parseJson marks every returned book as not local before
 * delivering the list.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBestNovelList extends
HttpRequestBaseTask<List<ModelBook>>{
	/**
	 * The tag is only kept on the task and is never sent to the server; runTaskAuthor leaves it
	 * null.
	 */
	private String requestTag;
	/**
	 * 获取新书列表
	 */
	public static void runTask( String tag,int page, int pageSize,
			String type2, String type3, String sort,int end,HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetBestNovelList task = new HttpGetBestNovelList();
		task.setRequestTag(tag);
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + pageSize);
		// A null string or a negative end leaves that filter out, while an end of 0 is still sent.
		// Example: type2 "a", type3 null, sort null and end -1 send only page, size and type2.
		if(type2 != null){
			task.getUrlParameters().put("type2",type2);
		}
		if(type3 != null){
			task.getUrlParameters().put("type3",type3);
		}
		if(sort != null){
			task.getUrlParameters().put("sort",sort);
		}
		if(end >= 0){
			task.getUrlParameters().put("end",""+end);
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}
	/**
	 * 获取模块下的列表
	 */
	public static void runTask( String tag,int page, int pageSize,
			String type,String sort,int end,HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetBestNovelList task = new HttpGetBestNovelList();
		task.setRequestTag(tag);
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + pageSize);
		if(type != null){
			// This variant sends its type argument under the "tag" parameter name.
			task.getUrlParameters().put("tag",type);
		}
		if(sort != null){
			task.getUrlParameters().put("sort",sort);
		}
		if(end >= 0){
			task.getUrlParameters().put("end",""+end);
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}
	/**
	 * 获取作者下的列表
	 */
	public static void runTaskAuthor( int page, int pageSize,String author,String sort,int end,
			HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetBestNovelList task = new HttpGetBestNovelList();
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + pageSize);
		if(author != null){
			task.getUrlParameters().put("author",author);
		}
		if(sort != null){
			task.getUrlParameters().put("sort",sort);
		}
		if(end >= 0){
			task.getUrlParameters().put("end",""+end);
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}
	

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/getNewNovelList.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		 String value = jo.getString("value");
		 
		 Type type = new TypeToken<List<ModelBook>>() {
		 }.getType();
		 List<ModelBook> list = new Gson().fromJson(value, type);
		 
		// Books from the server are flagged as online before the listener sees them.
		for(ModelBook m:list){
			m.setLocalBook(false);
		}
		 if (mListener != null) {
				mListener.responseSuccess(list, this);
			}
	}
	public String getRequestTag() {
		return requestTag;
	}
	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
	@Override
	protected boolean retryRequest() {
		return true;
	}
}
