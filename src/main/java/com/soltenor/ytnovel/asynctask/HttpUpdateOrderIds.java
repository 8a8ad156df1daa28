/*
 * Sends a book's remote order IDs to the server and passes back its value string. runTask stores
 * remoteBookId and remoteOrderIds on the task, marks it as background, attaches the listener and
 * starts it. getStringEntryPostData then URL-encodes the order IDs and builds the POST body,
 * adding openId when user info is loaded.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  更新订单
 */
public  class HttpUpdateOrderIds extends HttpRequestBaseTask<String> {
	
	private int remoteBookId ;
	/**
	 * Replaced by its URL-encoded form when the body is built, so getRemoteOrderIds() afterwards
	 * returns the encoded text.
	 */
	private String remoteOrderIds ;

	@Override
	public String getStringEntryPostData() {
		StringBuilder builder = new StringBuilder() ;
		builder.append("remoteBookId=").append(remoteBookId) ;
		
		try {
			// Encoding keeps separators inside the list from splitting the form fields, e.g. 1,2&3
			// becomes 1%2C2%263. Only UnsupportedEncodingException is caught, so remoteOrderIds
			// must not be null.
			remoteOrderIds = URLEncoder.encode(remoteOrderIds, "utf-8") ;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// With remoteBookId 9 the body so far reads remoteBookId=9&remoteOrderIds=1%2C2%263, and
		// &openId= with its ID follows only when a user is loaded.
		builder.append("&remoteOrderIds=").append(remoteOrderIds) ;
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
		return ConstantsUtil.URL_BASE+"/Novel/v3/updateOrderIds.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null) {
			mListener.responseSuccess(json.getString("value"), this) ;
		}
	}

	public static HttpUpdateOrderIds runTask(int remoteBookId,
			String remoteOrderIds, OnHttpRequestListener<String> listener) {
		HttpUpdateOrderIds task = new HttpUpdateOrderIds() ;
		task.setRemoteBookId(remoteBookId) ;
		task.setRemoteOrderIds(remoteOrderIds) ;
		task.setBackgroundRequest(true) ;
		task.setListener(listener) ;
		task.executeMyExecutor() ;
		// Returned after execution starts so the caller can keep a reference to the running
		// request.
		return task ;
	}

	public int getRemoteBookId() {
		return remoteBookId;
	}

	public void setRemoteBookId(int remoteBookId) {
		this.remoteBookId = remoteBookId;
	}

	public String getRemoteOrderIds() {
		return remoteOrderIds;
	}

	public void setRemoteOrderIds(String remoteOrderIds) {
		this.remoteOrderIds = remoteOrderIds;
	}
}
