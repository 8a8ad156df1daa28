/*
 * Reads the logged-in user's invite balances with a background GET. runTask adds the openId when
 * someone is logged in and starts the task. parseJson hands the "value" object itself, unparsed
 * into a model, plus the task, to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the user's balances for the withdraw page; "value" is an object with leftCoin,
 * inviteReward, beforeApplyCoin and totalRewardCoin.
 */
public class HttpGetInviteReward extends HttpRequestBaseTask<JSONObject> {

    public static void runTask(OnHttpRequestListener<JSONObject> listener) {
        HttpGetInviteReward task = new HttpGetInviteReward();
        // Without a login, the request carries no openId parameter.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getInviteReward.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            // getJSONObject throws if "value" is missing or not an object, so the listener is then
            // not called.
            mListener.responseSuccess(jo.getJSONObject("value"), this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
