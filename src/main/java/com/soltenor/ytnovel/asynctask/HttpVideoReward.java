package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Claims the coins for a watched reward video: method and v are what the video ad reported, type
 * the kind of reward. The listener gets the user's coin balance ("value"); the coins just given
 * ("rewardCoin") and a prompt about the remaining videos ("prompt") are kept on the task.
 */
public class HttpVideoReward extends HttpRequestBaseTask<Double> {
    private String method;
    private int type;
    private String v;
    private String rewardCoin;
    private String prompt;

    public static HttpVideoReward runTask(String method, int type, String v, OnHttpRequestListener<Double> listener) {
        HttpVideoReward task = new HttpVideoReward();
        task.setMethod(method);
        task.setType(type);
        task.setV(v);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        // The date is the day in Asia/Shanghai, as for HttpCheckVideoReward.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String date = format.format(Calendar.getInstance().getTime());
        String result = "type=" + type + "&date=" + date + "&app=ytnovel&deviceId=" + MethodsUtil.getDeviceID();
        try {
            result += "&method=" + URLEncoder.encode(method == null ? "" : method, "utf-8")
                    + "&v=" + URLEncoder.encode(v == null ? "" : v, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/videoReward.php";
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        double coin = json.getDouble("value");
        rewardCoin = json.optString("rewardCoin");
        prompt = json.optString("prompt");
        if (mListener != null) {
            mListener.responseSuccess(coin, this);
        }
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getRewardCoin() {
        return rewardCoin;
    }

    public String getPrompt() {
        return prompt;
    }
}
