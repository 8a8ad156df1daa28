/*
 * Searches circles by keyword, one page at a time, and returns the matching circles to the
 * listener. runTask sets page, size and keyword, adds openId when user info exists, starts the
 * task and returns it, so the caller keeps a reference to the instance. parseJson decodes "value"
 * into circles and, when present, "books" into the books field. Because the books are stored
 * before responseSuccess is called with this task, a listener can read getBooks from the task it
 * receives.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCircleListBySearch extends
		HttpRequestBaseTask<List<ModelCircle>> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE
				+ "/BestNovel/circle/getCircleListBySearch.php";
	}

	@Override
	protected void parseJson(JSONObject object) throws JSONException {
		Type type = new TypeToken<List<ModelCircle>>() {
		}.getType();
		List<ModelCircle> list = new ArrayList<ModelCircle>();
		Gson gson = new Gson();
		try {
			list = gson.fromJson(object.getString("value"), type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (object.has("books")) {
			try {
				Type typeBooks = new TypeToken<List<ModelBook>>() {
				}.getType();
				setBooks(gson.fromJson(object.getString("books"), typeBooks));
				// Every returned book is marked as not local; a parse failure in this block is
				// printed and does not stop the circle list from being reported.
				for (ModelBook book : getBooks()) {
					book.setLocalBook(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mListener != null) {
			mListener.responseSuccess(list, this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	public static HttpGetCircleListBySearch runTask(int pageIndex, int pageSize,
			String keyWord,
			OnHttpRequestListener<List<ModelCircle>> listener) {
		HttpGetCircleListBySearch task = new HttpGetCircleListBySearch();
		task.getUrlParameters().put("page", pageIndex + "");
		task.getUrlParameters().put("size", pageSize + "");
		task.getUrlParameters().put("keyword", keyWord);

		if (AccountManager.getInstance().getUserInfo() != null)
			task.getUrlParameters().put("openId",
					AccountManager.getInstance().getUserInfo().getOpenId());
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	/**
	 * Stays null when the response has no "books" field or its decoding throws before setBooks
	 * runs.
	 */
	private List<ModelBook> books;

	public List<ModelBook> getBooks() {
		return books;
	}

	public void setBooks(List<ModelBook> books) {
		this.books = books;
	}
}
