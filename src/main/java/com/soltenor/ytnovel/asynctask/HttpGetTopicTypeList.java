package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelTopicType;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the topic types a user can publish under; "value" is the list.
 */
public class HttpGetTopicTypeList extends HttpRequestBaseTask<List<ModelTopicType>> {

    public static void runTask(OnHttpRequestListener<List<ModelTopicType>> listener) {
        HttpGetTopicTypeList task = new HttpGetTopicTypeList();
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getTopicTypeList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        List<ModelTopicType> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelTopicType>>() {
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
