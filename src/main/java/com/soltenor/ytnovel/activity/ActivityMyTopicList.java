/*
 * Shows a paged social feed in four lists, the user's own topics, topics that mention the user,
 * topics from followed users and an all-topics square, each on a page of a ViewPager with its own
 * pull-to-refresh and load-more. The page count comes from an online config flag or the logged-in
 * user, and that choice decides page order, tab click targets, text colours and which list a
 * returned result edits. The framework hooks depend on each other: initValues sets tabCount and
 * the backing lists, initViews builds pages into views, setListeners wires paging and setAdapters
 * binds lists. Each list has a busy flag and a page index. Its request method appends one page of
 * 20 topics, or replaces the list when the index is 0.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.app.Dialog;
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
import com.soltenor.ytnovel.adapter.AdapterTopicTypeGrid;
import com.soltenor.ytnovel.asynctask.HttpGetAllTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetAtMeTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetBanReplyTopicIds;
import com.soltenor.ytnovel.asynctask.HttpGetFollowUserTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetMyTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetTopicTypeList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.jingjia.FlowAdCoManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelBanTopicReply;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelTopicType;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every list field below is filled in place and then followed by notifyDataSetChanged. Its adapter
 * keeps the same list object, so reassigning a list would leave the adapter showing stale data.
 */
public class ActivityMyTopicList extends ActivityFrame{
    /**
     * Request code for ActivityPublishTopic. onActivityResult matches it to switch to the user's
     * own page and refresh it.
     */
    public static final int REQUEST_CODE_PUBLISH_TOPIC = 4369;

    private ImageView ivPublish;
    private ImageView ivRule;
    private ImageView ivMore;
    private TextView tvMsg;
    private ViewPager vpPager;
    private TextView tvAll;
    private TextView tvMine;
    private TextView tvAtMe;
    private TextView tvFriend;
    private ImageView ivIndicator;
    private ImageView ivTop1;
    private ImageView ivTop2;
    private ImageView ivTop3;
    private ImageView ivTop4;

    /**
     * Pages for the ViewPager, in tab order: the all-topics page (only when tabCount is 4), then
     * friends, then mentions, then the user's own topics.
     */
    private List<View> views;
    private ViewPagerUtil viewPagerUtil;
    /**
     * Either 3 or 4. It decides whether the all-topics page exists, so every position-to-list
     * mapping below is offset by one when it is 4.
     */
    private int tabCount;
    /**
     * Index of the selected ViewPager page, set in onPageSelected. It picks the tab colour and the
     * list a returned detail result edits.
     */
    private int curPage;

    /**
     * Views and data for the user's own topics page. In the four-tab layout it sits at position 3,
     * otherwise at position 2.
     */
    private LoadMoreListView mListView;
    private List<ModelTopic> mTopics;
    private AdapterTopicList mTopicAdapter;
    private PullToRefreshView mPullToRefreshView;

    private LoadMoreListView mAtMeListView;
    private List<ModelTopic> mAtMeTopics;
    private AdapterFriendTopicList mAtMeTopicAdapter;
    private PullToRefreshView mAtMePullToRefreshView;

    private LoadMoreListView mFriendListView;
    private List<ModelTopic> mFriendTopics;
    private AdapterFriendTopicList mFriendTopicAdapter;
    private PullToRefreshView mFriendPullToRefreshView;

    private LoadMoreListView mAllListView;
    private List<ModelTopic> mAllTopics;
    private AdapterFriendTopicList mAllTopicAdapter;
    private PullToRefreshView mAllPullToRefreshView;

    /**
     * Topic-type grid shown as a header above the all-topics list. It is filled from the first
     * page of the all-topics request and padded with null cells.
     */
    private MyGridView mHeaderGrid;
    private List<ModelTopicType> mTopicTypes;
    private AdapterTopicTypeGrid mTopicTypeAdapter;

    /**
     * Each list pairs a busy flag, which blocks overlapping requests for that list, with the next
     * page index to request. Index 0 means the next success replaces the list instead of
     * appending.
     */
    private boolean isRequesting;
    private int mIndex;
    private boolean isAtMeRequesting;
    private int mAtMeIndex;
    private boolean isFriendRequesting;
    private int mFriendIndex;
    private boolean isAllRequesting;
    private int mAllIndex;

    /**
     * Static handle to the live instance, assigned in initValues.
     */
    public static ActivityFrame mInstance;
    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_my_topic_list);
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points at this instance, so destroying an older instance does
        // not wipe the reference held by a newer one.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initValues() {
        // Each adapter is built over its own list here. All later updates mutate these same lists.
        mInstance=this;
        views =new ArrayList<>();

        mTopics =new ArrayList<>();
        mTopicAdapter =new AdapterTopicList(mTopics, mActivityFrame);

        mAtMeTopics=new ArrayList<>();
        mAtMeTopicAdapter=new AdapterFriendTopicList(mAtMeTopics,mActivityFrame);

        mFriendTopics=new ArrayList<>();
        mFriendTopicAdapter=new AdapterFriendTopicList(mFriendTopics,mActivityFrame);

        mAllTopics=new ArrayList<>();
        mAllTopicAdapter=new AdapterFriendTopicList(mAllTopics,mActivityFrame);

        mTopicTypes =new ArrayList<>();
        mTopicTypeAdapter=new AdapterTopicTypeGrid(mTopicTypes,mActivityFrame);

        // Three tabs by default. Four when the online config value "allTopic" is exactly "1", or
        // when the logged-in user's id equals 4. A null user keeps the config result.
        tabCount=3;
        if(OnlineConfigManager.getConfigParams(mActivityFrame,"allTopic").equals("1")){
            tabCount=4;
        }
        if(AccountManager.getInstance().getUserInfo()!=null){
            if(AccountManager.getInstance().getUserInfo().getId()==4){
                tabCount=4;
            }
        }

    }

    @Override
    protected void initViews() {
        ivPublish=(ImageView)findViewById(R.id.ivPublish);
        ivRule=(ImageView)findViewById(R.id.ivRule);
        ivMore=(ImageView)findViewById(R.id.ivMore);
        tvMsg=(TextView)findViewById(R.id.tvMsg);
        vpPager=(ViewPager)findViewById(R.id.vpPager);
        tvMine=(TextView)findViewById(R.id.tvMine);
        tvAtMe=(TextView)findViewById(R.id.tvAtMe);
        tvFriend=(TextView)findViewById(R.id.tvFriend);
        tvAll=(TextView)findViewById(R.id.tvAll);
        ivIndicator=(ImageView)findViewById(R.id.ivIndicator);

        // The all-topics page is always inflated and wired, so the all-topics fields and listeners
        // are never null. It only joins the pager when tabCount is 4.
        View allPage= LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list,null);
        if(tabCount==4){
            views.add(allPage);
        }
        ivTop1=(ImageView)allPage.findViewById(R.id.ivTop);
        mAllListView=(LoadMoreListView)allPage.findViewById(R.id.listView);
        mAllPullToRefreshView=(PullToRefreshView)allPage.findViewById(R.id.pullRefreshView);
        // Pull-down refresh is enabled on every page. Loading more is done by the list's footer
        // instead of pulling from the bottom.
        mAllPullToRefreshView.setNeedPullDownUpdate(true);
        mAllPullToRefreshView.setNeedPullHighLoadMore(false);
        // The header becomes list position 0, so item clicks on this list are shifted by one
        // before indexing mAllTopics.
        View view= LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_all_topic_header,null);
        mHeaderGrid=(MyGridView)view.findViewById(R.id.gridViewType);
        mAllListView.addHeaderView(view);

        // Pages are added in the order friends, mentions, mine. This order must match the tab
        // click targets, onPageSelected and onActivityResult.
        View friendPage= LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list,null);
        views.add(friendPage);
        ivTop3=(ImageView)friendPage.findViewById(R.id.ivTop);
        mFriendListView=(LoadMoreListView)friendPage.findViewById(R.id.listView);
        mFriendPullToRefreshView=(PullToRefreshView)friendPage.findViewById(R.id.pullRefreshView);
        mFriendPullToRefreshView.setNeedPullDownUpdate(true);
        mFriendPullToRefreshView.setNeedPullHighLoadMore(false);

        View atMePage= LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list,null);
        views.add(atMePage);
        ivTop2=(ImageView)atMePage.findViewById(R.id.ivTop);
        mAtMeListView=(LoadMoreListView)atMePage.findViewById(R.id.listView);
        mAtMePullToRefreshView=(PullToRefreshView)atMePage.findViewById(R.id.pullRefreshView);
        mAtMePullToRefreshView.setNeedPullDownUpdate(true);
        mAtMePullToRefreshView.setNeedPullHighLoadMore(false);

        View minePage= LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list,null);
        views.add(minePage);
        ivTop4=(ImageView)minePage.findViewById(R.id.ivTop);
        mListView=(LoadMoreListView)minePage.findViewById(R.id.listView);
        mPullToRefreshView=(PullToRefreshView)minePage.findViewById(R.id.pullRefreshView);
        mPullToRefreshView.setNeedPullDownUpdate(true);
        mPullToRefreshView.setNeedPullHighLoadMore(false);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("社区动态");
        // Only the own and friends lists get custom empty-state text. The other two keep whatever
        // LoadMoreListView supplies.
        mListView.getTvEmpty().setText("您还没有发布过动态\n点击底部发布按钮发布动态");
        mFriendListView.getTvEmpty().setText("您关注的人还没有发布过动态");
        setTextColor();

        ivPublish.setImageResource(BusinessUtil.getPublishTopicIcon());
        ivTop1.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop2.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop3.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop4.setImageResource(BusinessUtil.getBackTopIcon());

        if(tabCount==4){
            tvAll.setVisibility(View.VISIBLE);
        }
        // The indicator is one tab wide. For example, a 1080 px screen with 4 tabs gives a 270 px
        // bar, and with 3 tabs a 360 px bar.
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)ivIndicator.getLayoutParams();
        lp.width= MethodsUtil.getScreenWidth()/tabCount;
        ivIndicator.setLayoutParams(lp);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());

        String msg=OnlineConfigManager.getConfigParams(mActivityFrame,"snsmsg");
        // Replaces the layout's notice text only when the online config returns a non-empty
        // string.
        if(msg.length()>0){
            tvMsg.setText(msg);
        }
    }

    @Override
    protected void setListeners() {
        //发布动态
        ivPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkNBPhone returns true, publishing stops here.
                if(BusinessUtil.checkNBPhone(mActivityFrame)){
                    return;
                }
                // Topic types are needed by the publish screen. If the shared cache is empty they
                // are fetched first, and startRequestTopicTypes opens the publish screen on
                // success.
                if(GlobalManager.getInstance().getTopicTypes().size()>0){
                    Intent intent = new Intent(mActivityFrame, ActivityPublishTopic.class);
                    startActivityForResult(intent, REQUEST_CODE_PUBLISH_TOPIC);
                }else{
                    startRequestTopicTypes();

                }
            }
        });

        //更多操作
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOpDialog();
            }
        });

        //点击我的动态动态项查看动态详情
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on footer rows have positions past the data, so they are ignored.
                if (position >= mTopics.size()) {
                    return;
                }
                ModelTopic topic = mTopics.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityReplyTopic.class);
                // topicPos is handed to the detail screen, which sends it back in onActivityResult
                // to identify the row to remove.
                intent.putExtra("topic", topic);
                intent.putExtra("topicPos",position);
                startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
            }
        });

        //加载更多我的动态
        mListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button appears once the first visible row is index 20 or more,
                // which is past the first page of 20.
                if(firstVisibleItem>=20){
                    ivTop4.setVisibility(View.VISIBLE);
                }else{
                    ivTop4.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void doLoadData() {
                // Fired by the list footer. It fetches page mIndex, which the previous success
                // already advanced.
                startRequest();
            }
        });

        //下来刷新我的动态
        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Ignored while a request is running, so resetting the index cannot corrupt an
                // in-flight load-more.
                if(isRequesting){
                    return;
                }
                mIndex=0;
                startRequest();
            }
        });

        //点击@我的动态项查看动态详情
        mAtMeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mAtMeTopics.size()) {
                    return;
                }
                ModelTopic topic = mAtMeTopics.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityReplyTopic.class);
                intent.putExtra("topic", topic);
                intent.putExtra("topicPos",position);
                startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
            }
        });

        //加载更多@我的动态
        mAtMeListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem>=20){
                    ivTop2.setVisibility(View.VISIBLE);
                }else{
                    ivTop2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void doLoadData() {
                startAtMeRequest();
            }
        });

        //下拉刷新@我的动态
        mAtMePullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if(isAtMeRequesting){
                    return;
                }
                mAtMeIndex=0;
                startAtMeRequest();
            }
        });

        //点击朋友动态项查看动态详情
        mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mFriendTopics.size()) {
                    return;
                }
                ModelTopic topic = mFriendTopics.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityReplyTopic.class);
                intent.putExtra("topic", topic);
                intent.putExtra("topicPos",position);
                startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
            }
        });

        //加载更多朋友动态
        mFriendListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem>=20){
                    ivTop3.setVisibility(View.VISIBLE);
                }else{
                    ivTop3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void doLoadData() {
                startFriendRequest();
            }
        });

        //下来刷新朋友动态
        mFriendPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if(isFriendRequesting){
                    return;
                }
                mFriendIndex=0;
                startFriendRequest();
            }
        });

        //点击广场动态项查看动态详情
        mAllListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops the header offset. Position 0 is the type grid, so the first topic is at
                // 1, and a header click becomes -1 and is rejected.
                position-=1;
                if(position<0||position>=mAllTopics.size()){
                    return;
                }
                ModelTopic topic = mAllTopics.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityReplyTopic.class);
                intent.putExtra("topic", topic);
                intent.putExtra("topicPos",position);
                startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
            }
        });

        //点击类型查看类型动态
        mHeaderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cells past the real types are null padding added by startAllRequest, so they are
                // skipped here.
                if(position<mTopicTypes.size()) {
                    ModelTopicType item = mTopicTypes.get(position);
                    if (item != null) {
                        Intent intent = new Intent(mActivityFrame, ActivityTypeTopicList.class);
                        intent.putExtra("type", item);
                        startActivity(intent);
                    }
                }
            }
        });

        //加载更多广场动态
        mAllListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem>=20){
                    ivTop1.setVisibility(View.VISIBLE);
                }else{
                    ivTop1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void doLoadData() {
                // Passing false lets the request send the id of the last loaded topic as a paging
                // cursor.
                startAllRequest(false);
            }
        });

        //下来刷新广场动态
        mAllPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if(isAllRequesting){
                    return;
                }
                mAllIndex=0;
                // Passing true forces lastTopicId to 0, so a refresh starts from the newest topics
                // rather than after the last one shown.
                startAllRequest(true);
            }
        });

        //页面切换
        viewPagerUtil=new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int screenWidth= MethodsUtil.getScreenWidth(mActivityFrame);
                // Moves the indicator by one tab width per page plus the drag fraction. For
                // example, width 1080, 4 tabs, position 1 and 540 px dragged gives 270 + 135 =
                // 405.
                int v= screenWidth* position/tabCount+positionOffsetPixels/tabCount;
                ivIndicator.setX(v);
            }

            @Override
            public void onPageSelected(int position) {
                // Stored before setTextColor so the highlighted tab matches the new page.
                curPage=position;
                setTextColor();
                // A page is loaded lazily only while its list is still empty. Positions map to
                // lists differently in the 4-tab and 3-tab layouts, following the page order in
                // initViews.
                if(tabCount==4){
                    if (position == 0) {
                        if (mAllTopics.size() == 0) {
                            mAllIndex=0;
                            startAllRequest(false);
                        }
                    } else if (position == 1) {
                        if (mFriendTopics.size() == 0) {
                            mFriendIndex=0;
                            startFriendRequest();
                        }
                    }else if(position==2){
                        if(mAtMeTopics.size()==0){
                            mAtMeIndex=0;
                            startAtMeRequest();
                        }
                    }else if(position==3){
                        if(mTopics.size()==0){
                            mIndex=0;
                            startRequest();
                        }
                    }
                }else{
                    if (position == 0) {
                        if (mFriendTopics.size() == 0) {
                            mFriendIndex=0;
                            startFriendRequest();
                        }
                    }else if(position==1){
                        if(mAtMeTopics.size()==0){
                            mAtMeIndex=0;
                            startAtMeRequest();
                        }
                    }else if(position==2){
                        if(mTopics.size()==0){
                            mIndex=0;
                            startRequest();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tab clicks only change the pager item. onPageSelected then does the colouring and
        // loading.
        if(tabCount==4){
            tvAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vpPager.setCurrentItem(0);
                }
            });
            tvFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vpPager.setCurrentItem(1);
                }
            });
            tvAtMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vpPager.setCurrentItem(2);
                }
            });
            tvMine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vpPager.setCurrentItem(3);
                }
            });
        }else{
            tvFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vpPager.setCurrentItem(0);
                }
            });
            tvAtMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vpPager.setCurrentItem(1);
                }
            });
            tvMine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vpPager.setCurrentItem(2);
                }
            });

            // In the three-tab layout tvAll is not made visible here, and its click does nothing.
            tvAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // Each back-to-top button jumps its own list to the first row.
        ivTop4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.setSelection(0);
            }
        });

        ivTop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFriendListView.setSelection(0);
            }
        });

        ivTop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAtMeListView.setSelection(0);
            }
        });

        ivTop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAllListView.setSelection(0);
            }
        });

        tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the notice text currently on screen in a one-button dialog.
                String msg = tvMsg.getText().toString();
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
            }
        });

        ivRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the community rules page in the in-app web activity, with the "nocache"
                // extra set to true.
                ModelWeb link = new ModelWeb();
                link.setTitle("社区规则");
                link.setUrl("https://m.novelapp.example/pages/Html/snsRule.html");
                Intent intent = new Intent(mActivityFrame, ActivityWeb.class);
                intent.putExtra("nocache",true);
                intent.putExtra("web", link);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAdapters() {
        // The all-topics list gets its adapter after addHeaderView in initViews, so the header
        // stays in place above the topics.
        mListView.setAdapter(mTopicAdapter);
        mAtMeListView.setAdapter(mAtMeTopicAdapter);
        mFriendListView.setAdapter(mFriendTopicAdapter);
        mAllListView.setAdapter(mAllTopicAdapter);
        mHeaderGrid.setAdapter(mTopicTypeAdapter);
    }

    @Override
    protected void initOver() {
        // Loads the first page in the pager, the all-topics page or the friends page, directly.
        // The other pages wait for onPageSelected.
        if(tabCount==4){
            startAllRequest(false);
        }else{
            startFriendRequest();
        }

        //是否屏蔽回复
        startGetBanReplyTopicIds();

        //获取用户封号列表
        BusinessUtil.requestTopicBlackList();

        // After 60000 ms (one minute), the notice is hidden and made unfocusable, stopping further
        // interaction with it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvMsg.setFocusable(false);
                tvMsg.setVisibility(View.INVISIBLE);
            }
        }, 60000);
        // Starts loading feed ads through FlowAdCoManager.
        FlowAdCoManager.getInstance().loadFlowAd();
    }


    //获取我的动态列表
    private void startRequest() {
        // The busy flag drops duplicate calls from footer, refresh and page selection. Every
        // callback clears it, so a failure does not block later attempts.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // The list's empty view shows a spinner until a callback swaps it for the empty or retry
        // state.
        mListView.setEmptyViewPbLoading();
        // Requests page mIndex with 20 topics per page.
        HttpGetMyTopicList.runTask(mIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
            @Override
            public void responseSuccess(List<ModelTopic> result) {

            }

            @Override
            public void responseSuccess(List<ModelTopic> result, HttpRequestBaseTask<List<ModelTopic>> task) {
                mListView.setVisibility(View.VISIBLE);
                // A full page of 20 implies more may exist, so the load-more footer is shown. A
                // short page, including an empty one, removes it.
                if (result.size() >= 20) {
                    mListView.addFooterLoadMore();
                } else {
                    mListView.removeFooterLoadMore();
                }
                // Index 0 means a first load or refresh, so old rows are dropped and the list is
                // replaced instead of growing.
                if (mIndex == 0) {
                    mTopics.clear();
                }
                mTopics.addAll(result);
                mTopicAdapter.notifyDataSetChanged();
                // Advanced only on success, so a failed load-more retries the same page.
                mIndex++;
                mListView.setEmptyViewEmpty();
                mPullToRefreshView.onHeaderRefreshComplete();
                isRequesting = false;
            }

            // On failure or exception the list keeps its rows, shows retry and ends the refresh
            // animation. The page index is left unchanged.
            @Override
            public void responseFailed(ModelHttpFailed failed, Object param) {
                mListView.showRefresh();
                mListView.setEmptyViewRefresh();
                mPullToRefreshView.onHeaderRefreshComplete();
                isRequesting = false;
            }

            @Override
            public void responseException(Exception ex, Object param) {
                mListView.showRefresh();
                mListView.setEmptyViewRefresh();
                mPullToRefreshView.onHeaderRefreshComplete();
                isRequesting = false;
            }
        });
    }

    //获取@我的动态列表信息并显示
    private void startAtMeRequest(){
        if(isAtMeRequesting){
            return;
        }
        isAtMeRequesting =true;
        mAtMeListView.setEmptyViewPbLoading();
        HttpGetAtMeTopicList.runTask(mAtMeIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
            @Override
            public void responseSuccess(List<ModelTopic> result) {

            }

            @Override
            public void responseSuccess(List<ModelTopic> result, HttpRequestBaseTask<List<ModelTopic>> task) {
                // The footer decision uses the unfiltered page size, because it runs before
                // filterBlackListTopic. A full page that loses rows to the filter still offers
                // load-more.
                if(result.size()>=20) {
                    mAtMeListView.addFooterLoadMore();
                }else{
                    mAtMeListView.removeFooterLoadMore();
                }
                if(mAtMeIndex==0) {
                    mAtMeTopics.clear();
                }
                // The page goes through filterBlackListTopic before it is appended. The list holds
                // only what that call leaves in result.
                GlobalManager.getInstance().filterBlackListTopic(result);
                mAtMeTopics.addAll(result);
                mAtMeTopicAdapter.notifyDataSetChanged();
                mAtMeIndex++;
                mAtMeListView.setEmptyViewEmpty();
                mAtMePullToRefreshView.onHeaderRefreshComplete();
                isAtMeRequesting =false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object param) {
                mAtMeListView.showRefresh();
                mAtMeListView.setEmptyViewRefresh();
                mAtMePullToRefreshView.onHeaderRefreshComplete();
                isAtMeRequesting =false;
            }

            @Override
            public void responseException(Exception ex, Object param) {
                mAtMeListView.showRefresh();
                mAtMeListView.setEmptyViewRefresh();
                mAtMePullToRefreshView.onHeaderRefreshComplete();
                isAtMeRequesting =false;
            }
        });
    }

    //获取朋友的动态列表
    private void startFriendRequest(){
        if(isFriendRequesting){
            return;
        }
        isFriendRequesting =true;
        mFriendListView.setEmptyViewPbLoading();
        HttpGetFollowUserTopicList.runTask(mFriendIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
            @Override
            public void responseSuccess(List<ModelTopic> result) {

            }

            @Override
            public void responseSuccess(List<ModelTopic> result, HttpRequestBaseTask<List<ModelTopic>> task) {
                if(result.size()>=20) {
                    mFriendListView.addFooterLoadMore();
                }else{
                    mFriendListView.removeFooterLoadMore();
                }
                if(mFriendIndex==0) {
                    mFriendTopics.clear();
                }
                GlobalManager.getInstance().filterBlackListTopic(result);
                mFriendTopics.addAll(result);
                mFriendTopicAdapter.notifyDataSetChanged();
                mFriendIndex++;
                mFriendListView.setEmptyViewEmpty();
                mFriendPullToRefreshView.onHeaderRefreshComplete();
                isFriendRequesting =false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object param) {
                mFriendListView.showRefresh();
                mFriendListView.setEmptyViewRefresh();
                mFriendPullToRefreshView.onHeaderRefreshComplete();
                isFriendRequesting =false;
            }

            @Override
            public void responseException(Exception ex, Object param) {
                mFriendListView.showRefresh();
                mFriendListView.setEmptyViewRefresh();
                mFriendPullToRefreshView.onHeaderRefreshComplete();
                isFriendRequesting =false;
            }
        });
    }

    //获取动态广场数据并显示
    private void startAllRequest(final boolean isFirst){
        if(isAllRequesting){
            return;
        }
        isAllRequesting =true;
        mAllListView.setEmptyViewPbLoading();
        // The cursor stays 0 on the first load or a refresh. Otherwise it is the id of the last
        // topic shown, and it is sent along with the page index.
        int lastTopicId=0;
        if(mAllTopics.size()>0&&!isFirst){
            lastTopicId=mAllTopics.get(mAllTopics.size()-1).getId();
        }
        HttpGetAllTopicList.runTask(mAllIndex, 20, lastTopicId,0,new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
            @Override
            public void responseSuccess(List<ModelTopic> result) {

            }

            @Override
            public void responseSuccess(List<ModelTopic> result, HttpRequestBaseTask<List<ModelTopic>> task) {
                // The result arrives as the generic task type. This cast gives access to the extra
                // data the all-topics response carries: types, books and the lite novel.
                HttpGetAllTopicList task1=(HttpGetAllTopicList)task;
                if(result.size()>=20) {
                    mAllListView.addFooterLoadMore();
                }else{
                    mAllListView.removeFooterLoadMore();
                }
                // The adapter's lite novel and books are replaced only when present, so a page
                // without them keeps the earlier values.
                if(task1.getLiteNovel()!=null){
                    mAllTopicAdapter.setLiteNovel(task1.getLiteNovel());
                }
                // On the first page both the topics and the type grid are rebuilt. Later pages
                // leave the grid alone.
                if(mAllIndex==0) {
                    mAllTopics.clear();
                    mTopicTypes.clear();
                    if(task1.getTypes()!=null){
                        mTopicTypes.addAll(task1.getTypes());
                        // Pads the types to a multiple of four with nulls. For example, 6 types
                        // gives 6 % 4 = 2, so 2 nulls are added for 8 cells, and the grid click
                        // skips them.
                        if(mTopicTypes.size()%4==1){
                            mTopicTypes.add(null);
                            mTopicTypes.add(null);
                            mTopicTypes.add(null);
                        }else if(mTopicTypes.size()%4==2){
                            mTopicTypes.add(null);
                            mTopicTypes.add(null);
                        }else if(mTopicTypes.size()%4==3){
                            mTopicTypes.add(null);
                        }
                    }
                    mTopicTypeAdapter.notifyDataSetChanged();
                }
                // The page is filtered through filterBlackListTopic before it is appended, as for
                // the mention and friend lists.
                GlobalManager.getInstance().filterBlackListTopic(result);
                mAllTopics.addAll(result);
                if(task1.getBooks()!=null&&task1.getBooks().size()>0) {
                    mAllTopicAdapter.setBooks(task1.getBooks());
                }
                mAllTopicAdapter.notifyDataSetChanged();
                mAllIndex++;
                mAllListView.setEmptyViewEmpty();
                mAllPullToRefreshView.onHeaderRefreshComplete();
                isAllRequesting =false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object param) {
                mAllListView.showRefresh();
                mAllListView.setEmptyViewRefresh();
                mAllPullToRefreshView.onHeaderRefreshComplete();
                isAllRequesting =false;
            }

            @Override
            public void responseException(Exception ex, Object param) {
                mAllListView.showRefresh();
                mAllListView.setEmptyViewRefresh();
                mAllPullToRefreshView.onHeaderRefreshComplete();
                isAllRequesting =false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful publish, clicking the own-topics tab moves the pager to that page.
        if(resultCode==Activity.RESULT_OK&&requestCode==REQUEST_CODE_PUBLISH_TOPIC){//发布动态
            tvMine.performClick();
            mListView.setSelection(0);
            // The simulated pull-down runs 100 ms later, after the page switch and the scroll to
            // the top, and reloads the own topics.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.simulatePullDown();
                }
            }, 100);
            return;
        }
        // Only a successful result from the topic detail screen, with data, goes on to edit a
        // list.
        if(resultCode!=Activity.RESULT_OK||requestCode!=ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY){
            return;
        }
        if(data==null){
            return;
        }
        // Missing topicPos gives -1, which fails every range check, so nothing is removed.
        int pos=data.getIntExtra("topicPos",-1);
        // The row is removed from the list of the page shown now. This assumes the detail screen
        // was opened from that page, since topicPos indexes that list; positions are already
        // header-adjusted for the all-topics list.
        if(tabCount==4){
            if(curPage==0){//广场列表中删除
                if(pos>=0&&pos<mAllTopics.size()){
                    mAllTopics.remove(pos);
                    mAllTopicAdapter.notifyDataSetChanged();
                }
            }else if(curPage==1){//朋友列表中删除
                if(pos>=0&&pos<mFriendTopics.size()){
                    mFriendTopics.remove(pos);
                    mFriendTopicAdapter.notifyDataSetChanged();
                }
            }else if(curPage==2){//@我的列表中删除
                if(pos>=0&&pos<mAtMeTopics.size()){
                    mAtMeTopics.remove(pos);
                    mAtMeTopicAdapter.notifyDataSetChanged();
                }
            }else if(curPage==3){//我的列表中删除
                if(pos>=0&&pos<mTopics.size()){
                    mTopics.remove(pos);
                    mTopicAdapter.notifyDataSetChanged();
                }
            }
        }else{
            if(curPage==0){//朋友列表中删除
                if(pos>=0&&pos<mFriendTopics.size()){
                    mFriendTopics.remove(pos);
                    mFriendTopicAdapter.notifyDataSetChanged();
                }
            }else if(curPage==1){//@我的列表中删除
                if(pos>=0&&pos<mAtMeTopics.size()){
                    mAtMeTopics.remove(pos);
                    mAtMeTopicAdapter.notifyDataSetChanged();
                }
            }else if(curPage==2) {//我的列表中删除
                if (pos >= 0 && pos < mTopics.size()) {
                    mTopics.remove(pos);
                    mTopicAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    //设置选中文本的颜色
    private void setTextColor(){
        // Highlights the tab for curPage and greys the rest. Which tab a page index means depends
        // on tabCount, as in the page order.
        if(tabCount==4){
            if(curPage==0){
                tvFriend.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvAll.setTextColor(BusinessUtil.getSelectedColor());
                tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvAtMe.setTextColor(getResources().getColor(R.color.un_selected_color));
            }else if(curPage==1) {
                tvFriend.setTextColor(BusinessUtil.getSelectedColor());
                tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvAll.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvAtMe.setTextColor(getResources().getColor(R.color.un_selected_color));
            }else if(curPage==2){
                tvFriend.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvAtMe.setTextColor(BusinessUtil.getSelectedColor());
                tvAll.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
            }else if(curPage==3){
                tvFriend.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvMine.setTextColor(BusinessUtil.getSelectedColor());
                tvAll.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvAtMe.setTextColor(getResources().getColor(R.color.un_selected_color));
            }
        }else{
            if(curPage==0){
                tvFriend.setTextColor(BusinessUtil.getSelectedColor());
                tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvAll.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvAtMe.setTextColor(getResources().getColor(R.color.un_selected_color));
            }else if(curPage==1){
                tvFriend.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvAtMe.setTextColor(BusinessUtil.getSelectedColor());
                tvAll.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
            }else if(curPage==2){
                tvFriend.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvMine.setTextColor(BusinessUtil.getSelectedColor());
                tvAll.setTextColor(getResources().getColor(R.color.un_selected_color));
                tvAtMe.setTextColor(getResources().getColor(R.color.un_selected_color));
            }
        }
    }

    //获取动态类型列表
    private void startRequestTopicTypes(){
        // Shows a progress dialog while topic types load. Every callback dismisses it.
        showProgressDialog("正在获取动态类型...",false,null);
        HttpGetTopicTypeList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopicType>>() {
            @Override
            public void responseSuccess(List<ModelTopicType> result) {
                dismissProgressDialog();
            }

            @Override
            public void responseSuccess(List<ModelTopicType> result, HttpRequestBaseTask<List<ModelTopicType>> task) {
                dismissProgressDialog();
                // Replaces the shared type cache in place, so the publish click's size check
                // passes next time.
                GlobalManager.getInstance().getTopicTypes().clear();
                GlobalManager.getInstance().getTopicTypes().addAll(result);
                Intent intent = new Intent(mActivityFrame, ActivityPublishTopic.class);
                // Uses the publish request code, so the result reaches the same branch of
                // onActivityResult as a direct publish.
                startActivityForResult(intent, REQUEST_CODE_PUBLISH_TOPIC);
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object param) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception ex, Object param) {
                dismissProgressDialog();
            }
        });
    }

    //获取是否屏蔽回复的列表
    private void startGetBanReplyTopicIds(){
        HttpGetBanReplyTopicIds.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBanTopicReply>>() {
            @Override
            public void responseSuccess(List<ModelBanTopicReply> result) {

            }

            @Override
            public void responseSuccess(List<ModelBanTopicReply> result, HttpRequestBaseTask<List<ModelBanTopicReply>> task) {
                // Replaces the shared banned-reply list in place with the latest result.
                GlobalManager.getInstance().getBanTopicReplyIds().clear();
                GlobalManager.getInstance().getBanTopicReplyIds().addAll(result);
            }

            // On failure the shared list keeps its previous contents.
            @Override
            public void responseFailed(ModelHttpFailed failed, Object param) {

            }

            @Override
            public void responseException(Exception ex, Object param) {

            }
        });
    }

    //显示更多操作对话框
    private void showMoreOpDialog(){
        // Builds a popup anchored under the more button. Each option dismisses it after acting.
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_4);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_sns_view_dialog_more_op, null);
        view.setBackgroundResource(BusinessUtil.getPopMenuBg());
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvFavorite = (TextView)view.findViewById(R.id.tvFavorite);
        TextView tvAttend = (TextView) view.findViewById(R.id.tvAttend);
        TextView tvChangeStyle=(TextView) view.findViewById(R.id.tvChangeStyle);
        TextView tvSearchUser = (TextView) view.findViewById(R.id.tvSearchUser);
        tvFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityFavoriteTopicList.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        tvAttend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityAttendTopicList.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        tvSearchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivityFrame,ActivitySearchPlayerForVite.class));
                dialog.dismiss();
            }
        });

        tvChangeStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores topic style 0. The second activity from the top is read before finish(),
                // then re-styled only if it is still alive.
                BusinessUtil.setTopicStyle(0);
                Activity secondActivity=BusinessUtil.getSecondTopActivity();
                dialog.dismiss();
                finish();
                if(secondActivity!=null&&!secondActivity.isFinishing()){
                    BusinessUtil.changeTopicStyle(secondActivity);
                }
            }
        });
        // Positions the popup in window coordinates from the top-left, which is why the gravity is
        // set to LEFT|TOP.
        int location[] = new int[2];
        ivMore.getLocationOnScreen(location);
        dialog.getWindow().getAttributes().gravity = Gravity.LEFT | Gravity.TOP;
        // Just below the more button, plus 8 dp. The status bar height is subtracted from the
        // screen-based location.
        int y=(int) (location[1]+ ivMore.getHeight()- MethodsUtil.getStatusBarHeight(mActivityFrame)+ MethodsUtil.getScreenDensity()*8);
        dialog.getWindow().getAttributes().y = y;
        // 122 dp in from the right edge. For example, width 1080 and density 3 gives x = 1080 −
        // 366 = 714.
        int x=(int) (MethodsUtil.getScreenWidth()- MethodsUtil.getScreenDensity()*122);
        dialog.getWindow().getAttributes().x = x;
        // Touching outside the popup closes it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
