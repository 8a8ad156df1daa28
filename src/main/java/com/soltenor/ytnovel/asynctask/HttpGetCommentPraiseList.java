/*
 * Requests one page of the players who praised a given comment and delivers them to the listener
 * as ModelPlayer objects. runTask sets page, size and commentId as query parameters and starts the
 * task; parseJson deserializes the "value" array with Gson.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCommentPraiseList extends HttpRequestBaseTask<List<ModelPlayer>>
{
    @Override
    public String getStringEntryPostData()
    {
        return null;
    }

    @Override
    protected String getUrl()
    {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getCommentPraiseList.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {

        String data = jsonObject.getString("value");

        Type listType = new TypeToken<List<ModelPlayer>>()
        {
        }.getType();

        // There is no try/catch around reading or parsing, so a missing "value" key or malformed
        // JSON leaves parseJson with an exception instead of passing an empty list to the
        // listener.
        List<ModelPlayer> datas = new Gson().fromJson(data, listType);

        if (mListener != null)
            mListener.responseSuccess(datas);
    }

    public static void runTask(int page, int size, int commentId, OnHttpRequestListener<List<ModelPlayer>> listener)
    {

        HttpGetCommentPraiseList request = new HttpGetCommentPraiseList();
        request.getUrlParameters().put("page", page + "");
        request.getUrlParameters().put("size", size + "");
        request.getUrlParameters().put("commentId", commentId + "");
        request.setListener(listener);
        request.executeMyExecutor();

    }
}
