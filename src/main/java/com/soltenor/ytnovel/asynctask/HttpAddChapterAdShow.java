/*
 * Reports that an ad was shown in a chapter, at most once per chapter id while the class stays
 * loaded. runTask records the id in a static list before starting the request. The request posts
 * the chapter id, the app name and the device id as a JSON body passed through Cryptor.encode, and
 * the response's value string goes to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddChapterAdShow extends HttpRequestBaseTask<String> {

    /**
     * Shared by every call and never cleared here. Ids are added before the request runs, so a
     * failed report is not retried for the same id.
     */
    private static List<String> existChapterIds = new ArrayList<>();

    private String chapterId;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }


    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getStringEntryPostData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chapterId", chapterId);
            jsonObject.put("app", "ytnovel");
            jsonObject.put("deviceId", MethodsUtil.getDeviceID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Cryptor.encode(jsonObject.toString());
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/addChapterAdShowV1.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"), this);
        }
    }

    public static void runTask(String chapterId, OnHttpRequestListener<String> listener) {
        if (existChapterIds.contains(chapterId)) {
            return;
        }
        existChapterIds.add(chapterId);
        HttpAddChapterAdShow task = new HttpAddChapterAdShow();
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.setChapterId(chapterId);
        task.executeMyExecutor();
    }
}
