/*
 * Fetches a chapter's text from the getChapterContent2 endpoint, sending deviceId, the app name,
 * chapterId and an optional openId as URL parameters. The listener receives the UTF-8 string
 * decoded from the Base64 in "value".
 */
package com.soltenor.ytnovel.asynctask;

import android.util.Base64;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetChapterContentInStore extends HttpRequestBaseTask<String> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getChapterContent2.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {

        // The value is read and decoded only when a listener exists, so with no listener a missing
        // "value" raises nothing.
        if (mListener != null) {
            String res = jo.getString("value");
            try {
                // Android's Base64.decode throws IllegalArgumentException on bad input; it is not
                // caught here, so it leaves parseJson.
                res = new String(Base64.decode(res, Base64.DEFAULT), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mListener.responseSuccess(res);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public static void runTask(int chapterId, OnHttpRequestListener<String> listener) {
        HttpGetChapterContentInStore task = new HttpGetChapterContentInStore();
        task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
        task.getUrlParameters().put("app", "ytnovel");
        task.getUrlParameters().put("chapterId", chapterId + "");
        // openId is added only for a signed-in user, and the other three parameters are always
        // sent.
        ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            task.getUrlParameters().put("openId", userInfo.getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

}
