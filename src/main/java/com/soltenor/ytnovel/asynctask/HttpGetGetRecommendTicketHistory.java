/*
 * Fetches one page of recommend-ticket history entries as plain strings. runTask sets page, size
 * and, when a user is signed in, openId as URL parameters, and explicitly sets the background flag
 * to false before starting the task. parseJson reads "value" as a List<String> with Gson. It falls
 * back to an empty list when parsing throws. It reports the result through the one-argument
 * responseSuccess, so the task itself is not passed back.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推荐票历史
 *
 *
 */
public class HttpGetGetRecommendTicketHistory extends HttpRequestBaseTask<List<String>> {

    public HttpGetGetRecommendTicketHistory() {
        super();
    }

    public static void runTask(int page, int size, OnHttpRequestListener<List<String>> onHttpRequestListener) {
        HttpGetGetRecommendTicketHistory task = new HttpGetGetRecommendTicketHistory();
        task.setListener(onHttpRequestListener);
        // The background flag is set to false here, while the other runTask methods in this
        // document either set it to true or leave it unset.
        task.setBackgroundRequest(false);
        task.getUrlParameters().put("page", page+"");
        task.getUrlParameters().put("size", size+"");
        if(AccountManager.getInstance().getUserInfo() != null){
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.executeMyExecutor();

    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getGetRecommendTicketHistory.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        Type type = new TypeToken<List<String>>() {}.getType();
        // The empty list is what the listener receives when Gson throws.
        List<String> list = new ArrayList<>();
        Gson gson = new Gson();
        try {
            list = gson.fromJson(json.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(mListener != null){
            // This is the one-argument overload, so the listener cannot get this task from the
            // callback.
            mListener.responseSuccess(list);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
