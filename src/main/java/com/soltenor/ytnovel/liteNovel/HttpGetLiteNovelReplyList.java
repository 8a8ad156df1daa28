/*
 * Fetches one page of replies for a lite novel topic. runTask picks the sort parameter from a
 * stored preference and adds the signed-in user's openId when there is one. parseJson decodes the
 * "value" field into replies and passes them, together with the task, to the listener.
 */
package com.soltenor.ytnovel.liteNovel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetLiteNovelReplyList extends HttpRequestBaseTask<List<ModelLiteNovelReply>> {
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getLiteNovelReplyList.php";
    }

    @Override
    protected void parseJson(JSONObject rootJson) throws JSONException {
        String value = rootJson.getString("value");
        value = BusinessUtil.decodeKeyForObject(value);
        Type type = new TypeToken<List<ModelLiteNovelReply>>(){}.getType();
        // No try/catch here, unlike HttpGetLiteNovels, so a Gson parse exception propagates out of
        // parseJson.
        List<ModelLiteNovelReply> data = new Gson().fromJson(value, type);
        if(mListener != null){
            mListener.responseSuccess(data,this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected boolean retryRequest() {
        return true;
    }

    public static void runTask(int page, int size,int topicId,
                               OnHttpRequestListener<List<ModelLiteNovelReply>> listener) {
        HttpGetLiteNovelReplyList task = new HttpGetLiteNovelReplyList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // A stored ReplySort of 0 adds sort=1; for any other value the request carries no sort
        // parameter.
        if(PreferencesUtil.getInstance(MyApp.mInstance).getInt("ReplySort") == 0){
            task.getUrlParameters().put("sort","1");
        }
        task.getUrlParameters().put("topicId",topicId + "");
        // openId is sent only when user info is present, so anonymous requests still go out
        // without it.
        if(AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }
}
