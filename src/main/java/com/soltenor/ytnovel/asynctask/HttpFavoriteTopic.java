/*
 * Sends topicId and openId as URL parameters to the v3 favoriteTopic endpoint and passes the
 * reply's "value" string to the listener. runTask builds and starts the task without returning it.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFavoriteTopic extends HttpRequestBaseTask<String> {


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/favoriteTopic.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"));
        }
    }

    @Override
    public String getStringEntryPostData() {
        // No body entry is supplied; inputs go in the URL parameters.
        return null;
    }

    public static void runTask(int topicId, final OnHttpRequestListener<String> listener) {
        HttpFavoriteTopic httpRequestTask = new HttpFavoriteTopic();
        httpRequestTask.getUrlParameters().put("topicId", topicId + "");
        // User info is read directly, so a signed-in user is a precondition.
        httpRequestTask.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        httpRequestTask.setListener(listener);
        httpRequestTask.executeMyExecutor();
    }
}
