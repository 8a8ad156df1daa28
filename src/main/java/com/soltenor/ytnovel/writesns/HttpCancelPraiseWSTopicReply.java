package com.soltenor.ytnovel.writesns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCancelPraiseWSTopicReply extends HttpRequestBaseTask<String> {

    /**
     * Withdraws a praise on a reply. openId is added only when the account is bound, so otherwise
     * only replyId is sent. The caller gets no task back.
     */
    public static void runTask(int replyId, OnHttpRequestListener<String> listener) {
        HttpCancelPraiseWSTopicReply task = new HttpCancelPraiseWSTopicReply();
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.getUrlParameters().put("replyId", replyId + "");
        if(BusinessUtil.isBindAccount()) {
            task.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }

        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/writesns/cancelPraiseWSTopicReply.php";
    }

    /**
     * Success carries no payload. The listener receives null and the response body is not read.
     */
    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if(mListener!=null){
            mListener.responseSuccess(null,this);
        }
    }
}
