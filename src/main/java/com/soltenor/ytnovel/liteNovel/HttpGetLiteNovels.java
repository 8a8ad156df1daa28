/*
 * Requests one page of lite novels. runTask sends page and size, and parseJson decodes the "value"
 * field, deserialises it into novels and hands the list, with the task, to the listener.
 */
package com.soltenor.ytnovel.liteNovel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetLiteNovels extends HttpRequestBaseTask<List<ModelLiteNovel>> {

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getLiteNovels.php";
    }

    @Override
    protected void parseJson(JSONObject rootJson) throws JSONException {
        String value = rootJson.getString("value");
        value = BusinessUtil.decodeKeyForObject(value);
        Type type = new TypeToken<List<ModelLiteNovel>>() {
        }.getType();
        // With an empty list as the default, a Gson error that is logged below still gives the
        // listener a list.
        List<ModelLiteNovel> data = new ArrayList<>();
        Gson gson = new Gson();
        try {
            data = gson.fromJson(value, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.responseSuccess(data, this);
        }
    }

    /**
     * page and size are sent as decimal strings; no user id is attached to this request.
     */
    public static void runTask(int page, int size,
                               OnHttpRequestListener<List<ModelLiteNovel>> listener) {
        HttpGetLiteNovels task = new HttpGetLiteNovels();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }
}
