/*
 * Fetches the sign-application history from the getApplySignHistory endpoint, optionally for one
 * book, and passes the parsed list to the listener. runTask attaches the listener and starts the
 * task, and no openId is sent.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelApplySign;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetApplySignHistory extends HttpRequestBaseTask<List<ModelApplySign>> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getApplySignHistory.php";
    }

    @Override
    protected void parseJson(JSONObject jsonResult) throws JSONException {
        Type listType = new TypeToken<List<ModelApplySign>>(){}.getType();
        List<ModelApplySign> list = new ArrayList<>();
        Gson gson = new Gson();
        // If Gson throws, the trace is printed and the listener gets the initial empty list.
        try{
            list = gson.fromJson(jsonResult.getString("value"), listType);

        }catch (Exception e){
            e.printStackTrace();
        }

        // Uses the one-argument responseSuccess, so unlike most tasks here the listener is not
        // given this task.
        if(mListener != null)
            mListener.responseSuccess(list);
    }

    public static void runTask(String bookId, OnHttpRequestListener<List<ModelApplySign>> listener){
        HttpGetApplySignHistory httpGetApplySignHistory = new HttpGetApplySignHistory();
        // A null bookId leaves the parameter out.
        if(bookId != null)
            httpGetApplySignHistory.getUrlParameters().put("bookId",bookId);
        httpGetApplySignHistory.setListener(listener);
        httpGetApplySignHistory.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
