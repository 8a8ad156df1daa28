/*
 * Sends the caller's top value for a topic to the server, along with the user's openId when an
 * account is bound. As in the essence task, runTask returns the started task. parseJson tells the
 * listener of success with a null result rather than reading any field.
 */
package com.soltenor.ytnovel.writesns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSetWSTopicTop extends HttpRequestBaseTask<String>{

    public static HttpSetWSTopicTop runTask(int topicId,int top,OnHttpRequestListener<String> listener){
        HttpSetWSTopicTop task = new HttpSetWSTopicTop();
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.getUrlParameters().put("topicId",topicId+"");
        // top is sent as decimal text with no range check, so 0 becomes "0".
        task.getUrlParameters().put("top",top+"");
        if(BusinessUtil.isBindAccount()) {
            task.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/writesns/setWSTopicTop.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if(mListener!=null){
            mListener.responseSuccess(null,this);
        }
    }
}
