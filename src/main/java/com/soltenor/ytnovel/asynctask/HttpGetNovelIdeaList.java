/*
 * Loads a page of idea entries for one remote book and delivers them as ModelServerNovelIdea
 * objects. runTask sets page, size and bookId, adds openId only for a bound account, marks the
 * task as a background request and starts it. parseJson decodes the "value" array with Gson and
 * passes the list to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelServerNovelIdea;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelIdeaList extends HttpRequestBaseTask<List<ModelServerNovelIdea>> {
    public static void runTask(int remoteBookId, int page,int size,
            HttpRequestBaseTask.OnHttpRequestListener<List<ModelServerNovelIdea>> listener) {
        HttpGetNovelIdeaList task = new HttpGetNovelIdeaList();
        task.getUrlParameters().put("page", page+"");
        task.getUrlParameters().put("size", size+"");
        task.getUrlParameters().put("bookId", remoteBookId + "");
        // openId is read from the current account only inside this check, so a user without a
        // bound account sends no openId parameter at all.
        if(BusinessUtil.isBindAccount()) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/Novel/v3/getNovelIdeaList.php";
    }

    @Override
    protected void parseJson(JSONObject result) throws JSONException {
        Gson gson = new Gson();
        Type type = new TypeToken<List<ModelServerNovelIdea>>() {
        }.getType();
        List<ModelServerNovelIdea> list = new ArrayList<ModelServerNovelIdea>();
        // A missing "value" key or malformed JSON is caught and printed here, and the listener
        // then receives the empty list created above instead of an error.
        try {
            list = gson.fromJson(result.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            // Only the list is passed here, without the task itself.
            mListener.responseSuccess(list);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

}
