/*
 * Sends a praise for one topic as a background request and reports success with a null result,
 * without reading the response body.
 */
package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPraiseRSTopic extends HttpRequestBaseTask<String> {
    public static void runTask(int topicId,OnHttpRequestListener<String> listener){
        HttpPraiseRSTopic task = new HttpPraiseRSTopic();
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.getUrlParameters().put("topicId",topicId+"");
        // openId is added only when BusinessUtil.isBindAccount returns true; otherwise only
        // topicId is sent.
        if(BusinessUtil.isBindAccount()) {
            task.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.executeMyExecutor();

    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/readsns/praiseRSTopic.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * The JSON argument is never read, so any response that reaches parseJson counts as success
     * and the listener receives null.
     */
    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if(mListener!=null){
            mListener.responseSuccess(null,this);
        }
    }
}
