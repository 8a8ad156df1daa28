/*
 * Downloads one chapter's text, caches it to a file and hands it to the listener, keeping at most
 * one in-flight request per chapter id. runTask registers the id in a shared static list, fills
 * the query parameters (purchase mode, device id, chapter id, openId) and starts the task.
 * onPostExecute does the parsing itself and leaves parseJson empty. It first releases the id, then
 * either records a ModelChapterContentError and reports failure, or decodes the Base64 body,
 * updates the coin balance, writes the cache file and reports success. setAbortRequest releases
 * the id early, and mIdReleased stops onPostExecute from releasing it a second time.
 */
package com.soltenor.ytnovel.asynctask;

import android.util.Base64;

import com.google.gson.Gson;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelChapterContentError;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetChapterContent extends HttpRequestBaseTask<String> {
    private int bookId;
    private long updateTime;
    private String chapterTitle;
    private String chapterId;
    private ModelChapterContentError mError;
    /**
     * Set once setAbortRequest has removed chapterId from the shared list.
     */
    private boolean mIdReleased;

    /**
     * 用于如果该章正在获取,依旧存在请求线程队列的情况(同一章的点击上一章->下一章,没有进度),
     * 那么就不再进行该章请求
     */
    private static List<String> mChapterIdArray = new ArrayList<>();

    /**
     * @param chapterId 章节id
     * @param updateTime 更新时间
     * @param chapterTitle 章节标题(用于缓存文件保存)
     */
    public static HttpGetChapterContent runTask(int bookId, String chapterId, long updateTime,
            String chapterTitle, boolean backgroundRequest, OnHttpRequestListener<String> listener) {
        HttpGetChapterContent task = new HttpGetChapterContent();
        task.setChapterId(chapterId);

        // The check and the add happen under the class lock, so two threads asking for the same
        // chapter cannot both pass; the loser gets null, so callers must accept a null task.
        synchronized (HttpGetChapterContent.class) {
            if (mChapterIdArray.contains(chapterId)) {
                return null;
            }
            mChapterIdArray.add(chapterId);
        }

        // Purchase mode follows an order: a pending whole-book flag wins, then a pending
        // single-chapter flag, then the book's auto-buy setting, else autoBay=0. Both pending
        // flags are cleared as soon as they are read, so each affects only the next chapter
        // request. For example, with buyWholeBookOnce set, this request sends autoBay=0 and
        // bayWholeBook=1, and the following request falls back to the later checks.
        if (PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("buyWholeBookOnce")) {
            task.getUrlParameters().put("autoBay", "0");
            task.getUrlParameters().put("bayWholeBook", "1");
            PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("buyWholeBookOnce", false);
        } else if (PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("buyChapterOnce")) {
            task.getUrlParameters().put("autoBay", "1");
            PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("buyChapterOnce", false);
        } else if (BusinessUtil.isAutoBuy(bookId)) {
            task.getUrlParameters().put("autoBay", "1");
        } else {
            task.getUrlParameters().put("autoBay", "0");
        }

        task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
        task.getUrlParameters().put("chapterId", chapterId);

        ModelUserInfo modelUserInfo =  AccountManager.getInstance().getUserInfo();
        if (modelUserInfo != null) {
            task.getUrlParameters().put("openId", modelUserInfo.getOpenId());
        }
        task.setChapterTitle(chapterTitle);
        task.setUpdateTime(updateTime);
        task.setBookId(bookId);
        task.setListener(listener);
        // Background requests still notify the listener but skip the error toasts in
        // onPostExecute.
        task.setBackgroundRequest(backgroundRequest);
        task.executeMyExecutor();
        return task;
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getChapterContent42.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * Left empty because onPostExecute reads the raw response itself.
     */
    @Override
    protected void parseJson(JSONObject jo) throws JSONException {

    }

    @Override
    protected void onPostExecute(Object o) {
        // The id is released before the abort check, unless setAbortRequest already released it,
        // so an aborted or failed request never blocks later requests for the same chapter.
        if (!mIdReleased && chapterId != null && chapterId.length() > 0) {
            synchronized (HttpGetChapterContent.class) {
                mChapterIdArray.remove(chapterId);
            }
        }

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
                // A missing "status" is only printed and leaves status null, which takes the
                // success branch below.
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

                        mError.setPrompt(jsonO.getString("value"));
                    }

                    // The failure carries no exception; listeners read the details through
                    // getError on the task.
                    if (mListener != null) {
                        mListener.responseFailed(null, this);
                    }
                } else {
                    String base64Response = jsonO.getString("value");
                    // A "value" that is not valid Base64 makes decode throw, and the outer catch
                    // reports it as an exception.
                    byte[] temp = Base64.decode(base64Response, Base64.DEFAULT);
                    String stringResponse = new String(temp, "utf-8");

                    // When the response includes the remaining coin balance, it is copied into the
                    // cached user info, but only if someone is signed in.
                    if (jsonO.has("leftCoin")) {
                        Double leftCoin = jsonO.getDouble("leftCoin");
                        if (AccountManager.getInstance().getUserInfo() != null) {
                            AccountManager.getInstance().getUserInfo().setCoin(leftCoin);
                        }
                    }

                    /**
                     * 保存到本地
                     */
                     String chapterContent = chapterTitle + "\n\n" + stringResponse;

                     String cachePath = BusinessUtil.getChapterCachePath(bookId,
                                 chapterId, updateTime);
                        File fp = new File(cachePath).getParentFile();

                        // Parent folders are created first so the cache write has a directory to
                        // go into.
                        if (!fp.exists()) {
                            fp.mkdirs();
                        }
                     // A failed cache write is only printed; the listener still receives the
                     // content.
                     try {
                         FileUtil.writeToFile(cachePath, chapterContent, false, "GBK");
                     } catch (Exception e) {
                         e.printStackTrace();
                     }

                     /**
                      * 对外提供返回值
                      */
                     if (mListener != null) {
                         // The listener receives the title, a blank line and then the decoded
                         // text, which is the same string written to the cache.
                         mListener.responseSuccess(chapterContent, this);
                     }
                   }
            } catch (Exception e) {
                // Bad JSON, a missing "value" or a decode error lands here and is reported as an
                // exception, with a toast unless the request runs in the background.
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

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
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

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    public void setAbortRequest(boolean abortRequest) {
        super.setAbortRequest(abortRequest);

        // Only a real abort with a non-empty id releases it; setAbortRequest(false) leaves the id
        // registered.
        if (abortRequest && chapterId != null && chapterId.length() > 0) {
           synchronized (HttpGetChapterContent.class) {
               try {
                   mChapterIdArray.remove(this.chapterId);
                   mIdReleased = true;
               } catch (Exception e) {
                  e.printStackTrace();
               }
           }
        }
    }

    public ModelChapterContentError getError() {
        return mError;
    }

    public void setError(ModelChapterContentError mError) {
        this.mError = mError;
    }
}
