package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelPaoMaDeng;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the store's recommended channels for readers of type1 (1 male, 2 female);
 * "value" is the list. The first page also carries the carousel ("paoMaDengs"), which the listener
 * reads from the task. Every book is marked non-local. Returns the started task.
 */
public class HttpGetHomeRecommendNovelList extends HttpRequestBaseTask<List<ModelRecommendChannel>> {
    private List<ModelPaoMaDeng> paoMaDengs;

    public static HttpGetHomeRecommendNovelList runTask(int type1, int channelType, int page, OnHttpRequestListener<List<ModelRecommendChannel>> listener) {
        HttpGetHomeRecommendNovelList task = new HttpGetHomeRecommendNovelList();
        task.getUrlParameters().put("type1", type1 + "");
        task.getUrlParameters().put("channelType", channelType + "");
        task.getUrlParameters().put("page", page + "");
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getHomeRecommendNovelList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        Gson gson = new Gson();
        List<ModelRecommendChannel> list = gson.fromJson(jo.getString("value"),
                new TypeToken<List<ModelRecommendChannel>>() {
                }.getType());
        for (ModelRecommendChannel channel : list) {
            if (channel.getBooks() != null) {
                for (ModelBook book : channel.getBooks()) {
                    book.setLocalBook(false);
                }
            }
        }
        // paoMaDengs stays null when the key is absent, so the caller keeps its carousel.
        if (jo.has("paoMaDengs")) {
            paoMaDengs = gson.fromJson(jo.getString("paoMaDengs"), new TypeToken<List<ModelPaoMaDeng>>() {
            }.getType());
            for (ModelPaoMaDeng pmd : paoMaDengs) {
                if (pmd.getBook() != null) {
                    pmd.getBook().setLocalBook(false);
                }
            }
        }
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public List<ModelPaoMaDeng> getPaoMaDengs() {
        return paoMaDengs;
    }
}
