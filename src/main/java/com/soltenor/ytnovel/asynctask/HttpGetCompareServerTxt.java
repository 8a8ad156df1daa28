/*
 * Posts a chapter's local text to the server and returns the server's text for that chapter to the
 * listener. runTask stores chapterId, ideaId and localContent on the task and starts it. Because
 * isPost returns true, getStringEntryPostData supplies a form-encoded body built from those
 * fields. parseJson decodes "value" with decodeKeyForObject and deserializes the result as a JSON
 * string.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCompareServerTxt extends HttpRequestBaseTask<String>
{
    private String localContent;
    private int chapterId;
    private int ideaId;

    @Override
    public String getStringEntryPostData()
    {
        if (localContent != null)
            try
            {
                // Only localContent needs URL-encoding, and the encoded text replaces the field.
                // For example, "a b&c" becomes "a+b%26c", which gives the body
                // "chapterId=12&ideaId=3&localContent=a+b%26c". A null localContent stays null,
                // and the body then ends with the literal text "null".
                localContent = URLEncoder.encode(localContent, "utf-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        return "chapterId=" + chapterId + "&ideaId=" + ideaId + "&localContent=" + localContent;
    }

    @Override
    protected String getUrl()
    {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getCompareServerTxt.php";
    }

    public static void runTask(String localContent, int chapterId, int ideaId, OnHttpRequestListener<String> listener)
    {
        HttpGetCompareServerTxt task = new HttpGetCompareServerTxt();
        task.setChapterId(chapterId);
        task.setIdeaId(ideaId);
        task.setListener(listener);
        task.setLocalContent(localContent);
        task.executeMyExecutor();
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {
        if (mListener != null)
        {
            String serverContent = jsonObject.getString("value");
            serverContent = BusinessUtil.decodeKeyForObject(serverContent);
            String serverTxt = new Gson().fromJson(serverContent, String.class);
            mListener.responseSuccess(serverTxt, this);
        }
    }

    @Override
    protected boolean isPost()
    {
        return true;
    }

    public String getLocalContent()
    {
        return localContent;
    }

    public void setLocalContent(String localContent)
    {
        this.localContent = localContent;
    }

    public int getChapterId()
    {
        return chapterId;
    }

    public void setChapterId(int chapterId)
    {
        this.chapterId = chapterId;
    }

    public int getIdeaId()
    {
        return ideaId;
    }

    public void setIdeaId(int ideaId)
    {
        this.ideaId = ideaId;
    }
}
