/*
 * Loads a page of the user's favorite topics as ModelTopic objects. runTask sends page and size,
 * plus openId when user info exists. parseJson decodes the "value" string with decodeKeyForObject,
 * deserializes it with Gson and passes the list and the task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetFavoriteTopicList extends HttpRequestBaseTask<List<ModelTopic>>
{
    @Override
    protected String getUrl()
    {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getFavoriteTopicListV1.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {
        // These two lines sit outside the try below, so a missing "value" key throws JSONException
        // out of parseJson. A Gson parse failure, by contrast, is only logged and yields the empty
        // list.
        String data = jsonObject.getString("value");
        data = BusinessUtil.decodeKeyForObject(data);
        Type listType = new TypeToken<List<ModelTopic>>()
        {
        }.getType();
        List<ModelTopic> list = new ArrayList<ModelTopic>();
        Gson gson = new Gson();
        try
        {
            list = gson.fromJson(data, listType);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (mListener != null)
            mListener.responseSuccess(list, this);
    }

    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelTopic>> listener)
    {
        HttpGetFavoriteTopicList task = new HttpGetFavoriteTopicList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        if (AccountManager.getInstance().getUserInfo() != null)
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData()
    {
        return null;
    }
}
