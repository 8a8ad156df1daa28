/*
 * Lists one month's chapter purchase records for a signed novel, twenty per request. The month
 * comes from the title extra, which requestPlayers splits into year and month each time it runs.
 * initOver calls it first, and the list's load-more callback calls it again for later pages. Each
 * request sends the page counter and the history id of the last loaded record, and each success
 * appends the page, so both values advance together with mItems.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSignedNovelMonthBuy;
import com.soltenor.ytnovel.asynctask.HttpGetSignedNovelMonthBuy;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelSignedNovelBuy;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：已签约小说某个月的本月购买章节记录
 */
 public class ActivitySignedNovelMonthBuy extends ActivityFrame {
    public static final String NOVEL = "novel";
    public static final String TITLE = "title";
    private ModelNovel mNovel;
    private String title;
    /**
     * Records are only appended, never cleared, so the last one is the paging anchor.
     */
    private List<ModelSignedNovelBuy> mItems;
    private LoadMoreListView listView;
    private AdapterSignedNovelMonthBuy adapter;

    /**
     * Starts at 0 and advances only after a successful page, so a failed request asks for the same
     * page again.
     */
    private int pageIndex;

    @Override
    protected void setMyContentView() {
        // Reuses the statistics layout; no header is added here, so list positions match mItems.
        setContentView(R.layout.yt_activity_singed_novel_info);
    }

    @Override
    protected void initValues() {
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);
        title = getIntent().getStringExtra(TITLE);
        mItems = new ArrayList<>();
        adapter = new AdapterSignedNovelMonthBuy(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("本月购买章节记录");
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestPlayers();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        requestPlayers();
    }

    private void requestPlayers(){
        listView.setEmptyViewPbLoading();

        // title looks like "<year>年<month>月数据统计"
        String[] array = title.split("年");
        // For "<year>年05月数据统计" the split gives ["<year>", "05月数据统计"], so year is "<year>" and
        // month is "05", which becomes "5" below. "10" keeps both digits, since only a leading
        // zero is dropped.
        String year = array[0];
        String month = array[1].replace("月数据统计", "");
        if(month.startsWith("0")){
            month = month.substring(1);
        }
        // 0 on the first request; afterwards it is the id of the last record already listed, sent
        // alongside pageIndex.
        int historyId = 0;
        if(mItems.size() > 0){
            historyId = mItems.get(mItems.size() - 1).getHistoryId();
        }

        HttpGetSignedNovelMonthBuy.runTask(pageIndex, 20, mNovel.getPublishId(), year, month, historyId, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelSignedNovelBuy>>() {
            @Override
            public void responseSuccess(List<ModelSignedNovelBuy> result) {

            }

            @Override
            public void responseSuccess(List<ModelSignedNovelBuy> result, HttpRequestBaseTask<List<ModelSignedNovelBuy>> task) {
                // A response that arrives after the activity started finishing is dropped without
                // touching the list.
                if(isFinishing()){
                    return;
                }

                // A full page of 20, the size requested above, means more may follow, so the
                // load-more footer stays; 7 results would remove it and end paging.
                if(result.size() >= 20){
                    listView.addFooterLoadMore();
                }else{
                    listView.removeFooterLoadMore();
                }
                mItems.addAll(result);
                adapter.notifyDataSetChanged();
                pageIndex++;

                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object object) {
                if(isFinishing()){
                    return;
                }
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseException(Exception e, Object object) {
                if(isFinishing()){
                    return;
                }
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }
        });
    }
}
