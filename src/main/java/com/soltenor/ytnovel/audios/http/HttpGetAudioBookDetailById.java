/*
 * Loads one audio book's detail screen in a single request. runTask adds the book id and, for a
 * signed-in user, the openId, then starts the task in the foreground or background. parseJson
 * reads the book first, then fills the three side fields on the task. Only after that does it call
 * the listener, which receives both the book and the task to read them from.
 */
package com.soltenor.ytnovel.audios.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioBookComment;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches an audio book's details ("value") with the id of its narrator ("bookUserId"), its hot
 * comments ("hotComment", encoded, through decodeKeyForObject) and the narrator's other books
 * ("othersBooks"); the listener reads the extra parts from the task.
 */
public class HttpGetAudioBookDetailById extends HttpRequestBaseTask<ModelAudioBook> {
    /**
     * optInt leaves this at 0 when "bookUserId" is missing or not numeric.
     */
    private int bookUserId;
    /**
     * Both lists start empty, so a response without the matching key leaves an empty list rather
     * than null.
     */
    private List<ModelAudioBookComment> hotComment = new ArrayList<>();
    private List<ModelAudioBook> otherBooks = new ArrayList<>();

    public static void runTask(String bookId, boolean isBackground, OnHttpRequestListener<ModelAudioBook> listener) {
        HttpGetAudioBookDetailById task = new HttpGetAudioBookDetailById();
        if (bookId != null) {
            task.getUrlParameters().put("bookId", bookId);
        }
        // getUserInfo is checked before use, so a user who is not signed in gets the request
        // without an openId.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setBackgroundRequest(isBackground);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getAudioBookDetailById.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        Gson gson = new Gson();
        // "value" and "othersBooks" are parsed as plain JSON. Only "hotComment" goes through
        // decodeKeyForObject first.
        ModelAudioBook book = gson.fromJson(jo.getString("value"), ModelAudioBook.class);
        bookUserId = jo.optInt("bookUserId");
        if (jo.has("hotComment")) {
            hotComment = gson.fromJson(BusinessUtil.decodeKeyForObject(jo.getString("hotComment")),
                    new TypeToken<List<ModelAudioBookComment>>() {
                    }.getType());
        }
        if (jo.has("othersBooks")) {
            otherBooks = gson.fromJson(jo.getString("othersBooks"), new TypeToken<List<ModelAudioBook>>() {
            }.getType());
        }
        // Every side field is already set at this point, so the listener can read them from the
        // task passed as the second argument.
        if (mListener != null) {
            mListener.responseSuccess(book, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public int getBookUserId() {
        return bookUserId;
    }

    public List<ModelAudioBookComment> getHotComment() {
        return hotComment;
    }

    public List<ModelAudioBook> getOtherBooks() {
        return otherBooks;
    }
}
