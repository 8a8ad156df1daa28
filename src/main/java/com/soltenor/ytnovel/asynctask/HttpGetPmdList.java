/*
 * Fetches one page of ModelPaoMaDeng entries from getPmdList, choosing a type1 filter from the
 * reader's preference. runTask sets page, size and type1 and returns the started task. parseJson
 * decodes 'value' with Gson, marks each entry's book as not local, then hands the list and this
 * task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelPaoMaDeng;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPmdList extends HttpRequestBaseTask<List<ModelPaoMaDeng>> {
    public static HttpGetPmdList runTask(int page, int size, OnHttpRequestListener<List<ModelPaoMaDeng>>
            iListener) {

        HttpGetPmdList task = new HttpGetPmdList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");

        // type1 is 2 when BusinessUtil.likeFemale() is true and 1 otherwise; no other value is
        // sent.
        if (BusinessUtil.likeFemale()) {
            task.getUrlParameters().put("type1", "2");
        } else {
            task.getUrlParameters().put("type1", "1");
        }
        task.setListener(iListener);
        task.executeMyExecutor();

        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v22/getPmdList.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject mJson) throws JSONException {
        String json = mJson.getString("value");
        Type listType = new TypeToken<List<ModelPaoMaDeng>>() {
        }.getType();
        List<ModelPaoMaDeng> mModelPlayers = new Gson().fromJson(json, listType);
        // This loop runs before the listener call, so every entry's book reaches the listener with
        // setLocalBook(false) already applied.
        for (ModelPaoMaDeng mM : mModelPlayers) {
            mM.getBook().setLocalBook(false);
        }
        if (mListener != null) {
            mListener.responseSuccess(mModelPlayers, this);
        }
    }
}
