/*
 * Requests the channels of books that are free for a limited time right now. runTask adds no query
 * parameters; it only attaches the listener and starts the task. parseJson decodes "value" into
 * ModelTimeFreeChannel objects and passes them on together with the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelTimeFreeChannel;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the channels of books that are free for a limited time now; "value" is the list.
 */
public class HttpGetTimeFreeingNovels extends HttpRequestBaseTask<List<ModelTimeFreeChannel>> {

    public static void runTask(OnHttpRequestListener<List<ModelTimeFreeChannel>> listener) {
        // Unlike most tasks here, this one adds no openId, even when a user is signed in.
        HttpGetTimeFreeingNovels task = new HttpGetTimeFreeingNovels();
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getTimeFreeingNovels.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // A reply without "value" makes getString throw, so the listener is not called.
        List<ModelTimeFreeChannel> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelTimeFreeChannel>>() {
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
