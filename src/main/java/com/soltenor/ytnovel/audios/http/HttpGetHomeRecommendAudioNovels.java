/*
 * Fetches store recommendation pages. runTask sends the page and, for a signed-in user, the
 * openId, then starts and returns the task. parseJson parses the channel list and, when sent, the
 * carousel, which it stores on the task before calling the listener.
 */
package com.soltenor.ytnovel.audios.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.audios.model.ModelAudioPaoMaDeng;
import com.soltenor.ytnovel.audios.model.ModelAudioRecommendChannel;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the audio store's recommended channels ("value"); the first page also
 * carries the carousel ("paoMaDengs"), which the listener reads from the task. Returns the started
 * task.
 */
public class HttpGetHomeRecommendAudioNovels extends HttpRequestBaseTask<List<ModelAudioRecommendChannel>> {
    /**
     * Null on a new task, and set only by a response containing "paoMaDengs".
     */
    private List<ModelAudioPaoMaDeng> paoMaDengs;

    /**
     * Returning the task gives the caller a handle to the running request.
     */
    public static HttpGetHomeRecommendAudioNovels runTask(int page, OnHttpRequestListener<List<ModelAudioRecommendChannel>> listener) {
        HttpGetHomeRecommendAudioNovels task = new HttpGetHomeRecommendAudioNovels();
        // Only the page number is sent; unlike the other list requests here, there is no size
        // parameter.
        task.getUrlParameters().put("page", page + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getHomeRecommendAudioNovels.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        Gson gson = new Gson();
        List<ModelAudioRecommendChannel> list = gson.fromJson(jo.getString("value"),
                new TypeToken<List<ModelAudioRecommendChannel>>() {
                }.getType());
        // paoMaDengs stays null when the key is absent, so the caller keeps its carousel.
        if (jo.has("paoMaDengs")) {
            paoMaDengs = gson.fromJson(jo.getString("paoMaDengs"), new TypeToken<List<ModelAudioPaoMaDeng>>() {
            }.getType());
        }
        // The carousel is stored before this call, so getPaoMaDengs can be read from the task the
        // listener receives.
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public List<ModelAudioPaoMaDeng> getPaoMaDengs() {
        return paoMaDengs;
    }
}
