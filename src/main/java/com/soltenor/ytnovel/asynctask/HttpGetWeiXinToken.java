/*
 * Exchanges a WeChat OAuth authorization code for an access token by calling the WeChat endpoint
 * directly. The whole JSON response goes to the listener. setCode must run before the request
 * starts, because getUrl builds the query from the code field.
 */
package com.soltenor.ytnovel.asynctask;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetWeiXinToken extends HttpRequestBaseTask<JSONObject> {
	
	public static void runTask(String key, OnHttpRequestListener<JSONObject> listener) {
		HttpGetWeiXinToken task = new HttpGetWeiXinToken();
		task.setBackgroundRequest(true);
		task.setCode(key);
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
    protected String getUrl() {
        // The code is concatenated into the query string as given, with no encoding.
        return "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="+code+"&grant_type=authorization_code";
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
	
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
