/*
 * Asks the server for the current version code of a remote novel and passes it as an Integer to
 * the listener. runTask sends remoteId and starts a background request.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelVersionCode extends HttpRequestBaseTask<Integer> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/Novel/v3/getNovelVersionCode.php";
    }

    @Override
    protected void parseJson(JSONObject result) throws JSONException {
        if(mListener != null){
            // org.json's getInt also accepts a numeric string, so "12" yields 12; a non-numeric
            // value throws JSONException and there is no callback.
            mListener.responseSuccess(result.getInt("value"),this);
        }
    }
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public static void runTask(int remoteId, HttpRequestBaseTask.OnHttpRequestListener<Integer> listener){
        HttpGetNovelVersionCode task = new HttpGetNovelVersionCode();
        task.getUrlParameters().put("remoteId", remoteId+"");
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }
}
