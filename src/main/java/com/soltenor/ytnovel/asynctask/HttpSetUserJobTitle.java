/*
 * Assigns a job title to a member of a circle and returns the server's value string. runTask
 * copies circleId, hisUserId, title and the listener onto the task, marks it as background and
 * starts it. getStringEntryPostData URL-encodes the title and joins the fields into a POST body,
 * adding the current user's openId when one is loaded.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户设置圈子职位
 * 
 */
public class HttpSetUserJobTitle extends HttpRequestBaseTask<String> {

	private int circleId ;
	private int hisUserId ;
	/**
	 * Free text supplied by the caller. It is URL-encoded in place when the body is built, so
	 * afterwards getTitle() returns the encoded form.
	 */
	private String title ;
	
	public int getCircleId() {
		return circleId;
	}

	public void setCircleId(int circleId) {
		this.circleId = circleId;
	}

	public int getHisUserId() {
		return hisUserId;
	}

	public void setHisUserId(int hisUserId) {
		this.hisUserId = hisUserId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public static void runTask(int circleId, int hisUserId,
			String title, OnHttpRequestListener<String> listener) {
		HttpSetUserJobTitle task = new HttpSetUserJobTitle() ;
		task.setCircleId(circleId) ;
		task.setHisUserId(hisUserId) ;
		task.setListener(listener) ;
		task.setTitle(title) ;
		
		task.setBackgroundRequest(true) ;
		task.executeMyExecutor() ;
	}

	@Override
	public String getStringEntryPostData() {
		try {
			// Encoding keeps spaces and non-ASCII text from breaking the form, e.g. "Team Lead"
			// becomes Team+Lead. If encoding throws, the exception is printed and the title is
			// used as it was.
			title = URLEncoder.encode(title, "utf-8") ;
		} catch (Exception e) {
			e.printStackTrace() ;
		}
		StringBuilder builder = new StringBuilder() ;
		// For circleId 3, hisUserId 88 and title "Team Lead" this gives
		// circleId=3&hisUserId=88&title=Team+Lead.
		builder.append("circleId=").append(circleId).append("&hisUserId=").append(hisUserId).append("&title=").append(title) ;
		// openId is appended only when user info is loaded.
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
		return ConstantsUtil.URL_BASE + "/BestNovel/circle/setUserJobTitle.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null) {
			mListener.responseSuccess(json.getString("value"), this) ;
		}
	}

}
