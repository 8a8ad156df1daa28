/*
 * Requests one page of a player's gift history, with the gift box optionally attached. runTask
 * sends the filters as query parameters, leaving bookId out when it is null and adding openId only
 * for a signed-in user. parseJson decodes "value" into the history list and stores the gift box in
 * the gifts field when the reply has a "gifts" key. Only then does it call the listener, so
 * getGifts already holds the box inside the callback.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelGiftBox;
import com.soltenor.ytnovel.model.ModelSendGiftHistory;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of a player's gift history ("value"), optionally for one book (null for all).
 * With needGifts 1 the reply also carries the gift box ("gifts"), which the listener reads
 * from the task.
 */
public class HttpGetSendGiftHistory extends HttpRequestBaseTask<List<ModelSendGiftHistory>> {
    /**
     * Stays null when the reply carries no "gifts" key.
     */
    private List<ModelGiftBox> gifts;

    public static void runTask(String bookId, int userId, int type, int needGifts, int page, int size, OnHttpRequestListener<List<ModelSendGiftHistory>> listener) {
        HttpGetSendGiftHistory task = new HttpGetSendGiftHistory();
        // A null bookId sends no bookId parameter at all, not an empty one.
        if (bookId != null) {
            task.getUrlParameters().put("bookId", bookId);
        }
        task.getUrlParameters().put("userId", userId + "");
        task.getUrlParameters().put("type", type + "");
        task.getUrlParameters().put("needGifts", needGifts + "");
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
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getSendGiftHistory.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // One Gson instance serves both decodes in this reply.
        Gson gson = new Gson();
        List<ModelSendGiftHistory> list = gson.fromJson(jo.getString("value"),
                new TypeToken<List<ModelSendGiftHistory>>() {
                }.getType());
        if (jo.has("gifts")) {
            gifts = gson.fromJson(jo.getString("gifts"), new TypeToken<List<ModelGiftBox>>() {
            }.getType());
        }
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * Meant to be read from the listener callback; it returns null when no gift box came back.
     */
    public List<ModelGiftBox> getGifts() {
        return gifts;
    }
}
