/*
 * Shows a five-tab topic screen in which a ViewPager holds one pull-to-refresh topic list per tab,
 * and keeps the tab labels, a sliding underline and the selected page index curPage in step. Each
 * list loads pages of 20 topics through its own request method. Each method has its own page
 * index, which a pull-down resets to 0 so the list is replaced, and load-more appends the next
 * page. Each method also has an in-flight flag that blocks overlapping calls. Page 0 (essence)
 * loads when setup finishes, and every other tab loads the first time it is selected while its
 * list is empty. Dialogs let the user pick a topic type to publish, open other topic list screens,
 * or set one type filter shared by all tabs. Activity results either reload the user's own list
 * after publishing or remove a returned topic from the current tab's list.
 */
package com.soltenor.ytnovel.writesns;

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
 * 写作讨论区
 */
public class ActivityWriteSns extends ActivityFrame
{

	/**
	 * Pager pages in the order initViews adds them: 0 essence, 1 week-hot, 2 hot, 3 all topics
	 * (New), 4 mine. Every curPage check, tab click, onPageSelected branch and onActivityResult
	 * branch relies on this order, so reordering the adds means changing all of them.
	 */
	private List<View> views;
	/**
	 * Built in setListeners from vpPager, the page list and the page-change listener that drives
	 * the underline, tab colours, curPage and lazy loading.
	 */
	private ViewPagerUtil viewPagerUtil;

	private ImageView ivPublish;
	private ImageView ivMore;
	private ImageView ivFilter;
	private TextView etSearch;
	private ViewPager vpPager;

	private TextView tvNew;
	private TextView tvWeekHot;
	private TextView tvHot;
	private TextView tvEssence;
	private TextView tvMine;

	// 下划线
	private ImageView ivIndicator;


	// 全部的列表
	private PullToRefreshView pullToRefreshViewNew;
	private LoadMoreListView listViewNew;
	/**
	 * Backing list for the all-topics page. Request callbacks clear or append to it in place and
	 * then notify topicListAdapterNew. Assigning a new list to this field would not reach the
	 * adapter, which was given the original list in initValues.
	 */
	private List<ModelWSTopic> mTopicsNew;
	private AdapterWSTopicList topicListAdapterNew;
	/**
	 * Request code for the publish screen; a RESULT_OK under it switches to the mine tab and
	 * reloads it.
	 */
	public static final int REQUEST_CODE_PUBLISH_TOPIC = 0x1111;
	/**
	 * Request code used when any list opens a topic; a RESULT_OK carrying topicPos removes that
	 * row from the current tab's list.
	 */
	public static final int REQUEST_CODE_REPLY_TOPIC = 0x1112;
	/**
	 * Page number sent with the next all-topics request. At 0 the next success replaces the list,
	 * and each success adds one. A failed call leaves it unchanged, so a retry asks for the same
	 * page.
	 */
	private int indexNew;
	/**
	 * Set when requestNewTopics starts a call and cleared on success, failure or exception. It
	 * blocks a second request, a header refresh and a filter change on this tab while a call is in
	 * flight.
	 */
	private boolean isNewRequesting;
	/**
	 * Back-to-top button of the all-topics page, shown once the first visible row is 20 or more.
	 */
	private ImageView ivTop1;

	// 周热门
	private PullToRefreshView pullToRefreshViewWeekHot;
	private LoadMoreListView listViewWeekHot;
	private List<ModelWSTopic> mTopicsWeekHot;
	private AdapterWSTopicList topicListAdapterWeekHot;
	/**
	 * Same page-number scheme as indexNew, for the week-hot list.
	 */
	private int indexWeekHot;
	private boolean isWeekHotRequesting;
	/**
	 * Back-to-top button of the week-hot page. The ivTop numbers do not follow page order: 1 is
	 * all topics, 2 hot, 3 essence, 4 mine, 5 week-hot.
	 */
	private ImageView ivTop5;


	// 热门列表
	private PullToRefreshView pullToRefreshViewHot;
	private LoadMoreListView listViewHot;
	private List<ModelWSTopic> mTopicsHot;
	private AdapterWSTopicList topicListAdapterHot;
	private int indexHot;
	private boolean isHotRequesting;
	private ImageView ivTop2;


	// 精华帖
	private PullToRefreshView pullToRefreshViewEssence;
	private LoadMoreListView listViewEssence;
	private List<ModelWSTopic> mTopicsEssence;
	private AdapterWSTopicList topicListAdapterEssence;
	/**
	 * Back-to-top button of the essence page, whose list also carries the rule header.
	 */
	private ImageView ivTop3;
	private int indexEssence;
	private boolean isEssenceRequesting;
	// 版规说明
	private TextView tvRule;
	private ImageView ivRuleIcon;


	// 我的帖子
	private PullToRefreshView pullToRefreshViewMine;
	private LoadMoreListView listViewMine;
	private List<ModelWSTopic> mTopicsMine;
	private AdapterWSTopicList topicListAdapterMine;
	/**
	 * Page number for HttpGetMyWSTopicList. It is reset to 0 by pull-down refresh, including the
	 * refresh run after a successful publish.
	 */
	private int indexMine;
	private boolean isMineRequesting;
	private ImageView ivTop4;

	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_writesns_activity_write_sns);
	}

	@Override
	protected void initValues()
	{
		// The page list must exist before initViews adds pages to it, and the topic lists must
		// exist before any request callback touches them.
		views = new ArrayList<>();

		mTopicsNew = new ArrayList<>();
		// Each adapter is built around its own list. The request callbacks modify that list and
		// then call notifyDataSetChanged on this adapter.
		topicListAdapterNew = new AdapterWSTopicList(mTopicsNew, mActivityFrame);

		mTopicsWeekHot = new ArrayList<>();
		topicListAdapterWeekHot = new AdapterWSTopicList(mTopicsWeekHot, mActivityFrame);

		mTopicsHot = new ArrayList<>();
		topicListAdapterHot = new AdapterWSTopicList(mTopicsHot, mActivityFrame);

		mTopicsEssence = new ArrayList<>();
		topicListAdapterEssence = new AdapterWSTopicList(mTopicsEssence, mActivityFrame);

		mTopicsMine = new ArrayList<>();
		topicListAdapterMine = new AdapterWSTopicList(mTopicsMine, mActivityFrame);
	}

	@Override
	protected void initViews()
	{
		this.ivPublish = (ImageView) findViewById(R.id.ivPublish);
		this.ivMore = (ImageView) findViewById(R.id.ivMore);
		this.ivFilter = (ImageView) findViewById(R.id.ivFilter);
		this.etSearch = (TextView) findViewById(R.id.etSearch);
		this.vpPager = (ViewPager) findViewById(R.id.vpPager);
		this.tvNew = (TextView) findViewById(R.id.tvNew);
		this.tvWeekHot = (TextView) findViewById(R.id.tvWeekHot);
		this.tvHot = (TextView) findViewById(R.id.tvHot);
		this.tvEssence = (TextView) findViewById(R.id.tvEssence);
		this.tvMine = (TextView) findViewById(R.id.tvMine);
		this.ivIndicator = (ImageView) findViewById(R.id.ivIndicator);


		// 精华区
		View viewEssence = LayoutInflater.from(this).inflate(R.layout.yt_readsns_pager_my_topic_list, null);
		// Every page inflates the same list layout, so listView, ivTop and pullRefreshView are
		// looked up inside the inflated page rather than through the activity.
		listViewEssence = (LoadMoreListView) viewEssence.findViewById(R.id.listView);
		ivTop3 = (ImageView) viewEssence.findViewById(R.id.ivTop);
		pullToRefreshViewEssence = (PullToRefreshView) viewEssence.findViewById(R.id.pullRefreshView);
		// Pull-down refresh is on and the pull-up option is off; further pages come from the
		// list's own load-more footer calling doLoadData.
		pullToRefreshViewEssence.setNeedPullDownUpdate(true);
		pullToRefreshViewEssence.setNeedPullHighLoadMore(false);
		// Added first, so essence is page 0, the page the pager shows at start.
		views.add(viewEssence);

		// 顶部规则区
		View ruleView = LayoutInflater.from(this).inflate(R.layout.yt_writesns_view_topic_rule_header, null);
		tvRule = (TextView) ruleView.findViewById(R.id.tvRule);
		ivRuleIcon = (ImageView) ruleView.findViewById(R.id.ivRuleIcon);

		// The rule header becomes row 0 of the essence list. Its item-click handler therefore
		// subtracts one, and its back-to-top threshold counts the header as a row.
		listViewEssence.addHeaderView(ruleView);


		// 周热门
		View viewWeekHot = LayoutInflater.from(this).inflate(R.layout.yt_readsns_pager_my_topic_list, null);
		listViewWeekHot = (LoadMoreListView) viewWeekHot.findViewById(R.id.listView);
		ivTop5 = (ImageView) viewWeekHot.findViewById(R.id.ivTop);
		pullToRefreshViewWeekHot = (PullToRefreshView) viewWeekHot.findViewById(R.id.pullRefreshView);
		pullToRefreshViewWeekHot.setNeedPullDownUpdate(true);
		pullToRefreshViewWeekHot.setNeedPullHighLoadMore(false);
		// Page 1.
		views.add(viewWeekHot);

		// 热门
		View viewHot = LayoutInflater.from(this).inflate(R.layout.yt_readsns_pager_my_topic_list, null);
		listViewHot = (LoadMoreListView) viewHot.findViewById(R.id.listView);
		ivTop2 = (ImageView) viewHot.findViewById(R.id.ivTop);
		pullToRefreshViewHot = (PullToRefreshView) viewHot.findViewById(R.id.pullRefreshView);
		pullToRefreshViewHot.setNeedPullDownUpdate(true);
		pullToRefreshViewHot.setNeedPullHighLoadMore(false);
		// Page 2.
		views.add(viewHot);

		// 全部
		View viewNew = LayoutInflater.from(this).inflate(R.layout.yt_readsns_pager_my_topic_list, null);
		listViewNew = (LoadMoreListView) viewNew.findViewById(R.id.listView);
		ivTop1 = (ImageView) viewNew.findViewById(R.id.ivTop);
		pullToRefreshViewNew = (PullToRefreshView) viewNew.findViewById(R.id.pullRefreshView);
		pullToRefreshViewNew.setNeedPullDownUpdate(true);
		pullToRefreshViewNew.setNeedPullHighLoadMore(false);
		// Page 3: the tab labelled New maps here, not to page 0.
		views.add(viewNew);

		// 我的讨论
		View viewMine = LayoutInflater.from(this).inflate(R.layout.yt_readsns_pager_my_topic_list, null);
		listViewMine = (LoadMoreListView) viewMine.findViewById(R.id.listView);
		ivTop4 = (ImageView) viewMine.findViewById(R.id.ivTop);
		pullToRefreshViewMine = (PullToRefreshView) viewMine.findViewById(R.id.pullRefreshView);
		pullToRefreshViewMine.setNeedPullDownUpdate(true);
		pullToRefreshViewMine.setNeedPullHighLoadMore(false);
		// Page 4.
		views.add(viewMine);

	}

	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("写作讨论区");
		// curPage is still 0 here, so this highlights the essence tab to match the pager's first
		// page.
		setTextColor();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivIndicator.getLayoutParams();
		// The underline spans one of five tab slots, e.g. 216 px on a 1080 px screen.
		// onPageScrolled moves it by the same fifth of the pager's scroll.
		params.width = MethodsUtil.getScreenWidth() / 5;
		ivIndicator.setLayoutParams(params);
		ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());
		ivTop1.setImageResource(BusinessUtil.getBackTopIcon());
		ivTop2.setImageResource(BusinessUtil.getBackTopIcon());
		ivTop3.setImageResource(BusinessUtil.getBackTopIcon());
		ivTop4.setImageResource(BusinessUtil.getBackTopIcon());
		ivTop5.setImageResource(BusinessUtil.getBackTopIcon());
		ivPublish.setImageResource(BusinessUtil.getPublishTopicIcon());
		ivRuleIcon.setBackgroundResource(BusinessUtil.getXztlqIcon());
		// Fixed rule text shown in the header row of the essence list.
		tvRule.setText("1，本区只能发布和写作相关的帖子\n2，可发布写作经验或写作求助等内容\n3，可帮发帖求助的人邀请你的关注回答\n4，帖子被设置精华帖(需标记原创)将获10阅币奖励");
	}

	@Override
	protected void setListeners()
	{
		this.ivPublish.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When BusinessUtil.checkNBPhone returns true the click ends here and the
				// publish-type dialog is not shown.
				if (BusinessUtil.checkNBPhone(mActivityFrame))
					return;
				showWriteTypeDialog();
			}
		});
		this.etSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mActivityFrame, ActivitySearchWSTopicList.class);
				startActivity(intent);
			}
		});
		// The listener handed to ViewPagerUtil is what keeps the underline, tab colours, curPage
		// and first-time loading in step with paging.
		viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				// arg0 is the left-hand page and arg2 its scroll offset in pixels, both scaled to
				// one fifth. On a 1080 px screen, page 2 scrolled half-way (arg2 540) gives 108 +
				// 432 = 540, half-way between the third slot at 432 and the fourth at 648.
				int offsetX = arg2 / 5 + arg0 * MethodsUtil.getScreenWidth(mActivityFrame) / 5;
				ivIndicator.setX(offsetX);
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

			@Override
			public void onPageSelected(int arg0)
			{
				// curPage must be set before setTextColor runs. It is later read by
				// onActivityResult and the filter dialog to pick which list to change.
				curPage = arg0;
				setTextColor();
				// A tab triggers a pull-down refresh here only if its list is empty and no request
				// for it is running, so returning to a loaded tab does not refetch it.
				if (arg0 == 3)
				{
					if (mTopicsNew.size() == 0 && !isNewRequesting)
						pullToRefreshViewNew.simulatePullDown();
				}
				else if (arg0 == 1)
				{
					if (mTopicsWeekHot.size() == 0 && !isWeekHotRequesting)
						pullToRefreshViewWeekHot.simulatePullDown();
				}
				else if (arg0 == 2)
				{
					if (mTopicsHot.size() == 0 && !isHotRequesting)
						pullToRefreshViewHot.simulatePullDown();
				}
				else if (arg0 == 0)
				{
					if (mTopicsEssence.size() == 0 && !isEssenceRequesting)
						pullToRefreshViewEssence.simulatePullDown();
				}
				else if (arg0 == 4)
				{
					if (mTopicsMine.size() == 0 && !isMineRequesting)
						pullToRefreshViewMine.simulatePullDown();
				}
			}
		});

		this.ivMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMoreOpDialog();
			}
		});
		// Tab labels only move the pager; onPageSelected then does the colour and loading work.
		// Note the page numbers: New is 3 and essence is 0.
		this.tvNew.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vpPager.setCurrentItem(3);
			}
		});
		this.tvWeekHot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vpPager.setCurrentItem(1);
			}
		});
		this.tvHot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vpPager.setCurrentItem(2);
			}
		});
		this.tvEssence.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vpPager.setCurrentItem(0);
			}
		});
		this.tvMine.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vpPager.setCurrentItem(4);
			}
		});
		// onScroll shows ivTop1 once the first visible row reaches 20 and hides it above that.
		// doLoadData asks for the next page without resetting indexNew, so the result is appended.
		listViewNew.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (firstVisibleItem >= 20)
				{
					ivTop1.setVisibility(View.VISIBLE);
				}
				else
				{
					ivTop1.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void doLoadData()
			{
				requestNewTopics(false);
			}
		});
		// Same pattern for the week-hot list, paired with ivTop5.
		listViewWeekHot.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (firstVisibleItem >= 20)
				{
					ivTop5.setVisibility(View.VISIBLE);
				}
				else
				{
					ivTop5.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void doLoadData()
			{
				requestWeekHotTopics(false);
			}
		});
		// Same pattern for the hot list, paired with ivTop2.
		listViewHot.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (firstVisibleItem >= 20)
				{
					ivTop2.setVisibility(View.VISIBLE);
				}
				else
				{
					ivTop2.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void doLoadData()
			{
				requestHotTopics(false);
			}
		});
		// Same pattern for the essence list, paired with ivTop3; the rule header counts toward the
		// 20-row threshold.
		listViewEssence.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (firstVisibleItem >= 20)
				{
					ivTop3.setVisibility(View.VISIBLE);
				}
				else
				{
					ivTop3.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void doLoadData()
			{
				requestEssenceTopics(false);
			}
		});
		// Same pattern for the user's own list, paired with ivTop4.
		listViewMine.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (firstVisibleItem >= 20)
				{
					ivTop4.setVisibility(View.VISIBLE);
				}
				else
				{
					ivTop4.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void doLoadData()
			{
				requestMyTopics(false);
			}
		});
		// Pull-down restarts at page 0. It is skipped while a request runs, because resetting
		// indexNew under an in-flight load-more would make that response see index 0 and clear the
		// list before appending.
		pullToRefreshViewNew.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				if (isNewRequesting) return;
				indexNew = 0;
				requestNewTopics(true);
			}
		});
		// Same guard and reset for week-hot.
		pullToRefreshViewWeekHot.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				if (isWeekHotRequesting) return;
				indexWeekHot = 0;
				requestWeekHotTopics(true);
			}
		});
		// Same guard and reset for hot.
		pullToRefreshViewHot.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				if (isHotRequesting) return;
				indexHot = 0;
				requestHotTopics(true);
			}
		});
		// Same guard and reset for essence.
		pullToRefreshViewEssence.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				if (isEssenceRequesting) return;
				indexEssence = 0;
				requestEssenceTopics(true);
			}
		});
		// Same guard and reset for the user's own list.
		pullToRefreshViewMine.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				if (isMineRequesting) return;
				indexMine = 0;
				requestMyTopics(true);
			}
		});
		// Positions at or past the list size, such as the load-more footer, are ignored. The topic
		// and its list index go to the reply screen, and onActivityResult reads that index back as
		// topicPos.
		listViewNew.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position < mTopicsNew.size() && position >= 0)
				{
					Intent intent = new Intent(mActivityFrame, ActivityReplyWSTopic.class);
					intent.putExtra("topic", (Serializable) mTopicsNew.get(position));
					intent.putExtra("topicPos", position);
					startActivityForResult(intent, REQUEST_CODE_REPLY_TOPIC);
				}
			}
		});
		listViewWeekHot.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position < mTopicsWeekHot.size() && position >= 0)
				{
					Intent intent = new Intent(mActivityFrame, ActivityReplyWSTopic.class);
					intent.putExtra("topic", (Serializable) mTopicsWeekHot.get(position));
					intent.putExtra("topicPos", position);
					startActivityForResult(intent, REQUEST_CODE_REPLY_TOPIC);
				}
			}
		});
		listViewHot.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position < mTopicsHot.size() && position >= 0)
				{
					Intent intent = new Intent(mActivityFrame, ActivityReplyWSTopic.class);
					intent.putExtra("topic", (Serializable) mTopicsHot.get(position));
					intent.putExtra("topicPos", position);
					startActivityForResult(intent, REQUEST_CODE_REPLY_TOPIC);
				}
			}
		});
		listViewEssence.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				position = position - 1; // 第一个位置是headerView，所以position要减一
				// After the shift, a click on the rule header gives -1 and the range check drops
				// it.
				if (position < mTopicsEssence.size() && position >= 0)
				{
					Intent intent = new Intent(mActivityFrame, ActivityReplyWSTopic.class);
					intent.putExtra("topic", (Serializable) mTopicsEssence.get(position));
					intent.putExtra("topicPos", position);
					startActivityForResult(intent, REQUEST_CODE_REPLY_TOPIC);
				}
			}
		});
		listViewMine.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position < mTopicsMine.size() && position >= 0)
				{
					Intent intent = new Intent(mActivityFrame, ActivityReplyWSTopic.class);
					intent.putExtra("topic", (Serializable) mTopicsMine.get(position));
					intent.putExtra("topicPos", position);
					startActivityForResult(intent, REQUEST_CODE_REPLY_TOPIC);
				}
			}
		});
		// Each back-to-top button jumps its own list to row 0.
		ivTop1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listViewNew.setSelection(0);
			}
		});
		ivTop2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listViewHot.setSelection(0);
			}
		});
		ivTop3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listViewEssence.setSelection(0);
			}
		});
		ivTop4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listViewMine.setSelection(0);
			}
		});
		ivTop5.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listViewWeekHot.setSelection(0);
			}
		});
		ivFilter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showFilterDialog();
			}
		});
	}

	@Override
	protected void setAdapters()
	{
		// initViews adds the essence header before this call, and older Android ListView versions
		// require a header to be added before the adapter is set.
		listViewNew.setAdapter(topicListAdapterNew);
		listViewWeekHot.setAdapter(topicListAdapterWeekHot);
		listViewHot.setAdapter(topicListAdapterHot);
		listViewEssence.setAdapter(topicListAdapterEssence);
		listViewMine.setAdapter(topicListAdapterMine);
	}

	@Override
	protected void initOver()
	{
		// Only page 0 (essence) is loaded up front; the other four pages wait for onPageSelected.
		pullToRefreshViewEssence.simulatePullDown();
	}

	/**
	 * Index of the selected pager page, 0 to 4 in the order of views. It starts at 0 and only
	 * onPageSelected sets it.
	 */
	private int curPage;
	/**
	 * Gives the selected tab label the accent colour and the other four the un_selected colour; a
	 * curPage outside 0 to 4 leaves the colours unchanged.
	 */
	private void setTextColor()
	{
		if (curPage == 3)
		{
			tvNew.setTextColor(BusinessUtil.getSelectedColor());
			tvWeekHot.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvEssence.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
		}
		else if (curPage == 1)
		{
			tvWeekHot.setTextColor(BusinessUtil.getSelectedColor());
			tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvEssence.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
		}
		else if (curPage == 2)
		{
			tvHot.setTextColor(BusinessUtil.getSelectedColor());
			tvWeekHot.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvEssence.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
		}
		else if (curPage == 0)
		{
			tvEssence.setTextColor(BusinessUtil.getSelectedColor());
			tvWeekHot.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
		}
		else if (curPage == 4)
		{
			tvMine.setTextColor(BusinessUtil.getSelectedColor());
			tvWeekHot.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvEssence.setTextColor(getResources().getColor(R.color.un_selected_color));
		}

	}

	// 请求我的帖子
	private void requestMyTopics(boolean firstRequest)
	{
		// Same shape as the other four request methods: return if a call is running, then clear
		// the empty view for a refresh or show its progress state for a load-more. After that the
		// flag is set and 20 topics of the current filter are fetched at indexMine.
		if (isMineRequesting)
			return;
		if (firstRequest)
			listViewMine.setEmptyViewNone();
		else
			listViewMine.setEmptyViewPbLoading();
		isMineRequesting = true;
		HttpGetMyWSTopicList.runTask(mTopicType, indexMine, 20, 0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopic>>()
		{
			@Override
			public void responseSuccess(List<ModelWSTopic> data)
			{

			}

			@Override
			public void responseSuccess(List<ModelWSTopic> data, HttpRequestBaseTask<List<ModelWSTopic>> task)
			{
				// A page of 20 or more keeps the load-more footer. A shorter page, such as 7
				// topics, removes the footer, so paging stops until the next refresh.
				if (data.size() >= 20)
					listViewMine.addFooterLoadMore();
				else
					listViewMine.removeFooterLoadMore();
				// Index 0 means a first load or refresh, so the old rows are dropped before the
				// new page goes in; later pages only append.
				if (indexMine == 0)
					mTopicsMine.clear();
				mTopicsMine.addAll(data);
				topicListAdapterMine.notifyDataSetChanged();
				// Moves to the following page for the next load-more, e.g. after the first success
				// indexMine is 1.
				indexMine++;
				listViewMine.setEmptyViewEmpty();
				pullToRefreshViewMine.onHeaderRefreshComplete();
				// The flag is cleared last in every outcome, so a new refresh or load-more is
				// allowed again.
				isMineRequesting = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra)
			{
				// On failure the page index stays as it was, so a retry requests the same page;
				// the list switches to its refresh state and the header spinner is closed.
				listViewMine.showRefresh();
				listViewMine.setEmptyViewRefresh();
				pullToRefreshViewMine.onHeaderRefreshComplete();
				isMineRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object extra)
			{
				listViewMine.showRefresh();
				listViewMine.setEmptyViewRefresh();
				pullToRefreshViewMine.onHeaderRefreshComplete();
				isMineRequesting = false;
			}
		});
	}

	// 请求全部讨论贴列表
	private void requestNewTopics(boolean firstRequest)
	{
		if (isNewRequesting)
			return;
		if (firstRequest)
			listViewNew.setEmptyViewNone();
		else
			listViewNew.setEmptyViewPbLoading();
		isNewRequesting = true;
		// The two trailing arguments 0, 0 select this listing. The other calls to
		// HttpGetAllWSTopicList use 0, 1 for hot, 0, 2 for week-hot and 1, 0 for essence.
		HttpGetAllWSTopicList.runTask(mTopicType, indexNew, 20, 0, 0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopic>>()
		{
			@Override
			public void responseSuccess(List<ModelWSTopic> data)
			{

			}

			@Override
			public void responseSuccess(List<ModelWSTopic> data, HttpRequestBaseTask<List<ModelWSTopic>> task)
			{
				if (data.size() >= 20)
					listViewNew.addFooterLoadMore();
				else
					listViewNew.removeFooterLoadMore();
				if (indexNew == 0)
					mTopicsNew.clear();
				mTopicsNew.addAll(data);
				// The task is cast back to read the books that came with the page. The adapter's
				// books are replaced only when that list is non-null and non-empty; otherwise the
				// previous ones stay.
				HttpGetAllWSTopicList t = (HttpGetAllWSTopicList) task;
				if (t.getBooks() != null && t.getBooks().size() > 0)
					topicListAdapterNew.setBooks(t.getBooks());
				topicListAdapterNew.notifyDataSetChanged();
				indexNew++;
				listViewNew.setEmptyViewEmpty();
				pullToRefreshViewNew.onHeaderRefreshComplete();
				isNewRequesting = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra)
			{
				listViewNew.showRefresh();
				listViewNew.setEmptyViewRefresh();
				pullToRefreshViewNew.onHeaderRefreshComplete();
				isNewRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object extra)
			{
				listViewNew.showRefresh();
				listViewNew.setEmptyViewRefresh();
				pullToRefreshViewNew.onHeaderRefreshComplete();
				isNewRequesting = false;
			}
		});
	}

	// 请求热门讨论贴列表
	private void requestHotTopics(boolean firstRequest)
	{
		if (isHotRequesting)
			return;
		if (firstRequest)
			listViewHot.setEmptyViewNone();
		else
			listViewHot.setEmptyViewPbLoading();
		isHotRequesting = true;
		// Same flow as requestNewTopics with trailing arguments 0, 1 and the hot list's own index
		// and flag.
		HttpGetAllWSTopicList.runTask(mTopicType, indexHot, 20, 0, 1, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopic>>()
		{
			@Override
			public void responseSuccess(List<ModelWSTopic> data)
			{

			}

			@Override
			public void responseSuccess(List<ModelWSTopic> data, HttpRequestBaseTask<List<ModelWSTopic>> task)
			{
				if (data.size() >= 20)
					listViewHot.addFooterLoadMore();
				else
					listViewHot.removeFooterLoadMore();
				if (indexHot == 0)
					mTopicsHot.clear();
				mTopicsHot.addAll(data);
				// Books are updated only on a non-empty result, as in requestNewTopics.
				HttpGetAllWSTopicList t = (HttpGetAllWSTopicList) task;
				if (t.getBooks() != null && t.getBooks().size() > 0)
					topicListAdapterHot.setBooks(t.getBooks());
				topicListAdapterHot.notifyDataSetChanged();
				indexHot++;
				listViewHot.setEmptyViewEmpty();
				pullToRefreshViewHot.onHeaderRefreshComplete();
				isHotRequesting = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra)
			{
				listViewHot.showRefresh();
				listViewHot.setEmptyViewRefresh();
				pullToRefreshViewHot.onHeaderRefreshComplete();
				isHotRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object extra)
			{
				listViewHot.showRefresh();
				listViewHot.setEmptyViewRefresh();
				pullToRefreshViewHot.onHeaderRefreshComplete();
				isHotRequesting = false;
			}
		});
	}
	// 请求周热门讨论贴列表
	private void requestWeekHotTopics(boolean firstRequest)
	{
		if (isWeekHotRequesting)
			return;
		if (firstRequest)
			listViewWeekHot.setEmptyViewNone();
		else
			listViewWeekHot.setEmptyViewPbLoading();
		isWeekHotRequesting = true;
		// Same flow with trailing arguments 0, 2 and the week-hot list's own index and flag.
		HttpGetAllWSTopicList.runTask(mTopicType, indexWeekHot, 20, 0, 2, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopic>>()
		{
			@Override
			public void responseSuccess(List<ModelWSTopic> data)
			{

			}

			@Override
			public void responseSuccess(List<ModelWSTopic> data, HttpRequestBaseTask<List<ModelWSTopic>> task)
			{
				if (data.size() >= 20)
					listViewWeekHot.addFooterLoadMore();
				else
					listViewWeekHot.removeFooterLoadMore();
				if (indexWeekHot == 0)
					mTopicsWeekHot.clear();
				mTopicsWeekHot.addAll(data);
				HttpGetAllWSTopicList t = (HttpGetAllWSTopicList) task;
				if (t.getBooks() != null && t.getBooks().size() > 0)
					topicListAdapterWeekHot.setBooks(t.getBooks());
				topicListAdapterWeekHot.notifyDataSetChanged();
				indexWeekHot++;
				listViewWeekHot.setEmptyViewEmpty();
				pullToRefreshViewWeekHot.onHeaderRefreshComplete();
				isWeekHotRequesting = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra)
			{
				listViewWeekHot.showRefresh();
				listViewWeekHot.setEmptyViewRefresh();
				pullToRefreshViewWeekHot.onHeaderRefreshComplete();
				isWeekHotRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object extra)
			{
				listViewWeekHot.showRefresh();
				listViewWeekHot.setEmptyViewRefresh();
				pullToRefreshViewWeekHot.onHeaderRefreshComplete();
				isWeekHotRequesting = false;
			}
		});
	}
	// 请求精华帖讨论贴列表
	private void requestEssenceTopics(boolean firstRequest)
	{
		if (isEssenceRequesting)
			return;
		if (firstRequest)
			listViewEssence.setEmptyViewNone();
		else
			listViewEssence.setEmptyViewPbLoading();
		isEssenceRequesting = true;
		// Same flow with trailing arguments 1, 0 and the essence list's own index and flag.
		HttpGetAllWSTopicList.runTask(mTopicType, indexEssence, 20, 1, 0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopic>>()
		{
			@Override
			public void responseSuccess(List<ModelWSTopic> data)
			{

			}

			@Override
			public void responseSuccess(List<ModelWSTopic> data, HttpRequestBaseTask<List<ModelWSTopic>> task)
			{
				if (data.size() >= 20)
					listViewEssence.addFooterLoadMore();
				else
					listViewEssence.removeFooterLoadMore();
				if (indexEssence == 0)
					mTopicsEssence.clear();
				mTopicsEssence.addAll(data);
				// Books are updated only on a non-empty result, as in requestNewTopics.
				HttpGetAllWSTopicList t = (HttpGetAllWSTopicList) task;
				if (t.getBooks() != null && t.getBooks().size() > 0)
					topicListAdapterEssence.setBooks(t.getBooks());
				topicListAdapterEssence.notifyDataSetChanged();
				indexEssence++;
				listViewEssence.setEmptyViewEmpty();
				pullToRefreshViewEssence.onHeaderRefreshComplete();
				isEssenceRequesting = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra)
			{
				listViewEssence.showRefresh();
				listViewEssence.setEmptyViewRefresh();
				pullToRefreshViewEssence.onHeaderRefreshComplete();
				isEssenceRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object extra)
			{
				listViewEssence.showRefresh();
				listViewEssence.setEmptyViewRefresh();
				pullToRefreshViewEssence.onHeaderRefreshComplete();
				isEssenceRequesting = false;
			}
		});
	}

	private void showMoreOpDialog()
	{
		// Small menu dialog placed under ivMore with three entries; each opens its own topic list
		// screen and then closes the menu.
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_4);
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_writesns_view_dialog_more_op, null);
		view.setBackgroundResource(BusinessUtil.getPopMenuBg());
		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView tvFavorite = (TextView) view.findViewById(R.id.tvFavorite);
		TextView tvAttend = (TextView) view.findViewById(R.id.tvAttend);
		TextView tvDelete = (TextView) view.findViewById(R.id.tvDelete);
		tvFavorite.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mActivityFrame, ActivityFavoriteWSTopicList.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		tvAttend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mActivityFrame, ActivityAttendWSTopicList.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		tvDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mActivityFrame, ActivityDeleteWSTopicList.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		// With LEFT|TOP gravity, x and y are offsets from the top-left corner. y is ivMore's
		// bottom edge less the status bar height plus an 8 dp gap: at density 3, a button at 75 px
		// that is 132 px high with a 72 px status bar gives 75 + 132 - 72 + 24 = 159.
		int[] location = new int[2];
		ivMore.getLocationOnScreen(location);
		dialog.getWindow().getAttributes().gravity = Gravity.LEFT | Gravity.TOP;
		int y = (int) (location[1] + ivMore.getHeight() - MethodsUtil.getStatusBarHeight(mActivityFrame) + 8 * MethodsUtil.getScreenDensity());
		dialog.getWindow().getAttributes().y = y;
		// Places the menu's left edge 122 dp from the screen's right edge, e.g. 1080 - 366 = 714
		// px at density 3.
		int x = (int) (MethodsUtil.getScreenWidth() - 122 * MethodsUtil.getScreenDensity());
		dialog.getWindow().getAttributes().x = x;
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// performClick goes through the tab listener, so the pager moves to page 4 and curPage
		// becomes 4. The list is then scrolled to the top and a pull-down refresh is posted 200 ms
		// later rather than run in this call.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PUBLISH_TOPIC)
		{
			tvMine.performClick();
			listViewMine.setSelection(0);
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					pullToRefreshViewMine.simulatePullDown();
				}
			}, 200);
		}
		else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REPLY_TOPIC && data != null)
		{
			// topicPos is the list index sent when the topic was opened, or -1 when absent, which
			// skips removal. The row is removed from the tab that is current now, so this relies
			// on curPage still being the tab the topic was opened from.
			int pos = data.getIntExtra("topicPos", -1);
			if (pos >= 0)
			{
				if (curPage == 3)
				{
					mTopicsNew.remove(pos);
					topicListAdapterNew.notifyDataSetChanged();
				}
				else if (curPage == 1)
				{
					mTopicsWeekHot.remove(pos);
					topicListAdapterWeekHot.notifyDataSetChanged();
				}
				else if (curPage == 2)
				{
					mTopicsHot.remove(pos);
					topicListAdapterHot.notifyDataSetChanged();
				}
				else if (curPage == 0)
				{
					mTopicsEssence.remove(pos);
					topicListAdapterEssence.notifyDataSetChanged();
				}
				else if (curPage == 4)
				{
					mTopicsMine.remove(pos);
					topicListAdapterMine.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Full-width bottom dialog offering two topic types. The choice goes to the publish screen as
	 * extra type 0 (经验) or 1 (求助), the same numbers mTopicType uses, and the result comes back
	 * under REQUEST_CODE_PUBLISH_TOPIC.
	 */
	private void showWriteTypeDialog()
	{
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_writesns_view_dialog_select_topic_type, null);
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		dialog.addContentView(view,
				new LinearLayout.LayoutParams(MethodsUtil.getScreenWidth(mActivityFrame), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setBackgroundResource(BusinessUtil.getButtonBg());
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		TextView tvTuiShu = (TextView) view.findViewById(R.id.tvTuiShu);
		tvTuiShu.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getJingYanIcon(), 0, 0);
		tvTuiShu.setText("经验");
		tvTuiShu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				Intent intent = new Intent(mActivityFrame, ActivityPublishWSTopic.class);
				intent.putExtra("type", 0);
				startActivityForResult(intent, REQUEST_CODE_PUBLISH_TOPIC);
			}
		});
		TextView tvQiuShu = (TextView) view.findViewById(R.id.tvQiuShu);
		tvQiuShu.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getQiuZhuIcon(), 0, 0);
		tvQiuShu.setText("求助");
		tvQiuShu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				Intent intent = new Intent(mActivityFrame, ActivityPublishWSTopic.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, REQUEST_CODE_PUBLISH_TOPIC);
			}
		});
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		dialog.show();
	}

	// topic类型 -1:全部， 0:经验， 1:求助
	private int mTopicType = -1;
	/**
	 * Lets the user pick the type filter from rows 全部, 经验 and 求助 at positions 0, 1 and 2. The
	 * filter is one field shared by all tabs, but only the current tab is reloaded, so other tabs
	 * keep rows fetched under the old filter until they next refresh.
	 */
	private void showFilterDialog()
	{
		final Dialog dlg = new Dialog(mActivityFrame, R.style.dialog_1);
		View view = LayoutInflater.from(this).inflate(R.layout.yt_view_dialog_select_system_msg_title, null);
		// The dialog is the screen width less 40 dp, by 192 dp: at density 3 on a 1080 px screen,
		// 960 by 576 px.
		int w = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity() * 40);
		int h = (int)(MethodsUtil.getScreenDensity() * 192);
		dlg.addContentView(view, new LinearLayout.LayoutParams(w, h));
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
		ListView listView = (ListView) view.findViewById(R.id.listView);
		ArrayList<String> titles = new ArrayList<>();
		titles.add("全部");
		titles.add("经验");
		titles.add("求助");
		AdapterSelectSystemMsgTitleList adapter = new AdapterSelectSystemMsgTitleList(titles, mActivityFrame);
		// Marks the current filter in the list; any value other than -1 or 0 is shown as 求助.
		if (mTopicType == -1)
			adapter.setCurTitle("全部");
		else if (mTopicType == 0)
			adapter.setCurTitle("经验");
		else
			adapter.setCurTitle("求助");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				dlg.dismiss();
				// The filter cannot change while this page's request runs, because that response
				// would be mixed into the list.
				if (curPage == 3 ? isNewRequesting : curPage == 1 ? isWeekHotRequesting : curPage == 2 ? isHotRequesting
						: curPage == 0 ? isEssenceRequesting : isMineRequesting)
				{
					MethodsUtil.showToast("正在请求中,请稍候再试");
					return;
				}
				// Reached only when this tab has no request running; e.g. picking row 2 sets 1
				// (求助).
				mTopicType = position - 1;
				// The current list jumps to the top and a pull-down is posted 100 ms later to
				// reload it under the new filter. Any curPage other than 0 to 3 falls through to
				// the mine tab.
				if (curPage == 3)
				{
					listViewNew.setSelection(0);
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							pullToRefreshViewNew.simulatePullDown();
						}
					}, 100);
				}
				else if (curPage == 1)
				{
					listViewWeekHot.setSelection(0);
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							pullToRefreshViewWeekHot.simulatePullDown();
						}
					}, 100);
				}
				else if (curPage == 2)
				{
					listViewHot.setSelection(0);
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							pullToRefreshViewHot.simulatePullDown();
						}
					}, 100);
				}
				else if (curPage == 0)
				{
					listViewEssence.setSelection(0);
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							pullToRefreshViewEssence.simulatePullDown();
						}
					}, 100);
				}
				else
				{
					listViewMine.setSelection(0);
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							pullToRefreshViewMine.simulatePullDown();
						}
					}, 100);
				}
			}
		});
		dlg.show();
	}
}
