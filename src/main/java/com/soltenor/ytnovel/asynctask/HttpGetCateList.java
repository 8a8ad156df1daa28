/*
 * Requests the category list and passes the Gson-parsed "value" array to the listener's
 * one-argument responseSuccess.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelCate;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCateList extends HttpRequestBaseTask<List<ModelCate>> {

    public static void runTask(OnHttpRequestListener<List<ModelCate>> l) {
        HttpGetCateList task = new HttpGetCateList();
        task.setListener(l);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getBookTypeList.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        Type type = new TypeToken<List<ModelCate>>(){}.getType();
        Gson gson = new Gson();
        // There is no try here: a missing "value" makes getString throw a JSONException out of
        // parseJson, and Gson's own parse errors also leave the method, so the listener is not
        // called with a result.
        List<ModelCate> cateList = gson.fromJson(jo.getString("value"), type);
        if (mListener != null) {
            mListener.responseSuccess(cateList);
        }
    }
}
