/*
 * Tells the server that a room is ready to start a match on a given chapter, sent as a POST, and
 * hands back the response's "value" text. runTask stores roomId and chapter on the task, sets the
 * listener and background mode, and starts it. getStringEntryPostData then builds the form body
 * from those fields and the optional openId.
 */
package com.soltenor.ytnovel.compcodes.http;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReadyMatch extends HttpRequestBaseTask<String> {

    private int roomId;
    private String chapter;

    @Override
    public String getStringEntryPostData() {
        // A null chapter becomes the empty string, so encoding does not fail on null and the body
        // still carries an empty chapter= entry.
        if (chapter == null) {
            chapter = "";
        }
        try {
            // The encoded text is written back into the field, so getChapter afterwards returns
            // the encoded form.
            chapter = URLEncoder.encode(chapter, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: roomId 3 and chapter "Part 1" give roomId=3&chapter=Part+1.
        String data = "roomId=" + roomId + "&chapter=" + chapter;
        if (AccountManager.getInstance().getUserInfo() != null) {
            data += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return data;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/compcode/readyMatch.php";
    }

    @Override
    protected void parseJson(JSONObject js) throws JSONException {
        // A missing "value" throws JSONException, and the listener is then not called.
        if (mListener != null) {
            mListener.responseSuccess(js.getString("value"), this);
        }
    }

    public static HttpReadyMatch runTask(int roomId, String chapter, OnHttpRequestListener<String> listener) {
        HttpReadyMatch task = new HttpReadyMatch();
        task.setListener(listener);
        task.setRoomId(roomId);
        task.setChapter(chapter);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }
}
