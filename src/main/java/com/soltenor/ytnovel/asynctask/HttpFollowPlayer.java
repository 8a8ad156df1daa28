/*
 * Sends the followed player's id, plus the signed-in user's openId and nick name, as URL
 * parameters to the followPlayer endpoint. The listener receives the reply's "value" field as a
 * nested JSON object. runTask starts the task without returning it.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFollowPlayer extends HttpRequestBaseTask<JSONObject> {


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/followPlayer.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            // getJSONObject throws JSONException if "value" is not an object, so the listener is
            // not called in that case.
            mListener.responseSuccess(jsonObject.getJSONObject("value"));
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public static void runTask(int playId, final OnHttpRequestListener<JSONObject> listener) {
        HttpFollowPlayer httpRequestTask = new HttpFollowPlayer();
        // The playId argument is sent under the parameter name hisId.
        httpRequestTask.getUrlParameters().put("hisId", playId + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            httpRequestTask.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
            // Appending "" turns a null nick name into the text "null" instead of a null parameter
            // value.
            httpRequestTask.getUrlParameters().put("myName", AccountManager.getInstance().getUserInfo().getNickName() + "");
        }
        httpRequestTask.setListener(listener);
        httpRequestTask.executeMyExecutor();
    }
}
