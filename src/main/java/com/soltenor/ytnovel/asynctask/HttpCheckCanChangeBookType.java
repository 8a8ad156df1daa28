/*
 * Asks the server whether a book's type may be changed, passing only the book id as a URL
 * parameter and no openId, and hands the "value" string from the reply to the listener; it is not
 * marked as a background request.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckCanChangeBookType extends HttpRequestBaseTask<String> {

    public static void runTask(int bookId, OnHttpRequestListener<String> onHttpRequestListener) {
        HttpCheckCanChangeBookType lThis = new HttpCheckCanChangeBookType();
        lThis.getUrlParameters().put("bookId", "" + bookId);
        lThis.setListener(onHttpRequestListener);
        lThis.executeMyExecutor();
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/checkCanChangeBookType.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mListener != null)
            mListener.responseSuccess(json.getString("value"), this);
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
