/*
 * Sends a topic id and the signed-in user's openId as URL parameters to the circle favoriteTopic
 * endpoint, then passes the "value" string to the listener. runTask returns nothing, and the
 * listener receives only the value, not the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFavoriteCircleTopic extends HttpRequestBaseTask<String> {


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/favoriteTopic.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"));
        }
    }

    @Override
    public String getStringEntryPostData() {
        // No body entry is supplied; both inputs travel in the URL.
        return null;
    }

    public static void runTask(int topicId, final OnHttpRequestListener<String> listener) {
        HttpFavoriteCircleTopic httpRequestTask = new HttpFavoriteCircleTopic();
        httpRequestTask.getUrlParameters().put("topicId", topicId + "");
        // User info is read without a check, so runTask expects a signed-in user.
        httpRequestTask.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        httpRequestTask.setListener(listener);
        httpRequestTask.executeMyExecutor();
    }
}
