/*
 * Posts an encrypted JSON read report for one chapter as a background task and hands the
 * response's "value" string to the listener. runTask checks the static existChapterIds list first,
 * so a chapter id already submitted in this process is ignored. The id is recorded before the
 * request runs, so a request that fails is not repeated by later calls.
 */
package com.soltenor.ytnovel.liteNovel;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddLiteNovelReadCount extends HttpRequestBaseTask<String> {

    /**
     * Shared by every call. Nothing in this class removes entries, so it grows by one per distinct
     * chapter.
     */
    private static List<String> existChapterIds = new ArrayList<>();
    private String chapterId;

    public static void runTask(String chapterId,OnHttpRequestListener<String> listener){
        if(existChapterIds.contains(chapterId))return;
        existChapterIds.add(chapterId);
        HttpAddLiteNovelReadCount httpAddLiteNovelReadCount = new HttpAddLiteNovelReadCount();
        httpAddLiteNovelReadCount.setListener(listener);
        httpAddLiteNovelReadCount.setBackgroundRequest(true);
        httpAddLiteNovelReadCount.setChapterId(chapterId);
        httpAddLiteNovelReadCount.executeMyExecutor();
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/vv/addLiteNovelReadCount.php";
    }
    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        JSONObject json = new JSONObject();
        try {
            json.put("chapterId", chapterId);
            json.put("app", "ytnovel");
            json.put("deviceId", MethodsUtil.getDeviceID());
            // The openId is added only for a logged-in user; a guest is identified by deviceId
            // alone.
            if(AccountManager.getInstance().getUserInfo()!=null){
                json.put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is encrypted with Cryptor.encode and the result is the request body.
        return Cryptor.encode(json.toString());
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        // Throws JSONException when the response lacks "value", so the listener is not called
        // then.
        if (null != mListener)
            mListener.responseSuccess(json.getString("value"), this);
    }

    @Override
    public String getContentType() {
        return null;
    }
}
