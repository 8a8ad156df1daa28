/*
 * Fetches a book's tags and its first-level type. runTask sends bookId, plus openId for a
 * signed-in user, and starts a background request. parseJson stores type1 on the task before
 * handing the tag text to the listener, so getType1 is already current inside the callback.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a published book's tags ("value", the tag text) and the first-level type of the book
 * ("type1", 2 when absent), which picks the tag group to choose from.
 */
public class HttpGetTagsByBookId extends HttpRequestBaseTask<String> {
    /**
     * Starts at 2, so getType1 returns 2 even before any reply arrives.
     */
    private int type1 = 2;

    public static void runTask(int bookId, OnHttpRequestListener<String> listener) {
        HttpGetTagsByBookId task = new HttpGetTagsByBookId();
        task.getUrlParameters().put("bookId", bookId + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getTagsByBookId.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // isNull is true for a missing key as well as for an explicit null, so in either case the
        // listener gets null instead of an exception.
        String tags = jo.isNull("value") ? null : jo.getString("value");
        // Falls back to 2 when the key is missing or not numeric, so a reply without "type1"
        // leaves the value at 2.
        type1 = jo.optInt("type1", 2);
        if (mListener != null) {
            mListener.responseSuccess(tags, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public int getType1() {
        return type1;
    }
}
