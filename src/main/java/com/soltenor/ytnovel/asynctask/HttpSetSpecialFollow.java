/*
 * Turns special follow on or off for another user, identified by hisId, and passes the server's
 * value string to the listener. runTask fills the URL parameter map and adds openId only for a
 * bound account. It then sets the background flag, starts the task and returns it.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置特别关注
 *
 */
public class HttpSetSpecialFollow extends HttpRequestBaseTask<String> {
    
    public static HttpSetSpecialFollow runTask(int hisId,
            int special,
            OnHttpRequestListener<String> listener) {
        HttpSetSpecialFollow task = new HttpSetSpecialFollow();
        task.getUrlParameters().put("hisId", "" + hisId);
        task.getUrlParameters().put("special", "" + special);
        // openId is read only when BusinessUtil.isBindAccount() is true; otherwise the request
        // carries just hisId and special.
        if (BusinessUtil.isBindAccount()) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        // Returned after executeMyExecutor so the caller can hold a reference to the running
        // request.
        return task;
    }
    
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/setSpecialFollow.php";
    }
    
    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if(mListener != null) {
            mListener.responseSuccess(json.getString("value"), this);
        }
    }

	@Override
	public String getStringEntryPostData() {
		// Null because the parameters are placed in getUrlParameters() by runTask.
		return null;
	}

}
