/*
 * Uploads a batch of ModelKpAdData records. Both runTask overloads end in the list version, which
 * puts kp into the URL parameters, stores the list and starts a background task.
 * getStringEntryPostData serializes the list to JSON with Gson, URL-encodes it and sends it as the
 * single form field "data". parseJson hands "value" to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.model.ModelKpAdData;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUploadHlAdData extends HttpRequestBaseTask<String> {

    private List<ModelKpAdData> array;

    public static void runTask(List<ModelKpAdData> array, int kp, OnHttpRequestListener<String> listener) {
        HttpUploadHlAdData task = new HttpUploadHlAdData();
        task.getUrlParameters().put("kp", kp+"");
        task.setArray(array);
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    /**
     * A single record is wrapped in a one-element list, so the body holds a JSON array in both
     * cases.
     */
    public static void runTask(ModelKpAdData data, int kp, OnHttpRequestListener<String> listener) {
        List<ModelKpAdData> list = new ArrayList<>();
        list.add(data);

        runTask(list, kp, listener);
    }


    @Override
    public String getStringEntryPostData() {
        String str = "";

        // Gson writes a null list as "null" and an empty list as "[]". Either one is still encoded
        // and sent.
        String jsonStr = new Gson().toJson(array);
        try {
            jsonStr = URLEncoder.encode(jsonStr,"utf-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, jsonStr keeps the unencoded JSON and that text is sent.
            e.printStackTrace();
        }
        str = "data="+jsonStr;

        return str;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/admin/api/uploadHlAdData2.php";
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {
        if(mListener != null) {
            mListener.responseSuccess(object.getString("value"),this);
        }
    }

    public List<ModelKpAdData> getArray() {
        return array;
    }

    public void setArray(List<ModelKpAdData> array) {
        this.array = array;
    }
}
