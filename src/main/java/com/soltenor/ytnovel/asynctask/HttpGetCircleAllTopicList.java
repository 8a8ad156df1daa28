/*
 * Loads a page of topics for one circle and delivers them as a list of ModelTopic with the task.
 * The same reply can also carry a "books" array, which is parsed into the task's books field
 * before the callback. The listener can then read those books through getBooks on the task it
 * receives. runTask sends circleId, page, size, lastId and sort, and no openId.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//获取所有主题列表
public class HttpGetCircleAllTopicList extends HttpRequestBaseTask<List<ModelTopic>> {

    /**
     * Stays null unless the reply has a "books" array that parses.
     */
    private List<ModelBook> books;

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/getAllTopicList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {

        Type type = new TypeToken<List<ModelTopic>>() {
        }.getType();
        // A missing or malformed "value" is logged, and the listener then gets this empty list.
        List<ModelTopic> res = new ArrayList<>();
        Gson gson = new Gson();
        try {
            res = gson.fromJson(jo.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Books are optional; each parsed book is flagged as not local, and any failure is only
        // logged, so the callback still runs.
        if (jo.has("books")) {
            try {
                Type t = new TypeToken<List<ModelBook>>() {
                }.getType();
                books = gson.fromJson(jo.getString("books"), t);
                for (ModelBook b : books) {
                    b.setLocalBook(false);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if (mListener != null) {
            mListener.responseSuccess(res, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * All five integers are sent as decimal text; lastId and sort are passed through without being
     * interpreted here.
     */
    public static void runTask(int circleId, int page, int size, int lastId, int sort, OnHttpRequestListener<List<ModelTopic>> listener) {
        HttpGetCircleAllTopicList task = new HttpGetCircleAllTopicList();
        task.getUrlParameters().put("circleId", circleId + "");
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("lastId", lastId + "");
        task.getUrlParameters().put("sort", sort + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }

    public List<ModelBook> getBooks() {
        return books;
    }

    public void setBooks(List<ModelBook> books) {
        this.books = books;
    }
}
