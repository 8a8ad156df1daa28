/*
 * Posts a flower gift for one book and hands the server's value to the listener as a Double.
 * runTask sets bookId and the listener, starts the task and returns it so the caller keeps a
 * handle. The body holds bookId, plus openId when a user is loaded.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送元梦赠幸运值
 */
public class HttpSendYmFlower extends HttpRequestBaseTask<Double> {

	private int bookId;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	
	/**
	 * 送元梦赠幸运值
	 * @param bookId
	 * @param listener
	 */
	public static HttpSendYmFlower runTask(int bookId , OnHttpRequestListener<Double> listener) {
		HttpSendYmFlower task = new HttpSendYmFlower();
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.setBookId(bookId);
		task.executeMyExecutor();
		return task;
	}

	@Override
	public String getStringEntryPostData() {
		StringBuilder builder = new StringBuilder() ;
		builder.append("bookId=").append(bookId) ;
		// With no user info the openId pair is left out entirely, e.g. the body is just bookId=12.
		if (AccountManager.getInstance().getUserInfo() != null) {
			builder.append("&openId=").append(AccountManager.getInstance().getUserInfo().getOpenId()) ;
		}
		return builder.toString() ;
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/sendYmFlower.php" ;
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null) {
			// getDouble also accepts an integer value such as 5, giving 5.0.
			mListener.responseSuccess(json.getDouble("value"), this) ;
		}
	}
}
