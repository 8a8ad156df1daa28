/*
 * Fetches a page of topics filtered by type, essence and sort. runTask sends the paging and filter
 * values, plus openId when user info exists, as URL parameters. parseJson runs "value" through
 * BusinessUtil.decodeKeyForObject and lets Gson turn it into ModelWSTopic items. An optional
 * "books" array is parsed into the books field before the listener is called, so a listener can
 * read getBooks from the task it receives.
 */
package com.soltenor.ytnovel.writesns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAllWSTopicList extends HttpRequestBaseTask<List<ModelWSTopic>> {

	/**
	 * Each int is sent as its decimal text. For example, page 2, size 20 and sort 1 give page="2",
	 * size="20" and sort="1".
	 */
	public static void runTask(int type, int page, int size,int essence, int sort,OnHttpRequestListener<List<ModelWSTopic>> listener) {
		HttpGetAllWSTopicList task = new HttpGetAllWSTopicList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("essence", essence+"");
		task.getUrlParameters().put("sort", sort+"");
		task.getUrlParameters().put("type", type+"");

		if(AccountManager.getInstance().getUserInfo()!=null){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/writesns/getAllWSTopicListV1.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		// A missing "value" key makes getString throw JSONException before any decoding or Gson
		// work.
		String jsonText = BusinessUtil.decodeKeyForObject(jo.getString("value"));
		Type type = new TypeToken<List<ModelWSTopic>>() {}.getType();
		List<ModelWSTopic> items = new ArrayList<ModelWSTopic>();
		Gson oGson = new Gson();
		try {
			// A parse failure is logged and reaches the listener's responseException.
			items = oGson.fromJson(jsonText, type);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(String.valueOf(e.getMessage()));
		}
		
		// A missing "books" key leaves books null on this new task. A failure while parsing books
		// is only logged and does not stop the topic list from being delivered.
		if(jo.has("books")){
			try {
				type = new TypeToken<List<ModelBook>>() {}.getType();
				books = oGson.fromJson(jo.getString("books"), type);
				// If "books" holds the JSON literal null, Gson returns null and this loop throws.
				// The catch logs it and leaves books null.
				for(ModelBook b : books){
					// Each book from this response gets setLocalBook(false) before any caller can
					// read the list.
					b.setLocalBook(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The listener receives the task itself, which by now carries the parsed books.
		if(mListener!=null){
			mListener.responseSuccess(items,this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
	
	/**
	 * Null until parseJson finds and parses a "books" key.
	 */
	private List<ModelBook> books;

	public List<ModelBook> getBooks() {
		return books;
	}

	public void setBooks(List<ModelBook> books) {
		this.books = books;
	}



	
}
