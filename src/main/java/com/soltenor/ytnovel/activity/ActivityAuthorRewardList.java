/*
 * Shows the signed-in author's list of rewards, loaded from the server 20 items per page into a
 * pull-to-refresh list that can load more. A pull-down refresh sets pageIndex back to 0 and asks
 * for the first page again. The list's load-more callback asks for the page after the last one
 * that loaded. requestRewardHistory sends every request, and the isRequesting flag lets only one
 * run at a time. A successful reply either replaces the items (page 0) or adds to them, then moves
 * pageIndex forward. Tapping an item opens its reply screen, and the right title button opens the
 * withdrawal screen.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterAuthorRewardList;
import com.soltenor.ytnovel.asynctask.HttpGetRewardList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelRewardNovel;

import java.util.ArrayList;
import java.util.List;

/**
 * 作者的打赏列表
 */

public class ActivityAuthorRewardList extends ActivityFrame {

    private LoadMoreListView listView;
    private TextView tvPrompt;
    private List<ModelRewardNovel> mItems;
    private AdapterAuthorRewardList mAdapter;
    /**
     * Zero-based number of the next page to fetch; it goes up by one only after a successful
     * reply.
     */
    private int pageIndex;
    /**
     * True while a request is in flight; success, failure and exception each set it back to false
     * unless the activity is finishing.
     */
    private boolean isRequesting;
    private PullToRefreshView pullToRefreshView;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_author_reward_list);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<>();
        // The adapter holds the same list object, so changes to mItems show after
        // notifyDataSetChanged.
        mAdapter = new AdapterAuthorRewardList(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.swipe_layout);
        pullToRefreshView.setNeedPullDownUpdate(true);
        pullToRefreshView.setNeedPullHighLoadMore(false);
    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("我的打赏");
        btnRight.setText("提 现");
        listView.getTvEmpty().setText("还没有人打赏您哦,继续加油!");
        tvPrompt.setText(OnlineConfigManager.getConfigParams(mActivityFrame, "rewardPayPrompt"));
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the data, such as the load-more footer row, have no item and are
                // ignored.
                if (position >= mItems.size()) {
                    return;
                }
                ModelRewardNovel rewardNovel = mItems.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityRewardNovelReply.class);
                intent.putExtra("rewardNovel", rewardNovel);
                startActivity(intent);
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void doLoadData() {
                requestRewardHistory(false);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityApplyWithdrawMoney.class);
                startActivity(intent);
            }
        });
        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A request is already running, so the header animation is ended at once instead
                // of being left spinning.
                if (isRequesting) {
                    view.onHeaderRefreshComplete();
                    return;
                }
                // Going back to page 0 makes the success handler clear the old items rather than
                // add to them.
                pageIndex = 0;
                requestRewardHistory(true);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        // Starts the first load through the pull-to-refresh view instead of calling
        // requestRewardHistory directly.
        pullToRefreshView.simulatePullDown();
    }

    private void requestRewardHistory(boolean outRefresh) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // A pull refresh already shows progress in its header, so the empty view is hidden; a
        // load-more shows its own loading spinner instead.
        if (outRefresh) {
            listView.setEmptyViewNone();
        } else {
            listView.setEmptyViewPbLoading();
        }
        // Sends a null openId when no user is logged in, asking for page pageIndex with a page
        // size of 20.
        HttpGetRewardList.runTask(null, AccountManager.getInstance().getUserInfo() != null ?
                        AccountManager.getInstance().getUserInfo().getOpenId() : null, pageIndex, 20,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRewardNovel>>() {
                    @Override
                    public void responseSuccess(List<ModelRewardNovel> result, HttpRequestBaseTask<List<ModelRewardNovel>> task) {

                    }

                    @Override
                    public void responseSuccess(List<ModelRewardNovel> result) {
                        if (isFinishing()) {
                            return;
                        }
                        // A full page of 20 means more pages may follow, so the footer stays; for
                        // example, replies of 20 and then 12 items keep the footer and then remove
                        // it, leaving pageIndex at 2.
                        if (result.size() >= 20) {
                            listView.addFooterLoadMore();
                        } else {
                            listView.removeFooterLoadMore();
                        }
                        // Page 0 comes from a refresh, so the new result replaces the list.
                        if (pageIndex == 0) {
                            mItems.clear();
                        }
                        mItems.addAll(result);
                        mAdapter.notifyDataSetChanged();
                        pageIndex++;
                        listView.setEmptyViewEmpty();
                        isRequesting = false;
                        pullToRefreshView.onHeaderRefreshComplete();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        if (isFinishing()) {
                            return;
                        }
                        // Shows the retry state in both the list and its empty view so the user
                        // can try again.
                        listView.showRefresh();
                        listView.setEmptyViewRefresh();
                        isRequesting = false;
                        pullToRefreshView.onHeaderRefreshComplete();
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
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
