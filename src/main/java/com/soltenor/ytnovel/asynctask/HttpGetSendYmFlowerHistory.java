/*
 * Requests one page of the players who sent flowers to a book. runTask sends bookId, page and
 * size, plus openId when someone is signed in, then attaches the listener and starts the task.
 * parseJson decodes "value" into ModelYmFlowerPlayer objects and hands them to the listener
 * together with the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelYmFlowerPlayer;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the players who sent a book flowers; "value" is the list.
 */
public class HttpGetSendYmFlowerHistory extends HttpRequestBaseTask<List<ModelYmFlowerPlayer>> {

    public static void runTask(int bookId, int page, int size, OnHttpRequestListener<List<ModelYmFlowerPlayer>> listener) {
        HttpGetSendYmFlowerHistory task = new HttpGetSendYmFlowerHistory();
        // bookId is an int here, so it is always sent, unlike the nullable bookId of the gift
        // history task.
        task.getUrlParameters().put("bookId", bookId + "");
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
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getSendYmFlowerHistory.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // getString throws JSONException when "value" is missing, which leaves parseJson before
        // the listener is called.
        List<ModelYmFlowerPlayer> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelYmFlowerPlayer>>() {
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
