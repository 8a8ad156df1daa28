/*
 * Posts a reply to a lite novel topic. runTask copies its arguments into fields, starts the
 * background task and returns the task. getStringEntryPostData builds an encrypted JSON body from
 * those fields plus account, device and location data. parseJson decodes the response's "value"
 * with BusinessUtil.decodeKeyForObject and maps it with Gson to a ModelLiteNovelReply for the
 * listener.
 */
package com.soltenor.ytnovel.liteNovel;

import com.google.gson.Gson;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddLiteNovelReply extends HttpRequestBaseTask<ModelLiteNovelReply> {

    private String topicId;
    private String content;
    private int replyFloor;
    private String replyUserName;
    private String replyContentSimple;
    private int replyUserId;

    /**
     * The commentId argument is stored in the topicId field and sent under the "topicId" key.
     */
    public static HttpAddLiteNovelReply runTask(String content, int replyFloor,String commentId,
                                         int replyUserId,String replyUserName,String replyContentSimple,
                                         OnHttpRequestListener<ModelLiteNovelReply> listener){
        HttpAddLiteNovelReply httpReply = new HttpAddLiteNovelReply();
        httpReply.setCommentId(commentId);
        httpReply.setBackgroundRequest(true);
        httpReply.setReplyFloor(replyFloor);
        httpReply.setReplyUserId(replyUserId);
        httpReply.setReplyContentSimple(replyContentSimple);
        httpReply.setReplyUserName(replyUserName);
        httpReply.setContent(content);
        httpReply.setListener(listener);
        httpReply.executeMyExecutor();
        return httpReply;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/addLiteNovelReply.php";
    }
    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        // A guest's name is the device name followed by 机型用户. A logged-in user with a non-empty
        // nickname uses the nickname instead, and also supplies the head URL and openId. Guests
        // send an empty openId and no userHead key.
        String userName = MethodsUtil.getDeviceName()+"机型用户";
        String openId = "";
        String userHead = null;

        if(AccountManager.getInstance().getUserInfo()!=null){
            String nickName = AccountManager.getInstance().getUserInfo().getNickName();
            if(nickName!=null&&nickName.length()>0){
                userName = nickName;
            }
            userHead = AccountManager.getInstance().getUserInfo().getHeaderUrl();
            openId = AccountManager.getInstance().getUserInfo().getOpenId();
        }

        String deviceId = MethodsUtil.getDeviceID();
        // These lines rewrite the fields themselves, so the getters afterwards return the
        // normalised values. Null becomes "", and a quote of 80 characters keeps only its first
        // 50.
        if(replyContentSimple==null)replyContentSimple = "";
        if(replyContentSimple.length()>50)replyContentSimple = replyContentSimple.substring(0,50);
        if(replyUserName==null)replyUserName = "";
        // The city comes from BusinessUtil.getLocation and is sent as-is.
        String city = BusinessUtil.getLocation();
        JSONObject json = new JSONObject();
        try {
            json.put("userName",userName);
            json.put("topicId",topicId);
            json.put("content",content);
            json.put("channel", "ytnovel");
            json.put("deviceId", deviceId);
            json.put("replyFloor", replyFloor);
            json.put("openId",openId);
            if(userHead!=null){
                json.put("userHead",userHead);
            }
            json.put("replyContentSimple",replyContentSimple);
            json.put("replyUserName",replyUserName);
            json.put("replyUserId",replyUserId);
            json.put("city",city);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Cryptor.encode(json.toString());
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        // The value is decoded first because it is not plain JSON for Gson; a missing "value"
        // throws before the listener runs.
        String modelOrgin = BusinessUtil.decodeKeyForObject(json.getString("value"));
        Gson gson = new Gson();
        ModelLiteNovelReply model = gson.fromJson(modelOrgin,ModelLiteNovelReply.class);
        if (null != mListener)
            mListener.responseSuccess(model, this);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getReplyFloor() {
        return replyFloor;
    }

    public void setReplyFloor(int replyFloor) {
        this.replyFloor = replyFloor;
    }

    /**
     * This getter and setter pair reads and writes the topicId field under the commentId name.
     */
    public String getCommentId() {
        return topicId;
    }

    public void setCommentId(String commentId) {
        this.topicId = commentId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public String getReplyContentSimple() {
        return replyContentSimple;
    }

    public void setReplyContentSimple(String replyContentSimple) {
        this.replyContentSimple = replyContentSimple;
    }

    public int getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(int replyUserId) {
        this.replyUserId = replyUserId;
    }

    @Override
    public String getContentType() {
        return null;
    }
}
