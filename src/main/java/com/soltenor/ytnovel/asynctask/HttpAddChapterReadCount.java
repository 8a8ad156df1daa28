/*
 * Counts a chapter read on the server once per chapter, using ChapterReadRecordDao as the record
 * of chapters already counted. runTask skips chapters the dao already holds. Otherwise it sends
 * the id, channel and device id as URL parameters, and parseJson inserts the dao record only after
 * a response has been parsed.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.dbs.ChapterReadRecordDao;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddChapterReadCount extends HttpRequestBaseTask<String> {
    private int chapterId;

    /**
     * The chapterId argument is sent as "id" and stored as chapterId. The dao check and the later
     * insert use this same value.
     */
    public static void runTask(int chapterId, OnHttpRequestListener<String> listener) {
        if (ChapterReadRecordDao.getInstance().isExist(chapterId)) {
            return;
        }
        HttpAddChapterReadCount task = new HttpAddChapterReadCount();
        task.getUrlParameters().put("id", chapterId + "");
        task.getUrlParameters().put("channel", "ytnovel");
        task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
        task.setBackgroundRequest(true);
        task.setChapterId(chapterId);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/addChapterReadCount.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // Recording happens here rather than in runTask, so a failed or unparsed request leaves no
        // record and a later call for the same chapter sends again.
        ChapterReadRecordDao.getInstance().insertRecord(chapterId);
        if (mListener != null) {
            // The single-argument callback is called with null, so listeners get neither response
            // data nor the task.
            mListener.responseSuccess(null);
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
}
