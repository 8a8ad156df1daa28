/*
 * Fetches share content for a book and gives the "value" string, with the task, to the listener.
 * runTask sends bookId and, when a user is signed in, openId.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelShareContent extends HttpRequestBaseTask<String> {

    public static void runTask(int bookId,
                               HttpRequestBaseTask.OnHttpRequestListener<String> listener){
        HttpGetNovelShareContent task = new HttpGetNovelShareContent();
        task.getUrlParameters().put("bookId", bookId+"");
        if(AccountManager.getInstance().getUserInfo() != null){
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/Novel/v3/getNovelShareContent.php";
    }

    @Override
    protected void parseJson(JSONObject result) throws JSONException {
        // Without a listener the response is dropped; a missing "value" key throws JSONException
        // before any callback.
        if(mListener != null){
            mListener.responseSuccess(result.getString("value"), this);
        }
    }
    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
