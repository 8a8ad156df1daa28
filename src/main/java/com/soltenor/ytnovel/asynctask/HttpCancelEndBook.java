/*
 * Asks the server to cancel the ended state of a book and returns the reply's string "value" to
 * the listener. runTask puts the book id and, for a bound account, the openId into the task's URL
 * parameters, flags the request as background, and starts it.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCancelEndBook extends HttpRequestBaseTask<String> {

    public static HttpCancelEndBook runTask(int bookId, OnHttpRequestListener<String> listener) {
        HttpCancelEndBook task = new HttpCancelEndBook();
        task.getUrlParameters().put("id", "" + bookId);
        // openId is read only when BusinessUtil.isBindAccount() is true, so unbound users send the
        // id alone.
        if (BusinessUtil.isBindAccount()) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();

        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/cancelEndBook.php";
    }

    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(response.getString("value"), this);
        }
    }

    /**
     * Returns null because every value travels as a URL parameter and there is no entry body.
     */
    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
