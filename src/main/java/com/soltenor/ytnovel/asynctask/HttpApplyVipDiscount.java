/*
 * Applies a VIP discount to a book by POST. runTask stores the discount, book id and end date on
 * the task and starts it. getStringEntryPostData later builds a form-style body from these values
 * and the current user's openId. The reply's "value" string is passed to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApplyVipDiscount extends HttpRequestBaseTask<String>{

	private int discount;
	private int bookId;
	private String endDate;
	
	@Override
	public String getStringEntryPostData() {
		// The end date is URL-encoded in place, so once the body is built the field and getEndDate
		// hold the encoded text; a space, for example, becomes "+".
		try{
			endDate = URLEncoder.encode(endDate, "utf-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// With no user info loaded, openId is sent empty, giving for example
		// "openId=&endDate=...&discount=80&bookId=5".
		return "openId=" + (AccountManager.getInstance().getUserInfo() == null ? "" : AccountManager.getInstance().getUserInfo().getOpenId())
				+ "&endDate=" + endDate + "&discount=" + discount + "&bookId=" + bookId;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/applyVipDiscount.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener != null){
			mListener.responseSuccess(json.getString("value"), this);
		}
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public static HttpApplyVipDiscount runTask(int discount, int bookId, 
			String endDate, OnHttpRequestListener<String> listener){
		HttpApplyVipDiscount task = new HttpApplyVipDiscount();
		task.setListener(listener);
		task.setDiscount(discount);
		task.setBookId(bookId);
		task.setEndDate(endDate);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
		return task;
	}
	
	@Override
	protected boolean isPost() {
		return true;
	}
}
