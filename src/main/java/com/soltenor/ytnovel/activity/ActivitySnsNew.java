/*
 * Runs the community screen: a six-page ViewPager of topic feeds (all topics, followed users,
 * mentions of me, my own, favorites, attended), a left drawer of entry points to other sections,
 * and a horizontal strip of recommended books. Each feed page has its own list, adapter, page
 * counter and in-flight flag. Its start*Request method asks for 20 topics per page, clears the
 * list when the counter is 0, appends the results and then increments the counter. Pull-down
 * refresh resets the counter to 0, and the list's doLoadData callback reuses it to load more.
 * Pages load the first time they are selected with an empty list, except the all-topics page,
 * which initOver loads at start. The page index order is shared by views, the tab click handlers,
 * setTextColor, onPageSelected, onActivityResult and backPressed, so those must change together.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterFriendTopicList;
import com.soltenor.ytnovel.adapter.AdapterTopicList;
import com.soltenor.ytnovel.adapter.AdapterTopicTypeGrid;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetAllTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetAtMeTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetAttendTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetBanReplyTopicIds;
import com.soltenor.ytnovel.asynctask.HttpGetFavoriteTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetFollowUserTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetMyCircleIds;
import com.soltenor.ytnovel.asynctask.HttpGetMyTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetTopicTypeList;
import com.soltenor.ytnovel.asynctask.HttpQueryTopicCloseState;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityAudioBookStore;
import com.soltenor.ytnovel.booklist.ActivityBL;
import com.soltenor.ytnovel.compcodes.ActivityRoomList;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.jingjia.FlowAdCoManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelBanTopicReply;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelTopicType;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.readsns.ActivityReadSns;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;
import com.soltenor.ytnovel.writesns.ActivityWriteSns;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivitySnsNew extends ActivityFrame {
    /**
     * Pager and its page views. A page's index in views is the number compared against curPage
     * everywhere: 0 all topics, 1 followed users, 2 at-me, 3 my topics, 4 favorites, 5 attended.
     */
    private ViewPager vpPager;
    private List<View> views;

    /**
     * State of the my-topics page (index 3). mIndex is the next page number to request,
     * isRequesting blocks overlapping requests, and mTopics is the list shown through
     * mTopicAdapter.
     */
    private PullToRefreshView mPullToRefreshView;      //下拉刷新控件
    private LoadMoreListView mListView;
    private boolean isRequesting;
    private AdapterTopicList mTopicAdapter;
    private List<ModelTopic> mTopics;
    private int mIndex;

    /**
     * State of the all-topics page (index 0). Its list also carries a header grid of topic types,
     * so list positions are one more than indexes into mAllTopics.
     */
    private PullToRefreshView mAllPullToRefreshView;      //下拉刷新控件
    private LoadMoreListView mAllListView;
    private boolean isAllRequesting;
    private AdapterFriendTopicList mAllTopicAdapter;
    private List<ModelTopic> mAllTopics;
    private int mAllIndex;

    /**
     * State of the followed-users page (index 1), using the same counter, flag and list pattern as
     * the other pages.
     */
    private PullToRefreshView mFriendPullToRefreshView;      //下拉刷新控件
    private LoadMoreListView mFriendListView;
    private boolean isFriendRequesting;
    private AdapterFriendTopicList mFriendTopicAdapter;
    private List<ModelTopic> mFriendTopics;
    private int mFriendIndex;

    /**
     * State of the favorites page (index 4).
     */
    private PullToRefreshView mFavoritePullToRefreshView;      //下拉刷新控件
    private LoadMoreListView mFavoriteListView;
    private boolean isFavoriteRequesting;
    private AdapterFriendTopicList mFavoriteTopicAdapter;
    private List<ModelTopic> mFavoriteTopics;
    private int mFavoriteIndex;

    /**
     * State of the attended page (index 5).
     */
    private PullToRefreshView mAttendPullToRefreshView;      //下拉刷新控件
    private LoadMoreListView mAttendListView;
    private boolean isAttendRequesting;
    private AdapterFriendTopicList mAttendTopicAdapter;
    private List<ModelTopic> mAttendTopics;
    private int mAttendIndex;

    /**
     * State of the at-me page (index 2).
     */
    private PullToRefreshView mAtMePullToRefreshView;      //下拉刷新控件
    private LoadMoreListView mAtMeListView;
    private boolean isAtMeRequesting;
    private AdapterFriendTopicList mAtMeTopicAdapter;
    private List<ModelTopic> mAtMeTopics;
    private int mAtMeIndex;
    /**
     * Wires vpPager to views and to the page-change listener built in setListeners.
     */
    private ViewPagerUtil viewPagerUtil;
    private TextView tvMine, tvFriend, tvAll, tvFavorite, tvAtMe, tvAttend;
    /**
     * Tab count, used both to size the indicator and to turn pager scroll offsets into indicator
     * x. It has to equal the number of pages added to views, which is six.
     */
    private int tabCount;

    private ImageView ivPublish, ivRule, ivMore;
    private ImageView ivTop1, ivTop2, ivTop3, ivTop4, ivTop5, ivTop6;
    private ImageView ivSns, ivCircle, ivWriteSns, ivReadSns, ivIndicator;
    private ImageView ivMeiYa, ivComp, ivBookList, ivEarnCoin, ivAudio;
    public static ActivityFrame mInstance;
    private TextView tvMsg;
    private DrawerLayout drawerLayout;
    private TextView tvEarnCoin, tvSearch;
    private Button btnBlackList;
    private View llSns, llCircle, llWriteSns, llReadSns, llComp, llBookList, llEarnCoin, llAudio;
    private LinearLayout llBooks;
    private HorizontalScrollView scBooks;
    private AdapterTopicTypeGrid mTopicTypeAdapter;
    private List<ModelTopicType> mTopicTypes;
    private MyGridView mHeaderGrid;
    /**
     * Request code for the publish screen. onActivityResult matches it to switch to the my-topics
     * page and reload it from the top.
     */
    public static final int REQUEST_CODE_PUBLISH_TOPIC = 4369;
    /**
     * Latest close-state query and latest circle-id request. Each is set to null when the user
     * cancels its progress dialog, and each callback acts only while its task still matches the
     * field, so a cancelled request's late reply is dropped.
     */
    private HttpQueryTopicCloseState mHttpQueryTopicCloseState;
    private HttpGetMyCircleIds mHttpGetMyCircleIds;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_sns_new);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing only when the static still refers to this instance keeps a newer instance's
        // reference intact if an older instance is destroyed after the newer one was created.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    protected void initValues() {
        // The static reference points at the newest instance. It is set here and cleared in
        // onDestroy while it still points at this instance.
        mInstance = this;
        // Each list is paired with the adapter built from it. Later code changes these lists in
        // place (clear, addAll, remove) and then calls notifyDataSetChanged on the paired adapter.
        views = new ArrayList<>();
        mTopics = new ArrayList<>();
        mTopicAdapter = new AdapterTopicList(mTopics, mActivityFrame);
        mAtMeTopics = new ArrayList<>();
        mAtMeTopicAdapter = new AdapterFriendTopicList(mAtMeTopics, mActivityFrame);
        mFriendTopics = new ArrayList<>();
        mFriendTopicAdapter = new AdapterFriendTopicList(mFriendTopics, mActivityFrame);
        mAllTopics = new ArrayList<>();
        mAllTopicAdapter = new AdapterFriendTopicList(mAllTopics, mActivityFrame);
        mTopicTypes = new ArrayList<>();
        mTopicTypeAdapter = new AdapterTopicTypeGrid(mTopicTypes, mActivityFrame);
        mFavoriteTopics = new ArrayList<>();
        mFavoriteTopicAdapter = new AdapterFriendTopicList(mFavoriteTopics, mActivityFrame);
        mAttendTopics = new ArrayList<>();
        mAttendTopicAdapter = new AdapterFriendTopicList(mAttendTopics, mActivityFrame);
        // One tab per page view added in initViews.
        tabCount = 6;
    }

    @Override
    protected void initViews() {
        // Appends to views, so the list must already exist from initValues before this runs.
        ivPublish = (ImageView) findViewById(R.id.ivPublish);
        ivRule = (ImageView) findViewById(R.id.ivRule);
        ivMore = (ImageView) findViewById(R.id.ivMore);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        tvMine = (TextView) findViewById(R.id.tvMine);
        tvAtMe = (TextView) findViewById(R.id.tvAtMe);
        tvFriend = (TextView) findViewById(R.id.tvFriend);
        tvAll = (TextView) findViewById(R.id.tvAll);
        tvFavorite = (TextView) findViewById(R.id.tvFavorite);
        tvAttend = (TextView) findViewById(R.id.tvAttend);
        ivIndicator = (ImageView) findViewById(R.id.ivIndicator);

        // All six pages inflate the same layout, so each page's list, refresh view and back-to-top
        // button are looked up inside that page's own inflated root, where the repeated ids are
        // unique. The order of the views.add calls fixes each page's index.
        View viewAll = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
        views.add(viewAll);
        ivTop1 = (ImageView) viewAll.findViewById(R.id.ivTop);
        mAllListView = (LoadMoreListView) viewAll.findViewById(R.id.listView);
        mAllPullToRefreshView = (PullToRefreshView) viewAll.findViewById(R.id.pullRefreshView);
        // Pull-down refresh is enabled and setNeedPullHighLoadMore is off on every page; paging
        // comes from the list's doLoadData callback instead.
        mAllPullToRefreshView.setNeedPullDownUpdate(true);
        mAllPullToRefreshView.setNeedPullHighLoadMore(false);

        // The topic type grid lives in a list header on the all page only, which is why that
        // page's click handler subtracts one from the position.
        View headerView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_all_topic_header, null);
        mHeaderGrid = (MyGridView) headerView.findViewById(R.id.gridViewType);
        mAllListView.addHeaderView(headerView);

        View viewFriend = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
        views.add(viewFriend);
        ivTop3 = (ImageView) viewFriend.findViewById(R.id.ivTop);
        mFriendListView = (LoadMoreListView) viewFriend.findViewById(R.id.listView);
        mFriendPullToRefreshView = (PullToRefreshView) viewFriend.findViewById(R.id.pullRefreshView);
        mFriendPullToRefreshView.setNeedPullDownUpdate(true);
        mFriendPullToRefreshView.setNeedPullHighLoadMore(false);

        View viewAtMe = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
        views.add(viewAtMe);
        ivTop2 = (ImageView) viewAtMe.findViewById(R.id.ivTop);
        mAtMeListView = (LoadMoreListView) viewAtMe.findViewById(R.id.listView);
        mAtMePullToRefreshView = (PullToRefreshView) viewAtMe.findViewById(R.id.pullRefreshView);
        mAtMePullToRefreshView.setNeedPullDownUpdate(true);
        mAtMePullToRefreshView.setNeedPullHighLoadMore(false);

        View viewMyTopic = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
        views.add(viewMyTopic);
        ivTop4 = (ImageView) viewMyTopic.findViewById(R.id.ivTop);
        mListView = (LoadMoreListView) viewMyTopic.findViewById(R.id.listView);
        mPullToRefreshView = (PullToRefreshView) viewMyTopic.findViewById(R.id.pullRefreshView);
        mPullToRefreshView.setNeedPullDownUpdate(true);
        mPullToRefreshView.setNeedPullHighLoadMore(false);

        View viewFavorite = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
        views.add(viewFavorite);
        ivTop5 = (ImageView) viewFavorite.findViewById(R.id.ivTop);
        mFavoriteListView = (LoadMoreListView) viewFavorite.findViewById(R.id.listView);
        mFavoritePullToRefreshView = (PullToRefreshView) viewFavorite.findViewById(R.id.pullRefreshView);
        mFavoritePullToRefreshView.setNeedPullDownUpdate(true);
        mFavoritePullToRefreshView.setNeedPullHighLoadMore(false);

        View viewAttend = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
        views.add(viewAttend);
        ivTop6 = (ImageView) viewAttend.findViewById(R.id.ivTop);
        mAttendListView = (LoadMoreListView) viewAttend.findViewById(R.id.listView);
        mAttendPullToRefreshView = (PullToRefreshView) viewAttend.findViewById(R.id.pullRefreshView);
        mAttendPullToRefreshView.setNeedPullDownUpdate(true);
        mAttendPullToRefreshView.setNeedPullHighLoadMore(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // Uses drawerLayout, so it must come after the lookup above.
        setDrawerLeftEdgeSize();

        tvEarnCoin = (TextView) findViewById(R.id.tvEarnCoin);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        btnBlackList = (Button) findViewById(R.id.btnBlackList);
        llSns = findViewById(R.id.llSns);
        llCircle = findViewById(R.id.llCircle);
        llWriteSns = findViewById(R.id.llWriteSns);
        llReadSns = findViewById(R.id.llReadSns);
        llComp = findViewById(R.id.llComp);
        llBookList = findViewById(R.id.llBookList);
        llEarnCoin = findViewById(R.id.llEarnCoin);
        llAudio = findViewById(R.id.llAudio);
        ivSns = (ImageView) findViewById(R.id.ivSns);
        ivCircle = (ImageView) findViewById(R.id.ivCircle);
        ivWriteSns = (ImageView) findViewById(R.id.ivWriteSns);
        ivReadSns = (ImageView) findViewById(R.id.ivReadSns);
        ivMeiYa = (ImageView) findViewById(R.id.ivMeiYa);
        ivComp = (ImageView) findViewById(R.id.ivComp);
        ivBookList = (ImageView) findViewById(R.id.ivBookList);
        ivEarnCoin = (ImageView) findViewById(R.id.ivEarnCoin);
        ivAudio = (ImageView) findViewById(R.id.ivAudio);
        llBooks = (LinearLayout) findViewById(R.id.llBooks);
        scBooks = (HorizontalScrollView) findViewById(R.id.scBooks);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("社区动态");
        // Only the my-topics and followed-users pages get their own empty-list text here; the
        // other pages keep whatever the layout provides.
        mListView.getTvEmpty().setText("您还没有发布过动态\n点击底部发布按钮发布动态");
        mFriendListView.getTvEmpty().setText("您关注的人还没有发布过动态");
        setTextColor();
        ivPublish.setImageResource(BusinessUtil.getPublishTopicIcon());
        ivTop1.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop2.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop3.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop4.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop5.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop6.setImageResource(BusinessUtil.getBackTopIcon());
        // The indicator is one tab wide, screen width divided by tabCount, e.g. 1080 px / 6 = 180
        // px; onPageScrolled later moves it by setting x only.
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) ivIndicator.getLayoutParams();
        rlParams.width = MethodsUtil.getScreenWidth() / tabCount;
        ivIndicator.setLayoutParams(rlParams);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());

        // The snsmsg config value replaces the banner text only when it is non-empty; initOver
        // hides the banner after a minute either way.
        String msg = OnlineConfigManager.getConfigParams(mActivityFrame, "snsmsg");
        if (msg.length() > 0) {
            tvMsg.setText(msg);
        }

        ivSns.setImageResource(BusinessUtil.getSqdtIcon());
        ivCircle.setImageResource(BusinessUtil.getXqqzIcon());
        ivWriteSns.setImageResource(BusinessUtil.getXztlqIcon());
        ivReadSns.setImageResource(BusinessUtil.getTstlqIcon());
        ivMeiYa.setImageResource(BusinessUtil.getTstlqIcon());
        ivComp.setImageResource(BusinessUtil.getPzdtIcon());
        ivBookList.setImageResource(BusinessUtil.getSdIcon());
        ivEarnCoin.setImageResource(BusinessUtil.getWyxzybIcon());
        ivAudio.setImageResource(BusinessUtil.getYouShengIcon());

        // The earn-coin entry takes the configured name only when both snsRName and snsRUrl are
        // non-empty. Otherwise it keeps its default label, and on the install day it is hidden,
        // comparing today and the install date as yyyy-MM-dd strings. The last llEarnCoin listener
        // in setListeners uses the same label test to pick its target.
        String url = OnlineConfigManager.getConfigParams(mActivityFrame, "snsRName");
        String showUrl = OnlineConfigManager.getConfigParams(mActivityFrame, "snsRUrl");
        if (showUrl.length() > 0 && url.length() > 0) {
            tvEarnCoin.setText(url);
        } else {
            Calendar calendar = Calendar.getInstance();
            String newTime = MethodsUtil.formatTime(calendar.getTime(), "yyyy-MM-dd");
            if (newTime.equals(GlobalManager.getInstance().getInstallDate())) {
                llEarnCoin.setVisibility(View.GONE);
            }
        }
        initSnsBooks();
        // With no books, the book-related entries (recommend, circle, book list, audio) are hidden
        // and the write shortcut text is shown where the recommend shortcut was.
        if (BusinessUtil.noBook()) {
            findViewById(R.id.tvRecommendSns).setVisibility(View.GONE);
            findViewById(R.id.tvWriteSns).setVisibility(View.VISIBLE);
            llReadSns.setVisibility(View.GONE);
            llCircle.setVisibility(View.GONE);
            llBookList.setVisibility(View.GONE);
            llAudio.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setListeners() {
        // These text shortcuts forward to other views' click handlers through performClick, so the
        // login checks and target screens stay defined in one place.
        findViewById(R.id.tvMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivMore.performClick();
            }
        });
        findViewById(R.id.tvRecommendSns).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llReadSns.performClick();
            }
        });
        findViewById(R.id.tvWriteSns).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llWriteSns.performClick();
            }
        });
        findViewById(R.id.tvComp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llComp.performClick();
            }
        });

        // Publishing needs the topic type list. When GlobalManager's cached list is empty, the
        // types are fetched first and the publish screen is opened from that request's success
        // callback. When BusinessUtil.checkNBPhone returns true the click stops there.
        ivPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BusinessUtil.checkNBPhone(mActivityFrame)) {
                    return;
                }
                List<ModelTopicType> types = GlobalManager.getInstance().getTopicTypes();
                if (types.size() > 0) {
                    Intent intent = new Intent(mActivityFrame, ActivityPublishTopic.class);
                    startActivityForResult(intent, REQUEST_CODE_PUBLISH_TOPIC);
                } else {
                    startRequestTopicTypes();
                }
            }
        });
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT, true);
            }
        });
        // This list has no header, so the position is used directly as the index; positions at or
        // past the list size, such as a footer row, are ignored. The position travels with the
        // topic so onActivityResult can remove that entry later.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i >= mTopics.size()) {
                    return;
                }
                ModelTopic topic = mTopics.get(i);
                Intent intent = new Intent(mActivityFrame, ActivityReplyTopic.class);
                intent.putExtra("topic", topic);
                intent.putExtra("topicPos", i);
                startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
            }
        });
        // The back-to-top button appears once the first visible row is 20 or more, about one page
        // of 20 topics, and hides again above that. doLoadData asks for the page held in mIndex.
        mListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                if (firstVisibleItem >= 20) {
                    ivTop4.setVisibility(View.VISIBLE);
                } else {
                    ivTop4.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void doLoadData() {
                startRequest();
            }
        });
        // A pull while a request is running only closes the header, because startRequest returns
        // early without closing it and the spinner would otherwise stay open. Setting mIndex to 0
        // makes the success handler clear the list before appending the first page.
        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isRequesting) {
                    mPullToRefreshView.onHeaderRefreshComplete();
                    return;
                }
                mIndex = 0;
                startRequest();
            }
        });

        // At-me page handlers follow the my-topics pattern with mAtMeTopics, mAtMeIndex and
        // ivTop2.
        mAtMeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i >= mAtMeTopics.size()) {
                    return;
                }
                ModelTopic topic = mAtMeTopics.get(i);
                Intent intent = new Intent(mActivityFrame, ActivityReplyTopic.class);
                intent.putExtra("topic", topic);
                intent.putExtra("topicPos", i);
                startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
            }
        });
        mAtMeListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                if (firstVisibleItem >= 20) {
                    ivTop2.setVisibility(View.VISIBLE);
                } else {
                    ivTop2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void doLoadData() {
                startAtMeRequest();
            }
        });
        mAtMePullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isAtMeRequesting) {
                    mAtMePullToRefreshView.onHeaderRefreshComplete();
                    return;
                }
                mAtMeIndex = 0;
                startAtMeRequest();
            }
        });

        // Followed-users page handlers follow the same pattern with mFriendTopics, mFriendIndex
        // and ivTop3.
        mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i >= mFriendTopics.size()) {
                    return;
                }
                ModelTopic topic = mFriendTopics.get(i);
                Intent intent = new Intent(mActivityFrame, ActivityReplyTopic.class);
                intent.putExtra("topic", topic);
                intent.putExtra("topicPos", i);
                startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
            }
        });
        mFriendListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                if (firstVisibleItem >= 20) {
                    ivTop3.setVisibility(View.VISIBLE);
                } else {
                    ivTop3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void doLoadData() {
                startFriendRequest();
            }
        });
        mFriendPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isFriendRequesting) {
                    mFriendPullToRefreshView.onHeaderRefreshComplete();
                    return;
                }
                mFriendIndex = 0;
                startFriendRequest();
            }
        });

        // Row 0 is the type grid header, so pos = i - 1; tapping list row 3 opens
        // mAllTopics.get(2), and that shifted index is what onActivityResult receives back. The
        // header itself gives -1 and is ignored.
        mAllListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int pos = i - 1;
                if (pos >= 0 && pos < mAllTopics.size()) {
                    ModelTopic topic = mAllTopics.get(pos);
                    Intent intent = new Intent(mActivityFrame, ActivityReplyTopic.class);
                    intent.putExtra("topic", topic);
                    intent.putExtra("topicPos", pos);
                    startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
                }
            }
        });
        // Grid entries can be the null padding added in startAllRequest; tapping one does nothing.
        mHeaderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i < mTopicTypes.size()) {
                    ModelTopicType type = mTopicTypes.get(i);
                    if (type == null) {
                        return;
                    }
                    Intent intent = new Intent(mActivityFrame, ActivityTypeTopicList.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            }
        });
        // Load-more passes false, so the request carries the id of the last loaded topic;
        // pull-down passes true, so that id is sent as 0.
        mAllListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                if (firstVisibleItem >= 20) {
                    ivTop1.setVisibility(View.VISIBLE);
                } else {
                    ivTop1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void doLoadData() {
                startAllRequest(false);
            }
        });
        mAllPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isAllRequesting) {
                    mAllPullToRefreshView.onHeaderRefreshComplete();
                    return;
                }
                mAllIndex = 0;
                startAllRequest(true);
            }
        });

        // Favorites page handlers follow the same pattern with mFavoriteTopics, mFavoriteIndex and
        // ivTop5.
        mFavoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i >= mFavoriteTopics.size()) {
                    return;
                }
                ModelTopic topic = mFavoriteTopics.get(i);
                Intent intent = new Intent(mActivityFrame, ActivityReplyTopic.class);
                intent.putExtra("topic", topic);
                intent.putExtra("topicPos", i);
                startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
            }
        });
        mFavoriteListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                if (firstVisibleItem >= 20) {
                    ivTop5.setVisibility(View.VISIBLE);
                } else {
                    ivTop5.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void doLoadData() {
                startFavoriteRequest();
            }
        });
        mFavoritePullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isFavoriteRequesting) {
                    mFavoritePullToRefreshView.onHeaderRefreshComplete();
                    return;
                }
                mFavoriteIndex = 0;
                startFavoriteRequest();
            }
        });

        // Attended page handlers follow the same pattern with mAttendTopics, mAttendIndex and
        // ivTop6.
        mAttendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i >= mAttendTopics.size()) {
                    return;
                }
                ModelTopic topic = mAttendTopics.get(i);
                Intent intent = new Intent(mActivityFrame, ActivityReplyTopic.class);
                intent.putExtra("topic", topic);
                intent.putExtra("topicPos", i);
                startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
            }
        });
        mAttendListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                if (firstVisibleItem >= 20) {
                    ivTop6.setVisibility(View.VISIBLE);
                } else {
                    ivTop6.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void doLoadData() {
                startAttendRequest();
            }
        });
        mAttendPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isAttendRequesting) {
                    mAttendPullToRefreshView.onHeaderRefreshComplete();
                    return;
                }
                mAttendIndex = 0;
                startAttendRequest();
            }
        });

        // onPageScrolled slides the indicator, onPageSelected records curPage, recolors the tabs
        // and loads a page the first time it is shown empty.
        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // x = page * width / tabCount + offsetPixels / tabCount. With a 1080 px screen on
                // page 2 and 540 px dragged: 1080 * 2 / 6 = 360 and 540 / 6 = 90, so x = 450. The
                // multiplication comes before the division, so the page term is truncated only
                // once.
                int width = MethodsUtil.getScreenWidth(mActivityFrame);
                int totalGap = width * i / tabCount;
                int curWidth = i1 / tabCount;
                int gap = curWidth + totalGap;
                ivIndicator.setX(gap);
            }

            @Override
            public void onPageSelected(int i) {
                // curPage must be set before setTextColor, which reads it.
                curPage = i;
                setTextColor();
                // Only an empty list starts a load, so returning to a loaded page keeps its rows
                // and scroll position; a page whose earlier load failed and left the list empty
                // tries again on its next selection.
                if (i == 0) {
                    if (mAllTopics.size() == 0) {
                        mAllIndex = 0;
                        startAllRequest(false);
                    }
                } else if (i == 1) {
                    if (mFriendTopics.size() == 0) {
                        mFriendIndex = 0;
                        startFriendRequest();
                    }
                } else if (i == 2) {
                    if (mAtMeTopics.size() == 0) {
                        mAtMeIndex = 0;
                        startAtMeRequest();
                    }
                } else if (i == 3) {
                    if (mTopics.size() == 0) {
                        mIndex = 0;
                        startRequest();
                    }
                } else if (i == 4) {
                    if (mFavoriteTopics.size() == 0) {
                        mFavoriteIndex = 0;
                        startFavoriteRequest();
                    }
                } else if (i == 5) {
                    if (mAttendTopics.size() == 0) {
                        mAttendIndex = 0;
                        startAttendRequest();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Tab targets must match the views order: 0 all, 1 followed, 2 at-me, 3 mine, 4 favorites,
        // 5 attended.
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(0);
            }
        });
        tvFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(1);
            }
        });
        tvAtMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(2);
            }
        });
        tvMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(3);
            }
        });
        tvFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(4);
            }
        });
        tvAttend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(5);
            }
        });

        // Each back-to-top button jumps its own list to row 0; the onScroll handlers above show a
        // button only after row 20.
        ivTop6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAttendListView.setSelection(0);
            }
        });
        ivTop5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFavoriteListView.setSelection(0);
            }
        });
        ivTop4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListView.setSelection(0);
            }
        });
        ivTop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFriendListView.setSelection(0);
            }
        });
        ivTop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAtMeListView.setSelection(0);
            }
        });
        ivTop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAllListView.setSelection(0);
            }
        });

        // Shows whatever text the banner currently holds in a one-button dialog.
        tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = tvMsg.getText().toString();
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
            }
        });
        // Opens the rules page in ActivityWeb with the nocache extra set.
        ivRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModelWeb web = new ModelWeb();
                web.setTitle("阅听社区规则");
                web.setUrl("https://m.app.example/pages/Html/snsRule.html");
                Intent intent = new Intent(mActivityFrame, ActivityWeb.class);
                intent.putExtra("nocache", true);
                intent.putExtra("web", web);
                startActivity(intent);
            }
        });

        // The blacklist screen requires a bound account; otherwise the login prompt is shown
        // instead.
        btnBlackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }
                startActivity(new Intent(mActivityFrame, ActivityTopicBlackList.class));
            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivityFrame, ActivitySearchPlayerForVite.class));
            }
        });

        // The closeTopic preference decides the path: 1 shows the closed message, -1 means no
        // value is stored yet, any other value opens the topic list. For -1 the state is fetched
        // first, and type 0 tells that query's callback to open the topic list afterwards.
        llSns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }
                int state = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
                if (state == 1) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n你已经关闭动态/圈子,请到设置里去开启\n", "知道了", null, true);
                    return;
                }
                if (state == -1) {
                    queryCloseTopicState(0);
                    return;
                }
                if (BusinessUtil.getTopicStyle() == 0) {
                    startActivity(new Intent(mActivityFrame, ActivityMyTopicList.class));
                } else {
                    startActivity(new Intent(mActivityFrame, ActivityMyTopicList.class));
                }
            }
        });
        // Same gate as llSns with type 1. Once past it, cached circle ids open the circle list
        // directly, and a null cache calls startReuqestMyCircleIds, which fills the cache and then
        // opens the list.
        llCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }
                int state = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
                if (state == 1) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n你已经关闭动态/圈子,请到设置里去开启\n", "知道了", null, true);
                    return;
                }
                if (state == -1) {
                    queryCloseTopicState(1);
                    return;
                }
                if (GlobalManager.getInstance().getMyCircleIds() != null) {
                    Intent intent = new Intent(mActivityFrame, ActivityMyCircleList.class);
                    startActivity(intent);
                    return;
                }
                startReuqestMyCircleIds();
            }
        });
        // Writing, reading and the room list need a bound account; book list and audio open
        // without that check.
        llWriteSns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }
                Intent intent = new Intent(mActivityFrame, ActivityWriteSns.class);
                startActivity(intent);
            }
        });
        llReadSns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }
                Intent intent = new Intent(mActivityFrame, ActivityReadSns.class);
                startActivity(intent);
            }
        });
        llComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }
                Intent intent = new Intent(mActivityFrame, ActivityRoomList.class);
                startActivity(intent);
            }
        });
        llBookList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivityFrame, ActivityBL.class));
            }
        });
        llEarnCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivityFrame, ActivityEarnCoin.class));
            }
        });
        llAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivityFrame, ActivityAudioBookStore.class));
            }
        });

        // The label set in setValuesForViews decides the target: when it equals the configured
        // snsRName, the configured snsRUrl opens in ActivityWeb with nocache; otherwise the
        // earn-coin screen opens.
        llEarnCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = OnlineConfigManager.getConfigParams(mActivityFrame, "snsRName");
                String url = OnlineConfigManager.getConfigParams(mActivityFrame, "snsRUrl");
                if (tvEarnCoin.getText().toString().equals(title)) {
                    ModelWeb web = new ModelWeb();
                    web.setTitle(title);
                    web.setUrl(url);
                    Intent intent = new Intent(mActivityFrame, ActivityWeb.class);
                    intent.putExtra("nocache", true);
                    intent.putExtra("web", web);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mActivityFrame, ActivityEarnCoin.class));
                }
            }
        });
        findViewById(R.id.llAccounts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IWXAPI wxapi = GlobalManager.getInstance().getWxapi();
                String deviceId = MethodsUtil.getDeviceID();
                String mTag = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "mm-ss");
                try {
                    mTag = URLEncoder.encode(mTag, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Builds a WeChat mini-program launch request of release type whose path carries
                // the device id and the current time in milliseconds, and sends it through the
                // IWXAPI instance held by GlobalManager.
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID";  // 填小程序原始id
                req.path = "?channel=yueting&deviceId=" + deviceId + "&time=" + System.currentTimeMillis();                   // 可带参数
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                wxapi.sendReq(req);
            }
        });
        findViewById(R.id.tvReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivityFrame, ActivityAddReport.class));
            }
        });
    }

    @Override
    protected void setAdapters() {
        // The all list's header view was added in initViews, before this adapter is attached.
        mListView.setAdapter(mTopicAdapter);
        mAtMeListView.setAdapter(mAtMeTopicAdapter);
        mFriendListView.setAdapter(mFriendTopicAdapter);
        mAllListView.setAdapter(mAllTopicAdapter);
        mFavoriteListView.setAdapter(mFavoriteTopicAdapter);
        mAttendListView.setAdapter(mAttendTopicAdapter);
        mHeaderGrid.setAdapter(mTopicTypeAdapter);
    }

    @Override
    protected void initOver() {
        // Only the all page loads at start; the other pages load when first selected in
        // onPageSelected. The ban-reply ids and topic blacklist are refreshed alongside.
        startAllRequest(false);
        startGetBanReplyTopicIds();
        BusinessUtil.requestTopicBlackList();
        // After 60 000 ms the banner is made non-focusable and INVISIBLE, which keeps its layout
        // space.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvMsg.setFocusable(false);
                tvMsg.setVisibility(View.INVISIBLE);
            }
        }, 60 * 1000);
        FlowAdCoManager.getInstance().loadFlowAd();
    }

    /**
     * Loads page mIndex of the user's own topics, 20 per page. Without a bound account it closes
     * any running pull-down header and prompts login. isRequesting is set before the call and
     * cleared in each of the three handling callbacks, so every new path out of a request must
     * clear it or this page stops loading.
     */
    private void startRequest() {
        if (!BusinessUtil.isBindAccount()) {
            mPullToRefreshView.onHeaderRefreshComplete();
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        mListView.setEmptyViewPbLoading();
        // The page size 20 sent here must match the >= 20 footer test in the success handler.
        HttpGetMyTopicList.runTask(mIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
            @Override
            public void responseSuccess(List<ModelTopic> results, HttpRequestBaseTask<List<ModelTopic>> task) {
                mListView.setVisibility(View.VISIBLE);
                // A full page of 20 results means more may exist and shows the load-more footer; 7
                // results remove it.
                if (results.size() >= 20) {
                    mListView.addFooterLoadMore();
                } else {
                    mListView.removeFooterLoadMore();
                }
                // Counter 0 means a fresh load; the old rows are dropped only here, after a
                // response arrives, so a failed refresh keeps what was shown.
                if (mIndex == 0) {
                    mTopics.clear();
                }
                mTopics.addAll(results);
                mTopicAdapter.notifyDataSetChanged();
                // The counter moves forward only on success; after a failure the next attempt asks
                // for the same page again.
                mIndex++;
                mListView.setEmptyViewEmpty();
                mPullToRefreshView.onHeaderRefreshComplete();
                isRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelTopic> results) {

            }

            @Override
            public void responseFailed(ModelHttpFailed result, Object tag) {
                // Failure leaves the list and mIndex unchanged and switches the list and its empty
                // view to their refresh state.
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

    /**
     * Same flow as startRequest for the at-me page, except results pass through the blacklist
     * filter before they are appended.
     */
    private void startAtMeRequest() {
        if (!BusinessUtil.isBindAccount()) {
            mAtMePullToRefreshView.onHeaderRefreshComplete();
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        if (isAtMeRequesting) {
            return;
        }
        isAtMeRequesting = true;
        mAtMeListView.setEmptyViewPbLoading();
        HttpGetAtMeTopicList.runTask(mAtMeIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
            @Override
            public void responseSuccess(List<ModelTopic> results, HttpRequestBaseTask<List<ModelTopic>> task) {
                if (results.size() >= 20) {
                    mAtMeListView.addFooterLoadMore();
                } else {
                    mAtMeListView.removeFooterLoadMore();
                }
                if (mAtMeIndex == 0) {
                    mAtMeTopics.clear();
                }
                // Filtering runs after the footer check, so the footer uses the unfiltered count:
                // 20 returned with 3 filtered out still shows load more.
                GlobalManager.getInstance().filterBlackListTopic(results);
                mAtMeTopics.addAll(results);
                mAtMeTopicAdapter.notifyDataSetChanged();
                mAtMeIndex++;
                mAtMeListView.setEmptyViewEmpty();
                mAtMePullToRefreshView.onHeaderRefreshComplete();
                isAtMeRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelTopic> results) {

            }

            @Override
            public void responseFailed(ModelHttpFailed result, Object tag) {
                mAtMeListView.showRefresh();
                mAtMeListView.setEmptyViewRefresh();
                mAtMePullToRefreshView.onHeaderRefreshComplete();
                isAtMeRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object tag) {
                mAtMeListView.showRefresh();
                mAtMeListView.setEmptyViewRefresh();
                mAtMePullToRefreshView.onHeaderRefreshComplete();
                isAtMeRequesting = false;
            }
        });
    }

    /**
     * Favorites page loader, following the startAtMeRequest flow with mFavoriteIndex and
     * isFavoriteRequesting.
     */
    private void startFavoriteRequest() {
        if (!BusinessUtil.isBindAccount()) {
            mFavoritePullToRefreshView.onHeaderRefreshComplete();
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        if (isFavoriteRequesting) {
            return;
        }
        isFavoriteRequesting = true;
        mFavoriteListView.setEmptyViewPbLoading();
        HttpGetFavoriteTopicList.runTask(mFavoriteIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
            @Override
            public void responseSuccess(List<ModelTopic> results, HttpRequestBaseTask<List<ModelTopic>> task) {
                if (results.size() >= 20) {
                    mFavoriteListView.addFooterLoadMore();
                } else {
                    mFavoriteListView.removeFooterLoadMore();
                }
                if (mFavoriteIndex == 0) {
                    mFavoriteTopics.clear();
                }
                GlobalManager.getInstance().filterBlackListTopic(results);
                mFavoriteTopics.addAll(results);
                mFavoriteTopicAdapter.notifyDataSetChanged();
                mFavoriteIndex++;
                mFavoriteListView.setEmptyViewEmpty();
                mFavoritePullToRefreshView.onHeaderRefreshComplete();
                isFavoriteRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelTopic> results) {

            }

            @Override
            public void responseFailed(ModelHttpFailed result, Object tag) {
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

    /**
     * Attended page loader, following the same flow with mAttendIndex and isAttendRequesting.
     */
    private void startAttendRequest() {
        if (!BusinessUtil.isBindAccount()) {
            mAttendPullToRefreshView.onHeaderRefreshComplete();
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        if (isAttendRequesting) {
            return;
        }
        isAttendRequesting = true;
        mAttendListView.setEmptyViewPbLoading();
        HttpGetAttendTopicList.runTask(mAttendIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
            @Override
            public void responseSuccess(List<ModelTopic> results, HttpRequestBaseTask<List<ModelTopic>> task) {
                if (results.size() >= 20) {
                    mAttendListView.addFooterLoadMore();
                } else {
                    mAttendListView.removeFooterLoadMore();
                }
                if (mAttendIndex == 0) {
                    mAttendTopics.clear();
                }
                GlobalManager.getInstance().filterBlackListTopic(results);
                mAttendTopics.addAll(results);
                mAttendTopicAdapter.notifyDataSetChanged();
                mAttendIndex++;
                mAttendListView.setEmptyViewEmpty();
                mAttendPullToRefreshView.onHeaderRefreshComplete();
                isAttendRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelTopic> results) {

            }

            @Override
            public void responseFailed(ModelHttpFailed result, Object tag) {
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

    /**
     * Followed-users page loader, following the same flow with mFriendIndex and
     * isFriendRequesting.
     */
    private void startFriendRequest() {
        if (!BusinessUtil.isBindAccount()) {
            mFriendPullToRefreshView.onHeaderRefreshComplete();
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        if (isFriendRequesting) {
            return;
        }
        isFriendRequesting = true;
        mFriendListView.setEmptyViewPbLoading();
        HttpGetFollowUserTopicList.runTask(mFriendIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
            @Override
            public void responseSuccess(List<ModelTopic> results, HttpRequestBaseTask<List<ModelTopic>> task) {
                if (results.size() >= 20) {
                    mFriendListView.addFooterLoadMore();
                } else {
                    mFriendListView.removeFooterLoadMore();
                }
                if (mFriendIndex == 0) {
                    mFriendTopics.clear();
                }
                GlobalManager.getInstance().filterBlackListTopic(results);
                mFriendTopics.addAll(results);
                mFriendTopicAdapter.notifyDataSetChanged();
                mFriendIndex++;
                mFriendListView.setEmptyViewEmpty();
                mFriendPullToRefreshView.onHeaderRefreshComplete();
                isFriendRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelTopic> results) {

            }

            @Override
            public void responseFailed(ModelHttpFailed result, Object tag) {
                mFriendListView.showRefresh();
                mFriendListView.setEmptyViewRefresh();
                mFriendPullToRefreshView.onHeaderRefreshComplete();
                isFriendRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object tag) {
                mFriendListView.showRefresh();
                mFriendListView.setEmptyViewRefresh();
                mFriendPullToRefreshView.onHeaderRefreshComplete();
                isFriendRequesting = false;
            }
        });
    }

    /**
     * Loads the all-topics page with no login check. Besides the page number it sends the id of
     * the last loaded topic when appending (isFirst false and the list non-empty) and 0 otherwise;
     * calls from initOver and onPageSelected pass false but still send 0 because the list is empty
     * then.
     */
    private void startAllRequest(boolean isFirst) {
        if (isAllRequesting) {
            return;
        }
        isAllRequesting = true;
        mAllListView.setEmptyViewPbLoading();
        int id = 0;
        if (mAllTopics.size() > 0 && !isFirst) {
            id = mAllTopics.get(mAllTopics.size() - 1).getId();
        }
        HttpGetAllTopicList.runTask(mAllIndex, 20, id, 0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
            @Override
            public void responseSuccess(List<ModelTopic> results, HttpRequestBaseTask<List<ModelTopic>> task) {
                // The cast reaches the extra data carried by the all-topics response: a lite-novel
                // value, topic types and books for the adapter.
                HttpGetAllTopicList task2 = (HttpGetAllTopicList) task;
                if (results.size() >= 20) {
                    mAllListView.addFooterLoadMore();
                } else {
                    mAllListView.removeFooterLoadMore();
                }
                // Lite-novel data and books are handed to the adapter only when present, so a
                // response without them keeps the earlier values.
                if (task2.getLiteNovel() != null) {
                    mAllTopicAdapter.setLiteNovel(task2.getLiteNovel());
                }
                // Topic types are rebuilt only with the first page, at the same time as the topic
                // list is cleared.
                if (mAllIndex == 0) {
                    mAllTopics.clear();
                    mTopicTypes.clear();
                    if (task2.getTypes() != null) {
                        mTopicTypes.addAll(task2.getTypes());
                        // Pads the type list with nulls to a multiple of four: 5 types get 3 nulls
                        // (8 entries), 6 get 2, 7 get 1, and 8 get none. The grid click handler
                        // skips the nulls.
                        if (mTopicTypes.size() % 4 == 1) {
                            mTopicTypes.add(null);
                            mTopicTypes.add(null);
                            mTopicTypes.add(null);
                        } else if (mTopicTypes.size() % 4 == 2) {
                            mTopicTypes.add(null);
                            mTopicTypes.add(null);
                        } else if (mTopicTypes.size() % 4 == 3) {
                            mTopicTypes.add(null);
                        }
                    }
                    mTopicTypeAdapter.notifyDataSetChanged();
                }
                // 过滤黑名单动态
                GlobalManager.getInstance().filterBlackListTopic(results);
                // Results are filtered against the blacklist before being appended; the footer
                // above was decided from the unfiltered count.
                mAllTopics.addAll(results);
                if (task2.getBooks() != null && task2.getBooks().size() > 0) {
                    mAllTopicAdapter.setBooks(task2.getBooks());
                }
                mAllTopicAdapter.notifyDataSetChanged();
                mAllIndex++;
                mAllListView.setEmptyViewEmpty();
                mAllPullToRefreshView.onHeaderRefreshComplete();
                isAllRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelTopic> results) {

            }

            @Override
            public void responseFailed(ModelHttpFailed result, Object tag) {
                mAllListView.showRefresh();
                mAllListView.setEmptyViewRefresh();
                mAllPullToRefreshView.onHeaderRefreshComplete();
                isAllRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object tag) {
                mAllListView.showRefresh();
                mAllListView.setEmptyViewRefresh();
                mAllPullToRefreshView.onHeaderRefreshComplete();
                isAllRequesting = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After publishing, switch to the my-topics page through its tab handler, jump to the top,
        // and 100 ms later simulate a pull-down, which goes through onHeaderRefresh so mIndex
        // resets to 0 and the list reloads.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PUBLISH_TOPIC) { // 发布动态
            tvMine.performClick();
            mListView.setSelection(0);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.simulatePullDown();
                }
            }, 100);

        } else if (resultCode == RESULT_OK && requestCode == ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY && data != null) {
            // The reply screen hands back the position it was opened with, and the entry is
            // removed from the list of whichever page is current now. The bounds check covers a
            // list that has since shrunk and the default -1; on the all page the position was
            // already shifted past the header.
            int pos = data.getIntExtra("topicPos", -1);
            if (curPage == 0) {
                if (pos >= 0 && pos < mAllTopics.size()) {
                    mAllTopics.remove(pos);
                    mAllTopicAdapter.notifyDataSetChanged();
                }
            } else if (curPage == 1) {
                if (pos >= 0 && pos < mFriendTopics.size()) {
                    mFriendTopics.remove(pos);
                    mFriendTopicAdapter.notifyDataSetChanged();
                }
            } else if (curPage == 2) {
                if (pos >= 0 && pos < mAtMeTopics.size()) {
                    mAtMeTopics.remove(pos);
                    mAtMeTopicAdapter.notifyDataSetChanged();
                }
            } else if (curPage == 3) {
                if (pos >= 0 && pos < mTopics.size()) {
                    mTopics.remove(pos);
                    mTopicAdapter.notifyDataSetChanged();
                }
            } else if (curPage == 4) {
                if (pos >= 0 && pos < mFavoriteTopics.size()) {
                    mFavoriteTopics.remove(pos);
                    mFavoriteTopicAdapter.notifyDataSetChanged();
                }
            } else if (curPage == 5) {
                if (pos >= 0 && pos < mAttendTopics.size()) {
                    mAttendTopics.remove(pos);
                    mAttendTopicAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Selected page, starting at 0, the all page, and set in onPageSelected. setTextColor,
     * onActivityResult and backPressed branch on it.
     */
    private int curPage;

    /**
     * Colors the tab of curPage with BusinessUtil's selected color and the other five with
     * un_selected_color; a value outside 0..5 changes nothing.
     */
    private void setTextColor() {
        if (curPage == 0) {
            tvFriend.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAll.setTextColor(BusinessUtil.getSelectedColor());
            tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAtMe.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvFavorite.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAttend.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 1) {
            tvFriend.setTextColor(BusinessUtil.getSelectedColor());
            tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAll.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAtMe.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvFavorite.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAttend.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 2) {
            tvFriend.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAtMe.setTextColor(BusinessUtil.getSelectedColor());
            tvAll.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvFavorite.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAttend.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 3) {
            tvFriend.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvMine.setTextColor(BusinessUtil.getSelectedColor());
            tvAll.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAtMe.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvFavorite.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAttend.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 4) {
            tvFriend.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvFavorite.setTextColor(BusinessUtil.getSelectedColor());
            tvAll.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAtMe.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAttend.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 5) {
            tvFriend.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAttend.setTextColor(BusinessUtil.getSelectedColor());
            tvAll.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvAtMe.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvFavorite.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
        }
    }

    /**
     * Shows a non-cancellable progress dialog while fetching topic types. On success
     * GlobalManager's list is cleared and refilled and the publish screen opens for a result; on
     * failure the dialog just closes and the user has to tap publish again.
     */
    private void startRequestTopicTypes() {
        showProgressDialog("正在获取动态类型...", false, null);
        HttpGetTopicTypeList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopicType>>() {
            @Override
            public void responseSuccess(List<ModelTopicType> result, HttpRequestBaseTask<List<ModelTopicType>> task) {
                dismissProgressDialog();
                GlobalManager.getInstance().getTopicTypes().clear();
                GlobalManager.getInstance().getTopicTypes().addAll(result);
                Intent intent = new Intent(mActivityFrame, ActivityPublishTopic.class);
                startActivityForResult(intent, REQUEST_CODE_PUBLISH_TOPIC);
            }

            @Override
            public void responseSuccess(List<ModelTopicType> result) {
                dismissProgressDialog();
            }

            @Override
            public void responseFailed(ModelHttpFailed result, Object tag) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * On success the banned-reply list held by GlobalManager is cleared and refilled; on failure
     * the previous contents stay.
     */
    private void startGetBanReplyTopicIds() {
        HttpGetBanReplyTopicIds.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBanTopicReply>>() {
            @Override
            public void responseSuccess(List<ModelBanTopicReply> result, HttpRequestBaseTask<List<ModelBanTopicReply>> task) {
                GlobalManager.getInstance().getBanTopicReplyIds().clear();
                GlobalManager.getInstance().getBanTopicReplyIds().addAll(result);
            }

            @Override
            public void responseSuccess(List<ModelBanTopicReply> result) {

            }

            @Override
            public void responseFailed(ModelHttpFailed result, Object tag) {

            }

            @Override
            public void responseException(Exception e, Object tag) {

            }
        });
    }

    private void showMoreOpDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_4);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_sns_view_dialog_more_op, null);
        view.setBackgroundResource(BusinessUtil.getPopMenuBg());
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvFavorite = (TextView) view.findViewById(R.id.tvFavorite);
        TextView tvAttend = (TextView) view.findViewById(R.id.tvAttend);
        TextView tvSearchUser = (TextView) view.findViewById(R.id.tvSearchUser);
        TextView tvChangeStyle = (TextView) view.findViewById(R.id.tvChangeStyle);
        tvFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivityFrame, ActivityFavoriteTopicList.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        tvAttend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivityFrame, ActivityAttendTopicList.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        tvSearchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivityFrame, ActivitySearchPlayerForVite.class));
                dialog.dismiss();
            }
        });

        tvChangeStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.setTopicStyle(0);
                Activity topTwo = BusinessUtil.getSecondTopActivity();
                finish();
                if (topTwo != null && !topTwo.isFinishing()) {
                    BusinessUtil.changeTopicStyle(topTwo);
                }
            }
        });

        int[] location = new int[2];
        ivMore.getLocationOnScreen(location);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        int y = (int) (location[1] + ivMore.getHeight() - MethodsUtil.getStatusBarHeight(mActivityFrame) + 8 * MethodsUtil.getScreenDensity());
        lp.y = y;//新位置Y坐标
        int x = (int) (MethodsUtil.getScreenWidth() - 122 * MethodsUtil.getScreenDensity());
        lp.x = x;
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        dialog.show();
    }

    /**
     * Reaches DrawerLayout's private mLeftDragger and that ViewDragHelper's mEdgeSize by
     * reflection. If the library's field names differ, NoSuchFieldException is caught and the
     * default edge stays.
     */
    private void setDrawerLeftEdgeSize() {
        // find ViewDragHelper and set it accessible
        try {
            Field leftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            leftDraggerField.setAccessible(true);
            ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField.get(drawerLayout);
            // find edgesize and set is accessible
            Field edgeSizeField = leftDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            int edge = edgeSizeField.getInt(leftDragger);
            // widen the drag edge to at least 10% of the screen width
            Point displaySize = new Point();
            mActivityFrame.getWindowManager().getDefaultDisplay().getSize(displaySize);
            // On a 1080 px wide display the edge becomes at least 108 px; Math.max keeps a wider
            // existing edge.
            edgeSizeField.setInt(leftDragger, Math.max(edge, (int) (displaySize.x * 0.1)));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * type 0 continues to the topic list and type 1 to circles. The progress dialog can be
     * cancelled; cancelling nulls mHttpQueryTopicCloseState so the task != field check drops the
     * late reply.
     */
    private void queryCloseTopicState(final int type) {
        showProgressDialog("正在查询状态...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mHttpQueryTopicCloseState = null;
            }
        });
        mHttpQueryTopicCloseState = HttpQueryTopicCloseState.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer result, HttpRequestBaseTask<Integer> task) {
                // isFinishing also stops screens from being opened by an activity that is closing.
                if (isFinishing() || mHttpQueryTopicCloseState != task) {
                    return;
                }
                dismissProgressDialog();
                // The decision reads the closeTopic preference again rather than the Integer
                // result; any value other than 1, including a still-missing -1, continues the way
                // llSns and llCircle do past their gates.
                int closeTopic = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
                if (closeTopic == 1) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n你已经关闭动态/圈子,请到设置里去开启\n", "知道了", null, true);
                } else {
                    if (type == 0) {
                        if (BusinessUtil.getTopicStyle() == 0) {
                            startActivity(new Intent(mActivityFrame, ActivityMyTopicList.class));
                        } else {
                            startActivity(new Intent(mActivityFrame, ActivityMyTopicList.class));
                        }
                    } else if (type == 1) {
                        if (GlobalManager.getInstance().getMyCircleIds() != null) {
                            Intent intent = new Intent(mActivityFrame, ActivityMyCircleList.class);
                            startActivity(intent);
                        } else {
                            startReuqestMyCircleIds();
                        }
                    }
                }
            }

            @Override
            public void responseSuccess(Integer result) {

            }

            @Override
            public void responseFailed(ModelHttpFailed result, Object tag) {
                // Only the current task's failure is shown: the server message when non-empty,
                // otherwise the dialog just closes.
                if (tag == mHttpQueryTopicCloseState) {
                    dismissProgressDialog();
                    if (result != null && result.getValue() != null && result.getValue().length() > 0) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result.getValue(), "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseException(Exception e, Object tag) {
                // An exception is reported by its class name only.
                if (tag == mHttpQueryTopicCloseState) {
                    dismissProgressDialog();
                    if (e != null) {
                        try {
                            String str = "" + String.valueOf(e.getClass());
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", str, "知道了", null, true);
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the same cancel pattern as queryCloseTopicState. On success it stores the ids in
     * GlobalManager, so later circle taps skip this request, and then opens the circle list.
     */
    private void startReuqestMyCircleIds() {
        showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mHttpGetMyCircleIds = null;
            }
        });
        mHttpGetMyCircleIds = HttpGetMyCircleIds.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<String>>() {
            @Override
            public void responseSuccess(List<String> result, HttpRequestBaseTask<List<String>> task) {
                if (task != mHttpGetMyCircleIds) {
                    return;
                }
                dismissProgressDialog();
                GlobalManager.getInstance().setMyCircleIds(result);
                Intent intent = new Intent(mActivityFrame, ActivityMyCircleList.class);
                startActivity(intent);
            }

            @Override
            public void responseSuccess(List<String> result) {

            }

            @Override
            public void responseFailed(ModelHttpFailed result, Object tag) {
                if (tag == mHttpGetMyCircleIds) {
                    dismissProgressDialog();
                    if (result != null && result.getValue() != null && result.getValue().length() > 0) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result.getValue(), "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (tag == mHttpGetMyCircleIds) {
                    dismissProgressDialog();
                    if (e != null) {
                        String str = "查询失败," + String.valueOf(e.getClass());
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", str, "知道了", null, true);
                    }
                }
            }
        });
    }

    /**
     * Builds the book strip once: llBooks is filled only while it is GONE, an already shown strip
     * is left untouched, and a null or empty list hides and empties it.
     */
    private void initSnsBooks() {
        List<ModelBook> list = GlobalManager.getInstance().getSnsBooks();
        list = BusinessUtil.resortBooks(list);
        if (list != null && list.size() > 0 && llBooks.getVisibility() == View.GONE) {
            llBooks.setVisibility(View.VISIBLE);
            llBooks.removeAllViews();
            // Book width is (80% of the screen minus 15 dp) / 4, times 0.95. For 1080 px at
            // density 3: 864 - 45 = 819, 819 / 4 = 204, 204 * 0.95 = 193.8 stored as 193; the
            // cover is 193 * 4 / 3 = 257 px tall.
            int bookWidth = (int) (MethodsUtil.getScreenWidth() * 0.8);
            bookWidth = bookWidth - (int) (15 * MethodsUtil.getScreenDensity());
            bookWidth /= 4;
            bookWidth *= 0.95;
            for (int i = 0; i < list.size(); i++) {
                final ModelBook book = list.get(i);
                View view = LayoutInflater.from(MyApp.mInstance).inflate(R.layout.yt_item_book_grid, null);
                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                TextView tvType = (TextView) view.findViewById(R.id.tvType);
                FrameLayout flCover = (FrameLayout) view.findViewById(R.id.flCover);
                ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
                ImageView ivVipNovelFlag = (ImageView) view.findViewById(R.id.ivVipNovelFlag);
                // The first four books (i 0..3) count as shown at once and are tagged so the
                // scroll listener skips them; later books are reported when scrolled into view.
                if (i <= 3) {
                    view.setTag("show");
                    RecommendDataManager.getInstance().addRecommendDataShow(book.getBookId(), "社区首页");
                }
                tvTitle.getLayoutParams().width = bookWidth;
                tvType.getLayoutParams().width = bookWidth;
                flCover.getLayoutParams().width = bookWidth;
                flCover.getLayoutParams().height = bookWidth * 4 / 3;
                ivImage.getLayoutParams().width = bookWidth;
                ivImage.getLayoutParams().height = bookWidth * 4 / 3;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 5 dp gap between covers, none before the first.
                if (i != 0) {
                    params.leftMargin = (int) (5 * MethodsUtil.getScreenDensity());
                }
                llBooks.addView(view, params);
                tvTitle.setText(book.getBookName());
                tvType.setText(book.getTypeName());
                MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), ivImage);
                // The VIP flag shows only when the vipIcon config equals "1" and the book's
                // vip-free value is 1.
                if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "vipIcon").equals("1") && book.getVipFree() == 1) {
                    ivVipNovelFlag.setVisibility(View.VISIBLE);
                } else {
                    ivVipNovelFlag.setVisibility(View.GONE);
                }

                // Opens the book detail with "社区首页" as the recommendation source and records the
                // click for that source.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                        intent.putExtra(YtActivityBookDetail.BOOK, book);
                        intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, "社区首页");
                        startActivity(intent);
                        RecommendDataManager.getInstance().addRecommendData(book.getBookId(), "社区首页", 1, 0, 0);
                    }
                });

                // View.OnScrollChangeListener exists from API 23, hence the check; below it only
                // the first four books are ever reported as shown. The listener is set on every
                // loop pass with the same list, so whichever is set last behaves like the others.
                if (BusinessUtil.getSdkInt() >= 23) {
                    final List<ModelBook> books = list;
                    scBooks.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                            // Child j counts as shown once its right edge (x + width) is below
                            // scrollX plus the screen width: a child at x 800 and 200 wide ends at
                            // 1000, under 0 + 1080, so it is reported. Index j maps to
                            // books.get(j) because llBooks holds exactly one child per book in
                            // list order.
                            int count = llBooks.getChildCount();
                            for (int j = 0; j < count; j++) {
                                View childView = llBooks.getChildAt(j);
                                if (childView.getTag() != null && childView.getTag().equals("show")) {
                                    continue;
                                }
                                int w = scBooks.getScrollX() + MethodsUtil.getScreenWidth();
                                float maxX = childView.getX() + childView.getWidth();
                                if (w > maxX) {
                                    childView.setTag("show");
                                    RecommendDataManager.getInstance().addRecommendDataShow(books.get(j).getBookId(), "社区首页");
                                }
                            }
                        }
                    });
                }
            }
        } else if (list != null && list.size() > 0 && llBooks.getVisibility() == View.VISIBLE) {
            // 显示过 不再更新
        } else {
            llBooks.setVisibility(View.GONE);
            llBooks.removeAllViews();
        }
    }

    /**
     * Returns true when it handled back: an open left drawer is closed, or, if the current page's
     * list is scrolled past its first row, the list jumps to the top and a simulated pull-down
     * refreshes the page. It returns false when neither applies, leaving back to the caller. On
     * the all page row 0 is the type header.
     */
    public boolean backPressed() {
        //如果左侧菜单已经打开，则关闭菜单
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
            return true;
        }
        if (curPage == 0) {
            if (mAllListView.getFirstVisiblePosition() >= 1) {
                mAllListView.setSelection(0);
                // The pull-down is posted to run after this method returns, following the jump to
                // row 0.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAllPullToRefreshView.simulatePullDown();
                    }
                });
                return true;
            }
        } else if (curPage == 1) {
            if (mFriendListView.getFirstVisiblePosition() >= 1) {
                mFriendListView.setSelection(0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFriendPullToRefreshView.simulatePullDown();
                    }
                });
                return true;
            }
        } else if (curPage == 2) {
            if (mAtMeListView.getFirstVisiblePosition() >= 1) {
                mAtMeListView.setSelection(0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAtMePullToRefreshView.simulatePullDown();
                    }
                });
                return true;
            }
        } else if (curPage == 3) {
            if (mListView.getFirstVisiblePosition() >= 1) {
                mListView.setSelection(0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.simulatePullDown();
                    }
                });
                return true;
            }
        } else if (curPage == 4) {
            if (mFavoriteListView.getFirstVisiblePosition() >= 1) {
                mFavoriteListView.setSelection(0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFavoritePullToRefreshView.simulatePullDown();
                    }
                });
                return true;
            }
        } else if (curPage == 5) {
            if (mAttendListView.getFirstVisiblePosition() >= 1) {
                mAttendListView.setSelection(0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAttendPullToRefreshView.simulatePullDown();
                    }
                });
                return true;
            }
        }
        return false;
    }
}
