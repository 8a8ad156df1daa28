/*
 * Picks one of two history requests from the "type" extra and hands it to the paged list parent,
 * which owns the items, the page index and the list view. Records arrive as plain strings and go
 * straight into the rows.
 */
package com.soltenor.ytnovel.activity;

import android.widget.BaseAdapter;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSignedNovelInfo;
import com.soltenor.ytnovel.asynctask.HttpGetExchangeRecommendTicketHistory;
import com.soltenor.ytnovel.asynctask.HttpGetGetRecommendTicketHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;

import java.util.List;

/**
 * 点赞票领取/兑换记录: "type" 0 lists the free claims, 1 the coin exchanges. The server sends each
 * record as ready-made text, shown one per row, 20 per page.
 */
public class ActivityGetRecommendTicketHistory extends ActivityPagedPlayerList<String> {

    public static final String TYPE = "type";

    private int type;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_get_recommend_ticket_history);
    }

    @Override
    protected void initValues() {
        // Read before super.initValues() so type already holds its value when the parent's setup
        // runs; a missing extra gives 0, the claim list.
        type = getIntent().getIntExtra(TYPE, 0);
        super.initValues();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new AdapterSignedNovelInfo(mItems, mActivityFrame);
    }

    @Override
    protected String getScreenTitle() {
        // Any type other than 1, including unexpected values, is treated as the claim list,
        // matching runRequest below.
        return type == 1 ? "点赞票兑换记录" : "点赞票领取记录";
    }

    @Override
    protected String getEmptyText() {
        return "没有记录";
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<String>> listener) {
        if (type == 1) {
            HttpGetExchangeRecommendTicketHistory.runTask(pageIndex, 20, listener);
        } else {
            HttpGetGetRecommendTicketHistory.runTask(pageIndex, 20, listener);
        }
    }
}
