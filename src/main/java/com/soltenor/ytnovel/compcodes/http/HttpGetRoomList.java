/*
 * Requests one page of rooms and hands the decoded list to the listener. runTask puts page and
 * size into the URL parameters, sets the listener and starts the task. parseJson reads the "value"
 * field as a JSON array of rooms through Gson and passes the resulting list to responseSuccess.
 */
package com.soltenor.ytnovel.compcodes.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.compcodes.model.ModelRoom;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetRoomList extends HttpRequestBaseTask<List<ModelRoom>> {

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/compcode/getRoomList.php";
    }

    @Override
    protected void parseJson(JSONObject js) throws JSONException {
        // A missing "value" throws JSONException before the listener is called, and text Gson
        // cannot parse makes fromJson throw, which parseJson does not catch.
        String value = js.getString("value");
        Type t = new TypeToken<List<ModelRoom>>(){}.getType();
        Gson gson = new Gson();
        List<ModelRoom> list = gson.fromJson(value, t);
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    /**
     * Sends no openId, does not call setBackgroundRequest and returns nothing, so callers cannot
     * keep a reference to the task.
     */
    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelRoom>> listener) {
        HttpGetRoomList task = new HttpGetRoomList();
        task.getUrlParameters().put("page", String.valueOf(page));
        task.getUrlParameters().put("size", String.valueOf(size));
        task.setListener(listener);
        task.executeMyExecutor();
    }
}
