/*
 * Fetches purchased chapters for one book. runTask sends the page, the size and the book id, plus
 * the openId when a user is signed in, then starts the task. parseJson turns "value" into
 * ModelPurchasedChapter items for the listener, which also receives the task.
 */
package com.soltenor.ytnovel.audios.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPurchasedChapter;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the chapters of an audio book the user has bought; "value" is the list.
 */
public class HttpGetPurchasedAudioChapters extends HttpRequestBaseTask<List<ModelPurchasedChapter>> {

    public static void runTask(int page, int size, int bookId, OnHttpRequestListener<List<ModelPurchasedChapter>> listener) {
        HttpGetPurchasedAudioChapters task = new HttpGetPurchasedAudioChapters();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // The int ids are sent as decimal strings, so bookId 42 becomes "42".
        task.getUrlParameters().put("bookId", bookId + "");
        // The openId is added only when getUserInfo returns a user, and the request is still sent
        // without one.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getPurchasedAudioChapters.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // "value" is parsed as plain JSON, with no decodeKeyForObject step, straight into a typed
        // list through the TypeToken.
        List<ModelPurchasedChapter> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelPurchasedChapter>>() {
                }.getType());
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
