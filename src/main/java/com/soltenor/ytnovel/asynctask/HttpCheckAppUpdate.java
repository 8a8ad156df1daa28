/*
 * Asks the server whether a newer app build exists, sending a fixed app name, the distribution
 * channel id from GlobalManager and the installed version code as URL parameters; the caller
 * decides whether it runs as a background request. The "value" field of the reply is a JSON string
 * that Gson maps onto ModelAppUpdate.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelAppUpdate;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckAppUpdate extends HttpRequestBaseTask<ModelAppUpdate> {

    public static void runTask(boolean isBackgroundRequest, OnHttpRequestListener<ModelAppUpdate> onHttpRequestListener) {
        HttpCheckAppUpdate lThis = new HttpCheckAppUpdate();
        lThis.getUrlParameters().put("app", "ytnovel");
        lThis.getUrlParameters().put("channel", GlobalManager.getInstance().getChannelId());
        lThis.getUrlParameters().put("versionCode", "" + PackageUtil.getVerCode(MyApp.mInstance));
        lThis.setBackgroundRequest(isBackgroundRequest);
        lThis.setListener(onHttpRequestListener);
        lThis.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/checkAppUpate.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        // Parsing happens before the listener check, so a reply without "value" throws
        // JSONException even when no listener is set.
        String value = json.getString("value");
        Gson gson = new Gson();
        ModelAppUpdate appUpdate = gson.fromJson(value, ModelAppUpdate.class);
        if (mListener != null) {
            mListener.responseSuccess(appUpdate, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
