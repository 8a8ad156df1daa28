/*
 * Posts a book comment as a JSON object passed through Cryptor.encode and returns the comment the
 * server created to the listener. The body gathers the comment, an optional chapter and score, the
 * location, the device id and an author label. The label is the signed-in user's nickname, or else
 * a device-name fallback. The response's value string is decoded by
 * BusinessUtil.decodeKeyForObject and then parsed by Gson into a ModelBookComment.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBookComment;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddBookComment extends HttpRequestBaseTask<ModelBookComment> {
    private String bookId;
    private String comment;
    private int score;
    private int chapterId;


    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getStringEntryPostData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", "ytnovel");
            jsonObject.put("bookId", bookId);
            // A chapter id of zero or less is left out, so a comment on the whole book carries no
            // chapterId key; score is treated the same way below.
            if (chapterId > 0) {
                jsonObject.put("chapterId", chapterId);
            }
            jsonObject.put("comment", comment);
            if (score > 0) {
                jsonObject.put("score", score);
            }
            jsonObject.put("city", BusinessUtil.getLocation());
            jsonObject.put("deviceId", MethodsUtil.getDeviceID());
            // With a signed-in user the body also carries openId and, when present, the head image
            // url; otherwise only the fallback device label is sent.
            if (AccountManager.getInstance().getUserInfo() != null) {
                String nickName = AccountManager.getInstance().getUserInfo().getNickName();
                String device = nickName;
                // A null or empty nickname falls back to the device name plus a fixed suffix, so
                // device is never empty in the body.
                if (device == null || device.length() <= 0) {
                    device = MethodsUtil.getDeviceName() + "机型用户";
                }
                jsonObject.put("device", device);
                jsonObject.put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
                String headerUrl = AccountManager.getInstance().getUserInfo().getHeaderUrl();
                if (headerUrl != null)
                    jsonObject.put("userHead", headerUrl);
            } else {
                jsonObject.put("device", MethodsUtil.getDeviceName() + "机型用户");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Cryptor.encode(jsonObject.toString());
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/addNovelCommentV3.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException if value is absent, which skips decoding and the
        // listener. The parse runs even when no listener is set.
        String jsonStr = jsonObject.getString("value");
        String jsonStrTemp = BusinessUtil.decodeKeyForObject(jsonStr);
        Gson gson = new Gson();
        ModelBookComment modelBookComment = gson.fromJson(jsonStrTemp, ModelBookComment.class);
        if (mListener != null) {
            mListener.responseSuccess(modelBookComment, this);
        }
    }

    public static HttpAddBookComment runTask(String bookId, int chapterId, String comment, int score, OnHttpRequestListener<ModelBookComment> listener) {
        HttpAddBookComment task = new HttpAddBookComment();
        task.setBookId(bookId);
        task.setChapterId(chapterId);
        task.setBackgroundRequest(true);
        task.setComment(comment);
        task.setListener(listener);
        task.setScore(score);
        task.executeMyExecutor();
        return task;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }
}
