/*
 * Fetches a page of recommend-ticket exchange history, delivered as plain strings rather than
 * model objects. Before starting, runTask sets the listener, non-background mode, page, size and,
 * when user info exists, openId. parseJson reads "value" as a JSON array of strings.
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

public class HttpGetExchangeRecommendTicketHistory extends HttpRequestBaseTask<List<String>>
{
    @Override
    public String getStringEntryPostData()
    {
        return null;
    }

    @Override
    protected String getUrl()
    {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getExchangeRecommendTicketHistory.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {
        // Each array element must parse as a string, otherwise parsing fails into the catch below.
        Type listType = new TypeToken<List<String>>()
        {
        }.getType();
        List<String> list = new ArrayList<String>();
        Gson gson = new Gson();
        // Any exception here is logged and swallowed, so on failure the listener gets the empty
        // list above instead of an error.
        try
        {
            list = gson.fromJson(jsonObject.getString("value"), listType);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (mListener != null)
            mListener.responseSuccess(list);
    }

    public static void runTask(int page, int size, OnHttpRequestListener<List<String>> listener)
    {
        HttpGetExchangeRecommendTicketHistory task = new HttpGetExchangeRecommendTicketHistory();
        task.setListener(listener);
        task.setBackgroundRequest(false);
        task.getUrlParameters().put("page",page+"");
        task.getUrlParameters().put("size",size+"");
        if (AccountManager.getInstance().getUserInfo() != null)
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        task.executeMyExecutor();

    }
}
