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
        task.setBookId(bookId);
        task.setContent(content);
        task.setReplyFloor(replyFloor);
        task.setCommentId(commentId);
        task.setReplyUserId(replyUserId);
        task.setReplyUserName(replyUserName);
        task.setReplyContentSimple(replyContentSimple);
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
            jsonObject.put("bookId", bookId);
            jsonObject.put("commentId", commentId);
            jsonObject.put("userName", userName);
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

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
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

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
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
