/*
 * Reports a topic as a background request, sending the topic id, a numeric report type and, when a
 * user is logged in, the openId as URL parameters to the report-topic endpoint. The body is null
 * and isPost is not overridden. parseJson passes the reply's value string and this task to the
 * listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReportTopic extends HttpRequestBaseTask<String> {
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/reportTopic.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"), this);
        }
    }

    public static void runTask(int topicId, int reportType, OnHttpRequestListener<String> onHttpRequestListener) {
        HttpReportTopic httpReportTopic = new HttpReportTopic();
        httpReportTopic.setBackgroundRequest(true);
        // Both ints are turned into text before they are stored as parameters, so topicId 8
        // becomes "8".
        httpReportTopic.getUrlParameters().put("topicId", topicId + "");
        httpReportTopic.getUrlParameters().put("reportType", reportType + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            httpReportTopic.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        httpReportTopic.setListener(onHttpRequestListener);
        httpReportTopic.executeMyExecutor();
    }
}
