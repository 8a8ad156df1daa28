/*
 * Sends an invitation for a given user to reply to a topic and hands the server's "value" string
 * to the listener. runTask fills the URL parameters, marks the request as background, attaches the
 * listener and starts it. parseJson then runs on the parsed response.
 */
package com.soltenor.ytnovel.writesns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpInviteReply extends HttpRequestBaseTask<String>{

    public static HttpInviteReply runTask(int topicId,int inviteUserId,OnHttpRequestListener<String> listener){
        HttpInviteReply task = new HttpInviteReply();
        task.getUrlParameters().put("topicId",topicId+"");
        task.getUrlParameters().put("inviteUserId",""+inviteUserId);
        // openId is read unconditionally here, unlike in the praise and moderation tasks, so a
        // user info object must already exist.
        task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/writesns/inviteReply.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if(mListener!=null){
            mListener.responseSuccess(jsonObject.getString("value"),this);
        }
    }
}
