/*
 * Pull-to-refresh container built on a vertical LinearLayout. The header bar is added first with a
 * top margin of minus its height, so it sits above the visible area; the content child follows,
 * and the footer bar is appended after it in onFinishInflate. Every pull moves only the header's
 * top margin: a higher margin slides the header and content down, and a margin below
 * -mHeaderHeight pushes the content and footer up. onInterceptTouchEvent decides whether a drag is
 * a pull, onTouchEvent moves the margin and, on release, starts a refresh or snaps back, and the
 * Complete methods reset the state.
 */
package com.soltenor.ytnovel.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Wraps a list, grid or scroll view (its child in the layout): pulling down at the top refreshes
 * (OnHeaderRefreshListener), pulling up at the bottom loads more (OnFooterRefreshListener) when
 * that is switched on. The caller ends each with onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * Per-bar state. STATE_PULL holds while the pull is too short, STATE_RELEASE once letting go
     * would start the action, and STATE_REFRESHING until the matching Complete call.
     */
    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    /**
     * Direction of the current gesture. PULL_NONE sends touches to LinearLayout's default handling
     * in onTouchEvent.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final int mHeaderHeight;
    private final int mFooterHeight;
    private final int mTouchSlop;

    private LinearLayout mHeaderView;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    private LinearLayout mFooterView;
    private TextView mFooterText;
    private ProgressBar mFooterProgress;
    private View mContentView;

    private int mHeaderState = STATE_PULL;
    private int mFooterState = STATE_PULL;
    private int mPullState = PULL_NONE;
    private float mLastMotionY;
    private float mDownY;

    /**
     * Pull-down is on by default. Pull-up stays off until setNeedPullHighLoadMore(true) is called,
     * and it also needs a footer listener, as checked in onInterceptTouchEvent.
     */
    private boolean mNeedPullDownUpdate = true;
    private boolean mNeedPullHighLoadMore = false;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        // Both bars are 56dp. At density 3.0 each is 168 px, which is also the margin travel
        // needed to arm that bar.
        mHeaderHeight = (int) (56 * density);
        mFooterHeight = (int) (56 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = makeBar(context, mHeaderHeight);
        mHeaderProgress = (ProgressBar) mHeaderView.getChildAt(0);
        mHeaderText = (TextView) mHeaderView.getChildAt(1);
        mHeaderText.setText("下拉可以刷新");
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        lp.topMargin = -mHeaderHeight;
        // Index 0 keeps the header first. The inflater adds the layout's children after the
        // constructor has run, so they come after it.
        addView(mHeaderView, 0, lp);
    }

    /**
     * Builds a centered row holding a hidden small ProgressBar as child 0 and a gray 14sp TextView
     * as child 1. Callers fetch the two by these indexes, so the order must stay as it is.
     */
    private static LinearLayout makeBar(Context context, int height) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        LayoutParams plp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // For example, a 168 px bar leaves 28 px between the spinner and the text.
        plp.rightMargin = height / 6;
        bar.addView(progress, plp);
        TextView text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bar.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is the child the layout put inside; it fills the view.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                mContentView = child;
                break;
            }
        }
        // The footer is added last, after the content, so it lies below the visible area until a
        // pull-up shifts everything up through the header margin.
        mFooterView = makeBar(getContext(), mFooterHeight);
        mFooterProgress = (ProgressBar) mFooterView.getChildAt(0);
        mFooterText = (TextView) mFooterView.getChildAt(1);
        mFooterText.setText("上拉加载更多");
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    /**
     * Whether pulling down refreshes.
     */
    public void setNeedPullDownUpdate(boolean need) {
        mNeedPullDownUpdate = need;
    }

    /**
     * Whether pulling up loads more (switched off once the last page arrived).
     */
    public void setNeedPullHighLoadMore(boolean need) {
        mNeedPullHighLoadMore = need;
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.topMargin = topMargin;
        mHeaderView.setLayoutParams(lp);
    }

    /**
     * True when the content cannot scroll further up. For an AdapterView, item 0 must be the first
     * visible item and its top must not be above the top padding. A list with no children counts
     * as at the top, so an empty list can still be pulled down.
     */
    private boolean isContentAtTop() {
        if (mContentView == null) {
            return true;
        }
        if (mContentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) mContentView;
            if (list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        if (mContentView instanceof ScrollView) {
            return mContentView.getScrollY() <= 0;
        }
        // Any other view is asked canScrollVertically(-1), where -1 means upward.
        return !mContentView.canScrollVertically(-1);
    }

    private boolean isContentAtBottom() {
        if (mContentView == null) {
            return true;
        }
        if (mContentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) mContentView;
            int count = list.getChildCount();
            if (count == 0) {
                return true;
            }
            View last = list.getChildAt(count - 1);
            // A list is at the bottom only when its last adapter item is on screen and that item's
            // bottom lies within the bottom padding.
            return list.getLastVisiblePosition() == list.getCount() - 1
                    && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        if (mContentView instanceof ScrollView) {
            View child = ((ScrollView) mContentView).getChildAt(0);
            // A ScrollView with no child, or whose child fits within the view's height plus its
            // scroll, counts as at the bottom. For example, a 1000 px child in a 600 px view
            // scrolled by 400 gives 1000 <= 1000, which is true.
            return child == null || child.getHeight() <= mContentView.getHeight() + mContentView.getScrollY();
        }
        return !mContentView.canScrollVertically(1);
    }

    private boolean isBusy() {
        return mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float y = e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                mDownY = y;
                mPullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = y - mDownY;
                // Nothing is intercepted while a refresh runs or before the finger passes the
                // touch slop, so taps and short moves still reach the content.
                if (isBusy() || Math.abs(deltaY) < mTouchSlop) {
                    break;
                }
                // A downward move past the slop, with the content at its top, becomes a pull-down,
                // and this view then receives the rest of the gesture in onTouchEvent.
                // mLastMotionY restarts here so the distance already moved within the slop is not
                // added to the margin.
                if (deltaY > 0 && mNeedPullDownUpdate && isContentAtTop()) {
                    mPullState = PULL_DOWN;
                    mLastMotionY = y;
                    return true;
                }
                if (deltaY < 0 && mNeedPullHighLoadMore && mOnFooterRefreshListener != null && isContentAtBottom()) {
                    mPullState = PULL_UP;
                    mLastMotionY = y;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (isBusy() || mPullState == PULL_NONE) {
            return super.onTouchEvent(e);
        }
        float y = e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, so pulling feels heavier than scrolling.
                int delta = (int) ((y - mLastMotionY) / 2);
                mLastMotionY = y;
                // For example, with a 168 px header resting at -168, a 100 px finger move down
                // gives a delta of 50 and a margin of -118. The bar arms at margin 0, which takes
                // 336 px of finger travel.
                int topMargin = getHeaderTopMargin() + delta;
                if (mPullState == PULL_DOWN) {
                    // The clamp means pushing back up never lifts the content above its resting
                    // place.
                    topMargin = Math.max(-mHeaderHeight, topMargin);
                    setHeaderTopMargin(topMargin);
                    mHeaderText.setText(topMargin >= 0 ? "松开即可刷新" : "下拉可以刷新");
                    mHeaderState = topMargin >= 0 ? STATE_RELEASE : STATE_PULL;
                } else {
                    // A pull-up keeps the margin at or below -mHeaderHeight. It arms at
                    // -mHeaderHeight - mFooterHeight, when the whole footer has come into view.
                    topMargin = Math.min(-mHeaderHeight, topMargin);
                    setHeaderTopMargin(topMargin);
                    boolean release = topMargin <= -mHeaderHeight - mFooterHeight;
                    mFooterText.setText(release ? "松开加载更多" : "上拉加载更多");
                    mFooterState = release ? STATE_RELEASE : STATE_PULL;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullState == PULL_DOWN) {
                    if (mHeaderState == STATE_RELEASE) {
                        headerRefreshing();
                    } else {
                        // After a short pull the bar snaps back to its resting margin without
                        // calling the listener.
                        setHeaderTopMargin(-mHeaderHeight);
                    }
                } else if (mPullState == PULL_UP) {
                    if (mFooterState == STATE_RELEASE) {
                        footerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderHeight);
                    }
                }
                // Cleared so the next touch goes through onInterceptTouchEvent again.
                mPullState = PULL_NONE;
                return true;
            default:
                return true;
        }
    }

    private void headerRefreshing() {
        mHeaderState = STATE_REFRESHING;
        // Margin 0 keeps the whole header visible while the listener works;
        // onHeaderRefreshComplete hides it again.
        setHeaderTopMargin(0);
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderText.setText("正在刷新...");
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mFooterState = STATE_REFRESHING;
        // Holds the content shifted up by exactly the footer's height, so the spinner stays in
        // view.
        setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
        mFooterProgress.setVisibility(VISIBLE);
        mFooterText.setText("正在加载...");
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /**
     * Refreshes as if the user had pulled down: the header shows and the listener is called.
     */
    public void simulatePullDown() {
        // Skipped while either refresh runs, so the listener is not called a second time.
        if (isBusy()) {
            return;
        }
        headerRefreshing();
    }

    /**
     * Ends a refresh: the header hides again.
     */
    public void onHeaderRefreshComplete() {
        // This also resets a header whose margin sits above its resting place even when no refresh
        // is running.
        if (mHeaderState == STATE_REFRESHING || getHeaderTopMargin() > -mHeaderHeight) {
            setHeaderTopMargin(-mHeaderHeight);
        }
        mHeaderState = STATE_PULL;
        mHeaderProgress.setVisibility(GONE);
        mHeaderText.setText("下拉可以刷新");
    }

    /**
     * Ends a load-more: the footer hides again.
     */
    public void onFooterRefreshComplete() {
        if (mFooterState == STATE_REFRESHING) {
            setHeaderTopMargin(-mHeaderHeight);
        }
        mFooterState = STATE_PULL;
        // mFooterProgress is null until onFinishInflate has run, for example in a view built in
        // code without inflation.
        if (mFooterProgress != null) {
            mFooterProgress.setVisibility(GONE);
            mFooterText.setText("上拉加载更多");
        }
    }
}
