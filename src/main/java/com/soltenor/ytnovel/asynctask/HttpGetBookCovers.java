/*
 * Fetches the list of cover choices for one book with a GET request carrying bookId, and reports
 * which cover is current. runTask builds and starts the task. parseJson turns the response's
 * "value" into the list and stores "nowCover" on the task before the listener is called, so the
 * listener can read getNowCover from the task it receives.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBookCover;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBookCovers extends HttpRequestBaseTask<List<ModelBookCover>> {
    private String nowCover;

    public static void runTask(int bookId, OnHttpRequestListener<List<ModelBookCover>> l) {
        HttpGetBookCovers task = new HttpGetBookCovers();
        task.getUrlParameters().put("bookId", bookId + "");
        task.setListener(l);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/getBookCovers.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        Gson gson = new Gson();
        Type type = new TypeToken<List<ModelBookCover>>(){}.getType();
        List<ModelBookCover> covers = new ArrayList<>();
        // Parse failures are only printed, so a missing or malformed "value" still reaches the
        // listener as a success with the empty list.
        try {
            covers = gson.fromJson(jo.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is read in its own try, so a missing "nowCover" leaves the field null without
        // losing the list parsed above.
        try {
            nowCover = jo.getString("nowCover");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mListener != null) {
            mListener.responseSuccess(covers, this);
        }
    }

    public String getNowCover() {
        return nowCover;
    }

    public void setNowCover(String nowCover) {
        this.nowCover = nowCover;
    }
}
