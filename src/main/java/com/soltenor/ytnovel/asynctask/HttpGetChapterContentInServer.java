/*
 * Loads one server-side novel chapter by its id, adding the signed-in user's openId to the URL
 * parameters when there is one. The reply's "value" JSON string is mapped directly to a
 * ModelServerNovelChapter for the listener. getStringEntryPostData supplies no body.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelServerNovelChapter;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetChapterContentInServer extends HttpRequestBaseTask<ModelServerNovelChapter> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getNovelChapterContentWeb.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {

        // There is no try/catch here, so a missing "value" or malformed JSON throws out of
        // parseJson and responseSuccess is not called.
        String value = jo.getString("value");
        Gson gson = new Gson();
        ModelServerNovelChapter res = gson.fromJson(value, ModelServerNovelChapter.class);
        if (mListener != null) {
            // This is the single-argument responseSuccess, so the listener does not receive the
            // task.
            mListener.responseSuccess(res);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public static void runTask(int id, OnHttpRequestListener<ModelServerNovelChapter> listener) {
        HttpGetChapterContentInServer task = new HttpGetChapterContentInServer();
        // id + "" gives the decimal text, for example 42 becomes "42".
        task.getUrlParameters().put("id", id + "");
        ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            task.getUrlParameters().put("openId", userInfo.getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }
}
