/*
 * Posts a form-encoded gift exchange to the exchangeGift endpoint, made of gift id, gift data id,
 * count and, if a user is signed in, openId. The reply's numeric "value" goes to the listener
 * along with the task. runTask sets the three fields before the task starts, and they are read
 * when the post body is built.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpExchangeGift extends HttpRequestBaseTask<Double> {

    private int giftId;
    private int count;
    private int giftDataId;

    @Override
    public String getStringEntryPostData() {
        // With giftId 3, giftDataId 7 and count 2 this gives "giftId=3&giftDataId=7&count=2",
        // before any openId is appended.
        String result = "giftId=" + giftId + "&giftDataId=" + giftDataId + "&count=" + count;
        // Without user info the form is sent with no openId.
        if(AccountManager.getInstance().getUserInfo() != null){
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/exchangeGift.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            // The value is read as a double, matching the task's Double result type.
            mListener.responseSuccess(jsonObject.getDouble("value"),this);
        }
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getGiftDataId() {
        return giftDataId;
    }

    public void setGiftDataId(int giftDataId) {
        this.giftDataId = giftDataId;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    /**
     * The third parameter is stored as giftDataId. All fields are set before executeMyExecutor so
     * the body builder sees them.
     */
    public static HttpExchangeGift runTask(int giftId,int count, int giftDateId, final OnHttpRequestListener<Double> listener) {
        HttpExchangeGift httpRequestTask = new HttpExchangeGift();
        httpRequestTask.setBackgroundRequest(true);
        httpRequestTask.setCount(count);
        httpRequestTask.setGiftId(giftId);
        httpRequestTask.setGiftDataId(giftDateId);
        httpRequestTask.setListener(listener);
        httpRequestTask.executeMyExecutor();
        return httpRequestTask;
    }
}
