/*
 * Stops following another player. runTask sets hisId and, when user info exists, the caller's
 * openId and nickname as URL parameters and starts the task; parseJson passes the integer "value"
 * of the reply to the listener through its one-argument responseSuccess.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCancelFollowPlayer extends HttpRequestBaseTask<Integer> {

    public static void runTask(int hisId, OnHttpRequestListener<Integer> listener) {
        HttpCancelFollowPlayer task = new HttpCancelFollowPlayer();
        task.getUrlParameters().put("hisId", "" + hisId);
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
            // Concatenation with "" turns a null nickname into the text null rather than dropping
            // the parameter.
            task.getUrlParameters().put("myName", "" + AccountManager.getInstance().getUserInfo().getNickName());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/cancelFollowPlayer.php";
    }

    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            // getInt throws JSONException when "value" is missing or not numeric, and the listener
            // is then not called.
            mListener.responseSuccess(response.getInt("value"));
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
