/*
 * Backs up the bookshelf by POST. runTask stores the caller's books string and lets the caller
 * choose background mode. getStringEntryPostData then URL-encodes that string and sends it as
 * "data" together with the user's openId. The reply's "value" string goes to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBackUpBookShelf extends HttpRequestBaseTask<String>{

	private String books;
	
	public static HttpBackUpBookShelf runTask(boolean backgroundRequest, String books, OnHttpRequestListener<String> listener){
		HttpBackUpBookShelf task = new HttpBackUpBookShelf();
		task.setBackgroundRequest(backgroundRequest);
		task.setBooks(books);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
	
	@Override
	public String getStringEntryPostData() {
		
		try{
			// Encoding replaces the field, so getBooks returns the encoded text afterwards; if
			// encoding throws, the exception is only printed and the raw text is sent.
			books = URLEncoder.encode(books, "utf-8");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// openId is read with no null check, so user info must be loaded before the body is built.
		return "openId=" + AccountManager.getInstance().getUserInfo().getOpenId() + "&data=" + books;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/vv/backUpBookShelf.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener != null){
			mListener.responseSuccess(json.getString("value"), this);
		}
	}

	public String getBooks() {
		return books;
	}

	public void setBooks(String books) {
		this.books = books;
	}

	@Override
	protected boolean isPost() {
		return true;
	}
}
