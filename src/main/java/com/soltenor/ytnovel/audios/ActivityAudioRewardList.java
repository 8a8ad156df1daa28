/*
 * Shows who rewarded an audio book. A pull-down refresh or the update button reloads the list from
 * page 0, and a load-more footer extends it one page at a time. Both paths go through
 * requestRewardHistory, which shares pageIndex and the isRequesting flag with the listeners.
 * Refresh handlers reset pageIndex to 0 first; a successful response replaces the rows on page 0,
 * appends them otherwise, then advances pageIndex. isRequesting keeps a second request from
 * starting until the current one succeeds or fails.
 */
package com.soltenor.ytnovel.audios;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.YtAdapterBookRewardList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.http.HttpGetAudioRewardList;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.model.ModelRewardNovel;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the rewards given to one audio book, 20 per page, with pull-down refresh and
 * load-more; the audio counterpart of the book reward list. Expects a ModelAudioBook under BOOK.
 */
public class ActivityAudioRewardList extends ActivityFrame {

    /**
     * Intent extra key for the book. setValuesForViews and requestRewardHistory read its name and
     * id, so the caller must supply it.
     */
    public static final String BOOK = "book";

    private LoadMoreListView listView;

    private PullToRefreshView pullToRefreshView;

    private ModelAudioBook mBook;

    /**
     * This list is passed to the adapter in initValues. Responses clear it or append to it in
     * place, then call notifyDataSetChanged.
     */
    private List<ModelRewardNovel> mItems;

    private YtAdapterBookRewardList mAdapter;

    /**
     * Set from the start of a request until its success, failure or exception callback. While it
     * is set, the update button, the header refresh and requestRewardHistory return at once.
     */
    private boolean isRequesting;

    /**
     * Zero-based page the next request asks for. It starts at 0, is set back to 0 by a refresh and
     * is advanced only after a success, so a failed page is asked for again on retry.
     */
    private int pageIndex;

    private Button btnUpdate;

    @Override protected void setMyContentView() {
        setContentView(R.layout.yt_activity_book_reward_list);
    }

    @Override protected void initValues() {
        mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
        mItems = new ArrayList<ModelRewardNovel>();
        mAdapter = new YtAdapterBookRewardList(mItems, mActivityFrame);
    }

    @Override protected void initViews() {
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.swipe_layout);
        pullToRefreshView.setNeedPullDownUpdate(true);
        pullToRefreshView.setNeedPullHighLoadMore(false);
    }

    @Override protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText(mBook.getName() + "的打赏");
        tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        btnRight.setText("我要打赏");
        btnRight.setVisibility(View.VISIBLE);
        listView.getTvEmpty().setText("本书还没有人打赏,快来第一个打赏吧");
    }

    @Override protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 进行打赏操作
                BusinessUtil.showAudioRewardDialog(mActivityFrame, mBook, false);
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (isRequesting) {
                    return;
                }
                // Resetting before the pull-down makes the reload start from the first page
                // instead of after the pages already shown.
                pageIndex = 0;
                pullToRefreshView.simulatePullDown();
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override public void doLoadData() {
                requestRewardHistory(false);
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override public void onHeaderRefresh(PullToRefreshView view) {
                if (isRequesting) {
                    return;
                }
                // Reset so that responseSuccess sees page 0 and clears the old rows before adding
                // the new ones.
                pageIndex = 0;
                requestRewardHistory(true);
            }
        });
    }

    @Override protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override protected void initOver() {
        pullToRefreshView.simulatePullDown();
    }

    /**
     * isRefresh only picks the empty-view state while loading: none for a refresh, the loading
     * indicator for load-more.
     */
    private void requestRewardHistory(final boolean isRefresh) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        if (isRefresh) {
            listView.setEmptyViewNone();
        } else {
            listView.setEmptyViewPbLoading();
        }
        // The book id is sent as a string with 20 rows per page; the same 20 is the full-page test
        // in responseSuccess.
        HttpGetAudioRewardList.runTask("" + mBook.getId(), pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRewardNovel>>() {
            @Override public void responseSuccess(List<ModelRewardNovel> rewardNovels) {
                // The activity is closing, so the views are left untouched.
                if (isFinishing()) {
                    return;
                }
                // A full page means more may follow, so the load-more footer is shown. For
                // example, 20 rows keep the footer, while 7 rows remove it and end paging.
                if (rewardNovels.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                // Page 0 is a reload, so the old rows are dropped before the new ones are added.
                if (pageIndex == 0) {
                    mItems.clear();
                }
                mItems.addAll(rewardNovels);
                mAdapter.notifyDataSetChanged();
                // After a reload the list jumps back to the top row; this is skipped when nothing
                // came back.
                if (pageIndex == 0 && mItems.size() > 0) {
                    listView.setSelection(0);
                }
                // Advanced only here, so the next load-more asks for the following page.
                pageIndex++;
                listView.setEmptyViewEmpty();
                isRequesting = false;
                pullToRefreshView.onHeaderRefreshComplete();
            }

            @Override
            public void responseSuccess(List<ModelRewardNovel> modelRewardNovels, HttpRequestBaseTask<List<ModelRewardNovel>> task) {

            }

            @Override public void responseFailed(ModelHttpFailed modelHttpFailed, Object tag) {
                if (isFinishing()) {
                    return;
                }
                // pageIndex and the rows stay as they were, so a retry asks for the same page
                // again. Clearing isRequesting lets that retry start.
                listView.showRefresh();
                listView.setEmptyViewRefresh();
                isRequesting = false;
                pullToRefreshView.onHeaderRefreshComplete();
            }

            @Override public void responseException(Exception e, Object tag) {
                if (isFinishing()) {
                    return;
                }
                listView.showRefresh();
                listView.setEmptyViewRefresh();
                isRequesting = false;
                pullToRefreshView.onHeaderRefreshComplete();
            }
        });
    }
}
