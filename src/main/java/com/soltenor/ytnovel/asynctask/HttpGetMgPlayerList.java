/*
 * Requests one page of ModelPlayer entries and hands them to a listener; only page and size are
 * sent, with no openId.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMgPlayerList extends HttpRequestBaseTask<List<ModelPlayer>> {
    /**
     * page and size are sent as strings, so 0 and 30 become "0" and "30".
     */
    public static void runTask(int page,int size,HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener){
        HttpGetMgPlayerList task = new HttpGetMgPlayerList();

        task.getUrlParameters().put("page",page+"");
        task.getUrlParameters().put("size",size+"");

        task.setListener(listener);
        task.executeMyExecutor();
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getMgPlayerList.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        // Throws JSONException when the response has no "value" key.
        String listString = jsObject.getString("value");

        Type type = new TypeToken<List<ModelPlayer>>() {}.getType();
        Gson gson = new Gson();
        // No try here: a Gson parse failure is an unchecked exception that leaves parseJson, and
        // the listener is not called.
        List<ModelPlayer> array = gson.fromJson(listString, type);
        if(this.mListener!=null){
            this.mListener.responseSuccess(array,this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
