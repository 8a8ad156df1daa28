/*
 * Runs a paged keyword search. runTask adds the keyword when it is non-null, the paging values,
 * and the openId for a signed-in user, then starts the task. parseJson reads the result list and
 * the optional recommended book, storing the book on the task before the listener receives the
 * list.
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
 * Searches audio books by keyword, one page; "value" is the list. A recommended book
 * ("recommendNovel"), when present, is kept on the task.
 */
public class HttpGetAudioListBySearch extends HttpRequestBaseTask<List<ModelAudioBook>> {
    /**
     * Null until a response containing "recommendNovel" is parsed.
     */
    private ModelAudioBook recommendNovel;

    public static void runTask(String keyword, int page, int size, OnHttpRequestListener<List<ModelAudioBook>> listener) {
        HttpGetAudioListBySearch task = new HttpGetAudioListBySearch();
        // A null keyword is left out of the request, while page and size are always sent.
        if (keyword != null) {
            task.getUrlParameters().put("keyword", keyword);
        }
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getAudioListBySearch.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        Gson gson = new Gson();
        List<ModelAudioBook> list = gson.fromJson(jo.getString("value"), new TypeToken<List<ModelAudioBook>>() {
        }.getType());
        if (jo.has("recommendNovel")) {
            // Parsed as a single ModelAudioBook, not a list, and set before the listener is called
            // so getRecommendNovel works inside responseSuccess.
            recommendNovel = gson.fromJson(jo.getString("recommendNovel"), ModelAudioBook.class);
        }
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public ModelAudioBook getRecommendNovel() {
        return recommendNovel;
    }
}
