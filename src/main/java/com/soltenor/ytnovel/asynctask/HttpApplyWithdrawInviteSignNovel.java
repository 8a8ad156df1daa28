/*
 * Submits a withdrawal request tied to a signed-novel invitation, by POST. runTask stores the pay
 * method, account, account name and book id on the task and starts it. getStringEntryPostData
 * encodes the two text fields and joins them with the user's openId into a form body. The
 * payAccount argument is kept in the qq field and accountName in qqName, and they are sent under
 * the keys "account" and "accountName". The listener receives the reply's "value" string.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApplyWithdrawInviteSignNovel extends HttpRequestBaseTask<String>{

	private String qq;
	private String qqName;
	private int payWay;
	private int bookId;
	
	public static HttpApplyWithdrawInviteSignNovel runTask(int payWay, String payAccount, 
			int bookId, String accountName, OnHttpRequestListener<String> listener){
		HttpApplyWithdrawInviteSignNovel task = new HttpApplyWithdrawInviteSignNovel();
		task.setListener(listener);
		task.setBookId(bookId);
		task.setBackgroundRequest(true);
		task.setQq(payAccount);
		task.setPayWay(payWay);
		task.setQqName(accountName);
		task.executeMyExecutor();
		return task;
	}
	
	@Override
	public String getStringEntryPostData() {
		try {
			// Both text fields are overwritten with their UTF-8 URL-encoded form, so getQq and
			// getQqName return encoded text once the body has been built.
			qqName = URLEncoder.encode(qqName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			qq = URLEncoder.encode(qq, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// openId falls back to an empty string when no user info is loaded.
		String openId = AccountManager.getInstance().getUserInfo() == null ? "" : AccountManager.getInstance().getUserInfo().getOpenId();
		return "bookId=" + bookId + "&openId=" + openId + "&payWay=" + payWay + "&account=" + qq + 
				"&accountName=" + qqName;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/applyWithdrawInviteSignNovel.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener != null)
			mListener.responseSuccess(json.getString("value"), this);
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getQqName() {
		return qqName;
	}

	public void setQqName(String qqName) {
		this.qqName = qqName;
	}

	public int getPayWay() {
		return payWay;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	
	@Override
	protected boolean isPost() {
		return true;
	}
}
