/*
 * Counts a read of a book at most once per locally stored record. runTask returns early if
 * BookReadRecordDao already holds the bookId. Otherwise it sends id, channel, clientId and, for a
 * bound account, openId as URL parameters. parseJson then stores the bookId, so later calls for
 * that book send nothing.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.dbs.BookReadRecordDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求 -- 统计阅读数
 * 
 */
public class HttpAddReadCount extends HttpRequestBaseTask<String> {
	/**
	 * Kept on the task so parseJson knows which book to record.
	 */
	private int bookId;

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	public static void runTask(final int bookId, OnHttpRequestListener<String> listener) {
		BookReadRecordDao dao = BookReadRecordDao.getInstance();
		// An existing record ends the call here: no request is made and the listener is never
		// called.
		if (dao.isExist(bookId)) {
			return;
		}
		HttpAddReadCount task = new HttpAddReadCount();
		task.getUrlParameters().put("id", bookId + "");
		task.getUrlParameters().put("channel", "ytnovel");
		task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
		if (BusinessUtil.isBindAccount()) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setBackgroundRequest(true);
		task.setBookId(bookId);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/addReadCount.php";
	}

	@Override
	protected void parseJson(JSONObject obj) throws JSONException {
		// The record is written only once a reply reaches parseJson, so until then repeated calls
		// for the same book still send requests.
		BookReadRecordDao.getInstance().insertRecord(bookId);
		if (mListener != null) {
			mListener.responseSuccess(null);
		}
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
}
