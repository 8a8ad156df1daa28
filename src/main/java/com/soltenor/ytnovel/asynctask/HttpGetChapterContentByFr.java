/*
 * Fetches one chapter's content by sending an encoded JSON request body to the
 * getChapterContentByFr endpoint, then hands the listener a list of ModelChapterContent together
 * with the task. runTask stores chapterId and bookId on a new task before starting it.
 * getStringEntryPostData reads chapterId when it builds the body, so the setter has to run before
 * executeMyExecutor. The reply's "value" is Base64 text whose UTF-8 bytes hold a JSON array.
 */
package com.soltenor.ytnovel.asynctask;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelChapterContent;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetChapterContentByFr extends HttpRequestBaseTask<List<ModelChapterContent>> {

    private String chapterId;
    private int bookId;

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getChapterContentByFr.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {

        List<ModelChapterContent> chapterContents = new ArrayList<>();
        // getString throws JSONException when "value" is missing, which leaves parseJson before
        // the listener is reached.
        String res = jo.getString("value");
        // An exception in Base64 decoding or Gson mapping is only logged, and the listener still
        // gets the empty list created above rather than an error.
        try {
            String content = new String(Base64.decode(res, Base64.DEFAULT), "utf-8");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ModelChapterContent objects instead of maps.
            Type type = new TypeToken<List<ModelChapterContent>>() {
            }.getType();
            chapterContents = gson.fromJson(content, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mListener != null) {
            mListener.responseSuccess(chapterContents, this);
        }
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        JSONObject o = new JSONObject();
        try {
            o.put("chapterId", chapterId);
            o.put("app", "ytnovel");
            o.put("deviceId", MethodsUtil.getDeviceID());
            // openId goes into the body only when a user is signed in; otherwise the body holds
            // chapterId, app and deviceId.
            if (AccountManager.getInstance().getUserInfo() != null) {
                o.put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String enc = o.toString();
        // The body sent is the output of Cryptor.encode on the JSON text, not the plain JSON.
        enc = Cryptor.encode(enc);
        return enc;
    }

    @Override
    public String getContentType() {
        return null;
    }

    /**
     * bookId is only stored on the task, and the listener can read it back through getBookId on
     * the task passed to responseSuccess.
     */
    public static void runTask(int bookId, String chapterId, OnHttpRequestListener<List<ModelChapterContent>> listener) {
        HttpGetChapterContentByFr task = new HttpGetChapterContentByFr();
        task.setChapterId(chapterId);
        task.setBookId(bookId);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

}
