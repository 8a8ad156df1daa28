/*
 * Fetches the write-more application history for a book as a background request and passes the
 * "value" object to the listener unparsed, together with the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetApplyWriteMoreHistory extends HttpRequestBaseTask<JSONObject> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getApplyWriteMoreHistory.php";
    }

    @Override
    protected void parseJson(JSONObject jsonResult) throws JSONException {
        // getJSONObject throws JSONException when "value" is missing or is not a JSON object, and
        // in that case the listener is not called.
        if(mListener != null)
            mListener.responseSuccess(jsonResult.getJSONObject("value"), this);
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public static void runTask(int bookId, OnHttpRequestListener<JSONObject> listener){
        HttpGetApplyWriteMoreHistory httpGetApplyWriteMoreHistory = new HttpGetApplyWriteMoreHistory();
        httpGetApplyWriteMoreHistory.getUrlParameters().put("bookId",""+bookId);
        // This is gated on isBindAccount rather than a null check, so it relies on getUserInfo()
        // being non-null whenever an account is bound.
        if(BusinessUtil.isBindAccount())
            httpGetApplyWriteMoreHistory.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        httpGetApplyWriteMoreHistory.setBackgroundRequest(true);
        httpGetApplyWriteMoreHistory.setListener(listener);
        httpGetApplyWriteMoreHistory.executeMyExecutor();
    }
}
