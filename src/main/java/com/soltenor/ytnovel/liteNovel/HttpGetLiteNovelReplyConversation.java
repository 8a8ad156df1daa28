/*
 * Loads one page of replies in a conversation under a lite novel topic. runTask puts the paging,
 * topic and floor identifiers into the query, and parseJson decodes the "value" field into a list
 * of replies for the listener. Unlike the reply list request, it passes only the data to
 * responseSuccess, not the task.
 */
package com.soltenor.ytnovel.liteNovel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetLiteNovelReplyConversation extends HttpRequestBaseTask<List<ModelLiteNovelReply>>{
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getLiteNovelReplyConversation.php";
    }

    @Override
    protected void parseJson(JSONObject rootJson) throws JSONException {
        String value = rootJson.getString("value");
        value = BusinessUtil.decodeKeyForObject(value);
        Type type = new TypeToken<List<ModelLiteNovelReply>>(){}.getType();
        // A Gson parse exception is not caught here, so it propagates out of parseJson.
        List<ModelLiteNovelReply> data = new Gson().fromJson(value, type);
        if(mListener != null){
            mListener.responseSuccess(data);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * Answers true to the base task's retry hook, opting this request into whatever retry the base
     * task performs.
     */
    @Override
    protected boolean retryRequest() {
        return true;
    }

    /**
     * page and size choose the slice; floor, floorId and replyFloor are forwarded unchanged as
     * decimal strings.
     */
    public static void runTask(int page, int size,int topicId, int floor, int floorId,int replyFloor,
                               OnHttpRequestListener<List<ModelLiteNovelReply>> listener) {
        HttpGetLiteNovelReplyConversation task = new HttpGetLiteNovelReplyConversation();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("floor",floor + "");
        task.getUrlParameters().put("floorId",floorId + "");
        task.getUrlParameters().put("replyFloor",replyFloor + "");
        task.getUrlParameters().put("topicId", topicId + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }
}
