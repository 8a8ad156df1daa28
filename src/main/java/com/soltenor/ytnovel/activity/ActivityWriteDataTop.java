/*
 * Shows two writer-data rankings on a two-page ViewPager, each page a pull-to-refresh list that
 * loads 20 entries per request and grows by appending later pages. The tab labels and a sliding
 * indicator bar follow the pager: tapping a label switches page, selecting a page recolors the
 * labels and loads that page's first batch if its list is empty, and scrolling moves the
 * indicator. Each list has its own item store, adapter, next-page index and in-flight flag, and
 * only requestFollowTop and requestTotalTop send requests. They set the flag before starting the
 * task and clear it in the success, failure and exception callbacks. The first list is requested
 * in initOver, and the second waits until its page is first selected.
 */
package com.soltenor.ytnovel.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPlayerListForWriteTop;
import com.soltenor.ytnovel.asynctask.HttpGetPlayerListForWriteTop;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.model.ModelWriteDataTop;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：作家数据排行榜
 */
public class ActivityWriteDataTop extends ActivityFrame {
    /**
     * Tab label for page 0; setTextColor highlights it while curPage is 0.
     */
    private TextView tvFollow;// 相随页
    private TextView tvTotal;// 总榜页
    private ImageView ivIndicator;// 指示器
    private ViewPager vpPager;// ViewPager
    private ViewPagerUtil viewPagerUtil;// ViewPagerUtil
    private List<View> views;// 每一页
    /**
     * Index of the selected pager page; it starts at 0, matching the page that initOver loads.
     */
    private int curPage;// 当前页

    private List<ModelWriteDataTop> mItemsFollow;// 数据列表
    private LoadMoreListView mListViewFollow;// 列表
    private PullToRefreshView mPullToRefreshViewFollow;// 下拉刷新
    private AdapterPlayerListForWriteTop mAdapterFollow;// 适配器
    /**
     * Page number sent with the next request for page 0; 0 means the first page, and a successful
     * response increments it.
     */
    private int indexFollow;
    /**
     * True while a page-0 request is in flight; it blocks duplicate requests and is reset in every
     * callback.
     */
    private boolean isRequestingFollow;

    private List<ModelWriteDataTop> mItemsTotal;// 数据列表
    private LoadMoreListView mListViewTotal;// 列表
    private PullToRefreshView mPullToRefreshViewTotal;// 下拉刷新
    private AdapterPlayerListForWriteTop mAdapterTotal;// 适配器
    /**
     * Next page number for the page-1 list; it is reset to 0 when the list is empty on selection
     * or on pull-down refresh.
     */
    private int indexTotal;
    private boolean isRequestingTotal;


    // 设置Activity的contentView
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_write_data_top);
    }

    // 初始化变量值
    protected void initValues() {
        // views must exist before initViews adds the two inflated pages to it.
        views = new ArrayList<>();
        // 相随
        mItemsFollow = new ArrayList<>();
        // The adapter holds this same list object, so later clear and addAll calls on mItemsFollow
        // followed by notifyDataSetChanged are what the list shows.
        mAdapterFollow = new AdapterPlayerListForWriteTop(mItemsFollow, this);
        // 总榜
        mItemsTotal = new ArrayList<>();
        mAdapterTotal = new AdapterPlayerListForWriteTop(mItemsTotal, this);
    }

    // 初始化Views
    protected void initViews() {
        tvFollow = (TextView) findViewById(R.id.tvFollow);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        ivIndicator = (ImageView) findViewById(R.id.ivIndicator);
        // 相随
        View viewFollow = LayoutInflater.from(this).inflate(R.layout.yt_page_write_data_top, null);
        views.add(viewFollow);
        // Both pages inflate the same layout, so each lookup is made on its own inflated view to
        // avoid the ids colliding.
        mPullToRefreshViewFollow = (PullToRefreshView) viewFollow.findViewById(R.id.pullRefreshView);
        mPullToRefreshViewFollow.setNeedPullDownUpdate(true);
        // Only pull-down refresh is enabled here; further pages come through the list's doLoadData
        // callback.
        mPullToRefreshViewFollow.setNeedPullHighLoadMore(false);
        mListViewFollow = (LoadMoreListView) viewFollow.findViewById(R.id.listView);
        // 总榜
        View viewTotal = LayoutInflater.from(this).inflate(R.layout.yt_page_write_data_top, null);
        views.add(viewTotal);
        mPullToRefreshViewTotal = (PullToRefreshView) viewTotal.findViewById(R.id.pullRefreshView);
        mPullToRefreshViewTotal.setNeedPullDownUpdate(true);
        mPullToRefreshViewTotal.setNeedPullHighLoadMore(false);
        mListViewTotal = (LoadMoreListView) viewTotal.findViewById(R.id.listView);
    }

    // 给Views设置值
    protected void setValuesForViews() {
        setTextColor();
        // 指示器设置值
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
        // Each tab gets an equal share of the screen width: with 2 pages on a 1080 px screen the
        // indicator is 540 px wide.
        params.width = MethodsUtil.getScreenWidth() / views.size();
        ivIndicator.setLayoutParams(params);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());
    }

    // 给Views设置监听
    protected void setListeners() {
        // ViewPager
        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // curPage is updated before setTextColor, which reads it.
                curPage = position;
                setTextColor();
                if (position == 0) {// 相随
                    // A page's data is fetched only the first time it is shown or after it ended
                    // up empty; a non-empty list keeps its loaded pages.
                    if (mItemsFollow.size() == 0) {
                        indexFollow = 0;
                        requestFollowTop();
                    }
                } else if (position == 1) {// 总榜
                    if (mItemsTotal.size() == 0) {
                        indexTotal = 0;
                        requestTotalTop();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator moves by half the scroll offset because each tab spans half the
                // screen: width 1080, position 0, offset 540 px gives 0 + 270 = 270. Integer
                // division drops any remainder.
                int lineX = (MethodsUtil.getScreenWidth(mActivityFrame) * position / views.size())
                        + (positionOffsetPixels / views.size());
                ivIndicator.setX(lineX);
            }
        });
        // 相随
        mListViewFollow.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void doLoadData() {
                // The in-flight check inside requestFollowTop stops this from firing a second
                // request while one is pending.
                requestFollowTop();
            }
        });
        mListViewFollow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the data size are ignored so that get(position) cannot
                // throw.
                if (position >= mItemsFollow.size()) {
                    return;
                }
                BusinessUtil.requestPlayerInfo(mActivityFrame, mItemsFollow.get(position).getPlayer().getId());
            }
        });
        mPullToRefreshViewFollow.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Returning before resetting indexFollow matters: resetting it mid-request would
                // make the pending response clear the list. The pending request's callbacks end
                // the header animation.
                if (isRequestingFollow) {
                    return;
                }
                // Page 0 makes the success handler replace the list instead of appending to it.
                indexFollow = 0;
                requestFollowTop();
            }
        });
        // 总榜
        mListViewTotal.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void doLoadData() {
                requestTotalTop();
            }
        });
        mListViewTotal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mItemsTotal.size()) {
                    return;
                }
                BusinessUtil.requestPlayerInfo(mActivityFrame, mItemsTotal.get(position).getPlayer().getId());
            }
        });
        mPullToRefreshViewTotal.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isRequestingTotal) {
                    return;
                }
                indexTotal = 0;
                // Same reset-then-request refresh as page 0, applied to the total list.
                requestTotalTop();
            }
        });
        tvFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching pages triggers onPageSelected, which recolors the labels and may load
                // data.
                vpPager.setCurrentItem(0);
            }
        });
        tvTotal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(1);
            }
        });
    }

    // 给Views设置适配器
    protected void setAdapters() {
        mListViewFollow.setAdapter(mAdapterFollow);
        mListViewTotal.setAdapter(mAdapterTotal);
    }

    // 初始化结束
    protected void initOver() {
        // Only page 0 is loaded at start; page 1 loads when it is first selected.
        requestFollowTop();
    }

    /**
     * 设置文字颜色
     */
    private void setTextColor() {
        // Any curPage other than 0 or 1 leaves both label colors unchanged.
        if (curPage == 0) {
            tvFollow.setTextColor(BusinessUtil.getSelectedColor());
            tvTotal.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 1) {
            tvTotal.setTextColor(BusinessUtil.getSelectedColor());
            tvFollow.setTextColor(getResources().getColor(R.color.un_selected_color));
        }
    }

    /**
     * 按相随请求数据
     */
    private void requestFollowTop() {
        // At most one page-0 request runs at a time; callers during a request are dropped, not
        // queued.
        if (isRequestingFollow) {
            return;
        }
        isRequestingFollow = true;
        // Shows the loading state in the list's empty view while no data has arrived yet.
        mListViewFollow.setEmptyViewPbLoading();
        // Requests page indexFollow with 20 entries; the third argument is 1 here and 0 in
        // requestTotalTop, the only difference between the two requests.
        HttpGetPlayerListForWriteTop.runTask(indexFollow, 20, 1,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWriteDataTop>>() {

                    // Left empty; the list handling is in the two-argument overload below.
                    @Override
                    public void responseSuccess(List<ModelWriteDataTop> list) {
                    }

                    @Override
                    public void responseSuccess(List<ModelWriteDataTop> playerWriteDatas, HttpRequestBaseTask<List<ModelWriteDataTop>> future) {
                        mListViewFollow.setVisibility(View.VISIBLE);
                        // A full page of 20 suggests more may follow, so the load-more footer is
                        // kept. A shorter page, including an empty one, removes it: 20 entries
                        // keep the footer, 13 remove it.
                        if (playerWriteDatas.size() >= 20) {
                            mListViewFollow.addFooterLoadMore();
                        } else {
                            mListViewFollow.removeFooterLoadMore();
                        }

                        // indexFollow is still the page just requested, so 0 means a first load or
                        // refresh whose results replace the old entries.
                        if (indexFollow == 0) {
                            mItemsFollow.clear();
                        }
                        mItemsFollow.addAll(playerWriteDatas);
                        mAdapterFollow.notifyDataSetChanged();
                        // After the first page indexFollow becomes 1, so the next doLoadData asks
                        // for the second page.
                        indexFollow++;
                        // Once data is set, the empty view switches to its empty state; it is
                        // visible only when the list has no rows.
                        mListViewFollow.setEmptyViewEmpty();
                        mPullToRefreshViewFollow.onHeaderRefreshComplete();
                        // Clearing the flag last allows the next request only after this page is
                        // merged.
                        isRequestingFollow = false;
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object object) {
                        // On failure indexFollow is not advanced, so a retry asks for the same
                        // page again.
                        mListViewFollow.showRefresh();
                        mListViewFollow.setEmptyViewRefresh();
                        mPullToRefreshViewFollow.onHeaderRefreshComplete();
                        // The flag must be cleared on failure too, or every later load and refresh
                        // for this page would be dropped.
                        isRequestingFollow = false;
                    }

                    @Override
                    public void responseException(Exception e, Object object) {
                        // An exception is handled the same way as a failed response.
                        mListViewFollow.showRefresh();
                        mListViewFollow.setEmptyViewRefresh();
                        mPullToRefreshViewFollow.onHeaderRefreshComplete();
                        isRequestingFollow = false;
                    }
                });
    }

    /**
     * 按总榜请求数据
     */
    private void requestTotalTop() {
        if (isRequestingTotal) {
            return;
        }
        isRequestingTotal = true;
        mListViewTotal.setEmptyViewPbLoading();
        // Same paging as requestFollowTop for page 1, with 0 as the third argument.
        HttpGetPlayerListForWriteTop.runTask(indexTotal, 20, 0,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWriteDataTop>>() {

                    @Override
                    public void responseSuccess(List<ModelWriteDataTop> list) {
                    }

                    @Override
                    public void responseSuccess(List<ModelWriteDataTop> playerWriteDatas, HttpRequestBaseTask<List<ModelWriteDataTop>> future) {
                        mListViewTotal.setVisibility(View.VISIBLE);
                        if (playerWriteDatas.size() >= 20) {
                            mListViewTotal.addFooterLoadMore();
                        } else {
                            mListViewTotal.removeFooterLoadMore();
                        }

                        // Index 0 means this response starts the list over rather than extending
                        // it.
                        if (indexTotal == 0) {
                            mItemsTotal.clear();
                        }
                        mItemsTotal.addAll(playerWriteDatas);
                        mAdapterTotal.notifyDataSetChanged();
                        // Advances to the next page only after a successful merge.
                        indexTotal++;
                        mListViewTotal.setEmptyViewEmpty();
                        mPullToRefreshViewTotal.onHeaderRefreshComplete();
                        isRequestingTotal = false;
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object object) {
                        // Leaves indexTotal and the loaded entries untouched so the user can retry
                        // the same page.
                        mListViewTotal.showRefresh();
                        mListViewTotal.setEmptyViewRefresh();
                        mPullToRefreshViewTotal.onHeaderRefreshComplete();
                        isRequestingTotal = false;
                    }

                    @Override
                    public void responseException(Exception e, Object object) {
                        mListViewTotal.showRefresh();
                        mListViewTotal.setEmptyViewRefresh();
                        mPullToRefreshViewTotal.onHeaderRefreshComplete();
                        // Resetting the flag here lets refresh and load-more work again after an
                        // exception.
                        isRequestingTotal = false;
                    }
                });
    }
}
