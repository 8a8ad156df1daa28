/*
 * Requests one page of date strings for pop-recommend applications on a given book from the v3
 * endpoint, and passes the list to the listener with the task. runTask fills in page, size and
 * bookId, and adds openId only when account info exists.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetApplyPopRecommendDates extends HttpRequestBaseTask<List<String>> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getApplyPopRecommendDates.php";
    }

    @Override
    protected void parseJson(JSONObject jsonResult) throws JSONException {
        Type listType = new TypeToken<List<String>>(){}.getType();
        // The value is parsed straight into strings. A missing key throws JSONException and
        // malformed JSON throws from Gson, and in either case the listener is skipped.
        List<String>  list = new Gson().fromJson(jsonResult.getString("value"), listType);

        if(mListener != null)
            mListener.responseSuccess(list, this);
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * Here bookId is an int and is sent as its decimal text, so 105 becomes "105".
     */
    public static void runTask(int bookId, int page, int size, OnHttpRequestListener<List<String>> listener){
        HttpGetApplyPopRecommendDates httpGetApplyPopRecommendDates = new HttpGetApplyPopRecommendDates();
        httpGetApplyPopRecommendDates.getUrlParameters().put("page",""+page);
        httpGetApplyPopRecommendDates.getUrlParameters().put("size",""+size);
        httpGetApplyPopRecommendDates.getUrlParameters().put("bookId",""+bookId);
        if(AccountManager.getInstance().getUserInfo() != null)
            httpGetApplyPopRecommendDates.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        httpGetApplyPopRecommendDates.setListener(listener);
        httpGetApplyPopRecommendDates.executeMyExecutor();
    }
}
