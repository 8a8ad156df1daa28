/*
 * Removes one user from the current account's fans by calling the remove-fan endpoint with hisId
 * and openId in the URL parameters. The body is null and isPost is not overridden, so all data
 * travels through getUrlParameters. parseJson passes the reply's value string and this task to the
 * listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRemoveFan extends HttpRequestBaseTask<String> {
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/removeFan.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"), this);
        }
    }

    public static HttpRemoveFan runTask(int hisId, OnHttpRequestListener<String> onHttpRequestListener) {
        HttpRemoveFan httpRemoveFan = new HttpRemoveFan();
        // The int id becomes text by concatenation, so 42 becomes "42"; openId is added only when
        // a user is logged in.
        httpRemoveFan.getUrlParameters().put("hisId", hisId + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            httpRemoveFan.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());

        }
        httpRemoveFan.setListener(onHttpRequestListener);
        httpRemoveFan.executeMyExecutor();
        return httpRemoveFan;
    }
}
