/*
 * Fetches one page of the user's service conversations. runTask puts page, size, an optional
 * keyword and the logged-in user's openId into the URL parameter map and starts the task.
 * parseJson decodes the "value" array with Gson into ModelServerConversation objects and hands the
 * list and the task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelServerConversation;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the user's conversations with the service staff, optionally filtered by
 * keyword; "value" is the list. Returns the started task.
 */
public class HttpGetImConversations extends HttpRequestBaseTask<List<ModelServerConversation>> {

    public static HttpGetImConversations runTask(int page, int size, String keyword, OnHttpRequestListener<List<ModelServerConversation>> listener) {
        HttpGetImConversations task = new HttpGetImConversations();
        // Numbers become text by concatenation; for example, page 2 with size 20 sends "2" and
        // "20".
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // A null keyword leaves the parameter out entirely, so the server gets no filter. An empty
        // string is still sent.
        if (keyword != null) {
            task.getUrlParameters().put("keyword", keyword);
        }
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
        // Returning the task lets a caller ignore replies that come from an older page request.
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getImConversations.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // Gson maps each array element to a ModelServerConversation by field name. A missing
        // "value" throws before the listener is called.
        List<ModelServerConversation> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelServerConversation>>() {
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
