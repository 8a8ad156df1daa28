/*
 * Lists the books the current user voted a like ticket for, through the paged list base class. The
 * base class holds the shared mItems list and pageIndex; this subclass supplies the layout, an
 * adapter over mItems, the title, the empty text and the request that fills one page.
 */
package com.soltenor.ytnovel.activity;

import android.widget.BaseAdapter;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSendRecommendTicketHistory;
import com.soltenor.ytnovel.asynctask.HttpGetSendRecommendTicketHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelSendRecommendTicketHistory;

import java.util.List;

/**
 * 点赞票投票记录: the books the current user voted a like ticket for, 20 per page.
 */
public class ActivitySendRecommendTicketHistory extends ActivityPagedPlayerList<ModelSendRecommendTicketHistory> {

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_get_recommend_ticket_history);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new AdapterSendRecommendTicketHistory(mItems, mActivityFrame);
    }

    @Override
    protected String getScreenTitle() {
        return "点赞票投票记录";
    }

    @Override
    protected String getEmptyText() {
        return "没有记录";
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelSendRecommendTicketHistory>> listener) {
        // Asks for the page at the inherited pageIndex with a page size of 20, and the listener
        // handed in by the base class receives the rows.
        HttpGetSendRecommendTicketHistory.runTask(pageIndex, 20, listener);
    }
}
