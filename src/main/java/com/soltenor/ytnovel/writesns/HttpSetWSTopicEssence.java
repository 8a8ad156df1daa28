/*
 * Sets a topic's essence value on the server, passing the caller's integer through unchanged as
 * the essence parameter. runTask returns the started task so the caller can keep a handle to it.
 * parseJson reports success to the listener with a null result and reads nothing from the response
 * body.
 */
package com.soltenor.ytnovel.writesns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSetWSTopicEssence extends HttpRequestBaseTask<String>{
    public static HttpSetWSTopicEssence runTask(int topicId,int essence,OnHttpRequestListener<String> listener){
        HttpSetWSTopicEssence task = new HttpSetWSTopicEssence();
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.getUrlParameters().put("topicId",topicId+"");
        // The value is sent as its decimal text, so 1 becomes "1". No range check is made here.
        task.getUrlParameters().put("essence",""+essence);
        if(BusinessUtil.isBindAccount()) {
            task.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.executeMyExecutor();
        return task;

    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/writesns/setWSTopicEssence.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if(mListener!=null){
            mListener.responseSuccess(null,this);
        }
    }
}
