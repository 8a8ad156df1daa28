/*
 * Searches online books by keyword and returns one page of results, with an optional recommended
 * book kept on the task. runTask first stores the keyword in the local search history, so it is
 * recorded even if the request later fails, then sends keyword, page and size. parseJson flags
 * each result and the recommendation as not local and sets recommendNovel before calling the
 * listener, so the listener can read it through getRecommendNovel.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.dbs.SearchHistoryDao;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBestNovelListBySearch  extends
HttpRequestBaseTask<List<ModelBook>>{
	private ModelBook recommendNovel;
	
	
	/**
	 * 搜索列表
	 */
	public static void runTask(String keyword, int pageCode, int pageSize,
			HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>> listener) {
		SearchHistoryDao.getInstance().insertKeyword(keyword);
		HttpGetBestNovelListBySearch task = new HttpGetBestNovelListBySearch();
		task.getUrlParameters().put("keyword", keyword);
		task.getUrlParameters().put("page", "" + pageCode);
		task.getUrlParameters().put("size", "" + pageSize);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/vv/searchNovelV2.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		 String value = jo.getString("value");
		 
		 Type type = new TypeToken<List<ModelBook>>() {
		 }.getType();
		 Gson gson = new Gson();
		 List<ModelBook> list = gson.fromJson(value, type);
		 
		for(ModelBook m:list){
			m.setLocalBook(false);
		}
		// When there is no "recommend" key, the field keeps its earlier value, which is null for a
		// task created by runTask.
		if(jo.has("recommend")){
			recommendNovel = gson.fromJson(jo.getString("recommend"), ModelBook.class);
			recommendNovel.setLocalBook(false);
		}
		 if (mListener != null) {
				mListener.responseSuccess(list, this);
			}
	}
	public ModelBook getRecommendNovel() {
		return recommendNovel;
	}
	public void setRecommendNovel(ModelBook recommendNovel) {
		this.recommendNovel = recommendNovel;
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
