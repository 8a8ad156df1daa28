/*
 * ListView that manages its own empty-state view and a load-more footer, and asks an
 * OnLoadMoreListViewListener to fetch data. init builds the empty view, which is attached to the
 * parent later through a posted message, adds a fixed footer and the load-more footer, then
 * installs the scroll listener. Scrolling while the load-more footer is attached and idle shows
 * its spinner and calls doLoadData. The owner then calls addFooterLoadMore for another page,
 * removeFooterLoadMore when done, or showRefresh on failure, while the setEmptyView methods choose
 * what an empty list shows.
 */
package com.soltenor.ytnovel.control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.BusinessUtil;

/**
 * 带上滑加载，空白view显示，点击刷新
 */
public class LoadMoreListView extends ListView {
    /**
     * Used in init to defer attaching the empty view until the list has a parent.
     */
    private Handler handler = new Handler();
    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (onLoadMoreListViewListener != null) {
                onLoadMoreListViewListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (onLoadMoreListViewListener != null) {
                onLoadMoreListViewListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // A load starts only if the footer is attached, neither spinner nor retry button is
            // visible, and at least 100 ms have passed since addFooterLoadMore; e.g. a scroll 40
            // ms after re-adding the footer is ignored.
            if (footerLoadMore.getParent() != null && llLoadingMore.getVisibility() != View.VISIBLE && btnRefresh.getVisibility() != View.VISIBLE
                    && System.currentTimeMillis() - lastAddFooterTime >= 100) {
                // With footers present the adapter is wrapped, so the real one is unwrapped; an
                // empty AdapterBaseList skips loading and leaves that case to the empty view.
                if (getAdapter() instanceof HeaderViewListAdapter) {
                    ListAdapter adapter = ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter();
                    if (adapter instanceof AdapterBaseList) {
                        if (((AdapterBaseList) adapter).getCount() == 0) {
                            return;
                        }
                    }
                }
                // Showing the spinner first blocks further loads from onScroll until
                // addFooterLoadMore or showRefresh hides it.
                llLoadingMore.setVisibility(View.VISIBLE);
                if (onLoadMoreListViewListener != null) {
                    onLoadMoreListViewListener.doLoadData();
                }
            }
        }
    };

    public LoadMoreListView( Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LoadMoreListView( Context context,  AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreListView( Context context) {
        super(context);
        init();
    }

    private void init() {
        setFooterDividersEnabled(false);
        final View emptyView = LayoutInflater.from(MyApp.mInstance).inflate(R.layout.yt_view_list_empty_view, null);
        tvEmpty = (TextView) emptyView.findViewById(R.id.tvEmpty);
        tvRefresh = (TextView) emptyView.findViewById(R.id.tvRefresh);
        tvRefresh.setText(Html.fromHtml("加载失败,点击重试"));
        pbLoading = (ProgressBar) emptyView.findViewById(R.id.pbLoading);
        if (BusinessUtil.getSdkInt() >= 21) {
            pbLoading.setIndeterminateTintList(ColorStateList.valueOf(BusinessUtil.getSelectedColor()));
        }
        tvEmpty.setOnClickListener(null);
        // Tapping retry switches the empty view to the spinner and reloads; with no listener set
        // it does nothing.
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLoadMoreListViewListener != null) {
                    setEmptyViewPbLoading();
                    onLoadMoreListViewListener.doLoadData();
                }
            }
        });
        // Posted because the list has no parent during construction; the empty view is appended as
        // the parent's last child, so the parent must be a ViewGroup by then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) getParent();
                int index = parent.getChildCount();
                parent.addView(emptyView, index, new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        // A permanent footer added before any adapter, so an adapter set later is wrapped in the
        // HeaderViewListAdapter the scroll check expects.
        addFooterView(LayoutInflater.from(MyApp.mInstance).inflate(R.layout.yt_view_list_temp_footer, null));
        footerLoadMore = LayoutInflater.from(MyApp.mInstance).inflate(R.layout.yt_view_list_load_more_footer, null);
        llLoadingMore = footerLoadMore.findViewById(R.id.llLoadingMore);
        pbLoadingMore = (ProgressBar) footerLoadMore.findViewById(R.id.pbLoadingMore);
        if (BusinessUtil.getSdkInt() >= 21) {
            pbLoadingMore.setIndeterminateTintList(ColorStateList.valueOf(BusinessUtil.getSelectedColor()));
        }
        // An empty click handler makes the footer consume taps, so they are not delivered as item
        // clicks.
        footerLoadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnRefresh = (TextView) footerLoadMore.findViewById(R.id.btnRefresh);
        // Retry after a failed page: hides itself and shows the spinner, which again keeps
        // onScroll from starting a second load.
        btnRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRefresh.setVisibility(View.GONE);
                llLoadingMore.setVisibility(View.VISIBLE);
                if (onLoadMoreListViewListener != null) {
                    onLoadMoreListViewListener.doLoadData();
                }
            }
        });
        setOnScrollListener(scrollListener);
    }

    private long lastAddFooterTime;

    /**
     * Resets the footer to idle and re-adds it, removing first so it is never attached twice; the
     * timestamp starts the 100 ms guard in onScroll.
     */
    public void addFooterLoadMore() {
        lastAddFooterTime = System.currentTimeMillis();
        llLoadingMore.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);
        removeFooterView(footerLoadMore);
        addFooterView(footerLoadMore);
    }

    public void removeFooterLoadMore() {
        removeFooterView(footerLoadMore);
    }

    /**
     * Leaves the footer attached with only the retry button visible, which stops automatic loading
     * until it is tapped.
     */
    public void showRefresh() {
        llLoadingMore.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Each setEmptyView method makes one child of the empty layout the list's empty view and hides
     * the others; ListView then toggles the chosen child's visibility itself.
     */
    public void setEmptyViewPbLoading() {
        setEmptyView(pbLoading);
        tvEmpty.setVisibility(View.GONE);
        tvRefresh.setVisibility(View.GONE);
    }

    public void setEmptyViewRefresh() {
        setEmptyView(tvRefresh);
        pbLoading.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
    }

    /**
     * With no empty view set, an empty list shows nothing.
     */
    public void setEmptyViewNone() {
        setEmptyView(null);
        pbLoading.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        tvRefresh.setVisibility(View.GONE);
    }

    public void setEmptyViewEmpty() {
        setEmptyView(tvEmpty);
        pbLoading.setVisibility(View.GONE);
        tvRefresh.setVisibility(View.GONE);
    }

    private View footerLoadMore;
    private View llLoadingMore;
    private ProgressBar pbLoadingMore;
    private TextView btnRefresh;
    private TextView tvEmpty;
    private TextView tvRefresh;
    private ProgressBar pbLoading;

    //监听滑动事件
    public interface OnLoadMoreListViewListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem,
                      int visibleItemCount, int totalItemCount);

        void doLoadData();
    }

    private OnLoadMoreListViewListener onLoadMoreListViewListener;

    public OnLoadMoreListViewListener getOnLoadMoreListViewListener() {
        return onLoadMoreListViewListener;
    }

    public void setOnLoadMoreListViewListener(
            OnLoadMoreListViewListener onLoadMoreListViewListener) {
        this.onLoadMoreListViewListener = onLoadMoreListViewListener;
    }

    public TextView getTvEmpty() {
        return tvEmpty;
    }

    public TextView getTvRefresh() {
        return tvRefresh;
    }

    public ProgressBar getPbLoading() {
        return pbLoading;
    }

    /**
     * Returns the instance installed in init; replacing the scroll listener elsewhere stops
     * automatic loading unless events are forwarded to this one.
     */
    public OnScrollListener getScListener() {
        return scrollListener;
    }
}
