/*
 * Fetches a page of book subjects and passes them as a list of ModelBookSubject, with the task, to
 * the listener. runTask sends only page and size; parseJson decodes the "value" array with Gson.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBookSubject;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelSubjectList extends HttpRequestBaseTask<List<ModelBookSubject>> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/getNovelSubjectList.php";
    }

    @Override
    protected void parseJson(JSONObject result) throws JSONException {
        Gson gson = new Gson();
        String data = result.getString("value");
        Type type = new TypeToken<List<ModelBookSubject>>() {
        }.getType();
        // This decode is not wrapped in try, so malformed "value" JSON escapes parseJson as a Gson
        // exception and no callback is made.
        List<ModelBookSubject> list = gson.fromJson(data, type);
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    /**
     * page and size are sent as text, for example page 1 and size 20 become "1" and "20".
     */
    public static void runTask(int page,int size,
                               HttpRequestBaseTask.OnHttpRequestListener<List<ModelBookSubject>> listener) {
        HttpGetNovelSubjectList task = new HttpGetNovelSubjectList();
        task.getUrlParameters().put("page", page+"");
        task.getUrlParameters().put("size", size+"");
        task.setListener(listener);
        task.executeMyExecutor();
    }
    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
