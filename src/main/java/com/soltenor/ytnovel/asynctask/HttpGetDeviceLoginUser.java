/*
 * Retrieves a page of ModelDeviceLoginUser records for this device. runTask sends page, size and
 * the ID from MethodsUtil.getDeviceID() as query parameters. parseJson deserializes the "value"
 * array with Gson and hands the list to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelDeviceLoginUser;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetDeviceLoginUser extends HttpRequestBaseTask<List<ModelDeviceLoginUser>>
{
    @Override
    public String getStringEntryPostData()
    {
        return null;
    }

    @Override
    protected String getUrl()
    {
        return ConstantsUtil.URL_BASE + "/BestNovel/getDeviceLoginUser.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {
        Type listType = new TypeToken<List<ModelDeviceLoginUser>>()
        {
        }.getType();
        List<ModelDeviceLoginUser> list = new ArrayList<ModelDeviceLoginUser>();
        Gson gson = new Gson();
        // Any failure, including a missing "value" key or malformed JSON, is caught and logged,
        // and the listener then gets the empty list created above instead of an error.
        try
        {
            list = gson.fromJson(jsonObject.getString("value"), listType);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (mListener != null)
            mListener.responseSuccess(list);
    }

    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelDeviceLoginUser>> listener)
    {
        HttpGetDeviceLoginUser task = new HttpGetDeviceLoginUser();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // The device ID is sent whether or not an account is bound, because this request does not
        // depend on openId.
        task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
        task.setListener(listener);
        task.executeMyExecutor();
    }
}
