/*
 * Fetches the signed-in user's purchased books. runTask sends the page, the size and the openId
 * when available, then starts the task. parseJson parses "value" into ModelAudioBook items and
 * passes them, with the task, to the listener.
 */
package com.soltenor.ytnovel.audios.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the audio books the user has bought chapters of; "value" is the list.
 */
public class HttpGetPurchasedAudioBooks extends HttpRequestBaseTask<List<ModelAudioBook>> {

    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelAudioBook>> listener) {
        HttpGetPurchasedAudioBooks task = new HttpGetPurchasedAudioBooks();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // Without a signed-in user no openId is sent, and the request goes out anyway.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getPurchasedAudioBooks.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // The TypeToken carries the List element type, so Gson builds ModelAudioBook objects
        // rather than maps.
        List<ModelAudioBook> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelAudioBook>>() {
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
