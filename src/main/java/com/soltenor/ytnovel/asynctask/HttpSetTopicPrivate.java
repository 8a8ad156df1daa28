/*
 * Switches a topic between public and private and reports the server's value string. runTask
 * places topicId and the private flag in the URL parameter map and adds openId when the account is
 * bound. It then sets the background flag, starts the task and returns it.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换帖子属性（公开/隐私）
 *
 */
public class HttpSetTopicPrivate extends HttpRequestBaseTask<String>{
    
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/setTopicPrivate.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (null != mListener) {
            mListener.responseSuccess(json.getString("value"), this);
        }
    }
    
    public static HttpSetTopicPrivate runTask(int topicId, int isPrivate, OnHttpRequestListener<String> listener){
        HttpSetTopicPrivate hstp = new HttpSetTopicPrivate();
        hstp.getUrlParameters().put("topicId", "" + topicId);
        // The key is private, not isPrivate; e.g. an isPrivate of 1 is sent as private=1.
        hstp.getUrlParameters().put("private", "" + isPrivate);
        // openId is added only for a bound account, so an unbound user sends just topicId and
        // private.
        if (BusinessUtil.isBindAccount()) {
            hstp.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        hstp.setBackgroundRequest(true);
        hstp.setListener(listener);
        hstp.executeMyExecutor();
        return hstp;
    }

	@Override
	public String getStringEntryPostData() {
		// Null because runTask puts every parameter in getUrlParameters().
		return null;
	}
}
