/*
 * Loads one page of pop-recommend application history for a book, optionally for a single date,
 * along with the schedule and eligibility data sent with it. parseJson stores recommendTime,
 * endApplyTime, rule and canApply on the task before calling the listener with the list and the
 * task. The listener reads those values through the getters on its second argument, and the
 * setters can overwrite them after parsing.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelApplyPopRecommend;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetApplyPopRecommendHistory extends HttpRequestBaseTask<List<ModelApplyPopRecommend>> {
    private String recommendTime;
    private String endApplyTime;
    private String rule;
    private int canApply;

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getApplyPopRecommendHistory.php";
    }

    @Override
    protected void parseJson(JSONObject jsonResult) throws JSONException {
        Type listType = new TypeToken<List<ModelApplyPopRecommend>>(){}.getType();
        // The list is parsed first, so a malformed value throws before any of the four fields is
        // touched.
        List<ModelApplyPopRecommend>  list = new Gson().fromJson(jsonResult.getString("value"), listType);

        // Each of these keys is required: a missing one throws JSONException, which leaves the
        // earlier fields set and the listener not called.
        recommendTime = jsonResult.getString("recommendTime");
        endApplyTime = jsonResult.getString("endApplyTime");
        rule = jsonResult.getString("rule");
        // canApply must be numeric; org.json getInt also accepts a numeric string.
        canApply = jsonResult.getInt("canApply");

        // This runs only after all four fields are set.
        if(mListener != null)
            mListener.responseSuccess(list, this);
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public static void runTask(int bookId, String date, int page, int size, OnHttpRequestListener<List<ModelApplyPopRecommend>> listener){
        HttpGetApplyPopRecommendHistory httpGetApplyPopRecommendHistory = new HttpGetApplyPopRecommendHistory();
        httpGetApplyPopRecommendHistory.getUrlParameters().put("page",""+page);
        httpGetApplyPopRecommendHistory.getUrlParameters().put("size",""+size);
        httpGetApplyPopRecommendHistory.getUrlParameters().put("bookId",""+bookId);
        // A null date leaves the parameter out.
        if(date != null)
            httpGetApplyPopRecommendHistory.getUrlParameters().put("date",date);
        if(AccountManager.getInstance().getUserInfo() != null)
            httpGetApplyPopRecommendHistory.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        httpGetApplyPopRecommendHistory.setListener(listener);
        httpGetApplyPopRecommendHistory.executeMyExecutor();
    }

    public String getRecommendTime() {
        return recommendTime;
    }

    public void setRecommendTime(String recommendTime) {
        this.recommendTime = recommendTime;
    }

    public String getEndApplyTime() {
        return endApplyTime;
    }

    public void setEndApplyTime(String endApplyTime) {
        this.endApplyTime = endApplyTime;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public int getCanApply() {
        return canApply;
    }

    public void setCanApply(int canApply) {
        this.canApply = canApply;
    }
}
