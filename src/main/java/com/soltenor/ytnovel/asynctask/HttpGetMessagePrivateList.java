/*
 * Fetches a page of private messages for the current account as ModelMessagePrivate objects.
 * runTask supplies page and size, plus openId when an account is loaded. The response's "value" is
 * first passed through BusinessUtil.decodeKeyForObject, and the result is parsed by Gson. Unlike
 * the notice task, this task also returns true from retryRequest.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelMessagePrivate;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的私信列表
 */
public class HttpGetMessagePrivateList extends HttpRequestBaseTask<List<ModelMessagePrivate>> {
    public static void runTask(int page,int size,HttpRequestBaseTask.OnHttpRequestListener<List<ModelMessagePrivate>> listener){
        HttpGetMessagePrivateList task = new HttpGetMessagePrivateList();
        task.getUrlParameters().put("page",page+"");
        task.getUrlParameters().put("size",size+"");
        if (AccountManager.getInstance().getUserInfo()!=null){
            task.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }


    /**
     * Overrides the base class hook to return true for this request.
     */
    @Override
    protected boolean retryRequest() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getMessagePrivateListV1.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        // Reading and decoding sit outside the try, so a missing "value" key leaves parseJson as a
        // JSONException and the listener is not called.
        String jsonString = BusinessUtil.decodeKeyForObject(jsObject.getString("value"));
        Type type = new TypeToken<List<ModelMessagePrivate>>() {}.getType();
        // Kept only when Gson throws on the decoded text.
        List<ModelMessagePrivate> array = new ArrayList<ModelMessagePrivate>();
        Gson gson = new Gson();
        try {
            array = (List<ModelMessagePrivate>) gson.fromJson(jsonString, type);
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
