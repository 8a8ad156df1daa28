/*
 * Reports a named app event to the server as a background request. The event name, package name
 * and version code travel as URL parameters, no body is sent, the response is ignored and device
 * info upload is turned off.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddAppEventTask extends HttpRequestBaseTask<String> {
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/TxtBook/addAppEvent.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public static void runTaskAlways(String eventname) {
        HttpAddAppEventTask task = new HttpAddAppEventTask();
        task.getUrlParameters().put("eventname", eventname);
        task.getUrlParameters().put("packagename", MyApp.mInstance.getPackageName());
        // The version code is turned into a string by concatenation, because URL parameters are
        // stored as strings.
        task.getUrlParameters().put("appversion", PackageUtil.getVerCode(MyApp.mInstance) + "");
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    public boolean uploadDeviceInfo() {
        return false;
    }
}
