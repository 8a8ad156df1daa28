package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.model.ModelCommentReply;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a reply to a book comment. The body is JSON encrypted with Cryptor, and the response's "value" is decoded into a
 * ModelCommentReply.
 */
public class HttpAddCommentReply extends HttpRequestBaseTask<ModelCommentReply> {
    private String bookId;
    private String content;
    private int replyFloor;
    private String commentId;
    private String replyUserId;
    private String replyUserName;
    private String replyContentSimple;

    /**
     * Runs as a background request and returns the started task.
     */
    public static HttpAddCommentReply runTask(String bookId, String content, int replyFloor, String commentId,
            String replyUserId, String replyUserName, String replyContentSimple,
            OnHttpRequestListener<ModelCommentReply> listener) {
        HttpAddCommentReply task = new HttpAddCommentReply();
        task.bookId = bookId;
        task.content = content;
        task.replyFloor = replyFloor;
        task.commentId = commentId;
        task.replyUserId = replyUserId;
        task.replyUserName = replyUserName;
        task.replyContentSimple = replyContentSimple;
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
        return encodeBody(bookId, commentId, content, replyFloor, replyUserId, replyUserName, replyContentSimple);
    }

    /**
     * The body of a reply to a comment, also sent for audio book comments
     * (HttpAddAudioBookCommentReply).
     */
    public static String encodeBody(String bookId, String commentId, String content, int replyFloor,
            String replyUserId, String replyUserName, String replyContentSimple) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bookId", bookId);
            jsonObject.put("commentId", commentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeReply(jsonObject, null, content, replyFloor, replyUserId, replyUserName, replyContentSimple);
    }

    /**
     * Adds the reply and its author to jsonObject (after what it already holds) and encrypts it with Cryptor:
     * userName, topicId (left out when null), content, channel, deviceId, replyFloor, openId, userHead (left out
     * when there is none), replyContentSimple, replyUserName, replyUserId and city. Also the body of a community
     * topic reply (HttpAddSnsTopicReply).
     */
    public static String encodeReply(JSONObject jsonObject, String topicId, String content, int replyFloor,
            Object replyUserId, String replyUserName, String replyContentSimple) {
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
        try {
            jsonObject.put("userName", userName);
            if (topicId != null) {
                jsonObject.put("topicId", topicId);
            }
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
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/addCommentReply.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // "value" arrives encoded and goes through decodeKeyForObject before Gson parses it.
        String resultString = BusinessUtil.decodeKeyForObject(jsonObject.getString("value"));
        ModelCommentReply result = new Gson().fromJson(resultString, ModelCommentReply.class);
        if (mListener != null) {
            mListener.responseSuccess(result, this);
        }
    }
}
