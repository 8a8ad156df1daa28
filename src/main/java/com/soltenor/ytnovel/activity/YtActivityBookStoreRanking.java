/*
 * Shows the store's ranked books under four tabs, each tied to one sort key, in a single list
 * filled 20 books per page. A tab click resets the page, clears the books and the footer, then
 * calls requestBooks; initOver and the load-more listener also call it. requestBooks builds a tag
 * from the sort and the page, skips the call if that same tag is already pending, and records it
 * in requestTag. Each callback ignores its result unless its tag still matches. A handled callback
 * clears requestTag so the next request can go out. Tapping a book row opens its detail page.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookList;
import com.soltenor.ytnovel.asynctask.HttpGetBestNovelList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜: the whole store's books ranked by one of the book-list sorts (this month's heat, total
 * reads, score, latest update), one tab each. A book opens its detail page.
 */
public class YtActivityBookStoreRanking extends ActivityFrame {

    /**
     * Tab views in the same order as SORTS, so tab i sends SORTS[i].
     */
    private TextView[] mTabs;
    /**
     * Sort key sent for each tab, in tab order.
     */
    private static final String[] SORTS = {"month_hot_value", "read_count", "average_score", "update_time"};

    private LoadMoreListView listView;
    private List<ModelBook> mBooks;
    private YtAdapterBookList mAdapter;
    /**
     * Starts on the first tab's key, matching mTabs[0] being selected in setValuesForViews.
     */
    private String sort = SORTS[0];
    /**
     * The page asked for next within the current sort. It goes back to 0 on a tab switch.
     */
    private int pageIndex;
    /**
     * Ties each reply to the tab and page it was asked for, so a reply for an earlier tab is
     * dropped.
     */
    private String requestTag = "";

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_book_store_ranking);
    }

    @Override
    protected void initValues() {
        mBooks = new ArrayList<>();
        mAdapter = new YtAdapterBookList(mBooks, mActivityFrame);
    }

    @Override
    protected void initViews() {
        // This order must match SORTS: month, total, score, newest.
        mTabs = new TextView[]{(TextView) findViewById(R.id.tvRankMonth), (TextView) findViewById(R.id.tvRankTotal),
                (TextView) findViewById(R.id.tvRankGood), (TextView) findViewById(R.id.tvRankNew)};
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("排行榜");
        for (TextView tab : mTabs) {
            tab.setTextColor(BusinessUtil.getRankingTextColor());
        }
        // Marks the first tab as active, in step with the initial sort value.
        mTabs[0].setSelected(true);
    }

    @Override
    protected void setListeners() {
        for (int i = 0; i < mTabs.length; i++) {
            // The loop index is copied into a final local so each click listener keeps its own
            // tab.
            final int index = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the tab that is already active does nothing, so its list is not
                    // reloaded.
                    if (v.isSelected()) {
                        return;
                    }
                    for (TextView tab : mTabs) {
                        tab.setSelected(false);
                    }
                    v.setSelected(true);
                    // For example, tapping the third tab sets sort to "average_score" and
                    // pageIndex to 0, so the next tag is "average_score_0". A reply still pending
                    // for the old tab carries a different tag and is dropped.
                    sort = SORTS[index];
                    pageIndex = 0;
                    mBooks.clear();
                    mAdapter.notifyDataSetChanged();
                    // The footer is removed so load-more cannot fire for the new sort before its
                    // first page arrives.
                    listView.removeFooterLoadMore();
                    requestBooks();
                }
            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the end of the book list, such as the footer row, are ignored.
                if (position >= mBooks.size()) {
                    return;
                }
                Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                // The tapped ModelBook goes to the detail screen as the BOOK extra.
                intent.putExtra(YtActivityBookDetail.BOOK, mBooks.get(position));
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
                requestBooks();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        requestBooks();
    }

    private void requestBooks() {
        // For example, the second page of the score tab gives the tag "average_score_1".
        final String tag = sort + "_" + pageIndex;
        // The same page of the same tab is not asked twice at once.
        if (tag.equals(requestTag)) {
            return;
        }
        // Marks this tag as pending; the callbacks compare against it.
        requestTag = tag;
        listView.setEmptyViewPbLoading();
        // The tag goes with the request along with the page, a page size of 20 and the sort key.
        HttpGetBestNovelList.runTask(tag, pageIndex, 20, null, null, sort, -1,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
                    @Override
                    public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
                        // A reply that arrives after the activity is finishing, or whose tag is no
                        // longer the pending one, is dropped without touching the list.
                        if (isFinishing() || !tag.equals(requestTag)) {
                            return;
                        }
                        listView.setVisibility(View.VISIBLE);
                        mBooks.addAll(result);
                        mAdapter.notifyDataSetChanged();
                        // A full page of 20 may be followed by more.
                        if (result.size() >= 20) {
                            listView.addFooterLoadMore();
                        } else {
                            listView.removeFooterLoadMore();
                        }
                        // The page advances before the pending tag is cleared, so the next
                        // load-more builds the following page's tag.
                        pageIndex++;
                        requestTag = "";
                        listView.setEmptyViewEmpty();
                    }

                    @Override
                    public void responseSuccess(List<ModelBook> result) {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        if (isFinishing() || !tag.equals(requestTag)) {
                            return;
                        }
                        // Clearing the pending tag lets a retry of the same page through, since
                        // its tag is the same as this one's.
                        requestTag = "";
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if (isFinishing() || !tag.equals(requestTag)) {
                            return;
                        }
                        // Same handling as a failed response: clear the pending tag and offer a
                        // refresh.
                        requestTag = "";
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                    }
                });
    }
}
