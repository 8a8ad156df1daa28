/*
 * Removes a circle topic from the user's favorites. runTask puts the topic id and, when user info
 * exists, the openId into the URL parameters and starts the task; the reply's string "value" goes
 * to the listener through its one-argument responseSuccess.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCancelFavoriteCircleTopic extends HttpRequestBaseTask<String> {

    /**
     * Returns nothing, so the caller cannot keep or inspect the task.
     */
    public static void runTask(int topicId, OnHttpRequestListener<String> listener) {
        HttpCancelFavoriteCircleTopic task = new HttpCancelFavoriteCircleTopic();
        task.getUrlParameters().put("topicId", "" + topicId);
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/cancelFavoriteTopic.php";
    }

    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(response.getString("value"));
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
