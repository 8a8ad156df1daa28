/*
 * Sets whether readers may leave comments on a book and returns the server's value string. runTask
 * puts openId, the disableComment flag and bookId into the URL parameter map and starts the task
 * without the background flag.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改作品读者留言权限
 *
 */
public class HttpSetDisableComment extends HttpRequestBaseTask<String> {

    public static void runTask(int disableComment, int bookId, OnHttpRequestListener<String> listener) {
        HttpSetDisableComment task = new HttpSetDisableComment();
        // openId is read here without a null check, so user info must be loaded before runTask is
        // called.
        String openId = AccountManager.getInstance().getUserInfo().getOpenId();
        task.getUrlParameters().put("openId", openId);
        // Both ints become strings by concatenation, e.g. a disableComment of 1 becomes "1".
        task.getUrlParameters().put("disableComment", "" + disableComment);
        task.getUrlParameters().put("bookId", "" + bookId);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/setDisableComment.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(json.getString("value"), this);
        }
    }

	@Override
	public String getStringEntryPostData() {
		// Null because all parameters travel through getUrlParameters().
		return null;
	}
}
