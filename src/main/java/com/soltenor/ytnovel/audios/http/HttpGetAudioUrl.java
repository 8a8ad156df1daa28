package com.soltenor.ytnovel.audios.http;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a chapter's audio URL, buying the chapter when it is paid for and auto-buy applies.
 * "value" is the URL in the stored (encoded) form that BusinessUtil.decodeAudioUrl undoes where it
 * is played; "ext", when present, is a message about the purchase. A paid chapter that is not
 * bought fails with a "需要…阅币" prompt.
 */
public class HttpGetAudioUrl extends HttpRequestBaseTask<String> {
    private int chapterId;
    private String ext;

    public static HttpGetAudioUrl runTask(int chapterId, int bookId, int type, OnHttpRequestListener<String> listener) {
        HttpGetAudioUrl task = new HttpGetAudioUrl();
        task.setChapterId(chapterId);
        task.getUrlParameters().put("chapterId", chapterId + "");
        task.getUrlParameters().put("bookId", bookId + "");
        task.getUrlParameters().put("type", type + "");
        // The one-shot "buy this chapter" flag is cleared as soon as it is read, so it affects
        // only this request. Otherwise the book's auto-buy setting decides.
        if (PreferencesUtil.getInstance(MyApp.mInstance).getBoolean(PreferencesUtil.BUY_AUDIO_CHAPTER_ONCE)) {
            task.getUrlParameters().put("autoBay", "1");
            PreferencesUtil.getInstance(MyApp.mInstance).putBoolean(PreferencesUtil.BUY_AUDIO_CHAPTER_ONCE, false);
        } else if (BusinessUtil.isAutoBuyAudio(bookId)) {
            task.getUrlParameters().put("autoBay", "1");
        } else {
            task.getUrlParameters().put("autoBay", "0");
        }
        task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getAudioUrl.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        String url = jo.getString("value");
        ext = jo.has("ext") && !jo.isNull("ext") ? jo.getString("ext") : null;
        if (mListener != null) {
            mListener.responseSuccess(url, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getExt() {
        return ext;
    }
}
