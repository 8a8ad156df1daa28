/*
 * Screen of book lists split into two tabs, each a BLPage that owns its own list view, item list,
 * adapter, page counter and loading flag. The hot page asks for its first page in initOver; the
 * new page asks only when its tab is first selected with nothing loaded. Further pages come from
 * the list's load-more callback. A tapped row opens ActivityBLDetail with that ModelBL as the bl
 * extra.
 */
package com.soltenor.ytnovel.booklist;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书单: all book lists in two tabs, hottest and newest, 20 per request each. A book list opens in
 * ActivityBLDetail.
 */
public class ActivityBL extends ActivityFrame {

    private TextView tvTab1, tvTab2;
    private View ll1, ll2;
    private BLPage hotPage, newPage;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_tab_two_list);
    }

    @Override
    protected void initValues() {
    }

    @Override
    protected void initViews() {
        tvTab1 = (TextView) findViewById(R.id.tvTab1);
        tvTab2 = (TextView) findViewById(R.id.tvTab2);
        ll1 = findViewById(R.id.ll1);
        ll2 = findViewById(R.id.ll2);
        hotPage = new BLPage((LoadMoreListView) findViewById(R.id.listView1), "hot");
        newPage = new BLPage((LoadMoreListView) findViewById(R.id.listView2), "new");
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("书单");
        tvTab1.setText("最热");
        tvTab2.setText("最新");
        selectTab(true);
    }

    private void selectTab(boolean hot) {
        ll1.setVisibility(hot ? View.VISIBLE : View.GONE);
        ll2.setVisibility(hot ? View.GONE : View.VISIBLE);
        int unselected = getResources().getColor(R.color.un_selected_color);
        tvTab1.setTextColor(hot ? BusinessUtil.getSelectedColor() : unselected);
        tvTab2.setTextColor(hot ? unselected : BusinessUtil.getSelectedColor());
        // Loads the new tab lazily: only when it is not already loading and has no successful page
        // yet. A first request that failed leaves index 0 and items empty, so selecting the tab
        // again retries it. Once a page arrives, index is 1 and switching back never requests
        // again.
        if (!hot && !newPage.loading && newPage.index == 0 && newPage.items.size() == 0) {
            newPage.request();
        }
    }

    @Override
    protected void setListeners() {
        tvTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(true);
            }
        });
        tvTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(false);
            }
        });
    }

    @Override
    protected void setAdapters() {
    }

    @Override
    protected void initOver() {
        hotPage.request();
    }

    /**
     * One tab: its list, adapter and paging in one sort order.
     */
    private class BLPage {
        private final LoadMoreListView listView;
        private final String sort;
        private final List<ModelBL> items = new ArrayList<>();
        private final AdapterBLList adapter;
        /**
         * Number of pages loaded so far, used as the page number of the next request; it starts at
         * 0.
         */
        private int index;
        /**
         * True from a request until its response; only selectTab reads it, to guard the lazy load.
         */
        private boolean loading;

        BLPage(LoadMoreListView listView, String sort) {
            this.listView = listView;
            this.sort = sort;
            // The adapter shares items, so adding to it and calling notifyDataSetChanged is enough
            // to refresh the list.
            adapter = new AdapterBLList(items, mActivityFrame);
            listView.setAdapter(adapter);
            listView.getTvEmpty().setText("还没有书单");
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions past the last book, such as a footer row, are ignored.
                    if (position >= items.size()) return;
                    Intent intent = new Intent(mActivityFrame, ActivityBLDetail.class);
                    intent.putExtra("bl", items.get(position));
                    startActivity(intent);
                }
            });
            listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

                @Override
                public void doLoadData() {
                    request();
                }
            });
        }

        void request() {
            listView.setEmptyViewPbLoading();
            loading = true;
            HttpGetBLList.runTask(index, 20, sort, 0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBL>>() {
                @Override
                public void responseSuccess(List<ModelBL> result) {
                }

                // All handling lives in this overload, which also receives the task; the
                // single-argument one is left empty.
                @Override
                public void responseSuccess(List<ModelBL> result, HttpRequestBaseTask<List<ModelBL>> task) {
                    // A full page of 20 means more may follow, so the load-more footer stays;
                    // fewer means the end. With exactly 40 lists in all, the third request returns
                    // none and only then removes the footer.
                    if (result.size() >= 20) {
                        listView.addFooterLoadMore();
                    } else {
                        listView.removeFooterLoadMore();
                    }
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                    // index moves on only after a success, so a failed page is asked for again
                    // with the same number.
                    index++;
                    loading = false;
                    listView.setEmptyViewEmpty();
                }

                @Override
                public void responseFailed(ModelHttpFailed failed, Object tag) {
                    // Items and index are kept; the list switches to its refresh state instead.
                    loading = false;
                    listView.setEmptyViewRefresh();
                    listView.showRefresh();
                }

                @Override
                public void responseException(Exception e, Object tag) {
                    loading = false;
                    listView.setEmptyViewRefresh();
                    listView.showRefresh();
                }
            });
        }
    }
}
