/*
 * Withdraws the user's praise from a topic. runTask attaches the listener, flags the request as
 * background, and sets topicId plus, for a bound account, openId as URL parameters before starting
 * the task. parseJson reads nothing from the reply and reports success with a null result and this
 * task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCancelPraiseTopic extends HttpRequestBaseTask<String> {

    public static void runTask(int topicId, OnHttpRequestListener<String> listener) {
        HttpCancelPraiseTopic task = new HttpCancelPraiseTopic();
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.getUrlParameters().put("topicId", "" + topicId);
        // openId is fetched only when BusinessUtil.isBindAccount() holds.
        if (BusinessUtil.isBindAccount()) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }

        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/cancelPraiseTopic.php";
    }

    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            // The reply's content is ignored; reaching parseJson is what counts as success here.
            mListener.responseSuccess(null, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
