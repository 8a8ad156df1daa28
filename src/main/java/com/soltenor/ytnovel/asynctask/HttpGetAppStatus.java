/*
 * Asks the getAppStatus endpoint for an integer status for app "ytnovel" as a background request.
 * The request sends the channel id from GlobalManager and the installed version code. The integer
 * goes to the listener together with the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAppStatus extends HttpRequestBaseTask<Integer>{

    public static void runTask(OnHttpRequestListener<Integer> listener){
        HttpGetAppStatus httpGetAppStatus = new HttpGetAppStatus();
        httpGetAppStatus.getUrlParameters().put("app","ytnovel");
        httpGetAppStatus.getUrlParameters().put("channel", GlobalManager.getInstance().getChannelId());
        // The version code is sent as a decimal string, so 42 becomes "42".
        httpGetAppStatus.getUrlParameters().put("version",""+ PackageUtil.getVerCode(MyApp.mInstance));
        httpGetAppStatus.setBackgroundRequest(true);
        httpGetAppStatus.setListener(listener);
        httpGetAppStatus.executeMyExecutor();
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getAppStatus.php";
    }

    @Override
    protected void parseJson(JSONObject jsonResult) throws JSONException {
        // getInt also accepts a numeric string such as "1"; a missing or non-numeric value throws
        // JSONException, and the listener is not called.
        if(mListener != null)
            mListener.responseSuccess(jsonResult.getInt("value"), this);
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
