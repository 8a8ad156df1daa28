/*
 * Loads the search page's suggestions in one GET. parseJson decodes three JSON string arrays with
 * Gson using a single shared list type. It keeps "recommends" and "tags" on the task and sends the
 * "value" list, with the task, to the listener, which reads the other two through the getters.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the search page's suggestions: "value" holds the hot keywords, "recommends" the names of
 * popular books and "tags" the hot tags; the listener reads the last two from the task.
 */
public class HttpGetHotSearchList extends HttpRequestBaseTask<List<String>> {
    /**
     * Both lists start empty, so when the reply lacks the key, the getter returns an empty list
     * rather than null.
     */
    private List<String> recommends = new ArrayList<>();
    private List<String> tags = new ArrayList<>();

    public static void runTask(OnHttpRequestListener<List<String>> listener) {
        HttpGetHotSearchList task = new HttpGetHotSearchList();
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v2/getHotSearchList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        Gson gson = new Gson();
        // One Type object serves all three arrays, since each is a list of strings.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // getString throws a JSONException when "value" is absent, so the listener is not reached
        // in that case.
        List<String> list = gson.fromJson(jo.getString("value"), type);
        if (jo.has("recommends")) {
            recommends = gson.fromJson(jo.getString("recommends"), type);
        }
        if (jo.has("tags")) {
            tags = gson.fromJson(jo.getString("tags"), type);
        }
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public List<String> getRecommends() {
        return recommends;
    }

    public List<String> getTags() {
        return tags;
    }
}
