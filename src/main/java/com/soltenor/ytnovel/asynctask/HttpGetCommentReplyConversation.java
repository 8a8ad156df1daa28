/*
 * Loads one page of a reply conversation under a comment as ModelCommentReply objects. runTask
 * passes page, size and commentId, along with the floor, floorId and replyFloor positions, as
 * query parameters. parseJson takes the "value" string, runs it through
 * BusinessUtil.decodeKeyForObject, parses the result with Gson and hands the list to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelCommentReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCommentReplyConversation extends HttpRequestBaseTask<List<ModelCommentReply>>
{
    @Override
    public String getStringEntryPostData()
    {
        return null;
    }

    @Override
    protected String getUrl()
    {
        return ConstantsUtil.URL_BASE + "/BestNovel/getCommentReplyConversationV1.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {
        String data = jsonObject.getString("value");

        // Gson parses the string that decodeKeyForObject returns, not the raw "value", so these
        // two steps must stay in this order.
        data = BusinessUtil.decodeKeyForObject(data);

        Type listType = new TypeToken<List<ModelCommentReply>>()
        {
        }.getType();

        List<ModelCommentReply> replies = new Gson().fromJson(data, listType);

        if (mListener != null)
            mListener.responseSuccess(replies);
    }


    /**
     * All six ints are sent as decimal strings without validation, so a zero or negative value
     * reaches the server unchanged.
     */
    public static void runTask(int page, int size, int commentId, int floor, int floorId, int replyFloor, OnHttpRequestListener<List<ModelCommentReply>> listener)
    {
        HttpGetCommentReplyConversation task = new HttpGetCommentReplyConversation();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("floor", floor + "");
        task.getUrlParameters().put("floorId", floorId + "");
        task.getUrlParameters().put("replyFloor", replyFloor + "");
        task.getUrlParameters().put("commentId", commentId + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }
}
