package com.soltenor.ytnovel.writesns;

import com.google.gson.Gson;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a reply to a writers' community topic. The body is JSON encrypted with Cryptor, and the response's "value" is
 * decoded into a ModelWSTopicReply.
 */
public class HttpAddWSTopicReply extends HttpRequestBaseTask<ModelWSTopicReply> {
    private String topicId;
    private String content;
    private int replyFloor;
    private int replyUserId;
    private String replyUserName;
    private String replyContentSimple;

    /**
     * Runs as a background request and returns the started task.
     */
    public static HttpAddWSTopicReply runTask(String content, int replyFloor, String topicId, int replyUserId,
            String replyUserName, String replyContentSimple, OnHttpRequestListener<ModelWSTopicReply> listener) {
        HttpAddWSTopicReply task = new HttpAddWSTopicReply();
        task.setTopicId(topicId);
        task.setReplyFloor(replyFloor);
        task.setReplyUserId(replyUserId);
        task.setReplyUserName(replyUserName);
        task.setReplyContentSimple(replyContentSimple);
        task.setContent(content);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        // A guest, or a user without a nickname, is named after the device model.
        String userName = MethodsUtil.getDeviceName() + "机型用户";
        String openId = "";
        String userHead = null;
        if (AccountManager.getInstance().getUserInfo() != null) {
            String nickName = AccountManager.getInstance().getUserInfo().getNickName();
            if (nickName != null && nickName.length() > 0) {
                userName = nickName;
            }
            openId = AccountManager.getInstance().getUserInfo().getOpenId();
            userHead = AccountManager.getInstance().getUserInfo().getHeaderUrl();
        }
        // The quoted text is capped at 50 chars.
        if (replyContentSimple == null) {
            replyContentSimple = "";
        }
        if (replyContentSimple.length() > 50) {
            replyContentSimple = replyContentSimple.substring(0, 50);
        }
        if (replyUserName == null) {
            replyUserName = "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", userName);
            jsonObject.put("topicId", topicId);
            jsonObject.put("content", content);
            jsonObject.put("channel", "ytnovel");
            jsonObject.put("deviceId", MethodsUtil.getDeviceID());
            jsonObject.put("replyFloor", replyFloor);
            jsonObject.put("openId", openId);
            if (userHead != null) {
                jsonObject.put("userHead", userHead);
            }
            jsonObject.put("replyContentSimple", replyContentSimple);
            jsonObject.put("replyUserName", replyUserName);
            jsonObject.put("replyUserId", replyUserId);
            jsonObject.put("city", BusinessUtil.getLocation());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Cryptor.encode(jsonObject.toString());
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/writesns/addWSTopicReply.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // "value" arrives encoded and goes through decodeKeyForObject before Gson parses it.
        String resultString = BusinessUtil.decodeKeyForObject(jsonObject.getString("value"));
        ModelWSTopicReply result = new Gson().fromJson(resultString, ModelWSTopicReply.class);
        if (mListener != null) {
            mListener.responseSuccess(result, this);
        }
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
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

    public int getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(int replyUserId) {
        this.replyUserId = replyUserId;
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
}
