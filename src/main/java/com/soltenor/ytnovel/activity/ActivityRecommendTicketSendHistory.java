/*
 * Feeds the parent ticket-history list with give-away records: it fetches a page of
 * ModelRecommendTicketSendHistory and hands the parent's listener plain text lines instead of
 * models.
 */
package com.soltenor.ytnovel.activity;

import com.soltenor.ytnovel.asynctask.HttpGetRecommendTicketSendHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelRecommendTicketSendHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞票赠送记录: the like tickets the current user gave away, 20 per page. Each record is shown
 * as two lines of text on the list of ActivityGetRecommendTicketHistory.
 */
public class ActivityRecommendTicketSendHistory extends ActivityGetRecommendTicketHistory {

    @Override
    protected String getScreenTitle() {
        return "点赞票赠送记录";
    }

    @Override
    protected void runRequest(final HttpRequestBaseTask.OnHttpRequestListener<List<String>> listener) {
        // The page number is pageIndex, inherited from ActivityGetRecommendTicketHistory.
        HttpGetRecommendTicketSendHistory.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendTicketSendHistory>>() {
            @Override
            public void responseSuccess(List<ModelRecommendTicketSendHistory> value, HttpRequestBaseTask<List<ModelRecommendTicketSendHistory>> task) {
                List<String> lines = new ArrayList<>();
                for (ModelRecommendTicketSendHistory item : value) {
                    // Example: a record named A and sent at T becomes "《A》", a line break, then
                    // "赠送时间: T".
                    lines.add("《" + item.getName() + "》\n" + "赠送时间: " + item.getSendTime());
                }
                // The one-argument form is used because this task is typed for the records, not
                // for the String lines the parent's listener takes.
                listener.responseSuccess(lines);
            }

            @Override
            public void responseSuccess(List<ModelRecommendTicketSendHistory> value) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object extra) {
                // Failures and exceptions reach the parent unchanged, with the same extra object.
                listener.responseFailed(failed, extra);
            }

            @Override
            public void responseException(Exception exception, Object extra) {
                listener.responseException(exception, extra);
            }
        });
    }
}
