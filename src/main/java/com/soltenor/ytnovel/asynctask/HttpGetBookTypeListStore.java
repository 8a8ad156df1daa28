/*
 * Follows the same flow as the plain book type list but against the store's type endpoint: a
 * parameterless request whose "value" array is parsed into ModelBookType items and passed, with
 * the task, to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBookType;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBookTypeListStore extends HttpRequestBaseTask<List<ModelBookType>> {

    public static void runTask(OnHttpRequestListener<List<ModelBookType>> l) {
        HttpGetBookTypeListStore task = new HttpGetBookTypeListStore();
        task.setListener(l);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getTypeListStore.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // TypeToken captures the generic List<ModelBookType>, so Gson builds model objects instead
        // of plain maps.
        Type type = new TypeToken<List<ModelBookType>>() {}.getType();
        Gson gson = new Gson();
        List<ModelBookType> modelBooks = new ArrayList<>();
        // If "value" is missing or cannot be parsed, the error is printed and rethrown as a
        // JSONException instead of being delivered as a success.
        try {
            modelBooks = gson.fromJson(jo.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the plain type list, only the message is kept; String.valueOf turns a missing
            // message into the text "null".
            throw new JSONException(String.valueOf(e.getMessage()));
        }

        if (mListener != null)
            mListener.responseSuccess(modelBooks, this);
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
