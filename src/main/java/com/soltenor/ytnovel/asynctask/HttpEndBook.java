/*
 * Sends a book id to the endBook endpoint as a URL parameter, adding openId when BusinessUtil
 * reports a bound account. The reply's "value" string goes back to the listener together with the
 * task itself. runTask configures the task, flags it as a background request, starts it and
 * returns it.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpEndBook extends HttpRequestBaseTask<String> {


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/endBook.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if(mListener != null){
            // The two-argument form also passes this task, so one listener shared by several
            // requests can tell which one answered.
            mListener.responseSuccess(jsonObject.getString("value"),this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public static HttpEndBook runTask(int id, final OnHttpRequestListener<String> listener) {
        HttpEndBook httpRequestTask = new HttpEndBook();
        httpRequestTask.getUrlParameters().put("id", "" + id);
        // The bound-account check decides whether the open id is read from the account manager.
        if(BusinessUtil.isBindAccount())httpRequestTask.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        httpRequestTask.setListener(listener);
        httpRequestTask.setBackgroundRequest(true);

        httpRequestTask.executeMyExecutor();
        // The task is returned so the caller can keep a handle on the running request.
        return httpRequestTask;
    }


}
