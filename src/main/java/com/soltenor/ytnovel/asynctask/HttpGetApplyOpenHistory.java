/*
 * Fetches the open-application history from the getApplyOpenHistory endpoint, optionally for one
 * book, and hands the parsed list to the listener along with the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelApplyOpen;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetApplyOpenHistory extends HttpRequestBaseTask<List<ModelApplyOpen>> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getApplyOpenHistory.php";
    }

    @Override
    protected void parseJson(JSONObject jsonResult) throws JSONException{
        Type listType = new TypeToken<List<ModelApplyOpen>>(){}.getType();
        List<ModelApplyOpen> list = new ArrayList<>();
        Gson gson = new Gson();
        // If Gson throws, the trace is printed and the listener receives the initial empty list.
        try{
            list = gson.fromJson(jsonResult.getString("value"), listType);

        }catch (Exception e){
            e.printStackTrace();
        }

        if(mListener != null)
            mListener.responseSuccess(list, this);
    }

    public static void runTask(String bookId, OnHttpRequestListener<List<ModelApplyOpen>> listener){
        HttpGetApplyOpenHistory httpGetApplyOpenHistory = new HttpGetApplyOpenHistory();
        // A null bookId leaves the parameter out, instead of sending an empty or "null" value.
        if(bookId != null)
            httpGetApplyOpenHistory.getUrlParameters().put("bookId",bookId);
        httpGetApplyOpenHistory.setListener(listener);
        httpGetApplyOpenHistory.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }


    @Override
    protected boolean retryRequest() {
        return true;
    }
}
