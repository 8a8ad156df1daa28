package com.soltenor.ytnovel.audios.http;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rewards an audio book with coins. data is the caller's "@@"-joined reward line, posted in
 * Cryptor-encoded form. The listener's single-argument responseSuccess gets the user's coin
 * balance ("value"). A failure with errorCode "1" carries "message:balance".
 */
public class HttpRewardAudioBook extends HttpRequestBaseTask<Double> {
    private String data;

    public static HttpRewardAudioBook runTask(String data, OnHttpRequestListener<Double> listener) {
        HttpRewardAudioBook task = new HttpRewardAudioBook();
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
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/rewardAudioBook.php";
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
