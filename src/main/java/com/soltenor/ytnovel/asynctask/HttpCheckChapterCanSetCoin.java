/*
 * Asks whether chapters of a book may be given a coin price, sending the book id as a URL
 * parameter in a background request. Besides the integer result, it keeps the reply's hasPrice
 * flag on the returned task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckChapterCanSetCoin extends HttpRequestBaseTask<Integer> {

    public static HttpCheckChapterCanSetCoin runTask(int bookId, OnHttpRequestListener<Integer> onHttpRequestListener) {
        HttpCheckChapterCanSetCoin lThis = new HttpCheckChapterCanSetCoin();
        lThis.getUrlParameters().put("bookId", "" + bookId);
        lThis.setListener(onHttpRequestListener);
        lThis.setBackgroundRequest(true);
        lThis.executeMyExecutor();
        return lThis;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/checkChapterCanSetCoin.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {

        // hasPrice is stored before the listener runs, so getHasPrice() on the task passed to the
        // listener already holds the new value; a missing key throws JSONException first.
        hasPrice = json.getInt("hasPrice");
        if (mListener != null) {
            mListener.responseSuccess(json.getInt("value"), this);
        }

    }

    public int getHasPrice() {
        return hasPrice;
    }

    public void setHasPrice(int hasPrice) {
        this.hasPrice = hasPrice;
    }

    private int hasPrice;

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
