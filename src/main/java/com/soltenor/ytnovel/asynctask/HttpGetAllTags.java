/*
 * Fetches every novel tag from the getAllTags endpoint with no parameters and parses the reply's
 * "value" array into ModelNovelTag objects with Gson. The resulting list is passed to the
 * listener. runTask only attaches the listener and starts the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelNovelTag;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAllTags extends HttpRequestBaseTask<List<ModelNovelTag>> {


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/getAllTags.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        Gson gson = new Gson();
        Type tagListType = new TypeToken<List<ModelNovelTag>>(){}.getType();
        // If "value" is missing or not valid tag JSON, the exception is caught and the listener
        // gets this empty list.
        List<ModelNovelTag> list =  new ArrayList<>();
        try {
            list = gson.fromJson(jsonObject.getString("value"), tagListType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mListener != null){
            // Only the list is passed, not the task, so the listener cannot tell which request it
            // came from.
            mListener.responseSuccess(list);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public static void runTask(OnHttpRequestListener<List<ModelNovelTag>> listener) {
        HttpGetAllTags task = new HttpGetAllTags();
        task.setListener(listener);
        task.executeMyExecutor();
    }
}
