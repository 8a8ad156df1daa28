/*
 * Base for ad wrappers that record a bidding log on the server and later report a display against
 * the id the server returned. addJingJiaLog starts an asynchronous request whose success callback
 * stores jingJiaLogId. addShowLog may run before that id arrives, so it polls once a second on
 * mHandler for up to five seconds and then passes the id and chapterId to doAddShowLog. Subclasses
 * share the protected fields, and mHandler must be set whenever addShowLog can run before the id
 * is known.
 */
package com.soltenor.ytnovel.jingjia;

import android.os.Handler;

import com.soltenor.ytnovel.asynctask.HttpAddJingJiaLog;
import com.soltenor.ytnovel.asynctask.HttpAddJingJiaShowLog;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelSort;
import com.soltenor.ytnovel.util.LogUtil;

import java.io.Serializable;
import java.util.List;

public class BaseAd implements Serializable {
    /**
     * Set on the first addShowLog call and never cleared, so the five-second wait counts from the
     * first call on this instance.
     */
    private long startAddShowLogTime;

    protected int jingJiaLogId;
    protected String chapterId;
    protected Handler mHandler;

    /**
     * Only the callback variant that receives the task stores the id. Failures and exceptions are
     * ignored, which leaves jingJiaLogId at 0 and makes addShowLog stop after its window.
     */
    protected void addJingJiaLog(String advertType, final int position, final int aid, final int canJump, final List<ModelSort> sorts) {
        HttpAddJingJiaLog.runTask(advertType, position, aid, canJump, sorts, new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {

            @Override
            public void responseSuccess(Integer jingjiaLogID, HttpRequestBaseTask<Integer> task) {
                jingJiaLogId = jingjiaLogID;
                LogUtil.writeLog("BaseAdBaseAdBaseAd", "addJingJiaLog jingJiaLogId = " + jingJiaLogId + ",chapterId=" + chapterId + ",baseAd=" + BaseAd.this);
            }

            @Override
            public void responseSuccess(Integer data) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object object) {

            }

            @Override
            public void responseException(Exception e, Object object) {

            }
        });
    }

    protected void addJingJiaLog(String advertType, final int position, final int aid, final int canJump, final String urlExtInfo) {
        HttpAddJingJiaLog.runTask(advertType, position, aid, canJump, urlExtInfo, new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {

            @Override
            public void responseSuccess(Integer jingjiaLogID, HttpRequestBaseTask<Integer> task) {
                jingJiaLogId = jingjiaLogID;
                LogUtil.writeLog("GdtUtil", "addJingJiaLog jingJiaLogId=" + jingJiaLogId + ",chapterId=" + chapterId);
            }

            @Override
            public void responseSuccess(Integer data) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object object) {

            }

            @Override
            public void responseException(Exception e, Object object) {

            }
        });

    }

    protected void addShowLog(final int adUnion) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " addShowLog chapterId=" + chapterId);

        if (startAddShowLogTime <= 0) {
            startAddShowLogTime = System.currentTimeMillis();
        }

        // Example: a first call at 0 ms with no id reschedules itself at about 1, 2, 3 and 4 s. A
        // check at 5 s or later schedules nothing, so that chain ends without reporting.
        if (jingJiaLogId <= 0) {
            // wait up to 5 seconds for the log id, retrying every second
            if (System.currentTimeMillis() - startAddShowLogTime < 5 * 1000) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addShowLog(adUnion);
                    }
                }, 1000);
            }
        } else {
            doAddShowLog(adUnion);
        }
    }

    private void doAddShowLog(final int adUnion) {
        LogUtil.writeLog("BaseAdBaseAdBaseAd", "doAddShowLog jingJiaLogId=" + jingJiaLogId + ",chapterId=" + chapterId + ",baseAd=" + BaseAd.this);
        // The listener is null, so the outcome of the show report is not observed.
        HttpAddJingJiaShowLog.runTask(adUnion, jingJiaLogId, chapterId, null);
    }
}
