/*
 * Requests one page of logged-in device entries and hands them to the caller's listener as a list
 * of strings. runTask fills the query parameters and starts the task; the base class then uses
 * getUrl for the address and calls parseJson with the response object.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetLoggedInDevices extends HttpRequestBaseTask<List<String>> {

    /**
     * Both numbers go out as decimal text, so page 2 with size 20 sends "2" and "20"; openId is
     * added only while AccountManager holds user info.
     */
    public static void runTask(int page,int size, HttpRequestBaseTask.OnHttpRequestListener<List<String>> listener){
        HttpGetLoggedInDevices task = new HttpGetLoggedInDevices();
        task.getUrlParameters().put("page",page+"");
        task.getUrlParameters().put("size",size+"");
        if (AccountManager.getInstance().getUserInfo()!=null){
            task.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getLoggedInDevices.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        Type type = new TypeToken<List<String>>() {}.getType();
        // Stays the empty list if reading or parsing "value" throws.
        List<String> array = new ArrayList<String>();
        Gson gson = new Gson();
        try {
            array = (List<String>) gson.fromJson(jsObject.getString("value"), type);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(this.mListener!=null){
            this.mListener.responseSuccess(array,this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
