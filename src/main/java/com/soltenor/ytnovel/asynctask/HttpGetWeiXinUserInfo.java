/*
 * Reads a WeChat user's profile using an access token and openid. Both are stored on the task by
 * runTask and joined into the request URL by getUrl. onPostExecute parses the raw response text
 * into a JSONObject and gives the whole object to the listener, or reports the failure.
 */
package com.soltenor.ytnovel.asynctask;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetWeiXinUserInfo extends HttpRequestBaseTask<JSONObject> {
	
	public static void runTask(String token, String openId, OnHttpRequestListener<JSONObject> listener) {
		HttpGetWeiXinUserInfo task = new HttpGetWeiXinUserInfo();
		task.setBackgroundRequest(true);
		task.setToken(token);
		task.setOpenid(openId);
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
    protected String getUrl() {
        return "https://api.weixin.qq.com/sns/userinfo?access_token="+token+"&openid="+openid;
	}

	@Override
    protected void parseJson(JSONObject jObject) throws JSONException{

    	if (mListener != null) {
    		mListener.responseSuccess(jObject, this);
    	}
	}
	
	@Override
	protected void onPostExecute(Object o) {
		try {
			parseJson(new JSONObject((String) o));
		}catch (Exception e) {
			e.printStackTrace();
            if (mListener != null) {
                mListener.responseException(e, this);
            }
		}
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
	
	/**
	 * Both are set through the setters before execution and read only in getUrl.
	 */
	private String token,openid;

	public void setToken(String token) {
		this.token = token;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
	
}
