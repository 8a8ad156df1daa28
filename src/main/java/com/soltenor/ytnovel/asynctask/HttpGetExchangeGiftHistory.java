/*
 * Fetches a page of the user's gift exchange history as ModelGiftExchangeHistory objects. runTask
 * attaches the listener, marks the request as non-background, sets page and size, adds openId when
 * user info exists and starts the task. parseJson deserializes the "value" array with Gson and
 * passes the list to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelGiftExchangeHistory;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetExchangeGiftHistory extends HttpRequestBaseTask<List<ModelGiftExchangeHistory>>
{
    @Override
    public String getStringEntryPostData()
    {
        return null;
    }

    @Override
    protected String getUrl()
    {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getExchangeGiftHistory.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {
        Type listType = new TypeToken<List<ModelGiftExchangeHistory>>()
        {
        }.getType();
        List<ModelGiftExchangeHistory> list = new ArrayList<ModelGiftExchangeHistory>();
        Gson gson = new Gson();
        // Errors while reading or parsing are only logged, and the listener then receives the
        // empty list built above, so a failed parse looks the same to the listener as an empty
        // history.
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

    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelGiftExchangeHistory>> listener)
    {
        HttpGetExchangeGiftHistory task = new HttpGetExchangeGiftHistory();
        task.setListener(listener);
        task.setBackgroundRequest(false);
        task.getUrlParameters().put("page",page+"");
        task.getUrlParameters().put("size",size+"");
        // With no user info, the request carries no openId.
        if (AccountManager.getInstance().getUserInfo() != null)
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        task.executeMyExecutor();
    }
}
