/*
 * Loads the reply conversation for one floor of a topic. runTask sends page, size, floor, floorId,
 * replyFloor and topicId, all as decimal strings, and then starts the task. parseJson passes
 * "value" through BusinessUtil.decodeKeyForObject and reads the decoded string as a
 * ModelTopicReply list with Gson. It reports through the one-argument responseSuccess.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取礼物楼层的对话
 *
 *
 */
public class HttpGetGiftSendReplyConversation extends HttpRequestBaseTask<List<ModelTopicReply>> {

    public HttpGetGiftSendReplyConversation() {
        super();
    }

    /**
     * All six ints are sent unchanged as strings, for example floor 3 becomes "3"; none is
     * range-checked here.
     */
    public static void runTask(int page, int size,int topicId, int floor, int floorId, int replyFloor,
                               OnHttpRequestListener<List<ModelTopicReply>> onHttpRequestListener) {
        HttpGetGiftSendReplyConversation task = new HttpGetGiftSendReplyConversation();
        task.getUrlParameters().put("page", page+"");
        task.getUrlParameters().put("size", size+"");
        
        task.getUrlParameters().put("floor", floor+"");
        task.getUrlParameters().put("floorId", floorId + "");
        task.getUrlParameters().put("replyFloor", replyFloor+"");
        task.getUrlParameters().put("topicId", topicId+"");

        task.setListener(onHttpRequestListener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getGiftSendReplyConversationV1.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        String returnData = BusinessUtil.decodeKeyForObject(json.getString("value"));
        Type type = new TypeToken<List<ModelTopicReply>>() {}.getType();
        Gson gson = new Gson();
        // There is no try/catch around this call, so a Gson error propagates out of parseJson and
        // the listener is not called.
        List<ModelTopicReply> list = gson.fromJson(returnData, type);

        if(mListener != null){
            mListener.responseSuccess(list);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
