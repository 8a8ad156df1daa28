/*
 * Posts openId and a circle id as a form to the freezCircle endpoint and hands the "value" string,
 * with the task, to the listener. runTask stores the circle id before starting. The body is built
 * from that id and the current user when the request entry is requested.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFreezCircle extends HttpRequestBaseTask<String> {

    private int circleId;

    @Override
    public String getStringEntryPostData() {
        // User info is read without a check, so a signed-in user is required. With openId "u1" and
        // circleId 9 the body is "openId=u1&circleId=9".
        String result = "openId=" + AccountManager.getInstance().getUserInfo().getOpenId()+"&circleId="+circleId;
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/freezCircle.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"),this);
        }
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public static HttpFreezCircle runTask(int circleId,final OnHttpRequestListener<String> listener) {
        HttpFreezCircle httpRequestTask = new HttpFreezCircle();
        httpRequestTask.setCircleId(circleId);
        httpRequestTask.setListener(listener);
        httpRequestTask.setBackgroundRequest(true);
        httpRequestTask.executeMyExecutor();
        // The task is returned so the caller can keep a reference to it.
        return httpRequestTask;
    }
}
