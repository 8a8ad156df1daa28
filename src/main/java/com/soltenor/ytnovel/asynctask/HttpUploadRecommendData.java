/*
 * Uploads ModelRecommendData records as one form field. runTask stores the list, marks the task as
 * a background request, sets the listener and starts it. getStringEntryPostData serializes the
 * list with Gson, URL-encodes the JSON, logs it and returns "data=<encoded>". parseJson forwards
 * "value" to the listener. Unlike the ad upload, no URL parameters are set.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.model.ModelRecommendData;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUploadRecommendData extends HttpRequestBaseTask<String> {

    private List<ModelRecommendData> dataArray;

    @Override
    public String getStringEntryPostData() {
        String str = "";

        // A one-record list becomes "[{...}]". After encoding, the brackets become %5B and %5D and
        // the braces become %7B and %7D.
        String jsonStr = new Gson().toJson(dataArray);
        try {
            jsonStr = URLEncoder.encode(jsonStr,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        str = "data="+jsonStr;
        // The log line holds the encoded text, not the raw JSON.
        LogUtil.writeLog("http ", "start reuqest data=" + jsonStr);

        return str;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/admin/api/uploadRecommendData.php";
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {
        if(mListener != null) {
            mListener.responseSuccess(object.getString("value"),this);
        }
    }

    public static void runTask(List<ModelRecommendData> dataArray, OnHttpRequestListener<String> listener) {
        // All setters run before executeMyExecutor, so dataArray is set before the body is built.
        HttpUploadRecommendData task = new HttpUploadRecommendData();
        task.setDataArray(dataArray);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    public List<ModelRecommendData> getDataArray() {
        return dataArray;
    }

    public void setDataArray(List<ModelRecommendData> dataArray) {
        this.dataArray = dataArray;
    }
}
