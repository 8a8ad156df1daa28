/*
 * Sends a request that withdraws a praise from a topic reply, identified by its reply id, through
 * the shared HttpRequestBaseTask flow: runTask fills the URL parameters, marks the task as a
 * background request and starts it, getUrl names the endpoint, and parseJson reports completion.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCancelPraiseTopicReply extends HttpRequestBaseTask<String> {

    public static void runTask(int replyId, OnHttpRequestListener<String> onHttpRequestListener) {
        HttpCancelPraiseTopicReply lThis = new HttpCancelPraiseTopicReply();
        lThis.setListener(onHttpRequestListener);
        lThis.setBackgroundRequest(true);
        lThis.getUrlParameters().put("replyId", "" + replyId);
        if (BusinessUtil.isBindAccount())
            lThis.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        lThis.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/cancelPraiseTopicReply.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        // The response body is not read; success is signalled with a null result.
        if (mListener != null) {
            mListener.responseSuccess(null, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
