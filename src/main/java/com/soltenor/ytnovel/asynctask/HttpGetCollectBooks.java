/*
 * Fetches a page of the user's collected books as ModelOnlineBookReadHistory entries. runTask
 * builds the task with page and size query parameters, plus openId when an account is bound, then
 * attaches the listener and starts it. parseJson later reads the "value" field as a JSON array
 * with Gson and hands the resulting list to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelOnlineBookReadHistory;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCollectBooks extends HttpRequestBaseTask<List<ModelOnlineBookReadHistory>>
{
    @Override
    public String getStringEntryPostData()
    {
        return null;
    }

    @Override
    protected String getUrl()
    {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getCollectBooks.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {
        Type listType = new TypeToken<List<ModelOnlineBookReadHistory>>()
        {
        }.getType();
        List<ModelOnlineBookReadHistory> list = new ArrayList<ModelOnlineBookReadHistory>();
        Gson gson = new Gson();
        // Any failure here, including a missing "value" key or malformed JSON, is only logged, and
        // the listener then receives the empty list created above rather than an error.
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

    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelOnlineBookReadHistory>> listener)
    {
        HttpGetCollectBooks task = new HttpGetCollectBooks();
        // Without a bound account no openId is sent, so the request carries only page and size.
        if (BusinessUtil.isBindAccount())
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }
}
