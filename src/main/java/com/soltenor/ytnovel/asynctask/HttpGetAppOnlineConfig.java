/*
 * Fetches the online configuration for app "ytnovel" as a background request and hands the raw
 * "value" string to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAppOnlineConfig extends HttpRequestBaseTask<String>{

    public static void runTask(OnHttpRequestListener<String> listener){
        HttpGetAppOnlineConfig httpGetAppOnlineConfig = new HttpGetAppOnlineConfig();
        httpGetAppOnlineConfig.getUrlParameters().put("app","ytnovel");
        httpGetAppOnlineConfig.setBackgroundRequest(true);
        httpGetAppOnlineConfig.setListener(listener);
        httpGetAppOnlineConfig.executeMyExecutor();
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getAppOnlineConfig.php";
    }

    @Override
    protected void parseJson(JSONObject jsonResult) throws JSONException {
        // Uses the one-argument responseSuccess, so the listener gets the string but not this
        // task; a missing "value" key throws JSONException before the call.
        if(mListener != null)
            mListener.responseSuccess(jsonResult.getString("value"));
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    public boolean uploadDeviceInfo(){
        return false;
    }

}
