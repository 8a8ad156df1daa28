/*
 * Sends a number of gifts to a book list: runTask fills in the gift id, list id and count, marks
 * the task as a background request and starts it. The base task posts the form from
 * getStringEntryPostData, and parseJson passes the response's numeric "value" to the listener.
 */
package com.soltenor.ytnovel.booklist;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSendBLGift extends HttpRequestBaseTask<Double>{

    private int giftId;

    private int blId;

    private int count;

    @Override
    protected boolean isPost() {
        return true;
    }

    public static HttpSendBLGift runTask(int giftId, int count, int blId, OnHttpRequestListener<Double> listener){
        HttpSendBLGift httpSendBLGift = new HttpSendBLGift();
        httpSendBLGift.setBackgroundRequest(true);
        httpSendBLGift.setCount(count);
        httpSendBLGift.setGiftId(giftId);
        httpSendBLGift.setBlId(blId);

        httpSendBLGift.setListener(listener);
        httpSendBLGift.executeMyExecutor();
        return httpSendBLGift;
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/booklist/sendBLGift.php";
    }

    @Override
    public String getStringEntryPostData() {
        // For example, giftId 3, blId 12 and count 2 give "giftId=3&blId=12&count=2", followed by
        // the openId pair when user info is present.
        String result = "giftId=" + giftId
                + "&blId=" + blId
                + "&count=" + count;
        // Without user info the openId pair is left out and the request is still sent.
        if (AccountManager.getInstance().getUserInfo() != null){
            result += "&openId="+ AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected void parseJson(JSONObject obj) throws JSONException {
        if (mListener != null){
            // getDouble throws JSONException if "value" is absent or cannot be read as a number,
            // and then the listener is not called here.
            mListener.responseSuccess(obj.getDouble("value"), this);
        }
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getBlId() {
        return blId;
    }

    public void setBlId(int blId) {
        this.blId = blId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
