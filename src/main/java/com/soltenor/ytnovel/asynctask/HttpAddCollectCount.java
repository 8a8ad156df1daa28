/*
 * Reports a bookshelf add for one book through URL parameters only: the book id, the signed-in
 * user's openId and the fixed channel ytnovel. No body is built, because getStringEntryPostData
 * returns null.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求 -- 统计收藏数. Reports that a book was added to the bookshelf. The listener, if any,
 * gets the response "value".
 */
public class HttpAddCollectCount extends HttpRequestBaseTask<String> {

    public static void runTask(int bookId, OnHttpRequestListener<String> listener) {
        HttpAddCollectCount task = new HttpAddCollectCount();
        task.getUrlParameters().put("id", bookId + "");
        // Guests send no openId, only the book id and the channel.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.getUrlParameters().put("channel", "ytnovel");
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/addCollectCount.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // A missing value gives an empty string; with no listener the result is dropped.
        if (mListener != null) {
            mListener.responseSuccess(jo.optString("value"), this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
