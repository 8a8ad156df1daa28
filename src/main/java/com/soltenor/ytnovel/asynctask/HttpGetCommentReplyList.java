/*
 * Fetches one page of replies to a comment and, when the server includes it, the comment itself.
 * runTask builds the query parameters from the caller's arguments and from the stored "ReplySort"
 * preference. parseJson decodes and deserializes the "value" reply list and stores any decoded
 * "comment" in a field. It then passes the replies together with the task, so the listener can
 * read getComment().
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelBookComment;
import com.soltenor.ytnovel.model.ModelCommentReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCommentReplyList extends HttpRequestBaseTask<List<ModelCommentReply>>
{
    /**
     * Filled by parseJson only when the response has a "comment" key; otherwise it stays null
     * unless setComment was called, so readers must check for null.
     */
    private ModelBookComment comment;

    @Override
    public String getStringEntryPostData()
    {
        return null;
    }

    @Override
    protected String getUrl()
    {
        return ConstantsUtil.URL_BASE + "/BestNovel/getCommentReplyListV1.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {
        String data = jsonObject.getString("value");

        data = BusinessUtil.decodeKeyForObject(data);

        Type listType = new TypeToken<List<ModelCommentReply>>()
        {
        }.getType();

        Gson gson = new Gson();

        List<ModelCommentReply> replies = gson.fromJson(data, listType);


        if (jsonObject.has("comment"))
        {
            comment = gson.fromJson(BusinessUtil.decodeKeyForObject(jsonObject.getString("comment")), ModelBookComment.class);

        }

        if (mListener != null)
            mListener.responseSuccess(replies, this);
    }


    public static void runTask(int page, int size, int commentId, int needDetail, OnHttpRequestListener<List<ModelCommentReply>> listener)
    {
        HttpGetCommentReplyList task = new HttpGetCommentReplyList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // A stored "ReplySort" of 0 adds sort=1; any other value sends no sort parameter at all.
        int commentReplySort = PreferencesUtil.getInstance(MyApp.mInstance).getInt("ReplySort");
        if (commentReplySort == 0)
            task.getUrlParameters().put("sort", "1");
        task.getUrlParameters().put("commentId", commentId + "");
        task.getUrlParameters().put("needDetail", needDetail + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }

    public ModelBookComment getComment()
    {
        return comment;
    }

    public void setComment(ModelBookComment comment)
    {
        this.comment = comment;
    }
}
