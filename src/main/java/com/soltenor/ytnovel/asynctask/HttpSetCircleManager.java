/*
 * Promotes a user to circle manager, or removes them from it, and returns the server's integer
 * value. runTask copies circleId, hisUserId and manager onto the task, attaches the listener,
 * marks it as background and starts it. The POST body is built from those three fields plus the
 * current user's openId.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户升级/取消管理员
 * 
 */
public class HttpSetCircleManager extends HttpRequestBaseTask<Integer> {
	
	private int circleId ;
	private int hisUserId ;
	/**
	 * Sent as the manager field; whether a given value grants or revokes the role is not checked
	 * here.
	 */
	private int manager ;
	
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

	public int getManager() {
		return manager;
	}

	public void setManager(int manager) {
		this.manager = manager;
	}

	public static void runTask(int circleId, int hisUserId,
			int manager, OnHttpRequestListener<Integer> listener) {
		HttpSetCircleManager task = new HttpSetCircleManager() ;
		task.setCircleId(circleId) ;
		task.setHisUserId(hisUserId) ;
		task.setManager(manager) ;
		task.setListener(listener) ;
		task.setBackgroundRequest(true) ;
		task.executeMyExecutor() ;
	}

	@Override
	public String getStringEntryPostData() {
		StringBuilder builder = new StringBuilder() ;
		// For circleId=3, hisUserId=88 and manager=1 this yields circleId=3&hisUserId=88&manager=1
		// before openId is added.
		builder.append("circleId=").append(circleId).append("&hisUserId=").append(hisUserId).append("&manager=").append(manager) ;
		// openId is appended only when user info is loaded; otherwise the request goes without it.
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
		return ConstantsUtil.URL_BASE + "/BestNovel/circle/setCircleManager.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null) {
			// getInt throws JSONException when value is missing or not numeric, so the listener is
			// not called in that case.
			mListener.responseSuccess(json.getInt("value"), this);
		}
	}

}
