/*
 * Fetches one chapter's text through a POST request whose body names the chapter, an ad union and
 * an ad id, then caches and delivers it like the plain chapter request. runTask always marks the
 * task as a background request, so no error toast is shown. It keeps no per-chapter guard, so
 * repeated calls for one chapter all run. onPostExecute does the parsing itself: a FAILED status
 * becomes a ModelChapterContentError, and anything else is Base64-decoded, prefixed with the
 * title, written to the cache and passed on.
 */
package com.soltenor.ytnovel.asynctask;

import android.util.Base64;

import com.google.gson.Gson;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelChapterContentError;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetChapterContentByA extends HttpRequestBaseTask<String> {
    private ModelBook mBook;
    private String chapterTitle;
    private long updateTime;
    private String adUnion;
    private String chapterId;
    private String adId;
    private ModelChapterContentError mError;

    @Override
    public String getStringEntryPostData() {
        // The body is built from the fields set in runTask; a field that is null is left out,
        // because JSONObject.put with a null value removes the key.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("chapterId",  chapterId);
            jsonData.put("adUnion",  adUnion);
            jsonData.put("adId",  adId);
            jsonData.put("app",  "ytnovel");
            jsonData.put("deviceId",  MethodsUtil.getDeviceID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is passed through Cryptor.encode, and that result is what this method
        // returns as the body.
        return Cryptor.encode(jsonData.toString());
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getChapterContentByA.php";
    }

    @Override
    public String getContentType() {
        return null;
    }

    /**
     * Empty because onPostExecute parses the raw response.
     */
    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
    }

    @Override
    protected void onPostExecute(Object o) {
        // Unlike the plain chapter request, there is no chapter id to release, so an aborted task
        // just returns.
        if (abortRequest) {
            return;
        }

        if ((o instanceof Exception)) {
            if (mListener != null) {
                mListener.responseException((Exception) o, this);
                if (!isBackgroundRequest) {
                    MethodsUtil.showToast(((Exception) o).getMessage());
                }
            }
        } else {
            try {
                JSONObject jsonO = new JSONObject((String) o);
                // A missing "status" leaves status null, which is treated as success.
                String status = null;
                try {
                    status = jsonO.getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();

                if (status != null && status.equals("FAILED")) {
                    mError = new ModelChapterContentError();
                    try {
                        // throws when "value" is plain text rather than an object
                        jsonO.getJSONObject("value");
                        mError = gson.fromJson(jsonO.getString("value"), ModelChapterContentError.class);
                    } catch (Exception e) {

                        // When "value" is plain text, it becomes the prompt of an otherwise empty
                        // error.
                        mError.setPrompt(jsonO.getString("value"));
                    }

                    if (mListener != null) {
                        // No exception is passed; the error details are read through getError.
                        mListener.responseFailed(null, this);
                    }
                } else {
                    String base64Response = jsonO.getString("value");
                    // Invalid Base64 throws here and is reported through the outer catch as an
                    // exception.
                    byte[] temp = Base64.decode(base64Response, Base64.DEFAULT);
                    String stringResponse = new String(temp, "utf-8");

                    /**
                     * 保存到本地
                     */
                    String chapterContent = chapterTitle + "\n\n" + stringResponse;

                    // mBook must be set, since its book id selects the cache path; a null book
                    // throws and is reported as an exception.
                    String cachePath = BusinessUtil.getChapterCachePath(mBook.getBookId(),
                            chapterId, updateTime);
                    File fp = new File(cachePath).getParentFile();

                    if (!fp.exists()) {
                        fp.mkdirs();
                    }
                    // A cache write failure is only printed and does not stop the success
                    // callback.
                    try {
                        FileUtil.writeToFile(cachePath, chapterContent, false, "GBK");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    /**
                     * 对外提供返回值
                     */
                    if (mListener != null) {
                        // The delivered string matches the cached text: the title, a blank line,
                        // then the decoded chapter.
                        mListener.responseSuccess(chapterContent, this);
                    }
                }
            } catch (Exception e) {
                // JSON, decode and cache-path errors end here; for tasks made by runTask the toast
                // is skipped, since they are background requests.
                e.printStackTrace();

                if (mListener != null) {
                    mListener.responseException(e, this);
                    if (!isBackgroundRequest) {
                        MethodsUtil.showToast(e.getMessage());
                    }
                }
                return;
            }
        }
    }

    public static HttpGetChapterContentByA runTask(ModelBook book, String chapterId, String adUnion,
                           String adId, long updateTime, String chapterTitle, OnHttpRequestListener<String> l) {
        HttpGetChapterContentByA task = new HttpGetChapterContentByA();
        task.setListener(l);
        // Forced to background, so failures reach only the listener, without a toast.
        task.setBackgroundRequest(true);
        task.setChapterId(chapterId);
        task.setBook(book);
        task.setUpdateTime(updateTime);
        task.setChapterTitle(chapterTitle);
        task.setAdId(adId);
        task.setAdUnion(adUnion);
        task.executeMyExecutor();

        return task;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Only delegates, since this task has no shared chapter-id state to release on abort.
     */
    @Override
    public void setAbortRequest(boolean abortRequest) {
        super.setAbortRequest(abortRequest);
    }

    public ModelChapterContentError getError() {
        return mError;
    }

    public void setError(ModelChapterContentError mError) {
        this.mError = mError;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getAdUnion() {
        return adUnion;
    }

    public void setAdUnion(String adUnion) {
        this.adUnion = adUnion;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public ModelBook getBook() {
        return mBook;
    }

    public void setBook(ModelBook mBook) {
        this.mBook = mBook;
    }
}
