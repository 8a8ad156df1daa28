/*
 * Shows a circle's topics in a five-page ViewPager: topics the user posted, newest, hot,
 * favorited, and topics from followed users. Each page has its own list, adapter, page counter and
 * in-flight flag. Each page's start*Request method fills its list 20 items at a time, driven by
 * pull-down refresh and the list's load-more callback. The first page loads in initOver, and every
 * other page loads the first time it is selected while still empty. Tab labels, a sliding
 * indicator and curPage stay in step through the ViewPager listener. Results from the publish and
 * topic-detail screens come back through onActivityResult to refresh or prune a list.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterFriendTopicList;
import com.soltenor.ytnovel.adapter.AdapterTopicList;
import com.soltenor.ytnovel.asynctask.HttpApplyJoinCircle;
import com.soltenor.ytnovel.asynctask.HttpGetCircleAllTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetCircleAttendTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetCircleFavoriteTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetCircleTopicList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityCircleTopicList1 extends ActivityFrame {

    /**
     * Intent extra key under which the caller passes the ModelCircle; the outgoing intents built
     * in setListeners use the same literal "circle".
     */
    public static final String CIRCLE = "circle";

    /**
     * Read once in initValues and shared by all five adapters and every request, so a missing
     * extra makes the later mCircle.getId() calls fail.
     */
    private ModelCircle mCircle;

    private ViewPager vpPager;
    private ViewPagerUtil viewPagerUtil;
    private List<View> views;
    private TextView tvMine;
    private TextView tvNew;
    private TextView tvHot;
    private TextView tvFavorite;
    private TextView tvAttend;
    private ImageView ivIndicator;

    private ImageView ivMore;
    private ImageView ivDetail;
    private ImageView ivPublish;

    /**
     * Index of the selected ViewPager page (0 mine, 1 new, 2 hot, 3 favorite, 4 attend). It starts
     * at 0 and is updated only in onPageSelected.
     */
    private int curPage;

    //我发的帖子的列表
    private PullToRefreshView mPullToRefreshView;
    private LoadMoreListView mListView;
    private AdapterTopicList mTopicAdapter;
    private List<ModelTopic> mTopics;
    /**
     * Zero-based page number for the next request of the "mine" list; it is reset to 0 on refresh
     * and incremented after each successful response.
     */
    private int mIndex;
    private ImageView ivTop3;

    //最新帖子的列表
    private PullToRefreshView mNewPullToRefreshView;
    private LoadMoreListView mNewListView;
    private AdapterFriendTopicList mNewTopicAdapter;
    private List<ModelTopic> mNewTopics;
    private int mNewIndex;
    /**
     * Set while a newest-topics request is in flight so that refreshes and load-more calls are
     * dropped instead of overlapping.
     */
    private boolean isNewRequesting;
    private ImageView ivTop1;

    //热门帖子的列表
    private PullToRefreshView mHotPullToRefreshView;
    private LoadMoreListView mHotListView;
    private AdapterFriendTopicList mHotTopicAdapter;
    private List<ModelTopic> mHotTopics;
    private int mHotIndex;
    private boolean isHotRequesting;
    private ImageView ivTop2;

    //收藏的帖子的列表
    private PullToRefreshView mFavoritePullToRefreshView;
    private LoadMoreListView mFavoriteListView;
    private AdapterFriendTopicList mFavoriteTopicAdapter;
    private List<ModelTopic> mFavoriteTopics;
    private int mFavoriteIndex;
    private boolean isFavoriteRequesting;
    private ImageView ivTop4;

    //关注人的帖子列表
    private PullToRefreshView mAttendPullToRefreshView;
    private LoadMoreListView mAttendListView;
    private AdapterFriendTopicList mAttendTopicAdapter;
    private List<ModelTopic> mAttendTopics;
    private int mAttendIndex;
    private boolean isAttendRequesting;
    private ImageView ivTop5;

    /**
     * startRequest returns at once while this is true, and the header-refresh listener skips
     * resetting mIndex.
     */
    private boolean isRequesting;//请求分页帖子列表（我发的）数据中

    /**
     * Request code for the publish screen; the topic-detail screen uses the bare literal 274, and
     * onActivityResult tells the two apart by these values.
     */
    public static final int REQUEST_CODE_PUBLISH_TOPIC = 0x1111;
    /**
     * Holds the most recent join request so its callbacks can tell whether they are still current;
     * the progress-dialog cancel clears it to null.
     */
    private HttpApplyJoinCircle mHttpApplyJoinCircle;

    /**
     * Inflates the activity layout, whose views initViews then looks up by id.
     */
    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_circle_topic_list1);
    }

    @Override
    protected void initValues() {
        // initValues must run before initViews and setAdapters, because the views list and the
        // five adapters created here are used there.
        mCircle = (ModelCircle) getIntent().getSerializableExtra(CIRCLE);
        views = new ArrayList<>();
        //最新的帖子
        mNewTopics = new ArrayList<>();
        // Each adapter wraps the list object it is given, so later clear/addAll calls on that same
        // list followed by notifyDataSetChanged update the rows; replacing a list field with a new
        // object would break that link.
        mNewTopicAdapter = new AdapterFriendTopicList(mNewTopics, mActivityFrame);
        mNewTopicAdapter.setCircle(mCircle);
        //热门的帖子
        mHotTopics = new ArrayList<>();
        mHotTopicAdapter = new AdapterFriendTopicList(mHotTopics, mActivityFrame);
        mHotTopicAdapter.setCircle(mCircle);
        //我发的帖子
        mTopics = new ArrayList<>();
        mTopicAdapter = new AdapterTopicList(mTopics, mActivityFrame);
        mTopicAdapter.setCircle(mCircle);
        //收藏的帖子
        mFavoriteTopics = new ArrayList<>();
        mFavoriteTopicAdapter = new AdapterFriendTopicList(mFavoriteTopics, mActivityFrame);
        mFavoriteTopicAdapter.setCircle(mCircle);
        //关注人的帖子列表
        mAttendTopics = new ArrayList<>();
        mAttendTopicAdapter = new AdapterFriendTopicList(mAttendTopics, mActivityFrame);
        mAttendTopicAdapter.setCircle(mCircle);
    }

    @Override
    protected void initViews() {
        // The ids bind tvNew to R.id.tvFriend and tvHot to R.id.tvAll; the code keeps these
        // pairings as they are.
        vpPager = findViewById(R.id.vpPager);
        tvMine = findViewById(R.id.tvMine);
        tvNew = findViewById(R.id.tvFriend);
        tvHot = findViewById(R.id.tvAll);
        tvFavorite = findViewById(R.id.tvFavorite);
        tvAttend = findViewById(R.id.tvAttend);
        ivIndicator = findViewById(R.id.ivIndicator);
        ivMore = findViewById(R.id.ivMore);
        ivDetail = findViewById(R.id.ivDetail);
        ivPublish = findViewById(R.id.ivPublish);

        //我发的帖子
        View view = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
        views.add(view);
        ivTop3 = view.findViewById(R.id.ivTop);
        mListView = view.findViewById(R.id.listView);
        mPullToRefreshView = view.findViewById(R.id.pullRefreshView);
        // Pull-down refresh is on, and pull-up loading on the wrapper is off. Later pages come
        // from the list's doLoadData callback instead.
        mPullToRefreshView.setNeedPullDownUpdate(true);
        mPullToRefreshView.setNeedPullHighLoadMore(false);

        //最新帖子
        view = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
        views.add(view);
        ivTop1 = view.findViewById(R.id.ivTop);
        mNewListView = view.findViewById(R.id.listView);
        mNewPullToRefreshView = view.findViewById(R.id.pullRefreshView);
        mNewPullToRefreshView.setNeedPullDownUpdate(true);
        mNewPullToRefreshView.setNeedPullHighLoadMore(false);

        //热门帖子
        view = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
        views.add(view);
        ivTop2 = view.findViewById(R.id.ivTop);
        mHotListView = view.findViewById(R.id.listView);
        mHotPullToRefreshView = view.findViewById(R.id.pullRefreshView);
        mHotPullToRefreshView.setNeedPullDownUpdate(true);
        mHotPullToRefreshView.setNeedPullHighLoadMore(false);

        //收藏的帖子
        view = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
        views.add(view);
        ivTop4 = view.findViewById(R.id.ivTop);
        mFavoriteListView = view.findViewById(R.id.listView);
        mFavoritePullToRefreshView = view.findViewById(R.id.pullRefreshView);
        mFavoritePullToRefreshView.setNeedPullDownUpdate(true);
        mFavoritePullToRefreshView.setNeedPullHighLoadMore(false);

        //关注人的帖子
        view = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
        views.add(view);
        ivTop5 = view.findViewById(R.id.ivTop);
        mAttendListView = view.findViewById(R.id.listView);
        mAttendPullToRefreshView = view.findViewById(R.id.pullRefreshView);
        mAttendPullToRefreshView.setNeedPullDownUpdate(true);
        mAttendPullToRefreshView.setNeedPullHighLoadMore(false);
    }

    @Override
    protected void setValuesForViews() {
        // tvTitle comes from ActivityFrame, not from initViews.
        tvTitle.setText("圈内动态");
        mListView.getTvEmpty().setText("您还没有发布过动态\n点击底部发布按钮发布动态");
        mNewListView.getTvEmpty().setText("还没有动态");
        mHotListView.getTvEmpty().setText("还没有动态");

        // curPage is still 0 at this point, so the "mine" tab starts highlighted.
        setTextColor();

        ivPublish.setImageResource(BusinessUtil.getPublishTopicIcon());
        ivTop1.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop2.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop3.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop4.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop5.setImageResource(BusinessUtil.getBackTopIcon());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivIndicator.getLayoutParams();
        // One fifth of the screen per tab; for example, a 1080 px wide screen gives a 216 px
        // indicator.
        params.width = MethodsUtil.getScreenWidth() / 5;
        ivIndicator.setLayoutParams(params);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());
    }

    @Override
    protected void setListeners() {
        ivDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the circle detail screen for the current circle; no result is expected
                // back.
                Intent intent = new Intent(mActivityFrame, ActivityDisplayCircleDetail.class);
                intent.putExtra("circle", mCircle);
                startActivity(intent);
            }
        });

        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOpDialog();
            }
        });

        //我发布的列表
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on positions past the loaded data, such as a trailing footer row, are
                // ignored so get() never goes out of range.
                if (position >= mTopics.size()) {
                    return;
                }
                ModelTopic curTopic = mTopics.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityCircleReplyTopic.class);
                intent.putExtra("topic", curTopic);
                intent.putExtra("circle", mCircle);
                intent.putExtra("topicPos", position);
                // Request code 274 marks the detail screen. The position is sent along so that,
                // when the screen returns RESULT_OK, onActivityResult can remove the same row from
                // the page that is current then.
                startActivityForResult(intent, 274);
            }
        });

        mListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button appears once the first visible row index reaches 20,
                // which is about one loaded page.
                if (firstVisibleItem >= 20) {
                    ivTop3.setVisibility(View.VISIBLE);
                } else {
                    ivTop3.setVisibility(View.GONE);
                }
            }

            @Override
            public void doLoadData() {
                // Load-more always appends: mIndex is left as is, and the request uses the page
                // number after the last successful one.
                startRequest(false);
            }
        });

        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // mIndex is reset only when no request is running. If one is running, startRequest
                // returns immediately, and resetting the counter then would make the pending
                // response wrongly clear the list.
                if (!isRequesting) {
                    mIndex = 0;
                }
                startRequest(true);
            }
        });

        //最新动态列表
        mNewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same guard as the other lists: a position at or beyond mNewTopics.size() does
                // nothing.
                if (position >= mNewTopics.size()) {
                    return;
                }
                ModelTopic curTopic = mNewTopics.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityCircleReplyTopic.class);
                intent.putExtra("circle", mCircle);
                intent.putExtra("topic", curTopic);
                intent.putExtra("topicPos", position);
                // Opens the detail screen with the same extras and request code as the other
                // lists, so onActivityResult must rely on curPage to know which list the position
                // belongs to.
                startActivityForResult(intent, 274);
            }
        });

        mNewListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 20) {
                    ivTop1.setVisibility(View.VISIBLE);
                } else {
                    ivTop1.setVisibility(View.GONE);
                }
            }

            @Override
            public void doLoadData() {
                startNewTopicsRequest(false);
            }
        });

        mNewPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Same rule as the "mine" list: the counter is reset only when no newest-topics
                // request is pending.
                if (!isNewRequesting) {
                    mNewIndex = 0;
                }
                startNewTopicsRequest(true);
            }
        });

        //热门的列表事件
        mHotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mHotTopics.size()) {
                    return;
                }
                ModelTopic curTopic = mHotTopics.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityCircleReplyTopic.class);
                intent.putExtra("circle", mCircle);
                intent.putExtra("topic", curTopic);
                intent.putExtra("topicPos", position);
                startActivityForResult(intent, 274);

            }
        });

        mHotListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 20) {
                    ivTop2.setVisibility(View.VISIBLE);
                } else {
                    ivTop2.setVisibility(View.GONE);
                }
            }

            @Override
            public void doLoadData() {
                startHotTopicsRequest(false);
            }
        });

        mHotPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Reset only when idle, so an in-flight hot request's response still appends under
                // the page number it was sent with.
                if (!isHotRequesting) {
                    mHotIndex = 0;
                }
                startHotTopicsRequest(true);
            }
        });

        //收藏的列表事件
        mFavoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mFavoriteTopics.size()) {
                    return;
                }
                ModelTopic curTopic = mFavoriteTopics.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityCircleReplyTopic.class);
                intent.putExtra("circle", mCircle);
                intent.putExtra("topic", curTopic);
                intent.putExtra("topicPos", position);
                startActivityForResult(intent, 274);
            }
        });

        mFavoriteListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 20) {
                    ivTop4.setVisibility(View.VISIBLE);
                } else {
                    ivTop4.setVisibility(View.GONE);
                }
            }

            @Override
            public void doLoadData() {
                startFavoriteTopicsRequest(false);
            }
        });

        mFavoritePullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // As for the other lists, the favorite counter returns to 0 only when no favorite
                // request is pending.
                if (!isFavoriteRequesting) {
                    mFavoriteIndex = 0;
                }
                startFavoriteTopicsRequest(true);
            }
        });

        //关注人的列表事件
        mAttendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mAttendTopics.size()) {
                    return;
                }
                ModelTopic curTopic = mAttendTopics.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityCircleReplyTopic.class);
                intent.putExtra("circle", mCircle);
                intent.putExtra("topic", curTopic);
                intent.putExtra("topicPos", position);
                startActivityForResult(intent, 274);
            }
        });

        mAttendListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 20) {
                    ivTop5.setVisibility(View.VISIBLE);
                } else {
                    ivTop5.setVisibility(View.GONE);
                }
            }

            @Override
            public void doLoadData() {
                startAttendTopicsRequest(false);
            }
        });

        mAttendPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // The followed-users counter is reset only when idle, for the same reason as the
                // other four lists.
                if (!isAttendRequesting) {
                    mAttendIndex = 0;
                }
                startAttendTopicsRequest(true);
            }
        });

        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The indicator follows the drag. With a 1080 px screen, i = 1 and a 540 px
                // offset, x = 1080*1/5 + 540/5 = 216 + 108 = 324, halfway between the second and
                // third tabs. Both divisions are integer divisions.
                int curTranslationX = ((MethodsUtil.getScreenWidth(mActivityFrame) * i) / 5) +
                        (i1 / 5);
                ivIndicator.setX(curTranslationX);
            }

            @Override
            public void onPageSelected(int i) {
                // Stored before setTextColor so the highlight follows the newly selected page.
                curPage = i;
                setTextColor();
                // Each page loads lazily: it is pulled down only while its list is empty, so a
                // page that was loaded before keeps its rows and position when revisited.
                if (i == 1) {
                    if (mNewTopics.size() == 0) {
                        mNewPullToRefreshView.simulatePullDown();
                    }
                } else if (i == 2) {
                    if (mHotTopics.size() == 0) {
                        mHotPullToRefreshView.simulatePullDown();
                    }
                } else if (i == 0) {
                    if (mTopics.size() == 0) {
                        mPullToRefreshView.simulatePullDown();
                    }
                } else if (i == 3) {
                    if (mFavoriteTopics.size() == 0) {
                        mFavoritePullToRefreshView.simulatePullDown();
                    }
                } else if (i == 4) {
                    if (mAttendTopics.size() == 0) {
                        mAttendPullToRefreshView.simulatePullDown();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tvMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab only changes the ViewPager page; highlighting and first loading happen
                // in onPageSelected.
                vpPager.setCurrentItem(0);
            }
        });

        tvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(1);
            }
        });

        tvHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(2);
            }
        });

        tvFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(3);
            }
        });

        tvAttend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(4);
            }
        });

        ivPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If BusinessUtil.checkNBPhone returns true, the click stops here and nothing else
                // happens.
                if (BusinessUtil.checkNBPhone(mActivityFrame)) {
                    return;
                }
                // When getOpenPublish() is 0, only members may publish. Membership is checked
                // against GlobalManager's circle id list, which is compared as strings ("" + id),
                // and a null list counts as not a member.
                if (mCircle.getOpenPublish() == 0) {
                    List myCircleIds = GlobalManager.getInstance().getMyCircleIds();
                    if (myCircleIds == null || !myCircleIds.contains("" + mCircle.getId())) {
                        DialogUtil.showTwoButtonDialog(mActivityFrame,
                                "提示",
                                "此圈子设置为只有圈内成员才可以发布动态,你需要申请加入吗?",
                                "申请加入",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sends the join request and shows its outcome. The
                                        // publish screen is not opened on this path.
                                        startApplyJoinRequest();
                                    }
                                },
                                "取 消",
                                null,
                                true);
                        return;
                    }
                }
                // Opened for a result so that, on RESULT_OK, onActivityResult can switch to the
                // "mine" page and reload it.
                Intent intent = new Intent(mActivityFrame, ActivityCirclePublishTopic.class);
                intent.putExtra("circle", mCircle);
                startActivityForResult(intent, REQUEST_CODE_PUBLISH_TOPIC);
            }
        });

        ivTop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each back-to-top button jumps its own list to row 0; it stays visible until
                // onScroll sees the first visible row drop below 20.
                mNewListView.setSelection(0);
            }
        });

        ivTop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHotListView.setSelection(0);
            }
        });

        ivTop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.setSelection(0);
            }
        });

        ivTop4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFavoriteListView.setSelection(0);
            }
        });

        ivTop5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAttendListView.setSelection(0);
            }
        });
    }

    @Override
    protected void setAdapters() {
        // Adapters are attached only after initValues built them and initViews found the lists.
        mListView.setAdapter(mTopicAdapter);
        mNewListView.setAdapter(mNewTopicAdapter);
        mHotListView.setAdapter(mHotTopicAdapter);
        mFavoriteListView.setAdapter(mFavoriteTopicAdapter);
        mAttendListView.setAdapter(mAttendTopicAdapter);
    }

    /**
     * Starts the initial load of the "mine" page, which is page 0 and therefore visible first. The
     * other pages wait for onPageSelected.
     */
    @Override
    protected void initOver() {
        mPullToRefreshView.simulatePullDown();
    }

    //开始加载数据-我发的帖子
    private void startRequest(boolean isRefresh) {
        // Calls made while a request is in flight are dropped, so at most one "mine" request is
        // pending at a time. The flag is cleared in every callback that runs.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // A refresh hides the empty view; a load-more shows the loading state in the list's empty
        // area.
        if(isRefresh){
            mListView.setEmptyViewNone();
        }else{
            mListView.setEmptyViewPbLoading();
        }
        // Requests page mIndex with 20 items for this circle. The result arrives in the listener
        // below; the one-argument responseSuccess overload has an empty body here.
        HttpGetCircleTopicList.runTask(mIndex, 20, mCircle.getId(),
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
                    @Override
                    public void responseSuccess(List<ModelTopic> resultList,
                                                HttpRequestBaseTask<List<ModelTopic>> task) {
                        mListView.setVisibility(View.VISIBLE);
                        // A full page of 20 keeps the load-more footer, because more rows may
                        // follow. A shorter page, for example 7 items, removes it and ends paging.
                        if (resultList.size() >= 20) {
                            mListView.addFooterLoadMore();
                        } else {
                            mListView.removeFooterLoadMore();
                        }
                        // Page 0 replaces the list, so a refresh drops old rows before adding the
                        // new ones; any later page appends.
                        if (0 == mIndex) {
                            mTopics.clear();
                        }
                        mTopics.addAll(resultList);
                        mTopicAdapter.notifyDataSetChanged();
                        // The counter advances only on success. After a failure, the next attempt
                        // asks for the same page again.
                        mIndex++;
                        mListView.setEmptyViewEmpty();
                        mPullToRefreshView.onHeaderRefreshComplete();
                        isRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelTopic> resultList) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        // Failure and exception are handled the same way: show the refresh state,
                        // end the pull-down animation and clear the flag so the user can retry.
                        mListView.showRefresh();
                        mListView.setEmptyViewRefresh();
                        mPullToRefreshView.onHeaderRefreshComplete();
                        isRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        mListView.showRefresh();
                        mListView.setEmptyViewRefresh();
                        mPullToRefreshView.onHeaderRefreshComplete();
                        isRequesting = false;
                    }
                });
    }

    //开始加载最新动态
    private void startNewTopicsRequest(boolean isRefresh){
        // Same single-flight rule as startRequest, using the newest-topics flag.
        if (isNewRequesting) {
            return;
        }
        isNewRequesting = true;
        if(isRefresh){
            mNewListView.setEmptyViewNone();
        }else {
            mNewListView.setEmptyViewPbLoading();
        }
        // Past the first page, the id of the last loaded topic is sent with the page index. On
        // page 0, or with an empty list, it stays 0.
        int maxTopicId = 0;
        if (mNewTopics.size() > 0 && mNewIndex > 0) {
            maxTopicId = mNewTopics.get(mNewTopics.size() - 1).getId();
        }
        // The newest and hot pages share HttpGetCircleAllTopicList and differ only in the last
        // argument, 0 here and 1 for hot.
        HttpGetCircleAllTopicList.runTask(mCircle.getId(), mNewIndex, 20, maxTopicId, 0,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
                    @Override
                    public void responseSuccess(List<ModelTopic> resultList,
                                                HttpRequestBaseTask<List<ModelTopic>> task) {
                        if (resultList.size() >= 20) {
                            mNewListView.addFooterLoadMore();
                        } else {
                            mNewListView.removeFooterLoadMore();
                        }
                        if (0 == mNewIndex) {
                            mNewTopics.clear();
                        }
                        mNewTopics.addAll(resultList);
                        // The task is cast to read its book list. The adapter's books are replaced
                        // only when that list is non-empty, so an empty or null result keeps the
                        // previous books.
                        HttpGetCircleAllTopicList getCircleAllTopicTask =
                                (HttpGetCircleAllTopicList) task;
                        if (getCircleAllTopicTask.getBooks() != null && getCircleAllTopicTask.getBooks().size() > 0) {
                            mNewTopicAdapter.setBooks(getCircleAllTopicTask.getBooks());
                        }
                        mNewTopicAdapter.notifyDataSetChanged();
                        // The counter advances only after success, so the next load-more sends
                        // mNewIndex together with the new last topic id.
                        mNewIndex++;
                        mNewListView.setEmptyViewEmpty();
                        mNewPullToRefreshView.onHeaderRefreshComplete();
                        isNewRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelTopic> resultList) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        // As for the other lists, a failure leaves mNewIndex and mNewTopics
                        // unchanged, so a retry repeats the same request.
                        mNewListView.showRefresh();
                        mNewListView.setEmptyViewRefresh();
                        mNewPullToRefreshView.onHeaderRefreshComplete();
                        isNewRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        mNewListView.showRefresh();
                        mNewListView.setEmptyViewRefresh();
                        mNewPullToRefreshView.onHeaderRefreshComplete();
                        isNewRequesting = false;
                    }
                });
    }

    //开始加载热门动态
    private void startHotTopicsRequest(boolean isRefresh){
        if (isHotRequesting) {
            return;
        }
        isHotRequesting = true;
        if(isRefresh){
            mHotListView.setEmptyViewNone();
        }else {
            mHotListView.setEmptyViewPbLoading();
        }
        // Same rule as the newest page: the last loaded topic's id is sent only after page 0;
        // otherwise 0 is sent.
        int minTopicId = 0;
        if (mHotTopics.size() > 0 && mHotIndex > 0) {
            minTopicId = mHotTopics.get(mHotTopics.size() - 1).getId();
        }
        // The same task as the newest page with the final argument 1. The response handling
        // mirrors startNewTopicsRequest against the hot fields.
        HttpGetCircleAllTopicList.runTask(mCircle.getId(), mHotIndex, 20, minTopicId, 1,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
                    @Override
                    public void responseSuccess(List<ModelTopic> resultList,
                                                HttpRequestBaseTask<List<ModelTopic>> task) {
                        if (resultList.size() >= 20) {
                            mHotListView.addFooterLoadMore();
                        } else {
                            mHotListView.removeFooterLoadMore();
                        }
                        if (0 == mHotIndex) {
                            mHotTopics.clear();
                        }
                        mHotTopics.addAll(resultList);
                        HttpGetCircleAllTopicList getCircleAllTopicTask =
                                (HttpGetCircleAllTopicList) task;
                        // The hot adapter's books are updated only from a non-empty book list, the
                        // same rule as the newest page.
                        if (getCircleAllTopicTask.getBooks() != null && getCircleAllTopicTask.getBooks().size() > 0) {
                            mHotTopicAdapter.setBooks(getCircleAllTopicTask.getBooks());
                        }
                        mHotTopicAdapter.notifyDataSetChanged();
                        mHotIndex++;
                        mHotListView.setEmptyViewEmpty();
                        mHotPullToRefreshView.onHeaderRefreshComplete();
                        isHotRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelTopic> resultList) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        mHotListView.showRefresh();
                        mHotListView.setEmptyViewRefresh();
                        mHotPullToRefreshView.onHeaderRefreshComplete();
                        isHotRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        mHotListView.showRefresh();
                        mHotListView.setEmptyViewRefresh();
                        mHotPullToRefreshView.onHeaderRefreshComplete();
                        isHotRequesting = false;
                    }
                });
    }

    //开始加载收藏动态
    private void startFavoriteTopicsRequest(boolean isRefresh) {
        if (isFavoriteRequesting) {
            return;
        }
        isFavoriteRequesting = true;
        if(isRefresh){
            mFavoriteListView.setEmptyViewNone();
        }else{
            mFavoriteListView.setEmptyViewPbLoading();
        }
        // Paging uses only the page index and size 20, with no topic-id argument. Success and
        // failure handling match startRequest.
        HttpGetCircleFavoriteTopicList.runTask(mCircle.getId(), mFavoriteIndex,
                20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
                    @Override
                    public void responseSuccess(List<ModelTopic> resultList,
                                                HttpRequestBaseTask<List<ModelTopic>> task) {
                        // The list is made visible on every successful response, as in
                        // startRequest and startAttendTopicsRequest.
                        mFavoriteListView.setVisibility(View.VISIBLE);
                        if (resultList.size() >= 20) {
                            mFavoriteListView.addFooterLoadMore();
                        } else {
                            mFavoriteListView.removeFooterLoadMore();
                        }
                        if (0 == mFavoriteIndex) {
                            mFavoriteTopics.clear();
                        }
                        mFavoriteTopics.addAll(resultList);
                        mFavoriteTopicAdapter.notifyDataSetChanged();
                        mFavoriteIndex++;
                        mFavoriteListView.setEmptyViewEmpty();
                        mFavoritePullToRefreshView.onHeaderRefreshComplete();
                        isFavoriteRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelTopic> resultList) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        mFavoriteListView.showRefresh();
                        mFavoriteListView.setEmptyViewRefresh();
                        mFavoritePullToRefreshView.onHeaderRefreshComplete();
                        isFavoriteRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        mFavoriteListView.showRefresh();
                        mFavoriteListView.setEmptyViewRefresh();
                        mFavoritePullToRefreshView.onHeaderRefreshComplete();
                        isFavoriteRequesting = false;
                    }
                });
    }

    //开始加载关注动态
    private void startAttendTopicsRequest(boolean isRefresh) {
        if (isAttendRequesting) {
            return;
        }
        isAttendRequesting = true;
        if(isRefresh){
            mAttendListView.setEmptyViewNone();
        }else{
            mAttendListView.setEmptyViewPbLoading();
        }
        // The followed-users page pages by index and size 20 only, with the same footer,
        // clear-on-page-0 and increment rules as the other lists.
        HttpGetCircleAttendTopicList.runTask(mCircle.getId(), mAttendIndex, 20,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
                    @Override
                    public void responseSuccess(List<ModelTopic> resultList,
                                                HttpRequestBaseTask<List<ModelTopic>> task) {
                        mAttendListView.setVisibility(View.VISIBLE);
                        if (resultList.size() >= 20) {
                            mAttendListView.addFooterLoadMore();
                        } else {
                            mAttendListView.removeFooterLoadMore();
                        }
                        if (0 == mAttendIndex) {
                            mAttendTopics.clear();
                        }
                        mAttendTopics.addAll(resultList);
                        mAttendTopicAdapter.notifyDataSetChanged();
                        mAttendIndex++;
                        mAttendListView.setEmptyViewEmpty();
                        mAttendPullToRefreshView.onHeaderRefreshComplete();
                        isAttendRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelTopic> resultList) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        mAttendListView.showRefresh();
                        mAttendListView.setEmptyViewRefresh();
                        mAttendPullToRefreshView.onHeaderRefreshComplete();
                        isAttendRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        mAttendListView.showRefresh();
                        mAttendListView.setEmptyViewRefresh();
                        mAttendPullToRefreshView.onHeaderRefreshComplete();
                        isAttendRequesting = false;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful publish, the view switches to page 0 through the tab's click handler,
        // scrolls to the top and triggers a pull-down 200 ms later. That refresh resets mIndex to
        // 0 if no request is pending.
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_PUBLISH_TOPIC == requestCode) {
            tvMine.performClick();
            mListView.setSelection(0);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.simulatePullDown();
                }
            }, 200);
        } else if (Activity.RESULT_OK == resultCode && 274 == requestCode) {
            // A RESULT_OK from the detail screen without data is ignored.
            if (data == null) {
                return;
            }
            // A missing topicPos gives -1, and the range checks below then skip the removal.
            int topicPos = data.getIntExtra("topicPos", -1);
            // The row is removed from the list of the page that is current when the result
            // arrives; this code handles pages 0, 1 and 2.
            if (curPage == 1) {
                if (topicPos >= 0 && topicPos < mNewTopics.size()) {
                    mNewTopics.remove(topicPos);
                    mNewTopicAdapter.notifyDataSetChanged();
                }
            } else if (curPage == 2) {
                if (topicPos >= 0 && topicPos < mHotTopics.size()) {
                    mHotTopics.remove(topicPos);
                    mHotTopicAdapter.notifyDataSetChanged();
                }
            } else if (curPage == 0) {
                if (topicPos >= 0 && topicPos < mTopics.size()) {
                    mTopics.remove(topicPos);
                    mTopicAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setTextColor() {
        // Colors the tab matching curPage with the selected color and the other four with the
        // unselected color. A curPage outside 0 to 4 leaves all colors unchanged.
        if (curPage == 0) {
            tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvMine.setTextColor(BusinessUtil.getSelectedColor());
            tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvFavorite.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAttend.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 1) {
            tvNew.setTextColor(BusinessUtil.getSelectedColor());
            tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvFavorite.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAttend.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 2) {
            tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvHot.setTextColor(BusinessUtil.getSelectedColor());
            tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvFavorite.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAttend.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 3) {
            tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvFavorite.setTextColor(BusinessUtil.getSelectedColor());
            tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAttend.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 4) {
            tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAttend.setTextColor(BusinessUtil.getSelectedColor());
            tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvFavorite.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
        }
    }

    //发送申请加入圈子的请求
    private void startApplyJoinRequest() {
        // Cancelling the progress dialog clears mHttpApplyJoinCircle, so a response that arrives
        // later no longer matches and is ignored.
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpApplyJoinCircle = null;
            }
        });
        // The returned task is stored before any callback runs. The callbacks compare against it
        // to discard results from cancelled or replaced requests.
        mHttpApplyJoinCircle = HttpApplyJoinCircle.runTask(mCircle.getId(), mCircle.getName(),
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String resultData, HttpRequestBaseTask<String> task) {
                        // The success path compares the task argument, while the failure paths
                        // compare tag; either way, a result is shown only if it belongs to the
                        // latest request and the activity is not finishing.
                        if (isFinishing() || mHttpApplyJoinCircle != task) {
                            return;
                        }
                        dismissProgressDialog();
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + resultData,
                                "知道了", null, true);
                    }

                    @Override
                    public void responseSuccess(String resultData) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        // Results that are stale or arrive after finish are dropped without
                        // dismissing the dialog, which the cancel path has already closed.
                        if (isFinishing() || tag != mHttpApplyJoinCircle) {
                            return;
                        }
                        dismissProgressDialog();
                        // A server message is shown only if it is non-empty; otherwise the
                        // progress dialog simply closes.
                        if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(),
                                    "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        if (isFinishing() || tag != mHttpApplyJoinCircle) {
                            return;
                        }
                        dismissProgressDialog();
                        if (e != null) {
                            // The message includes only the exception's class, not its text.
                            String msg = "申请失败," + e.getClass();
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg,
                                    "知道了", null, true);
                        }
                    }
                });
    }


    public void onUserHeadClicked(final ModelTopic topic){
        // A manager clicking the head of any user other than the circle creator gets the
        // management options. Everyone else, and a click on the creator's head, leads to the
        // player info request.
        if (mCircle.getIsManager() == 1 &&
                mCircle.getCreatorUserId() != topic.getUserId()) {
            BusinessUtil.showCircleUserHeadClickOpDialog(
                    mActivityFrame, topic.getUserId(),
                    topic.getUserName(), mCircle.getId(), mCircle.getName());
        } else {
            BusinessUtil.requestPlayerInfo(mActivityFrame, topic.getUserId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so if GlobalManager reports the circle as frozen, the screen
        // closes as soon as it returns to the foreground.
        if(GlobalManager.getInstance().isCircleFreezed()){
            finish();
        }
    }

    //显示更多操作弹窗
    private void showMoreOpDialog() {
        // Builds a small pop-up with two actions, placed just below ivMore near the right edge of
        // the screen.
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_4);
        View dialogContent = LayoutInflater.from(mActivityFrame).inflate(
                R.layout.yt_sns_view_dialog_more_op_1, null);
        dialogContent.setBackgroundResource(BusinessUtil.getPopMenuBg());
        dialog.addContentView(dialogContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvSearchUser = dialogContent.findViewById(R.id.tvSearchUser);
        TextView tvChangeStyle = dialogContent.findViewById(R.id.tvChangeStyle);

        tvSearchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivityFrame, ActivitySearchPlayerForVite.class));
                dialog.dismiss();
            }
        });

        tvChangeStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves topic style 1, closes this screen and asks the activity below to reopen
                // the circle in that style.
                BusinessUtil.setTopicStyle(1);
                // The activity below is fetched before finish(); the style change is sent only if
                // it exists and is not finishing itself.
                Activity secondTopActivity = BusinessUtil.getSecondTopActivity();
                finish();
                if (secondTopActivity != null && !secondTopActivity.isFinishing()) {
                    BusinessUtil.changeCircleTopicStyle(secondTopActivity, mCircle);
                }
            }
        });

        // getLocationOnScreen fills index 0 with x and index 1 with y, in screen pixels.
        int[] location = new int[2];
        ivMore.getLocationOnScreen(location);

        // With TOP|LEFT gravity, the x and y attributes below are offsets from the window's
        // top-left corner.
        dialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
        // Places the pop-up 8 dp below ivMore. The status bar height is subtracted because the
        // screen position includes it. For example, with y 60, height 144, status bar 72 and
        // density 3: 60 + 144 − 72 + 24 = 156.
        int toY = (int) (location[1] + ivMore.getHeight() - MethodsUtil.getStatusBarHeight(mActivityFrame) +
                MethodsUtil.getScreenDensity() * 8);
        dialog.getWindow().getAttributes().y = toY;

        // Leaves 122 dp at the right for the pop-up. For example, with a 1080 px screen and
        // density 3: 1080 − 366 = 714.
        int toX = (int) (MethodsUtil.getScreenWidth() -
                122 * MethodsUtil.getScreenDensity());
        dialog.getWindow().getAttributes().x = toX;

        // A touch outside closes the pop-up. Only the search action dismisses it explicitly, while
        // the style action finishes the activity instead.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
