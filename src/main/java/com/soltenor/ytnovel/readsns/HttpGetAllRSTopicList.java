package com.soltenor.ytnovel.readsns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a page of readers' community topics in one order (sort 0 newest, 1 hot, 2 week hot) plus
 * an optional book list. The books are stored on the task before the listener is called, so the
 * listener can read getBooks from the task it receives.
 */
public class HttpGetAllRSTopicList extends HttpRequestBaseTask<List<ModelRSTopic>> {

    private List<ModelBook> books;

    public static void runTask(int type, int page, int size, int sort, OnHttpRequestListener<List<ModelRSTopic>> listener) {
        HttpGetAllRSTopicList task = new HttpGetAllRSTopicList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("sort", sort + "");
        task.getUrlParameters().put("type", type + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/readsns/getAllRSTopicList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // "value" goes through BusinessUtil.decodeKeyForObject before Gson.
        String jsonText = BusinessUtil.decodeKeyForObject(jo.getString("value"));
        Type type = new TypeToken<List<ModelRSTopic>>() {
        }.getType();
        List<ModelRSTopic> items = new ArrayList<ModelRSTopic>();
        Gson gson = new Gson();
        try {
            items = gson.fromJson(jsonText, type);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JSONException(String.valueOf(e.getMessage()));
        }
        // books stays null when the key is absent.
        if (jo.has("books")) {
            try {
                books = gson.fromJson(jo.getString("books"), new TypeToken<List<ModelBook>>() {
                }.getType());
                for (ModelBook b : books) {
                    b.setLocalBook(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mListener != null) {
            mListener.responseSuccess(items, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public List<ModelBook> getBooks() {
        return books;
    }
}
