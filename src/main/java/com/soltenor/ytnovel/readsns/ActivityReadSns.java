/*
 * Shows a four-tab discussion board in which each tab is a pull-to-refresh list of topics, paged
 * 20 at a time from the server. Pager pages 0 to 3 hold the week-hot, hot, new and mine lists, in
 * that order, and the tab labels, indicator bar and request code all key off `curPage` using that
 * mapping. Each tab has its own list, adapter, page index and in-flight flag. A pull-down resets
 * the index to 0 and reloads, while the load-more footer fetches the next page. Publishing,
 * filtering and replying feed back through dialogs and activity results that refresh or edit the
 * current tab's list.
 */
package com.soltenor.ytnovel.readsns;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterSelectSystemMsgTitleList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The lifecycle hooks overridden here (content view, values, views, display values, listeners,
 * adapters, then `initOver`) build on one another, because each step reads fields the earlier
 * steps set; `initValues` must create `views` and the adapters before `initViews` fills the list
 * and `setAdapters` attaches the adapters.
 */
public class ActivityReadSns extends ActivityFrame {
    /**
     * Request codes sent with `startActivityForResult`; `onActivityResult` tells a publish result
     * from a reply result by these values.
     */
    public static final int REQUEST_CODE_PUBLISH_TOPIC = 0x1111;
    public static final int REQUEST_CODE_REPLY_TOPIC = 0x1112;

    private TextView etSearch;
    private ImageView ivPublish;
    private ImageView ivMore;
    private ImageView ivFilter;
    private ViewPager vpPager;
    private TextView tvNew;
    private TextView tvWeekHot;
    private TextView tvHot;
    private ImageView ivIndicator;
    private TextView tvMine;

    private ImageView ivTop1;
    private ImageView ivTop2;
    private ImageView ivTop3;
    private ImageView ivTop4;

    private PullToRefreshView pullToRefreshViewNew;
    private PullToRefreshView pullToRefreshViewWeekHot;
    private PullToRefreshView pullToRefreshViewHot;
    private PullToRefreshView pullToRefreshViewMine;

    private LoadMoreListView listViewNew;
    private LoadMoreListView listViewWeekHot;
    private LoadMoreListView listViewHot;
    private LoadMoreListView listViewMine;

    private TextView tvRule;
    private TextView tvRuleTitle;
    private ImageView ivRuleIcon;

    /**
     * Zero-based page number of the next request for each tab. A refresh sets it to 0, and each
     * successful response increments it, so after two pages of the week-hot list it is 2.
     */
    private int indexWeekHot;
    private int indexNew;
    private int indexHot;
    private int indexMine;

    /**
     * Backing lists shared by reference with the matching adapters, so clearing or appending here
     * plus `notifyDataSetChanged` is how each list's display changes.
     */
    private List<ModelRSTopic> mTopicsNew;
    private List<ModelRSTopic> mTopicsWeekHot;
    private List<ModelRSTopic> mTopicsHot;
    private List<ModelRSTopic> mTopicsMine;

    private AdapterRSTopicList topicListAdapterNew;
    private AdapterRSTopicList topicListAdapterWeekHot;
    private AdapterRSTopicList topicListAdapterHot;
    private AdapterRSTopicList topicListAdapterMine;

    /**
     * Index of the selected pager page: 0 week-hot, 1 hot, 2 new, 3 mine. It starts at 0, which is
     * the pager's initial page.
     */
    private int curPage;
    /**
     * Topic filter sent with every request on all four tabs; -1 is the default and the filter
     * dialog sets it to -1, 0 or 1.
     */
    private int mTopicType = -1;

    /**
     * Set while a tab's request is in flight and cleared in every response callback. It makes
     * overlapping refresh and load-more calls on the same tab return early.
     */
    private boolean isNewRequesting;
    private boolean isWeekHotRequesting;
    private boolean isHotRequesting;
    private boolean isMineRequesting;

    private ViewPagerUtil viewPagerUtil;
    /**
     * Pager pages in display order; the order of `views.add` in `initViews` fixes the page-to-tab
     * mapping used everywhere else.
     */
    private List<View> views;
    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_readsns_activity_read_sns);
    }

    @Override
    protected void initValues() {
        // Each topic list is handed to its adapter at creation, so the list objects must never be
        // replaced, only cleared and refilled.
        views = new ArrayList<>();

        mTopicsNew = new ArrayList<>();
        topicListAdapterNew = new AdapterRSTopicList(mTopicsNew,mActivityFrame);
        mTopicsWeekHot = new ArrayList<>();
        topicListAdapterWeekHot = new AdapterRSTopicList(mTopicsWeekHot,mActivityFrame);
        mTopicsHot = new ArrayList<>();
        topicListAdapterHot = new AdapterRSTopicList(mTopicsHot,mActivityFrame);
        mTopicsMine = new ArrayList<>();
        topicListAdapterMine = new AdapterRSTopicList(mTopicsMine,mActivityFrame);
    }

    @Override
    protected void initViews() {
        ivPublish = (ImageView) findViewById(R.id.ivPublish);
        ivMore = (ImageView)findViewById(R.id.ivMore);
        ivFilter = (ImageView)findViewById(R.id.ivFilter);
        etSearch = (TextView)findViewById(R.id.etSearch);
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        tvNew = (TextView) findViewById(R.id.tvNew);
        tvWeekHot = (TextView)findViewById(R.id.tvWeekHot);
        tvHot = (TextView)findViewById(R.id.tvHot);
        tvMine = (TextView)findViewById(R.id.tvMine);
        ivIndicator = (ImageView) findViewById(R.id.ivIndicator);


        // Week-hot is inflated and added first, so it becomes page 0; all four pages reuse the
        // same layout and differ only in the fields they are stored into.
        View viewWeekHot = LayoutInflater.from(this).inflate(R.layout.yt_readsns_pager_my_topic_list, null);
        listViewWeekHot = (LoadMoreListView)viewWeekHot.findViewById(R.id.listView);
        ivTop2 = (ImageView)viewWeekHot.findViewById(R.id.ivTop);
        pullToRefreshViewWeekHot = (PullToRefreshView) viewWeekHot.findViewById(R.id.pullRefreshView);
        // Refresh comes only from pulling down; paging relies on the list's own load-more footer
        // instead of a pull-up gesture.
        pullToRefreshViewWeekHot.setNeedPullDownUpdate(true);
        pullToRefreshViewWeekHot.setNeedPullHighLoadMore(false);
        views.add(viewWeekHot);

        View headerView = LayoutInflater.from(this).inflate(R.layout.yt_writesns_view_topic_rule_header, null);
        tvRule = (TextView) headerView.findViewById(R.id.tvRule);
        tvRuleTitle = (TextView) headerView.findViewById(R.id.tvRuleTitle);
        ivRuleIcon = (ImageView) headerView.findViewById(R.id.ivRuleIcon);
        // Only the week-hot list gets the rules header, which shifts its item positions by one.
        // The item click handler and `ivTop2`'s threshold account for this.
        listViewWeekHot.addHeaderView(headerView);

        View viewHot = LayoutInflater.from(this).inflate(R.layout.yt_readsns_pager_my_topic_list, null);
        listViewHot = (LoadMoreListView)viewHot.findViewById(R.id.listView);
        ivTop3 = (ImageView)viewHot.findViewById(R.id.ivTop);
        pullToRefreshViewHot = (PullToRefreshView) viewHot.findViewById(R.id.pullRefreshView);
        pullToRefreshViewHot.setNeedPullDownUpdate(true);
        pullToRefreshViewHot.setNeedPullHighLoadMore(false);
        views.add(viewHot);

        // New is added third, so it is page 2, and Hot above is page 1; the tab click handlers and
        // `onPageSelected` use these numbers.
        View viewNew = LayoutInflater.from(this).inflate(R.layout.yt_readsns_pager_my_topic_list, null);
        listViewNew = (LoadMoreListView)viewNew.findViewById(R.id.listView);
        ivTop1 = (ImageView)viewNew.findViewById(R.id.ivTop);
        pullToRefreshViewNew = (PullToRefreshView) viewNew.findViewById(R.id.pullRefreshView);
        pullToRefreshViewNew.setNeedPullDownUpdate(true);
        pullToRefreshViewNew.setNeedPullHighLoadMore(false);
        views.add(viewNew);

        // Mine is added last and becomes page 3.
        View viewMy = LayoutInflater.from(this).inflate(R.layout.yt_readsns_pager_my_topic_list, null);
        listViewMine = (LoadMoreListView)viewMy.findViewById(R.id.listView);
        ivTop4 = (ImageView)viewMy.findViewById(R.id.ivTop);
        pullToRefreshViewMine = (PullToRefreshView) viewMy.findViewById(R.id.pullRefreshView);
        pullToRefreshViewMine.setNeedPullDownUpdate(true);
        pullToRefreshViewMine.setNeedPullHighLoadMore(false);
        views.add(viewMy);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("推书讨论区");
        // With `curPage` still 0 here, the week-hot label starts out highlighted.
        setTextColor();

        listViewMine.getTvEmpty().setText("你还没有发布过帖子");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ivIndicator.getLayoutParams();
        // Four tabs share the screen width, so the indicator is a quarter wide; for example, 1080
        // px gives 270 px.
        layoutParams.width = MethodsUtil.getScreenWidth()/4;
        ivIndicator.setLayoutParams(layoutParams);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());

        ivTop1.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop2.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop3.setImageResource(BusinessUtil.getBackTopIcon());
        ivTop4.setImageResource(BusinessUtil.getBackTopIcon());
        ivPublish.setImageResource(BusinessUtil.getPublishTopicIcon());
        ivRuleIcon.setBackgroundResource(BusinessUtil.getTstlqIcon());
        tvRuleTitle.setText("[推书讨论区发帖规则]");
        tvRule.setText("1，可以推自己的书也可以推别人的书\n2，书评尽量写准确，不要误导读者\n3，每个人每天只能推一本书\n4，同一本书需要间隔30天后再推");
    }

    @Override
    protected void setListeners() {
        ivPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this check returns true the publish dialog is not shown at all.
                if(BusinessUtil.checkNBPhone(mActivityFrame)){
                    return;
                }
                showWriteTypeDialog();
            }
        });

        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivitySearchRSTopicList.class);
                startActivity(intent);
            }
        });

        // The helper takes the page views and the listener below, which moves the indicator and
        // loads a tab's first page the first time it is shown.
        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator a quarter of the screen per page and a quarter of the drag
                // offset. For example, on a 1080 px screen at position 1 dragged 540 px, this
                // gives 1080*1/4 + 540/4 = 270 + 135 = 405; the integer division truncates.
                int x = MethodsUtil.getScreenWidth(mActivityFrame)*position/4+ positionOffsetPixels/4;
                ivIndicator.setX(x);
            }

            @Override
            public void onPageSelected(int position) {
                // `curPage` must be updated before the color and load checks, and later code such
                // as `onActivityResult` and the filter dialog reads it to pick the list.
                curPage = position;
                setTextColor();
                //开始请求数据
                if(curPage==2){
                    // A tab loads lazily, only when its list is still empty and nothing is in
                    // flight; returning to a tab that already has topics keeps them without
                    // reloading.
                    if(mTopicsNew.size()==0 && !isNewRequesting){
                        pullToRefreshViewNew.simulatePullDown();
                    }
                }else if(curPage==0){
                    if(mTopicsWeekHot.size()==0 && !isWeekHotRequesting){
                        pullToRefreshViewWeekHot.simulatePullDown();
                    }
                }else if(curPage==1){
                    if(mTopicsHot.size()==0 && !isHotRequesting){
                        pullToRefreshViewHot.simulatePullDown();
                    }
                }else if(curPage==3){
                    if(mTopicsMine.size()==0 && !isMineRequesting){
                        pullToRefreshViewMine.simulatePullDown();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOpDialog();
            }
        });

        tvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(2);
            }
        });

        tvWeekHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(0);
            }
        });

        tvHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(1);
            }
        });

        tvMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(3);
            }
        });

        listViewNew.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestNewTopics(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button appears once the first visible row is 20 or more, which
                // is past the first page of 20 topics.
                if(firstVisibleItem>=20){
                    ivTop1.setVisibility(View.VISIBLE);
                }else{
                    ivTop1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        listViewWeekHot.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestWeekHotTopics(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // On the week-hot list the rules header counts as row 0, so the button appears one
                // topic earlier than on the other lists.
                if(firstVisibleItem>=20){
                    ivTop2.setVisibility(View.VISIBLE);
                }else{
                    ivTop2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        listViewHot.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestHotTopics(false);
            }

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
        });

        listViewMine.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestMyTopics(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem>=20){
                    ivTop4.setVisibility(View.VISIBLE);
                }else{
                    ivTop4.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        pullToRefreshViewNew.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // The flag is checked before the index is reset. If the index were zeroed while a
                // load-more request was in flight, that response would see index 0, clear the
                // list, and show only the later page.
                if (isNewRequesting) return;
                indexNew = 0;
                requestNewTopics(true);
            }
        });

        pullToRefreshViewWeekHot.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isWeekHotRequesting) return;
                indexWeekHot = 0;
                requestWeekHotTopics(true);
            }
        });

        pullToRefreshViewHot.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isHotRequesting) return;
                indexHot = 0;
                requestHotTopics(true);
            }
        });

        pullToRefreshViewMine.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isMineRequesting) return;
                indexMine = 0;
                requestMyTopics(true);
            }
        });

        listViewNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check ignores taps on rows that are not topics, such as a load-more
                // footer placed after the data rows.
                if(position>=mTopicsNew.size()||position<0){
                    return;
                }
                Intent intent = new Intent(mActivityFrame, ActivityReplyRSTopic.class);
                intent.putExtra("topic", (Serializable) mTopicsNew.get(position));
                intent.putExtra("topicPos",position);
                startActivityForResult(intent,REQUEST_CODE_REPLY_TOPIC);
            }
        });

        listViewWeekHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the rule header occupies position 0
                position--;
                // After the header shift, a tap on the header gives -1 and is rejected. The
                // adjusted position is what gets sent as `topicPos`, so it indexes
                // `mTopicsWeekHot` directly when the result comes back.
                if(position>=mTopicsWeekHot.size()||position<0){
                    return;
                }
                Intent intent = new Intent(mActivityFrame, ActivityReplyRSTopic.class);
                intent.putExtra("topic", (Serializable) mTopicsWeekHot.get(position));
                intent.putExtra("topicPos",position);
                startActivityForResult(intent,REQUEST_CODE_REPLY_TOPIC);
            }
        });

        listViewHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position>=mTopicsHot.size()||position<0){
                    return;
                }
                Intent intent = new Intent(mActivityFrame, ActivityReplyRSTopic.class);
                intent.putExtra("topic", (Serializable) mTopicsHot.get(position));
                intent.putExtra("topicPos",position);
                startActivityForResult(intent,REQUEST_CODE_REPLY_TOPIC);
            }
        });

        listViewMine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position>=mTopicsMine.size()||position<0){
                    return;
                }
                Intent intent = new Intent(mActivityFrame, ActivityReplyRSTopic.class);
                intent.putExtra("topic", (Serializable) mTopicsMine.get(position));
                intent.putExtra("topicPos",position);
                startActivityForResult(intent,REQUEST_CODE_REPLY_TOPIC);
            }
        });

        ivTop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 0 is the first data row, or the rules header on the week-hot list.
                listViewNew.setSelection(0);
            }
        });

        ivTop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewWeekHot.setSelection(0);
            }
        });

        ivTop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewHot.setSelection(0);
            }
        });

        ivTop4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewMine.setSelection(0);
            }
        });

        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewNew.setAdapter(topicListAdapterNew);
        listViewWeekHot.setAdapter(topicListAdapterWeekHot);
        listViewHot.setAdapter(topicListAdapterHot);
        listViewMine.setAdapter(topicListAdapterMine);
    }

    @Override
    protected void initOver() {
        // Page 0 is the pager's initial page and is not reached through `onPageSelected`, so its
        // first load is triggered here by simulating a pull-down, which runs the same refresh path
        // as a user pull.
        pullToRefreshViewWeekHot.simulatePullDown();
    }

    /**
     * Highlights the label for `curPage` and greys the other three. A value outside 0 to 3 leaves
     * the colors unchanged.
     */
    private void setTextColor(){
        if(curPage==2){
            tvNew.setTextColor(BusinessUtil.getSelectedColor());
            tvWeekHot.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
        }else if(curPage==0){
            tvWeekHot.setTextColor(BusinessUtil.getSelectedColor());
            tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
        }else if(curPage==1){
            tvHot.setTextColor(BusinessUtil.getSelectedColor());
            tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvWeekHot.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
        }else if(curPage==3){
            tvMine.setTextColor(BusinessUtil.getSelectedColor());
            tvWeekHot.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
        }
    }

    /**
     * Fetches one page of the mine tab. With `isRefresh` true, the caller has already set
     * `indexMine` to 0, so the response replaces the list; otherwise it appends the next page.
     */
    private void requestMyTopics(boolean isRefresh){
        if(isMineRequesting){
            return;
        }
        // A refresh hides the empty view because the pull-down header already shows progress,
        // while a load-more shows a progress indicator in the empty view.
        if(isRefresh){
            listViewMine.setEmptyViewNone();
        }else{
            listViewMine.setEmptyViewPbLoading();
        }
        // The flag is raised before the task starts and lowered in each of the three completion
        // callbacks; a path that skipped lowering it would block this tab's requests for good.
        isMineRequesting = true;

        // The arguments are the shared filter, the page index, the page size of 20, and a last
        // value of 0.
        HttpGetMyRSTopicList.runTask(mTopicType, indexMine, 20, 0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRSTopic>>() {
                    // This one-argument form of the callback does nothing here; results are
                    // handled in the two-argument form below.
                    @Override
                    public void responseSuccess(List<ModelRSTopic> modelRSTopics) {

                    }

                    @Override
                    public void responseSuccess(List<ModelRSTopic> topicList, HttpRequestBaseTask<List<ModelRSTopic>> httpTask) {
                        // A full page of 20 suggests more may exist, so the load-more footer is
                        // kept. For example, 20 results add the footer, while 7 remove it and end
                        // paging, and an exactly final page of 20 leaves one more load that
                        // returns fewer.
                        if(topicList.size()>=20){
                            listViewMine.addFooterLoadMore();
                        }else{
                            listViewMine.removeFooterLoadMore();
                        }

                        // `indexMine` is still 0 only for the first page of a refresh, so old
                        // topics are dropped just then; later pages append.
                        if(indexMine==0){
                            mTopicsMine.clear();
                        }

                        mTopicsMine.addAll(topicList);
                        topicListAdapterMine.notifyDataSetChanged();
                        // The index advances only on success, so after a failure the next
                        // load-more asks for the same page again.
                        indexMine++;
                        listViewMine.setEmptyViewEmpty();
                        pullToRefreshViewMine.onHeaderRefreshComplete();
                        isMineRequesting = false;
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed modelHttpFailed, Object extraData) {
                        // The index and list are left as they were, so the topics already shown
                        // stay visible and a retry repeats the failed page.
                        listViewMine.showRefresh();
                        listViewMine.setEmptyViewRefresh();
                        pullToRefreshViewMine.onHeaderRefreshComplete();
                        isMineRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object extraData) {
                        listViewMine.showRefresh();
                        listViewMine.setEmptyViewRefresh();
                        pullToRefreshViewMine.onHeaderRefreshComplete();
                        isMineRequesting = false;
                    }
                });

    }

    /**
     * Same paging and flag rules as `requestMyTopics`, applied to the new tab's list, index and
     * flag, with a last request value of 0.
     */
    private void requestNewTopics(boolean isRefresh){
        if(isNewRequesting){
            return;
        }
        if(isRefresh){
            listViewNew.setEmptyViewNone();
        }else{
            listViewNew.setEmptyViewPbLoading();
        }
        isNewRequesting = true;

        // This tab and the two below use the all-topics task and differ only in the last argument:
        // 0 here, 1 for hot and 2 for week-hot.
        HttpGetAllRSTopicList.runTask(mTopicType, indexNew, 20, 0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRSTopic>>() {
                    @Override
                    public void responseSuccess(List<ModelRSTopic> modelRSTopics) {

                    }

                    @Override
                    public void responseSuccess(List<ModelRSTopic> topicList, HttpRequestBaseTask<List<ModelRSTopic>> httpTask) {
                        if(topicList.size()>=20){
                            listViewNew.addFooterLoadMore();
                        }else{
                            listViewNew.removeFooterLoadMore();
                        }

                        if(indexNew==0){
                            mTopicsNew.clear();
                        }

                        mTopicsNew.addAll(topicList);
                        // The cast holds because this listener is only registered with
                        // `HttpGetAllRSTopicList.runTask`; it reaches the book data that the task
                        // carries beside the topic list.
                        HttpGetAllRSTopicList httpGetAllRSTopicList = (HttpGetAllRSTopicList) httpTask;
                        // Books are replaced only when the response has some, so a null or empty
                        // book list keeps whatever the adapter was given before.
                        if(httpGetAllRSTopicList.getBooks()!=null && httpGetAllRSTopicList.getBooks().size()>0){
                            topicListAdapterNew.setBooks(httpGetAllRSTopicList.getBooks());
                        }
                        topicListAdapterNew.notifyDataSetChanged();
                        indexNew++;
                        listViewNew.setEmptyViewEmpty();
                        pullToRefreshViewNew.onHeaderRefreshComplete();
                        isNewRequesting = false;
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed modelHttpFailed, Object extraData) {
                        listViewNew.showRefresh();
                        listViewNew.setEmptyViewRefresh();
                        pullToRefreshViewNew.onHeaderRefreshComplete();
                        isNewRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object extraData) {
                        listViewNew.showRefresh();
                        listViewNew.setEmptyViewRefresh();
                        pullToRefreshViewNew.onHeaderRefreshComplete();
                        isNewRequesting = false;
                    }
                });

    }

    /**
     * Fetches the hot tab with last request value 1, using the same clear-on-index-0, append and
     * footer rules as the other tabs.
     */
    private void requestHotTopics(boolean isRefresh){
        if(isHotRequesting){
            return;
        }
        if(isRefresh){
            listViewHot.setEmptyViewNone();
        }else{
            listViewHot.setEmptyViewPbLoading();
        }
        isHotRequesting = true;

        // Same page size and filter as the other tabs, so changing the filter or page size for one
        // tab means changing all four calls.
        HttpGetAllRSTopicList.runTask(mTopicType, indexHot, 20, 1, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRSTopic>>() {
                    @Override
                    public void responseSuccess(List<ModelRSTopic> modelRSTopics) {

                    }

                    @Override
                    public void responseSuccess(List<ModelRSTopic> topicList, HttpRequestBaseTask<List<ModelRSTopic>> httpTask) {
                        if(topicList.size()>=20){
                            listViewHot.addFooterLoadMore();
                        }else{
                            listViewHot.removeFooterLoadMore();
                        }

                        if(indexHot==0){
                            mTopicsHot.clear();
                        }

                        mTopicsHot.addAll(topicList);
                        HttpGetAllRSTopicList httpGetAllRSTopicList = (HttpGetAllRSTopicList) httpTask;
                        if(httpGetAllRSTopicList.getBooks()!=null && httpGetAllRSTopicList.getBooks().size()>0){
                            topicListAdapterHot.setBooks(httpGetAllRSTopicList.getBooks());
                        }
                        topicListAdapterHot.notifyDataSetChanged();
                        indexHot++;
                        listViewHot.setEmptyViewEmpty();
                        pullToRefreshViewHot.onHeaderRefreshComplete();
                        isHotRequesting = false;
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed modelHttpFailed, Object extraData) {
                        listViewHot.showRefresh();
                        listViewHot.setEmptyViewRefresh();
                        pullToRefreshViewHot.onHeaderRefreshComplete();
                        isHotRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object extraData) {
                        listViewHot.showRefresh();
                        listViewHot.setEmptyViewRefresh();
                        pullToRefreshViewHot.onHeaderRefreshComplete();
                        isHotRequesting = false;
                    }
                });

    }

    /**
     * Fetches the week-hot tab with last request value 2. This list carries the rules header,
     * which the adapter's data does not include.
     */
    private void requestWeekHotTopics(boolean isRefresh){
        if(isWeekHotRequesting){
            return;
        }
        if(isRefresh){
            listViewWeekHot.setEmptyViewNone();
        }else{
            listViewWeekHot.setEmptyViewPbLoading();
        }
        isWeekHotRequesting = true;

        // `indexWeekHot` starts at 0, so the `initOver` pull-down loads the first page and
        // replaces any previous contents.
        HttpGetAllRSTopicList.runTask(mTopicType, indexWeekHot, 20, 2, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRSTopic>>() {
                    @Override
                    public void responseSuccess(List<ModelRSTopic> modelRSTopics) {

                    }

                    @Override
                    public void responseSuccess(List<ModelRSTopic> topicList, HttpRequestBaseTask<List<ModelRSTopic>> httpTask) {
                        if(topicList.size()>=20){
                            listViewWeekHot.addFooterLoadMore();
                        }else{
                            listViewWeekHot.removeFooterLoadMore();
                        }

                        if(indexWeekHot==0){
                            mTopicsWeekHot.clear();
                        }

                        mTopicsWeekHot.addAll(topicList);
                        HttpGetAllRSTopicList httpGetAllRSTopicList = (HttpGetAllRSTopicList) httpTask;
                        if(httpGetAllRSTopicList.getBooks()!=null && httpGetAllRSTopicList.getBooks().size()>0){
                            topicListAdapterWeekHot.setBooks(httpGetAllRSTopicList.getBooks());
                        }
                        topicListAdapterWeekHot.notifyDataSetChanged();
                        indexWeekHot++;
                        listViewWeekHot.setEmptyViewEmpty();
                        pullToRefreshViewWeekHot.onHeaderRefreshComplete();
                        isWeekHotRequesting = false;
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed modelHttpFailed, Object extraData) {
                        listViewWeekHot.showRefresh();
                        listViewWeekHot.setEmptyViewRefresh();
                        pullToRefreshViewWeekHot.onHeaderRefreshComplete();
                        isWeekHotRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object extraData) {
                        listViewWeekHot.showRefresh();
                        listViewWeekHot.setEmptyViewRefresh();
                        pullToRefreshViewWeekHot.onHeaderRefreshComplete();
                        isWeekHotRequesting = false;
                    }
                });

    }

    /**
     * Shows a small pop-up menu anchored under the more button, whose three entries each open a
     * separate topic-list screen and dismiss the menu.
     */
    private void showMoreOpDialog(){
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_4);

        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_writesns_view_dialog_more_op, null);
        view.setBackgroundResource(BusinessUtil.getPopMenuBg());
        dialog.addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvFavorite = (TextView) view.findViewById(R.id.tvFavorite);
        TextView tvAttend = (TextView) view.findViewById(R.id.tvAttend);
        TextView tvDelete = (TextView) view.findViewById(R.id.tvDelete);

        tvFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame,ActivityFavoriteRSTopicList.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        tvAttend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame,ActivityAttendRSTopicList.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame,ActivityDeleteRSTopicList.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        // `getLocationOnScreen` includes the status bar, and the window y offset is measured below
        // it, so the status bar height is subtracted. For example, an icon top of 100, a height of
        // 150, a status bar of 75 and a density of 3 give 100+150-75+24 = 199.
        int []location = new int[2];
        ivMore.getLocationOnScreen(location);
        // With gravity TOP|LEFT, x and y become offsets from the top-left corner instead of from
        // the center.
        dialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
        int offsetY = (int) (location[1]+ivMore.getHeight()-MethodsUtil.getStatusBarHeight(mActivityFrame) + MethodsUtil.getScreenDensity()*8);
        dialog.getWindow().getAttributes().y = offsetY;
        // Places the menu's left edge 122 dp from the right edge of the screen; at density 3 on a
        // 1080 px screen this is 1080-366 = 714.
        int offsetX = (int) (MethodsUtil.getScreenWidth() - MethodsUtil.getScreenDensity()*122);
        dialog.getWindow().getAttributes().x = offsetX;
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a publish, the mine tab is selected, scrolled to the top, and refreshed after 200
        // ms, a delay that gives the page switch time to take effect before the pull-down runs.
        if(resultCode==RESULT_OK && requestCode==REQUEST_CODE_PUBLISH_TOPIC){
            // `performClick` runs the tab's listener, so this goes through `setCurrentItem(3)` and
            // the normal page-selected path.
            tvMine.performClick();
            listViewMine.setSelection(0);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshViewMine.simulatePullDown();
                }
            },200);
        }else if(resultCode==RESULT_OK && requestCode==REQUEST_CODE_REPLY_TOPIC && data!=null){
            // A missing extra gives -1, and the removal is then skipped.
            int pos = data.getIntExtra("topicPos",-1);
            if(pos>=0){
                // The position is removed from the list of the tab that is current now, so it has
                // to be the same tab that launched the reply screen.
                if(curPage==2){
                    mTopicsNew.remove(pos);
                    topicListAdapterNew.notifyDataSetChanged();
                }else if(curPage==0){
                    mTopicsWeekHot.remove(pos);
                    topicListAdapterWeekHot.notifyDataSetChanged();
                }else if(curPage==1){
                    mTopicsHot.remove(pos);
                    topicListAdapterHot.notifyDataSetChanged();
                }else if(curPage==3){
                    mTopicsMine.remove(pos);
                    topicListAdapterMine.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Offers the two post types in a full-width bottom sheet. Each choice starts the publish
     * screen for a result with `type` 0 or 1, and `onActivityResult` later handles that result by
     * refreshing the mine tab.
     */
    private void showWriteTypeDialog(){
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_writesns_view_dialog_select_topic_type, null);
        final Dialog dialog = new Dialog(mActivityFrame,R.style.dialog_1);
        // The content width is the full screen width, so the sheet spans the screen edge to edge.
        dialog.addContentView(view,new LinearLayout.LayoutParams(MethodsUtil.getScreenWidth(mActivityFrame), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

        Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
        btnCancel.setBackgroundResource(BusinessUtil.getButtonBg());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView tvTuiShu = (TextView)view.findViewById(R.id.tvTuiShu);
        tvTuiShu.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getTuiShuIcon(),0,0);
        tvTuiShu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mActivityFrame, ActivityPublishRSTopic.class);
                intent.putExtra("type",0);
                startActivityForResult(intent,REQUEST_CODE_PUBLISH_TOPIC);
            }
        });

        TextView tvQiuShu = (TextView)view.findViewById(R.id.tvQiuShu);
        tvQiuShu.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getQiuShuIcon(),0,0);
        tvQiuShu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mActivityFrame, ActivityPublishRSTopic.class);
                intent.putExtra("type",1);
                startActivityForResult(intent,REQUEST_CODE_PUBLISH_TOPIC);
            }
        });

        // Bottom gravity plus the window animation makes the sheet slide in from the bottom edge.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.show();
    }

    /**
     * Lets the user pick the topic filter from three fixed labels and reloads only the current tab
     * with it. The other tabs keep topics fetched under the old filter until they are refreshed.
     */
    private void showFilterDialog(){
        final Dialog dialog = new Dialog(mActivityFrame,R.style.dialog_1);

        View view = LayoutInflater.from(this).inflate(R.layout.yt_view_dialog_select_system_msg_title,null);

        // The dialog is 40 dp narrower than the screen and 192 dp tall; for example, 1080 px at
        // density 3 gives 960 by 576 px.
        int width = MethodsUtil.getScreenWidth()-(int)(MethodsUtil.getScreenDensity()*40);
        int height = (int)(MethodsUtil.getScreenDensity()*192);
        dialog.addContentView(view,new LinearLayout.LayoutParams(width, height));
        TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

        ListView listView = (ListView)view.findViewById(R.id.listView);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("全部");
        titles.add("推书");
        titles.add("求书");
        AdapterSelectSystemMsgTitleList adapter = new AdapterSelectSystemMsgTitleList(titles,mActivityFrame);
        // The current label is marked from `mTopicType`, with any value other than -1 or 0 shown
        // as the third label.
        if(mTopicType==-1){
            adapter.setCurTitle("全部");
        }else if(mTopicType==0){
            adapter.setCurTitle("推书");
        }else{
            adapter.setCurTitle("求书");
        }
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The filter cannot change while this page's request runs, because that response
                // would be mixed into the list.
                if(curPage==2 ? isNewRequesting : curPage==0 ? isWeekHotRequesting : curPage==1 ? isHotRequesting : isMineRequesting){
                    MethodsUtil.showToast("正在请求中,请稍候再试");
                    return;
                }
                // -1 all, 0 recommend, 1 request
                mTopicType = position-1;
                // Each branch scrolls the current list to the top first, then refreshes after 100
                // ms, so the pull-down starts from the top of the list.
                if(curPage==2){
                    listViewNew.setSelection(0);
                    // The delayed pull-down goes through the refresh listener, which resets the
                    // tab's index to 0 and issues the request with the new `mTopicType`.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshViewNew.simulatePullDown();
                        }
                    },100);
                }else if(curPage==0){
                    listViewWeekHot.setSelection(0);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshViewWeekHot.simulatePullDown();
                        }
                    },100);
                }else if(curPage==1){
                    listViewHot.setSelection(0);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshViewHot.simulatePullDown();
                        }
                    },100);
                }else{
                    listViewMine.setSelection(0);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshViewMine.simulatePullDown();
                        }
                    },100);
                }
            }
        });

        // The dialog is shown only after its adapter and click handler are set, so the first tap
        // already sees the current filter.
        dialog.show();
    }
}
