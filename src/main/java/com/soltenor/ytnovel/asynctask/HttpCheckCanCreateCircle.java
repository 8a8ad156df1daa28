/*
 * Asks whether the current user may create a circle, sending the openId as a URL parameter in a
 * background request and reporting the integer "value" from the reply.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckCanCreateCircle extends HttpRequestBaseTask<Integer> {

    public static void runTask(OnHttpRequestListener<Integer> onHttpRequestListener) {
        HttpCheckCanCreateCircle lThis = new HttpCheckCanCreateCircle();
        lThis.setBackgroundRequest(true);
        lThis.setListener(onHttpRequestListener);
        // This line has no getUserInfo() check, so user info must be present; a null user info
        // throws NullPointerException before the request starts.
        lThis.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        lThis.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/checkCanCreateCircle.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {

        if (mListener != null) {
            mListener.responseSuccess(json.getInt("value"), this);
        }

    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
