/*
 * Loads one page of gift replies for a topic. runTask sends page, size, topicId and needDetail,
 * and adds "sort"="1" only when the stored "ReplySort" preference is 0. parseJson decodes "value"
 * with BusinessUtil.decodeKeyForObject and reads the decoded string as a ModelTopicReply list with
 * Gson. It passes that list and the task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取礼物消息
 *
 *
 */
public class HttpGetGiftSendReplyList extends HttpRequestBaseTask<List<ModelTopicReply>> {

    public HttpGetGiftSendReplyList() {
        super();
    }

    public static void runTask(int page, int size, int topicId, int needDetail, OnHttpRequestListener<List<ModelTopicReply>> onHttpRequestListener) {
        HttpGetGiftSendReplyList task = new HttpGetGiftSendReplyList();
        task.getUrlParameters().put("page", page+"");
        task.getUrlParameters().put("size", size+"");
        PreferencesUtil preferencesUtil = PreferencesUtil.getInstance(MyApp.mInstance);
        // ReplySort is read from the app preferences each time runTask is called.
        int replySort = preferencesUtil.getInt("ReplySort");
        // Only the value 0 adds sort=1; any other stored value leaves the sort parameter off.
        if(replySort == 0){
            task.getUrlParameters().put("sort", "1");
        }
        task.getUrlParameters().put("topicId", topicId+"");
        // needDetail is forwarded as given, for example 1 becomes "1".
        task.getUrlParameters().put("needDetail", needDetail+"");
        task.setListener(onHttpRequestListener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getGiftSendReplyListV1.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        String returnData = BusinessUtil.decodeKeyForObject(json.getString("value"));
        Type type = new TypeToken<List<ModelTopicReply>>() {}.getType();
        Gson gson = new Gson();
        // Without a try/catch, a malformed decoded string throws out of parseJson before the
        // listener is reached.
        List<ModelTopicReply> list = gson.fromJson(returnData, type);

        if(mListener != null){
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
