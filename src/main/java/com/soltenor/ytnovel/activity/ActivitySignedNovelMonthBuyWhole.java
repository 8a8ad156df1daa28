/*
 * Lists one month's whole-book purchase records for a signed novel, fetched twenty at a time
 * through HttpGetSignedNovelMonthBuyWhole. requestPlayers parses the year and month out of the
 * title extra, then sends the page counter and the last loaded record's history id. initOver makes
 * the first call, and the list's load-more callback makes each later one. Successful pages are
 * appended to mItems, and the page size decides whether the load-more footer remains.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSignedNovelMonthBuyWhole;
import com.soltenor.ytnovel.asynctask.HttpGetSignedNovelMonthBuyWhole;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelSignedNovelBuyWhole;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：已签约小说本月购买全本
 */
 public class ActivitySignedNovelMonthBuyWhole extends ActivityFrame {
    public static final String NOVEL = "novel";
    public static final String TITLE = "title";
    private ModelNovel mNovel;
    private String title;
    /**
     * Append-only; its last element supplies historyId for the next request.
     */
    private List<ModelSignedNovelBuyWhole> mItems;
    private LoadMoreListView listView;
    private AdapterSignedNovelMonthBuyWhole adapter;

    /**
     * Default 0 for the first page. It is incremented only in the success callback, so after a
     * failure or exception the retry repeats the same page.
     */
    private int pageIndex;

    @Override
    protected void setMyContentView() {
        // Same layout as the statistics screen, used here without a header view.
        setContentView(R.layout.yt_activity_singed_novel_info);
    }

    @Override
    protected void initValues() {
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);
        title = getIntent().getStringExtra(TITLE);
        mItems = new ArrayList<>();
        adapter = new AdapterSignedNovelMonthBuyWhole(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("本月购买全本记录");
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
        // "<year>年12月数据统计" yields year "<year>" and month "12". "<year>年03月数据统计" yields "03",
        // which the check below shortens to "3".
        String year = array[0];
        String month = array[1].replace("月数据统计", "");
        if(month.startsWith("0")){
            month = month.substring(1);
        }
        // Stays 0 while nothing is loaded; after that it is the history id of the last record
        // already in the list.
        int historyId = 0;
        if(mItems.size() > 0){
            historyId = mItems.get(mItems.size() - 1).getHistoryId();
        }

        HttpGetSignedNovelMonthBuyWhole.runTask(pageIndex, 20, mNovel.getPublishId(), year, month, historyId, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelSignedNovelBuyWhole>>() {
            @Override
            public void responseSuccess(List<ModelSignedNovelBuyWhole> result) {

            }

            @Override
            public void responseSuccess(List<ModelSignedNovelBuyWhole> result, HttpRequestBaseTask<List<ModelSignedNovelBuyWhole>> task) {
                // Skips all view updates once the activity is finishing, so late responses change
                // nothing.
                if(isFinishing()){
                    return;
                }

                // Compared with the 20 passed to runTask: exactly 20 results keep the footer for
                // another load, while fewer, such as 12, remove it.
                if(result.size() >= 20){
                    listView.addFooterLoadMore();
                }else{
                    listView.removeFooterLoadMore();
                }
                mItems.addAll(result);
                adapter.notifyDataSetChanged();
                // Advanced after the page is stored, so pageIndex equals the number of pages
                // received so far.
                pageIndex++;

                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object object) {
                if(isFinishing()){
                    return;
                }
                // Failures and exceptions both leave the loaded rows in place and switch the empty
                // view to its refresh state.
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
