package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rewards a book with coins. data is the caller's "@@"-joined reward line, posted in
 * Cryptor-encoded form. The listener's single-argument responseSuccess gets the user's coin
 * balance ("value"). A failure with errorCode "1" carries "message:balance".
 */
public class HttpRewardCoin extends HttpRequestBaseTask<Double> {
    private String data;

    public static HttpRewardCoin runTask(String data, OnHttpRequestListener<Double> listener) {
        HttpRewardCoin task = new HttpRewardCoin();
        task.setData(data);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        return Cryptor.encode(data);
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/rewardCoin.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jo.getDouble("value"));
        }
    }

    public void setData(String data) {
        this.data = data;
    }
}
