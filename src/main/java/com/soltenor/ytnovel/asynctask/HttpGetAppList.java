/*
 * Requests the app list from the getAppList endpoint with no query parameters and passes the
 * parsed ModelApp list to the listener along with the task. runTask only attaches the listener and
 * starts the request.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelApp;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAppList extends HttpRequestBaseTask<List<ModelApp>> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getAppList.php";
    }

    @Override
    protected void parseJson(JSONObject jsonResult) throws JSONException {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<ModelApp>>(){}.getType();
        List<ModelApp> list = new ArrayList<>();
        // If Gson throws, the trace is printed and the listener gets the initial empty list rather
        // than an error.
        try{
            list = gson.fromJson(jsonResult.getString("value"), listType);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(mListener != null)
            mListener.responseSuccess(list, this);
    }

    public static void runTask(OnHttpRequestListener<List<ModelApp>> listener){
        HttpGetAppList httpGet = new HttpGetAppList();
        httpGet.setListener(listener);
        httpGet.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

}
