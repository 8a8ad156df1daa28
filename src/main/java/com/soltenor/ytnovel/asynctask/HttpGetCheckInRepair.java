/*
 * Calls the getCheckInRepair endpoint with the user's openId when signed in. It passes the reply's
 * "value" string, together with the task, to the listener. runTask also returns the started task
 * to its caller.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCheckInRepair extends HttpRequestBaseTask<String> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getCheckInRepair.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {

        if (mListener != null) {
            // The string under "value" is passed on as is; if "value" is missing, JSONException is
            // thrown before the listener is called.
            String status = jo.getString("value");
            mListener.responseSuccess(status, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public static HttpGetCheckInRepair runTask(OnHttpRequestListener<String> listener) {
        HttpGetCheckInRepair task = new HttpGetCheckInRepair();
        // With no signed-in user, the request goes out with no URL parameters at all.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }
}
