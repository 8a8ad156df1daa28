/*
 * runTask fills the four request fields through the setters and starts the task on the base
 * class's executor, returning the running task. isPost, getUrl and getStringEntryPostData give
 * that request its method, address and body. The body builds a JSONObject of book, chapter, text,
 * score, location, device and, for a signed-in user, account fields, then encodes its string form.
 * parseJson turns the reply's decoded value into the result and passes it to the listener.
 */
package com.soltenor.ytnovel.audios.http;

import com.google.gson.Gson;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.audios.model.ModelAudioBookComment;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a new comment on an audio book, or on one chapter when chapterId is above 0, as
 * Cryptor-encoded JSON (the same form as HttpAddBookComment). The server replies with the encoded
 * comment, turned into a ModelAudioBookComment.
 */
public class HttpAddAudioBookComment extends HttpRequestBaseTask<ModelAudioBookComment> {
    /**
     * Sent as given; a null bookId drops the key, since org.json's put with a null value removes
     * the mapping.
     */
    private String bookId;
    /**
     * The default 0, like any value below 1, makes the comment book-level.
     */
    private int chapterId;
    private String comment;
    private int score;

    public static HttpAddAudioBookComment runTask(String bookId, int chapterId, String comment, int score,
            OnHttpRequestListener<ModelAudioBookComment> listener) {
        HttpAddAudioBookComment task = new HttpAddAudioBookComment();
        task.setBookId(bookId);
        task.setChapterId(chapterId);
        task.setComment(comment);
        task.setScore(score);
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
        JSONObject jsonObject = new JSONObject();
        // A JSONException from put stops filling at that key, yet the partial object is still
        // encoded and sent.
        try {
            jsonObject.put("channel", "ytnovel");
            jsonObject.put("bookId", bookId);
            // chapterId and score are sent only when positive.
            if (chapterId > 0) {
                jsonObject.put("chapterId", chapterId);
            }
            jsonObject.put("comment", comment);
            if (score > 0) {
                jsonObject.put("score", score);
            }
            jsonObject.put("city", BusinessUtil.getLocation());
            jsonObject.put("deviceId", MethodsUtil.getDeviceID());
            // A guest, or a user without a nickname, is named after the device model.
            String device = MethodsUtil.getDeviceName() + "机型用户";
            // With no user info the body carries no openId or userHead, and device stays the
            // model-based name; for a model named Pixel, device is sent as Pixel机型用户.
            if (AccountManager.getInstance().getUserInfo() != null) {
                String nickName = AccountManager.getInstance().getUserInfo().getNickName();
                if (nickName != null && nickName.length() > 0) {
                    device = nickName;
                }
                // openId and userHead are read from the same user info; a null openId drops the
                // key, while a null headerUrl is skipped by the explicit check.
                jsonObject.put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
                String headerUrl = AccountManager.getInstance().getUserInfo().getHeaderUrl();
                if (headerUrl != null) {
                    jsonObject.put("userHead", headerUrl);
                }
            }
            jsonObject.put("device", device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Cryptor.encode(jsonObject.toString());
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/addAudioBookComment.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // "value" arrives encoded and goes through decodeKeyForObject before Gson parses it.
        String json = BusinessUtil.decodeKeyForObject(jo.getString("value"));
        ModelAudioBookComment result = new Gson().fromJson(json, ModelAudioBookComment.class);
        // With no listener the reply is still parsed, but the result is dropped.
        if (mListener != null) {
            mListener.responseSuccess(result, this);
        }
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
