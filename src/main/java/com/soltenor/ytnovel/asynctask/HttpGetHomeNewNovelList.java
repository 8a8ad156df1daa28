/*
 * Fetches the home page's new-book channels as a ModelRecommendChannel list, choosing "type1" from
 * the reader's preference. runTask sets type1 and the listener and then starts the task without
 * touching the background flag. parseJson decodes "value" with Gson and walks every channel. It
 * marks each contained book as not local and skips channels whose book list is null. It then
 * passes the whole list and the task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页的新书
 *
 *
 */
public class HttpGetHomeNewNovelList extends HttpRequestBaseTask<List<ModelRecommendChannel>> {
    public HttpGetHomeNewNovelList() {
        super();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v21/getHomeNewNovelList.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        String value = json.getString("value");
        Type type = new TypeToken<List<ModelRecommendChannel>>() {}.getType();
        Gson gson = new Gson();
        List<ModelRecommendChannel> list = gson.fromJson(value, type);
        for (ModelRecommendChannel channel : list) {
            // A channel whose book list is null is skipped rather than iterated.
            if(channel.getBooks() != null){
                for (ModelBook book : channel.getBooks()) {
                    book.setLocalBook(false);
                }
            }
        }

        if(mListener != null){
            mListener.responseSuccess(list, this);
        }
    }

    public static void runTask(OnHttpRequestListener<List<ModelRecommendChannel>> onHttpRequestListener) {
        HttpGetHomeNewNovelList task = new HttpGetHomeNewNovelList();
        // type1 defaults to "1" and becomes "2" when likeFemale() is true.
        String type1 = "1";
        if(BusinessUtil.likeFemale()){
            type1 = "2";
        }
        task.getUrlParameters().put("type1", type1);
        task.setListener(onHttpRequestListener);
        // The background flag is not set here, so it keeps whatever value the task was constructed
        // with.
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
