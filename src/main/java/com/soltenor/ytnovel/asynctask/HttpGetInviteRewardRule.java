/*
 * Fetches the invite reward rules text in a parameterless background GET, and parseJson passes the
 * reply's "value" string, with the task, to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the text of the invite reward rules; "value" is the text.
 */
public class HttpGetInviteRewardRule extends HttpRequestBaseTask<String> {

    public static void runTask(OnHttpRequestListener<String> listener) {
        HttpGetInviteRewardRule task = new HttpGetInviteRewardRule();
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getInviteRewardRule.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            // getString throws a JSONException when "value" is absent, so the listener only ever
            // receives real text.
            mListener.responseSuccess(jo.getString("value"), this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
