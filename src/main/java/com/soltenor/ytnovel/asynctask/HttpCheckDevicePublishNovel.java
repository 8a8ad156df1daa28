/*
 * Asks whether this device may publish a novel, sending MethodsUtil.getDeviceID() as a URL
 * parameter in a background request, and reports the integer "value" from the reply.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckDevicePublishNovel extends HttpRequestBaseTask<Integer> {

    public static void runTask(OnHttpRequestListener<Integer> onHttpRequestListener) {
        HttpCheckDevicePublishNovel lThis = new HttpCheckDevicePublishNovel();
        lThis.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
        lThis.setBackgroundRequest(true);
        lThis.setListener(onHttpRequestListener);
        lThis.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/checkDevicePublishNovel.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {

        if (mListener != null) {
            // The one-argument responseSuccess is used, so the listener receives only the integer
            // and no reference to the task.
            mListener.responseSuccess(json.getInt("value"));
        }

    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
