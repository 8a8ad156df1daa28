/*
 * Reads the user's check-in state and keeps side data on the task itself: the rule text, the
 * checked flag, the total coin count and, when present, recommended book channels. parseJson fills
 * these fields before it calls the listener with the integer "value" and the task. The listener
 * can therefore read them through the getters during the callback. runTask marks the request as
 * background and sends the app name plus an optional openId.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCheckInStatus extends HttpRequestBaseTask<Integer> {

    /**
     * Stays null unless the reply carries a "books" entry that Gson can parse.
     */
    private List<ModelRecommendChannel> recommendChannels;
    private String rule;
    private int checked;
    private int totalCoin;

    public static void runTask(OnHttpRequestListener<Integer> listener) {
        HttpGetCheckInStatus task = new HttpGetCheckInStatus();
        task.getUrlParameters().put("app", "ytnovel");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getCheckInStatus.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {

        // rule, checked and totalCoin are required; a missing one throws JSONException, no
        // callback follows, and any fields read before it stay set.
        rule = jo.getString("rule");
        checked = jo.getInt("checked");
        totalCoin = jo.getInt("totalCoin");
        Gson gson = new Gson();
        // "books" is optional, and a failure while parsing it is only logged, so the callback
        // below still runs.
        if (jo.has("books")) {
            try {
                Type type = new TypeToken<List<ModelRecommendChannel>>() {
                }.getType();
                recommendChannels = gson.fromJson(jo.getString("books"), type);
                for (ModelRecommendChannel mrc : recommendChannels) {
                    if (mrc.getBooks() != null) {
                        for (ModelBook b : mrc.getBooks()) {
                            // Each book that comes from this reply is flagged as not local.
                            b.setLocalBook(false);
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if (mListener != null) {
            // "value" is read only when a listener exists, so without one its absence causes no
            // error.
            int status = jo.getInt("value");
            mListener.responseSuccess(status, this);
        }
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getTotalCoin() {
        return totalCoin;
    }

    public void setTotalCoin(int totalCoin) {
        this.totalCoin = totalCoin;
    }

    public List<ModelRecommendChannel> getRecommendChannels() {
        return recommendChannels;
    }

    public void setRecommendChannels(List<ModelRecommendChannel> recommendChannels) {
        this.recommendChannels = recommendChannels;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
