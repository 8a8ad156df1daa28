/*
 * Shows another user's profile as a collapsing header (avatar, badges, counts, follow button) over
 * a ViewPager of paged lists: books, topics, gift history and book lists, or only topics and gift
 * history when BusinessUtil.noBook() is true. initValues reads the intent extras and pairs each
 * list with an adapter over the same list instance. initViews must run before setValuesForViews
 * and setListeners, because those read the views page list and the inflated headers. Each tab
 * keeps a page index and an in-flight flag: a pull-down resets the index to 0, and the response
 * callback clears the list on page 0, appends the results and advances the index. Follow,
 * blacklist, special-follow, remark, gift and VIP actions each start one HTTP task, store it in a
 * field, and ignore any callback whose task no longer matches that field.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.ClipboardManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterGiftReceiveHistory;
import com.soltenor.ytnovel.adapter.AdapterMixBookList;
import com.soltenor.ytnovel.adapter.AdapterTopicList;
import com.soltenor.ytnovel.adapter.AdapterUserCircleList;
import com.soltenor.ytnovel.adapter.AdapterUserGiftList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpAddBlackList;
import com.soltenor.ytnovel.asynctask.HttpCancelFollowPlayer;
import com.soltenor.ytnovel.asynctask.HttpFollowPlayer;
import com.soltenor.ytnovel.asynctask.HttpGetGiftList;
import com.soltenor.ytnovel.asynctask.HttpGetMyCircleIds;
import com.soltenor.ytnovel.asynctask.HttpGetRelationShip;
import com.soltenor.ytnovel.asynctask.HttpGetSendGiftHistory;
import com.soltenor.ytnovel.asynctask.HttpGetUserCircleList;
import com.soltenor.ytnovel.asynctask.HttpGetUserNovelsV2;
import com.soltenor.ytnovel.asynctask.HttpGetVipRights;
import com.soltenor.ytnovel.asynctask.HttpQueryTopicCloseState;
import com.soltenor.ytnovel.asynctask.HttpRemarkUserName;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.HttpSetSpecialFollow;
import com.soltenor.ytnovel.asynctask.HttpUserGetTopicList;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityAudioBookDetail;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.booklist.ActivityBLDetail;
import com.soltenor.ytnovel.booklist.AdapterBLList;
import com.soltenor.ytnovel.booklist.HttpGetUserBLList;
import com.soltenor.ytnovel.booklist.ModelBL;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.LoadMoreListView.OnLoadMoreListViewListener;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.imageselects.ActivitySingleBigImagePreview;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelGift;
import com.soltenor.ytnovel.model.ModelGiftBox;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelSendGiftHistory;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.model.ModelVipPrice;
import com.soltenor.ytnovel.readsns.ActivityPlayerRSTopicList;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;
import com.soltenor.ytnovel.writesns.ActivityPlayerWSTopicList;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlayerHomePage extends ActivityFrame {
	/**
	 * Intent extra keys read in initValues. PLAYER must carry a ModelPlayer because most methods
	 * dereference mPlayer without a null check. SHIP defaults to -1, which makes initOver fetch
	 * the relationship.
	 */
	public static final String PLAYER = "player";
	public static final String SPECIAL_FOLLOW = "specialFollow";
	public static final String SHIP = "ship";
	public static final String RSTOPIC_COUNT = "rsTopicCount";
	public static final String WSTOPIC_COUNT = "wsTopicCount";
	public static final String WSTOPIC_ESSENCE_COUNT = "wsEssenceTopicCount";
	public static final String WSTOPIC_REPLY_COUNT = "wsTopicReplyCount";
	public static final String YM_FLOWER = "ymFlower";
	/**
	 * Gates the collapsing-header code, which relies on View translation methods that were added
	 * in API level 11.
	 */
	public static final boolean HEAD_MOVE_UP = BusinessUtil.getSdkInt() >= 11;

	/**
	 * 1 when the viewer has this player as a special follow; showFollowMoreOpDialog reads it for
	 * its label and startSetSpecialFollowRequest flips it after a successful request.
	 */
	private int specialFollow;
	private ModelPlayer mPlayer;
	private ImageView ivHeader;
	private ImageView ivUserFlag;
	private ImageView ivPVipFlag, ivYVipFlag, ivTVipFlag;
	private ImageView ivSex;
	private TextView tvNickName, tvYuetingNumber, tvSign;
	private Button btnSendGift, btnSendVip, btnChat, btnBlackList;
	private TextView tvFollowCount, tvFanCount;
	private TextView tvFollowCount1, tvFanCount1;
	private TextView tvTopic, tvBook, tvGift, tvCircle, tvWSTopicCount, tvRSTopicCount, tvBookList;
	private ImageView ivIndicator;
	private View ivBottomLine, ivBottomLine1, ivBottomLine2;
	private TextView tvCity;
	private ViewPager vpPager;
	private LoadMoreListView listViewTopic, listViewBook, listViewGiftHistory, listViewCircle, listViewBookList;
	private GridView gridViewGift;
	private TextView tvNoGift;
	private View giftHeaderTitle;
	private View giftHeaderLine1, giftHeaderLine2, giftHeaderLine3, giftHeaderLine4;
	/**
	 * Set to 2 or 4 in initValues. It decides which pages go into views and how a pager position
	 * maps to a tab, for example the topic page is position 1 with four tabs and position 0 with
	 * two.
	 */
	private int tabCount;
	private AdapterTopicList adapterTopic;
	private AdapterGiftReceiveHistory adapterGiftHistory;
	private AdapterUserGiftList adapterGift;
	private AdapterUserCircleList adapterCircle;
	private AdapterBLList adapterBookList;
	private PullToRefreshView mPullToRefreshViewTopic, mPullToRefreshViewGiftHistory, mPullToRefreshViewCircle, mPullToRefreshViewBookList;

	private AdapterMixBookList adapterBook;
	/**
	 * Holds the same lists in the same order as views, so a pager position indexes the list shown
	 * on that page. It is filled only when HEAD_MOVE_UP is true, and only the header-moving code
	 * reads it.
	 */
	private ArrayList<ListView> mListViewArray;
	private PullToRefreshView mPullToRefreshViewBook;
	private List<View> views;

	private List<ModelTopic> mTopics;
	private List<ModelBook> mBooks;
	private List<ModelSendGiftHistory> mGiftHistorys;
	private List<ModelGiftBox> mGifts;
	private List<ModelCircle> mCircles;
	/**
	 * mHeaderHeight is added to the estimate in getScrollY once the placeholder row has scrolled
	 * off. mMinHeaderTranslation is the negative limit on how far the header may move up.
	 */
	private int mHeaderHeight;
	private int mMinHeaderHeight;
	private int mMinHeaderTranslation;
	private View mHeader, llHeaderBg;
	private View llBottom;
	/**
	 * Index of the selected pager page. It drives setTextColor and the initial indicator offset in
	 * setValuesForViews.
	 */
	private int curPage;
	/**
	 * -1 means not yet known. 0, 1 and 2 select the button labels for not followed, followed and
	 * mutual follow, and chat gating requires 2.
	 */
	private int relationship;

	private int rsTopicCount;
	private int wsTopicCount;
	private int wsEssenceTopicCount;
	private int wsTopicCountReply;

	private View ll1, ll2;

	private ViewPagerUtil viewPagerUtil;
	private View readsnsHeader;
	private View writesnsHeader;
	/**
	 * Each pageIndex field is the next page to request; 0 makes the next successful response
	 * replace the list instead of appending. Each isRequesting flag blocks a second request for
	 * the same tab while one is in flight.
	 */
	private int pageIndexTopic;
	private boolean isRequestingTopic;
	private int pageIndexBook;
	private boolean isRequestingBook;
	private int pageIndexGiftHistory;
	private boolean isRequestingGiftHistory;

	private boolean isRequestingCircle;
	/**
	 * Copied from the circle response; 1 makes requestUserCircle show the hidden-circles message
	 * instead of a list.
	 */
	private int hideCircle;

	/**
	 * The most recent task of each kind. Callbacks from any other task return early. Cancelling
	 * the matching progress dialog sets the field to null, so a late response is dropped.
	 */
	private HttpGetMyCircleIds mHttpGetMyCircleIds;
	private HttpQueryTopicCloseState mHttpQueryTopicCloseState;
	private HttpGetVipRights mHttpGetVipPrice;
	private HttpAddBlackList mHttpAddBlackList;
	private HttpSetSpecialFollow mHttpSetSpecialFollow;
	private HttpRemarkUserName mHttpRemarkUserName;
	private int pageIndexBookList;
	private boolean isRequestingBookList;

	private List<ModelBL> mBookLists;

	private ModelTopic topTopic;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_player_home_page);
	}

	/**
	 * Reads the extras and builds every backing list together with its adapter. Each adapter wraps
	 * the list that the request callbacks mutate, so calling notifyDataSetChanged after a change
	 * is enough to refresh it.
	 */
	@Override
	protected void initValues() {
		views = new ArrayList<View>();

		mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// Stored as a negative value so it can be used directly as a lower bound. For example,
		// with min_header_height of 120 px the header can move up at most to -120.
		mMinHeaderTranslation = -mMinHeaderHeight;

		specialFollow = getIntent().getIntExtra(SPECIAL_FOLLOW, 0);
		// A missing extra leaves -1, which setValuesForViews and initOver treat as an unknown
		// relationship that still has to be queried.
		relationship = getIntent().getIntExtra(SHIP, -1);
		mPlayer = (ModelPlayer) getIntent().getSerializableExtra(PLAYER);
		rsTopicCount = getIntent().getIntExtra(RSTOPIC_COUNT, 0);
		wsTopicCount = getIntent().getIntExtra(WSTOPIC_COUNT, 0);
		wsEssenceTopicCount = getIntent().getIntExtra(WSTOPIC_ESSENCE_COUNT, 0);
		wsTopicCountReply = getIntent().getIntExtra(WSTOPIC_REPLY_COUNT, 0);

		mTopics = new ArrayList<ModelTopic>();
		adapterTopic = new AdapterTopicList(mTopics, mActivityFrame);
		mBooks = new ArrayList<ModelBook>();
		adapterBook = new AdapterMixBookList(mBooks, mActivityFrame);
		mGiftHistorys = new ArrayList<ModelSendGiftHistory>();
		adapterGiftHistory = new AdapterGiftReceiveHistory(mGiftHistorys, mActivityFrame);
		mGifts = new ArrayList<ModelGiftBox>();
		adapterGift = new AdapterUserGiftList(mGifts, mActivityFrame);
		mCircles = new ArrayList<ModelCircle>();
		adapterCircle = new AdapterUserCircleList(mCircles, mActivityFrame);
		mBookLists = new ArrayList<ModelBL>();
		adapterBookList = new AdapterBLList(mBookLists, mActivityFrame);

		mListViewArray = new ArrayList<ListView>();
		// Two tabs means no book and no book-list pages; tabCount then drives page membership, tab
		// visibility and position mapping in the rest of the class.
		if (BusinessUtil.noBook())
			tabCount = 2;
		else
			tabCount = 4;
	}

	/**
	 * Inflates each page and gives every list a placeholder header first, so list content starts
	 * below the profile header drawn over it. Pages enter views in the order book, topic, gift
	 * history, book list for four tabs, and topic, gift history for two. The tab clicks,
	 * onPageSelected and mListViewArray all depend on that order.
	 */
	@Override
	protected void initViews() {
		llBottom = findViewById(R.id.llBottom);
		btnSendGift = (Button) findViewById(R.id.btnSendGift);
		btnSendVip = (Button) findViewById(R.id.btnSendVip);
		btnChat = (Button) findViewById(R.id.btnChat);

		mHeader = findViewById(R.id.header);
		llHeaderBg = findViewById(R.id.llHeaderBg);
		vpPager = (ViewPager) findViewById(R.id.vpPager);
		tvTopic = (TextView) findViewById(R.id.tvTopic);
		tvBook = (TextView) findViewById(R.id.tvBook);
		tvGift = (TextView) findViewById(R.id.tvGift);
		tvCircle = (TextView) findViewById(R.id.tvCircle);

		tvBookList = (TextView) findViewById(R.id.tvBookList);
		ivIndicator = (ImageView) findViewById(R.id.ivIndicator);
		btnBlackList = (Button) findViewById(R.id.btnBlackList);

		ivBottomLine = findViewById(R.id.ivBottomLine);
		ivBottomLine1 = findViewById(R.id.ivBottomLine1);
		ivBottomLine2 = findViewById(R.id.ivBottomLine2);

		ivHeader = (ImageView) findViewById(R.id.ivHeader);
		ivUserFlag = (ImageView) findViewById(R.id.ivUserFlag);
		ivPVipFlag = (ImageView) findViewById(R.id.ivPVipFlag);
		ivYVipFlag = (ImageView) findViewById(R.id.ivYVipFlag);
		ivTVipFlag = (ImageView) findViewById(R.id.ivTVipFlag);
		ivSex = (ImageView) findViewById(R.id.ivSex);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvYuetingNumber = (TextView) findViewById(R.id.tvYuetingNumber);
		tvSign = (TextView) findViewById(R.id.tvSign);
		tvFollowCount = (TextView) findViewById(R.id.tvFollowCount);
		tvFanCount = (TextView) findViewById(R.id.tvFanCount);
		tvCity = (TextView) findViewById(R.id.tvCity);
		ll1 = findViewById(R.id.ll1);
		ll2 = findViewById(R.id.ll2);
		tvFanCount1 = (TextView) findViewById(R.id.tvFanCount1);
		tvFollowCount1 = (TextView) findViewById(R.id.tvFollowCount1);

		View view1 = LayoutInflater.from(this).inflate(R.layout.yt_page_player_home_page_book_list, null);
		if (tabCount == 4)
			views.add(view1);
		listViewBook = (LoadMoreListView) view1.findViewById(R.id.listView);
		// This placeholder row is why book item clicks subtract 1 from the position.
		View view1Header = LayoutInflater.from(this).inflate(R.layout.yt_view_player_home_page_header_placeholder, listViewBook, false);
		listViewBook.addHeaderView(view1Header);
		mPullToRefreshViewBook = (PullToRefreshView) view1.findViewById(R.id.pullRefreshView);
		// Refresh comes from pulling down. Paging comes from the list's doLoadData callback, so
		// pull-high loading is turned off on every page.
		mPullToRefreshViewBook.setNeedPullDownUpdate(true);
		mPullToRefreshViewBook.setNeedPullHighLoadMore(false);

		View view2 = LayoutInflater.from(this).inflate(R.layout.yt_page_player_home_topic_list, null);
		views.add(view2);
		listViewTopic = (LoadMoreListView) view2.findViewById(R.id.listView);
		View view2Header = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_player_home_page_header_placeholder, listViewTopic, false);
		listViewTopic.addHeaderView(view2Header);
		// The topic list carries three headers (placeholder, write-community counts,
		// read-community counts), which is why topic item clicks subtract 3.
		writesnsHeader = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_player_home_writesns_header, listViewTopic, false);
		tvWSTopicCount = (TextView) writesnsHeader.findViewById(R.id.tvWSTopicCount);
		listViewTopic.addHeaderView(writesnsHeader);
		readsnsHeader = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_player_home_readsns_header, listViewTopic, false);
		tvRSTopicCount = (TextView) readsnsHeader.findViewById(R.id.tvRSTopicCount);
		listViewTopic.addHeaderView(readsnsHeader);
		mPullToRefreshViewTopic = (PullToRefreshView) view2.findViewById(R.id.pullRefreshView);
		mPullToRefreshViewTopic.setNeedPullDownUpdate(true);
		mPullToRefreshViewTopic.setNeedPullHighLoadMore(false);

		View view3 = LayoutInflater.from(this).inflate(R.layout.yt_page_player_home_topic_list, null);
		views.add(view3);
		listViewGiftHistory = (LoadMoreListView) view3.findViewById(R.id.listView);

		View view3Header = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_player_home_page_header_placeholder, listViewGiftHistory, false);
		listViewGiftHistory.addHeaderView(view3Header);

		// Second header of the gift-history list: a grid of received gift boxes plus a section
		// title and divider lines. Together with the placeholder, gift history item clicks
		// therefore subtract 2.
		View view3Header1 = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_player_home_page_gift_header, listViewGiftHistory, false);
		listViewGiftHistory.addHeaderView(view3Header1);
		gridViewGift = (GridView) view3Header1.findViewById(R.id.gridViewGift);
		tvNoGift = (TextView) view3Header1.findViewById(R.id.tvNoGift);
		giftHeaderTitle = (View) view3Header1.findViewById(R.id.giftHeaderTitle);
		giftHeaderLine1 = (View) view3Header1.findViewById(R.id.giftHeaderLine1);
		giftHeaderLine2 = (View) view3Header1.findViewById(R.id.giftHeaderLine2);
		giftHeaderLine3 = (View) view3Header1.findViewById(R.id.giftHeaderLine3);
		giftHeaderLine4 = (View) view3Header1.findViewById(R.id.giftHeaderLine4);

		mPullToRefreshViewGiftHistory = (PullToRefreshView) view3.findViewById(R.id.pullRefreshView);
		mPullToRefreshViewGiftHistory.setNeedPullDownUpdate(true);
		mPullToRefreshViewGiftHistory.setNeedPullHighLoadMore(false);

		View view4 = LayoutInflater.from(this).inflate(R.layout.yt_page_player_home_topic_list, null);
		listViewCircle = (LoadMoreListView) view4.findViewById(R.id.listView);
		View view4Header = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_player_home_page_header_placeholder, listViewCircle, false);
		listViewCircle.addHeaderView(view4Header);

		mPullToRefreshViewCircle = (PullToRefreshView) view4.findViewById(R.id.pullRefreshView);
		mPullToRefreshViewCircle.setNeedPullDownUpdate(true);
		mPullToRefreshViewCircle.setNeedPullHighLoadMore(false);

		
		// The book-list page joins views only in four-tab mode, after the gift page, which makes
		// it pager position 3.
		View view5 = LayoutInflater.from(this).inflate(R.layout.yt_page_player_home_page_bl_list, null);
		if (tabCount == 4)
			views.add(view5);
		listViewBookList = (LoadMoreListView) view5.findViewById(R.id.listView);
		View view5Header = LayoutInflater.from(this).inflate(R.layout.yt_view_player_home_page_header_placeholder, listViewBook, false);
		listViewBookList.addHeaderView(view5Header);
		mPullToRefreshViewBookList = (PullToRefreshView) view5.findViewById(R.id.pullRefreshView);
		mPullToRefreshViewBookList.setNeedPullDownUpdate(true);
		mPullToRefreshViewBookList.setNeedPullHighLoadMore(false);

		// The order must match views exactly, because onPageSelected and onPageScrolled index this
		// list by pager position.
		if (HEAD_MOVE_UP) {
			if (tabCount == 4) {
				mListViewArray.add(listViewBook);
				mListViewArray.add(listViewTopic);
				mListViewArray.add(listViewGiftHistory);
				mListViewArray.add(listViewBookList);
			} else {
				mListViewArray.add(listViewTopic);
				mListViewArray.add(listViewGiftHistory);
			}
		}

		// Two-tab mode hides the book and book-list tabs and the VIP button, because those pages
		// and adapters are never attached.
		if (tabCount == 4) {
			btnSendVip.setVisibility(View.VISIBLE);
			tvBookList.setVisibility(View.VISIBLE);
			tvBook.setVisibility(View.VISIBLE);
		} else {
			btnSendVip.setVisibility(View.GONE);
			tvBookList.setVisibility(View.GONE);
			tvBook.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills the header from mPlayer, chooses which follow controls to show, and sizes and places
	 * the tab indicator. The indicator math divides by views.size(), so initViews must already
	 * have filled views.
	 */
	@Override
	protected void setValuesForViews() {
		tvTitle.setText("TA的主页");
		btnBack.setVisibility(View.VISIBLE);

		MethodsUtil.setImageViewImageRound(mPlayer.getHeaderUrl(), ivHeader);

		// A null or empty signature falls back to a fixed placeholder text.
		if (mPlayer.getSignature() != null && mPlayer.getSignature().length() != 0) {
			tvSign.setText(mPlayer.getSignature());
		} else {
			tvSign.setText("TA什么都没有说");
		}

		setUserFlagView();
		tvNickName.setText(mPlayer.getNickName());
		tvYuetingNumber.setText("YT号: " + mPlayer.getYuetingNumber());

		if (mPlayer.getSex() == 1) {
			ivSex.setImageResource(R.drawable.wn_icon_female);
		}

		tvFollowCount.setText("关注 " + mPlayer.getFollowCount());
		tvFanCount.setText("粉丝 " + mPlayer.getFanCount());

		tvFollowCount1.setText("关注 " + mPlayer.getFollowCount());
		tvFanCount1.setText("粉丝 " + mPlayer.getFanCount());

		ModelUserInfo user = AccountManager.getInstance().getUserInfo();

		// On the viewer's own profile there is nothing to follow or send, so the follow button and
		// the bottom action bar are hidden.
		if (user != null && user.getId() == mPlayer.getId()) {
			btnRight.setVisibility(View.GONE);
			llBottom.setVisibility(View.GONE);
		} else {
			// With an unknown relationship, a logged-in viewer sees no controls until the
			// HttpGetRelationShip response in initOver shows them. A logged-out viewer sees a
			// follow button, whose click listener then asks for login.
			if (relationship == -1) {
				if (AccountManager.getInstance().getUserInfo() != null) {
					btnRight.setVisibility(View.GONE);
					llBottom.setVisibility(View.GONE);
				} else {
					btnRight.setVisibility(View.VISIBLE);
					llBottom.setVisibility(View.VISIBLE);
					btnRight.setText("关 注");
				}
			} else {
				// With a known relationship the button label follows it directly; a value outside
				// 0 to 2 keeps whatever label the layout defines.
				btnRight.setVisibility(View.VISIBLE);
				llBottom.setVisibility(View.VISIBLE);
				if (relationship == 0) {
					btnRight.setText("关 注");
				} else if (relationship == 1) {
					btnRight.setText("已关注");
				} else if (relationship == 2) {
					btnRight.setText("互相关注");
				}
			}
		}

		// Only one of the two header rows is shown, depending on whether a city is present. Commas
		// are stripped from the city, so "A,B" is displayed as "AB".
		if (mPlayer.getUserCity() != null && mPlayer.getUserCity().length() > 0) {
			ll2.setVisibility(View.VISIBLE);
			ll1.setVisibility(View.GONE);
			tvCity.setText(mPlayer.getUserCity().replace(",", ""));
		} else {
			ll2.setVisibility(View.GONE);
			ll1.setVisibility(View.VISIBLE);
		}

		// The indicator is one page wide and starts under the current page. For example, on a 1080
		// px screen with 4 pages it is 270 px wide, and with curPage 2 it sits at x = 540.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
		lp.width = MethodsUtil.getScreenWidth() / views.size();
		int nOffset = MethodsUtil.getScreenWidth() / views.size() * curPage;
		ivIndicator.setX(nOffset);
		ivIndicator.setLayoutParams(lp);
		ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());

		// View.setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable. Without a global drawable the default resource is used.
		if (GlobalManager.getInstance().getPlayerBgDrawable() != null) {
			if (BusinessUtil.getSdkInt() >= 16) {
				llHeaderBg.setBackground(GlobalManager.getInstance().getPlayerBgDrawable());
			} else {
				llHeaderBg.setBackgroundDrawable(GlobalManager.getInstance().getPlayerBgDrawable());
			}
		} else {
			llHeaderBg.setBackgroundResource(R.drawable.wn_bg_player_top);
		}

		// These counts come from the intent extras at this point; initOver rewrites both labels
		// when it fetches the relationship.
		tvWSTopicCount.setText(wsTopicCount + "帖 " + wsEssenceTopicCount + "精华 " + wsTopicCountReply + "回答");
		tvRSTopicCount.setText(rsTopicCount + "帖 ");

		// setTextColor reads curPage, which is still 0 here, so the first tab is highlighted.
		setTextColor();
		btnSendGift.setTextColor(BusinessUtil.getSelectedColor());
		btnChat.setTextColor(BusinessUtil.getSelectedColor());
		btnSendVip.setTextColor(BusinessUtil.getSelectedColor());
		ivBottomLine.setBackgroundColor(BusinessUtil.getSelectedColor());
		ivBottomLine1.setBackgroundColor(BusinessUtil.getSelectedColor());
		ivBottomLine2.setBackgroundColor(BusinessUtil.getSelectedColor());
	}

	/**
	 * Wires the header buttons, the pager callbacks, the tab labels, and for every list its item
	 * click, scroll hook, load-more and pull-down refresh.
	 */
	@Override
	protected void setListeners() {
		btnBlackList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label checked here is the one startAddBlacklistRequest sets on success; it
				// stops a second blacklist request for the same user.
				if (btnBlackList.getText().toString().equals("已拉黑"))
					return;
				showAddBlacklistPrompt();
			}
		});
		tvYuetingNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the legacy android.text ClipboardManager, which copies plain text only.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(mPlayer.getYuetingNumber() + "");
				Toast.makeText(mActivityFrame, "YT号已复制", Toast.LENGTH_LONG).show();
			}
		});

		ivHeader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the full-size avatar preview only when a header URL exists.
				if (mPlayer == null || mPlayer.getHeaderUrl() == null || mPlayer.getHeaderUrl().length() == 0)
					return;
				Intent intent = new Intent(mActivityFrame, ActivitySingleBigImagePreview.class);
				intent.putExtra("imageUrl", mPlayer.getHeaderUrl());
				startActivity(intent);
			}
		});

		// ViewPagerUtil binds the pager to the views list and forwards page events to this
		// listener.
		viewPagerUtil = new ViewPagerUtil(vpPager, views, new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (HEAD_MOVE_UP) {
					// The header's bottom edge equals its height plus its translation. For
					// example, a 600 px header moved up by 200 gives 400, and adjustScroll places
					// the new page's first row at that edge so switching pages does not jump.
					int newTransY = (int) (mHeader.getHeight() + mHeader.getTranslationY());
					ListView lv = mListViewArray.get(position);
					adjustScroll(newTransY, lv);
				}
				curPage = position;
				setTextColor();

				// Loads a page lazily: the first time it is selected with an empty list, a
				// pull-down is simulated after a 100 ms delay through mHandler.
				if (tabCount == 4) {
					if (position == 0) {
						if (mBooks.size() == 0) {
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									mPullToRefreshViewBook.simulatePullDown();
								}
							}, 100);
						}
					} else if (position == 1) {
						if (mTopics.size() == 0) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshViewTopic.simulatePullDown();
								}
							}, 100);
						}
					} else if (position == 2) {
						if (mGiftHistorys.size() == 0) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshViewGiftHistory.simulatePullDown();
								}
							}, 100);
						}
					} else if (position == 3) {
						if (mBookLists.size() == 0) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshViewBookList.simulatePullDown();
								}
							}, 100);
						}
					}
				} else {
					// In two-tab mode position 0 is the topic page and position 1 the gift page,
					// so the same lazy loads are keyed to shifted positions.
					if (position == 0) {
						if (mTopics.size() == 0) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshViewTopic.simulatePullDown();
								}
							}, 100);
						}
					} else if (position == 1) {
						if (mGiftHistorys.size() == 0) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshViewGiftHistory.simulatePullDown();
								}
							}, 100);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg2 is the offset in pixels and is positive only while a swipe is moving. The
				// code then pre-aligns the list on the page being revealed: page arg0 when it is
				// left of the current item, otherwise page arg0 + 1.
				if (arg2 > 0 && HEAD_MOVE_UP) {
					ListView child = null;
					if (arg0 < vpPager.getCurrentItem()) {
						child = mListViewArray.get(arg0);
					} else {
						child = mListViewArray.get(arg0 + 1);
					}
					int newTransY = (int) (mHeader.getHeight() + mHeader.getTranslationY());
					adjustScroll(newTransY, child);
				}
				// Moves the indicator with the swipe. For example, on a 1080 px screen with 4
				// pages, arg0 = 1 and arg2 = 540 give 540 / 4 + 1080 × 1 / 4 = 135 + 270 = 405.
				int nOffset = arg2 / views.size() + MethodsUtil.getScreenWidth(mActivityFrame) * arg0 / views.size();
				ivIndicator.setX(nOffset);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		tvBook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});
		// Tab labels map to pager positions according to tabCount, matching the order in which
		// initViews filled views.
		tvTopic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabCount == 4) {
					vpPager.setCurrentItem(1);
				} else {
					vpPager.setCurrentItem(0);
				}
			}
		});
		tvGift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabCount == 4) {
					vpPager.setCurrentItem(2);
				} else {
					vpPager.setCurrentItem(1);
				}
			}
		});
		tvCircle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(3);
			}
		});
		// The book-list page exists only with four tabs, where it is position 3.
		tvBookList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(3);
			}
		});
		// Both community headers open the full topic list for this player, passing the same player
		// object.
		writesnsHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityPlayerWSTopicList.class);
				intent.putExtra("player", mPlayer);
				startActivity(intent);
			}
		});
		readsnsHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityPlayerRSTopicList.class);
				intent.putExtra("player", mPlayer);
				startActivity(intent);
			}
		});

		listViewTopic.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts the three topic headers; taps on a header or beyond the data, which
				// give an index outside 0 to size - 1, are ignored.
				int index = position - 3;
				if (index >= mTopics.size() || index < 0)
					return;
				ModelTopic topic = mTopics.get(index);

				Intent intent = new Intent(mActivityFrame, ActivityReplyTopic.class);
				intent.putExtra("topic", topic);
				// The index is sent with the request, and onActivityResult uses it to remove the
				// topic when the reply screen returns RESULT_OK.
				intent.putExtra("topicPos", index);
				startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
			}
		});
		listViewTopic.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The tag is this list's pager position, so only the list on the visible page
				// moves the header.
				onListViewScrolled(view, tabCount == 4 ? 1 : 0);
			}

			@Override
			public void doLoadData() {
				requestTopics(false);
			}
		});
		mPullToRefreshViewTopic.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A pull-down is ignored while a topic request is in flight. Otherwise the index
				// is reset to 0, so the response replaces the list.
				if (isRequestingTopic) return;
				pageIndexTopic = 0;
				requestTopics(true);
			}
		});

		listViewBook.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts the one placeholder header. Audio books are converted with toAudioBook
				// and open the audio detail screen; every other book opens the book detail screen.
				int index = position - 1;
				if (index >= mBooks.size() || index < 0)
					return;
				ModelBook book = mBooks.get(index);
				if (book.getIsAudioBook() == 1) {
					ModelAudioBook newBook = book.toAudioBook();
					Intent intent = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
					intent.putExtra(ActivityAudioBookDetail.BOOK, newBook);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
					intent.putExtra(YtActivityBookDetail.BOOK, book);
					startActivity(intent);
				}
			}
		});
		listViewBook.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				onListViewScrolled(view, 0);
			}

			@Override
			public void doLoadData() {
				requestBooks(false);
			}
		});
		mPullToRefreshViewBook.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if (isRequestingBook) return;
				pageIndexBook = 0;
				requestBooks(true);
			}
		});

		listViewGiftHistory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - 2;
				if (index >= mGiftHistorys.size() || index < 0)
					return;
				ModelSendGiftHistory sendGiftHistory = mGiftHistorys.get(index);
				Intent intent = new Intent(mActivityFrame, ActivityGiftSendReply.class);
				intent.putExtra("sendGiftHistory", sendGiftHistory);
				startActivity(intent);
			}
		});
		listViewGiftHistory.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The gift page is position 2 with four tabs and position 1 with two.
				onListViewScrolled(view, tabCount == 4 ? 2 : 1);
			}

			@Override
			public void doLoadData() {
				requestGiftHistory(false);
			}
		});
		mPullToRefreshViewGiftHistory.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if (isRequestingGiftHistory) return;
				pageIndexGiftHistory = 0;
				requestGiftHistory(true);
			}
		});

		listViewCircle.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Checks run in a fixed order: index range, login, circle disabled, the stored
				// closeTopic preference, and finally whether the viewer's circle ids are cached.
				int index = position - 1;
				if (index >= mCircles.size() || index < 0)
					return;
				if (!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}

				ModelCircle circle = mCircles.get(index);
				
				// A disabled circle only shows a notice and is not opened.
				if (circle.getDisable() == 1) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n此圈子因违规已被关闭\n", "知道了", null, true);
					return;
				}
				
				// closeTopic -1 means the state is unknown and must be queried from the server
				// first; 1 blocks the circle; any other value lets it open.
				int closeTopic = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
				if (closeTopic == 1) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n你已经关闭动态/圈子,请到设置里去开启\n", "知道了", null, true);
					return;
				} else if (closeTopic == -1) {
					queryCloseTopicState(1, circle);
					return;
				} else {
					// The viewer's circle ids must be cached before a circle screen opens; when
					// they are missing they are fetched first and the circle is opened afterwards.
					// getTopicStyle chooses which of the two circle screens is used.
					if (GlobalManager.getInstance().getMyCircleIds() != null) {
						if (BusinessUtil.getTopicStyle() == 0) {
							Intent intent = new Intent(mActivityFrame, ActivityCircleTopicList1.class);
							intent.putExtra("circle", circle);
							startActivity(intent);
						} else {
							Intent intent = new Intent(mActivityFrame, ActivityCircleTopicList.class);
							intent.putExtra("circle", circle);
							startActivity(intent);
						}
					} else {
						startReuqestMyCircleIds(circle);
					}
				}
			}
		});
		listViewCircle.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				onListViewScrolled(view, 3);
			}

			@Override
			public void doLoadData() {
				requestUserCircle(false);
			}
		});
		mPullToRefreshViewCircle.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				requestUserCircle(true);
			}
		});

		// The follow button needs a bound account. With relationship 0 or -1 it asks to follow;
		// with 1 or 2 it opens the menu of further follow actions.
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				if (relationship == 0 || relationship == -1) {
					followPlayer();
				} else {
					showFollowMoreOpDialog();
				}
			}
		});

		// The follow and fan count labels, in both header rows, open the viewer's own lists when
		// this is their profile and otherwise open the lists for this player's id.
		tvFollowCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().getId() == mPlayer.getId()) {
					Intent intent = new Intent(mActivityFrame, ActivityMyFollowPlayerList.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivityFrame, ActivityFollowPlayerList.class);
					intent.putExtra("userId", mPlayer.getId());
					startActivity(intent);
				}
			}
		});

		tvFanCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().getId() == mPlayer.getId()) {
					Intent intent = new Intent(mActivityFrame, ActivityMyFanPlayerList.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivityFrame, ActivityPlayerList.class);
					intent.putExtra("userId", mPlayer.getId());
					startActivity(intent);
				}
			}
		});

		tvFollowCount1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().getId() == mPlayer.getId()) {
					Intent intent = new Intent(mActivityFrame, ActivityMyFollowPlayerList.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivityFrame, ActivityFollowPlayerList.class);
					intent.putExtra("userId", mPlayer.getId());
					startActivity(intent);
				}
			}
		});

		tvFanCount1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().getId() == mPlayer.getId()) {
					Intent intent = new Intent(mActivityFrame, ActivityMyFanPlayerList.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivityFrame, ActivityPlayerList.class);
					intent.putExtra("userId", mPlayer.getId());
					startActivity(intent);
				}
			}
		});

		// The gift catalogue is cached globally. When the cache is empty it is fetched first, and
		// requestGiftTypes opens the send screen after it loads.
		btnSendGift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}

				List<ModelGift> gifts = GlobalManager.getInstance().getGifts();
				if (gifts.size() == 0) {
					requestGiftTypes();
				} else {
					Intent intent = new Intent(mActivityFrame, ActivitySendGift.class);
					intent.putExtra("user", mPlayer);
					startActivity(intent);
				}

			}
		});

		btnSendVip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// VIP prices are cached globally. An empty cache triggers startVipPriceRequest,
				// which fills it and then opens the send screen.
				if (BusinessUtil.isBindAccount()) {
					List<ModelVipPrice> vipPrices = GlobalManager.getInstance().getVipPrices();
					if (vipPrices.size() > 0) {
						Intent intent = new Intent(mActivityFrame, ActivitySendVip.class);
						intent.putExtra("player", mPlayer);
						startActivity(intent);
					} else {
						startVipPriceRequest();
					}
				} else {
					AccountManager.promptLogin(mActivityFrame);
				}

			}
		});

		btnChat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				// limit is true only when the player's isSigned is not one of 5 to 9 and neither
				// the player nor the viewer has one of five fixed ids. Only then, and only with
				// online config chatLimit equal to "2", chat requires mutual follow (relationship
				// 2).
				String chatLimit = OnlineConfigManager.getConfigParams(mActivityFrame, "chatLimit");
				boolean noPlayer = (mPlayer.getId() != 231180 && mPlayer.getId() != 4 && mPlayer.getId() != 93350 && mPlayer.getId() != 137865 && mPlayer
						.getId() != 1242430) ? true : false;
				boolean noUser = (AccountManager.getInstance().getUserInfo().getId() != 231180 && AccountManager.getInstance().getUserInfo().getId() != 4 && AccountManager
						.getInstance().getUserInfo().getId() != 93350 && AccountManager.getInstance().getUserInfo().getId() != 137865 && AccountManager
						.getInstance().getUserInfo().getId() != 1242430) ? true : false;

				boolean limit = (mPlayer.getIsSigned() != 8 && mPlayer.getIsSigned() != 7 && mPlayer.getIsSigned() != 6 && mPlayer.getIsSigned() != 5 && mPlayer
						.getIsSigned() != 9) ? noUser && noPlayer : false;
				// When chat is blocked, the dialog's second button offers blacklisting the player
				// instead of opening chat.
				if (limit && chatLimit.equals("2")) {
					if (relationship != 2) {
						DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n互相关注后才能聊天\n", "知道了", null, "拉黑TA", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showAddBlacklistPrompt();
							}
						}, true);
						return;
					}

				}
				Intent intent = new Intent(mActivityFrame, ActivityChatDetail.class);
				intent.putExtra("player", mPlayer);
				startActivity(intent);
			}
		});
		
		// Subtracts the one placeholder header before indexing mBookLists.
		listViewBookList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - 1;
				if (index >= mBookLists.size() || index < 0)
					return;
				ModelBL bl = mBookLists.get(index);
				Intent intent = new Intent(mActivityFrame, ActivityBLDetail.class);
				intent.putExtra("bl", bl);
				startActivity(intent);
			}
		});
		listViewBookList.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 3 is the book-list page's position in four-tab mode.
				onListViewScrolled(view, 3);
			}

			@Override
			public void doLoadData() {
				requestBL(false);
			}
		});
		mPullToRefreshViewBookList.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if (isRequestingBookList) return;
				pageIndexBookList = 0;
				requestBL(true);
			}
		});
	}

	/**
	 * The book and book-list adapters are attached only in four-tab mode, because their pages are
	 * not in the pager otherwise.
	 */
	@Override
	protected void setAdapters() {
		listViewTopic.setAdapter(adapterTopic);
		listViewGiftHistory.setAdapter(adapterGiftHistory);
		gridViewGift.setAdapter(adapterGift);
		if (tabCount == 4) {
			listViewBookList.setAdapter(adapterBookList);
			listViewBook.setAdapter(adapterBook);
		}
	}

	/**
	 * Starts the first book load through a simulated pull-down. When the relationship is unknown
	 * and a user is logged in, it fetches the relationship, special-follow state, community counts
	 * and remark name, then shows the follow controls. It also updates the chat conversation store
	 * with this player.
	 */
	@Override
	protected void initOver() {
		mPullToRefreshViewBook.simulatePullDown();
		if (relationship == -1 && AccountManager.getInstance().getUserInfo() != null) {
			HttpGetRelationShip.runTask(mPlayer.getId(), new OnHttpRequestListener<Integer>() {
				// HttpGetRelationShip delivers through the two-argument responseSuccess; the
				// single-argument variant and the failure handlers do nothing, so on failure the
				// controls stay hidden.
				@Override
				public void responseSuccess(Integer result, HttpRequestBaseTask<Integer> obj) {
					HttpGetRelationShip task = (HttpGetRelationShip) obj;
					specialFollow = task.getSpecialFollow();
					rsTopicCount = task.getRsTopicCount();
					wsTopicCount = task.getWsTopicCount();
					wsEssenceTopicCount = task.getWsEssenceTopicCount();
					wsTopicCountReply = task.getWsTopicReplyCount();
					String remarkName = task.getRemarkName();
					// Caches the remark name that the server returns for this player, so that
					// showSetRemarkDialog can prefill it later.
					BusinessUtil.setUserRemarkName(mPlayer.getId(), remarkName);

					tvWSTopicCount.setText(wsTopicCount + "帖 " + wsEssenceTopicCount + "精华 " + wsTopicCountReply + "回答");
					tvRSTopicCount.setText(rsTopicCount + "帖 ");

					// Same label mapping as in setValuesForViews; the controls hidden there for a
					// logged-in viewer become visible only here.
					relationship = result;
					if (relationship == 0) {
						btnRight.setText("关 注");
					} else if (relationship == 1) {
						btnRight.setText("已关注");
					} else if (relationship == 2) {
						btnRight.setText("互相关注");
					}

					btnRight.setVisibility(View.VISIBLE);
					llBottom.setVisibility(View.VISIBLE);
				}

				@Override
				public void responseSuccess(Integer result) {
				}

				@Override
				public void responseFailed(ModelHttpFailed result, Object obj) {
				}

				@Override
				public void responseException(Exception e, Object obj) {
				}
			});
		}

		// Passes this player to the chat conversation store on every open, independent of the
		// relationship request.
		UserManager.getInstance().getConversationDao().updateUserInfo(mPlayer);
	}

	/**
	 * Highlights the tab for curPage and greys the rest. With four tabs, any curPage above 2
	 * highlights the book-list tab; with two tabs, values other than 0 and 1 leave the colours
	 * unchanged.
	 */
	private void setTextColor() {
		if (tabCount == 4) {
			if (curPage == 0) {
				tvBook.setTextColor(BusinessUtil.getSelectedColor());
				tvTopic.setTextColor(getResources().getColor(R.color.un_selected_color));
				tvGift.setTextColor(getResources().getColor(R.color.un_selected_color));
				tvBookList.setTextColor(getResources().getColor(R.color.un_selected_color));
			} else if (curPage == 1) {
				tvBook.setTextColor(getResources().getColor(R.color.un_selected_color));
				tvTopic.setTextColor(BusinessUtil.getSelectedColor());
				tvGift.setTextColor(getResources().getColor(R.color.un_selected_color));
				tvBookList.setTextColor(getResources().getColor(R.color.un_selected_color));
			} else if (curPage == 2) {
				tvBook.setTextColor(getResources().getColor(R.color.un_selected_color));
				tvGift.setTextColor(BusinessUtil.getSelectedColor());
				tvTopic.setTextColor(getResources().getColor(R.color.un_selected_color));
				tvBookList.setTextColor(getResources().getColor(R.color.un_selected_color));
			} else {
				tvBook.setTextColor(getResources().getColor(R.color.un_selected_color));
				tvBookList.setTextColor(BusinessUtil.getSelectedColor());
				tvGift.setTextColor(getResources().getColor(R.color.un_selected_color));
				tvTopic.setTextColor(getResources().getColor(R.color.un_selected_color));
			}
		} else {
			if (curPage == 0) {
				tvTopic.setTextColor(BusinessUtil.getSelectedColor());
				tvGift.setTextColor(getResources().getColor(R.color.un_selected_color));
			} else if (curPage == 1) {
				tvGift.setTextColor(BusinessUtil.getSelectedColor());
				tvTopic.setTextColor(getResources().getColor(R.color.un_selected_color));
			}
		}
	}

	/**
	 * Loads one page of 20 topics. The flag blocks overlapping calls from load-more and pull-down.
	 * A refresh clears the empty view because the pull header already shows progress, while
	 * load-more shows a spinner in the empty view.
	 */
	private void requestTopics(final boolean refresh) {
		if (isRequestingTopic)
			return;

		isRequestingTopic = true;
		if (refresh) {
			listViewTopic.setEmptyViewNone();
		} else {
			listViewTopic.setEmptyViewPbLoading();
		}
		HttpUserGetTopicList.runTask(mPlayer.getId(), pageIndexTopic, 20, new OnHttpRequestListener<List<ModelTopic>>() {
			@Override
			public void responseSuccess(List<ModelTopic> result, HttpRequestBaseTask<List<ModelTopic>> obj) {
				// A full page of 20 means more may follow, so the load-more footer is added; a
				// shorter page, for example 13, is the last page and the footer is removed.
				if (result.size() >= 20) {
					listViewTopic.addFooterLoadMore();
				} else {
					listViewTopic.removeFooterLoadMore();
				}
				// Page 0 replaces the list, so a pull-down refresh drops the old topics before the
				// new page is appended.
				if (pageIndexTopic == 0) {
					mTopics.clear();
				}

				mTopics.addAll(result);
				adapterTopic.notifyDataSetChanged();

				// The index advances only on success. On failure it stays put, so retrying
				// requests the same page again.
				pageIndexTopic++;

				listViewTopic.setEmptyViewNone();
				mPullToRefreshViewTopic.onHeaderRefreshComplete();

				isRequestingTopic = false;
			}

			@Override
			public void responseSuccess(List<ModelTopic> result) {
			}

			// Failure and exception both clear the flag, end the pull animation and show the
			// list's retry state.
			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				listViewTopic.setEmptyViewNone();
				listViewTopic.showRefresh();
				mPullToRefreshViewTopic.onHeaderRefreshComplete();
				isRequestingTopic = false;
			}

			@Override
			public void responseException(Exception e, Object obj) {
				listViewTopic.setEmptyViewNone();
				listViewTopic.showRefresh();
				mPullToRefreshViewTopic.onHeaderRefreshComplete();
				isRequestingTopic = false;
			}
		});
	}

	/**
	 * Same paging scheme as requestTopics, for books; the request also sends the viewer's openId,
	 * or null when no user is logged in.
	 */
	private void requestBooks(final boolean refresh) {
		if (isRequestingBook)
			return;
		isRequestingBook = true;
		if (refresh) {
			listViewBook.setEmptyViewNone();
		} else {
			listViewBook.setEmptyViewPbLoading();
		}
		int userId = mPlayer.getId();
		String openId = AccountManager.getInstance().getUserInfo() != null ? AccountManager.getInstance().getUserInfo().getOpenId() : null;
		HttpGetUserNovelsV2.runTask(pageIndexBook, 20, userId, openId, new OnHttpRequestListener<List<ModelBook>>() {

			@Override
			public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> obj) {
				if (result.size() >= 20) {
					listViewBook.addFooterLoadMore();
				} else {
					listViewBook.removeFooterLoadMore();
				}
				if (pageIndexBook == 0) {
					mBooks.clear();
				}

				mBooks.addAll(result);

				// Audio books from the same response are converted to ModelBook and appended after
				// that page's novels. The footer decision counts only the novel results.
				HttpGetUserNovelsV2 t = (HttpGetUserNovelsV2) obj;
				List<ModelAudioBook> audioBooks = t.getAudioBooks();
				if (audioBooks != null && audioBooks.size() > 0) {
					for (ModelAudioBook audioBook : audioBooks) {
						ModelBook book2 = new ModelBook(audioBook);
						mBooks.add(book2);
					}
				}
				adapterBook.notifyDataSetChanged();

				pageIndexBook++;

				listViewBook.setEmptyViewNone();
				mPullToRefreshViewBook.onHeaderRefreshComplete();

				isRequestingBook = false;
			}

			@Override
			public void responseSuccess(List<ModelBook> result) {
			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				listViewBook.setEmptyViewNone();
				listViewBook.showRefresh();
				mPullToRefreshViewBook.onHeaderRefreshComplete();
				isRequestingBook = false;
			}

			@Override
			public void responseException(Exception e, Object obj) {
				listViewBook.setEmptyViewNone();
				listViewBook.showRefresh();
				mPullToRefreshViewBook.onHeaderRefreshComplete();
				isRequestingBook = false;
			}
		});
	}

	/**
	 * Loads a page of received gift history. The page-0 response also refreshes the grid of
	 * received gift boxes in the second header.
	 */
	private void requestGiftHistory(final boolean refresh) {
		if (isRequestingGiftHistory)
			return;

		isRequestingGiftHistory = true;
		if (refresh) {
			listViewGiftHistory.setEmptyViewNone();
		} else {
			listViewGiftHistory.setEmptyViewPbLoading();
		}

		HttpGetSendGiftHistory.runTask(null, mPlayer.getId(), 0, 1, pageIndexGiftHistory, 20, new OnHttpRequestListener<List<ModelSendGiftHistory>>() {

			@Override
			public void responseSuccess(List<ModelSendGiftHistory> result, HttpRequestBaseTask<List<ModelSendGiftHistory>> obj) {
				HttpGetSendGiftHistory task = (HttpGetSendGiftHistory) obj;
				// The gift-box grid is replaced only on page 0, so load-more pages leave it
				// untouched. A null box list leaves the grid empty, which shows the no-gift text
				// instead.
				if (pageIndexGiftHistory == 0) {
					mGifts.clear();
					if (task.getGifts() != null) {
						mGifts.addAll(task.getGifts());
					}
				}

				if (mGifts.size() > 0) {
					gridViewGift.setVisibility(View.VISIBLE);
					tvNoGift.setVisibility(View.GONE);
				} else {
					gridViewGift.setVisibility(View.GONE);
					tvNoGift.setVisibility(View.VISIBLE);
				}

				adapterGift.notifyDataSetChanged();

				// Same 20-item rule as the other tabs: a full page keeps the load-more footer, a
				// short one removes it.
				if (result.size() >= 20) {
					listViewGiftHistory.addFooterLoadMore();
				} else {
					listViewGiftHistory.removeFooterLoadMore();
				}
				if (pageIndexGiftHistory == 0) {
					mGiftHistorys.clear();
				}

				mGiftHistorys.addAll(result);
				adapterGiftHistory.notifyDataSetChanged();

				pageIndexGiftHistory++;
				// The history section title and its four divider lines are shown only when at
				// least one history entry exists.
				if (mGiftHistorys.size() > 0) {
					giftHeaderTitle.setVisibility(View.VISIBLE);
					giftHeaderLine1.setVisibility(View.VISIBLE);
					giftHeaderLine2.setVisibility(View.VISIBLE);
					giftHeaderLine3.setVisibility(View.VISIBLE);
					giftHeaderLine4.setVisibility(View.VISIBLE);
				} else {
					giftHeaderTitle.setVisibility(View.GONE);
					giftHeaderLine1.setVisibility(View.GONE);
					giftHeaderLine2.setVisibility(View.GONE);
					giftHeaderLine3.setVisibility(View.GONE);
					giftHeaderLine4.setVisibility(View.GONE);
				}

				listViewGiftHistory.setEmptyViewNone();
				mPullToRefreshViewGiftHistory.onHeaderRefreshComplete();
				isRequestingGiftHistory = false;
			}

			@Override
			public void responseSuccess(List<ModelSendGiftHistory> result) {
			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				listViewGiftHistory.setEmptyViewNone();
				listViewGiftHistory.showRefresh();
				mPullToRefreshViewGiftHistory.onHeaderRefreshComplete();
				isRequestingGiftHistory = false;
			}

			@Override
			public void responseException(Exception e, Object obj) {
				listViewGiftHistory.setEmptyViewNone();
				listViewGiftHistory.showRefresh();
				mPullToRefreshViewGiftHistory.onHeaderRefreshComplete();
				isRequestingGiftHistory = false;
			}
		});
	}

	/**
	 * Loads every circle the player has in a single request, with no paging, so each success
	 * replaces the whole list.
	 */
	private void requestUserCircle(final boolean refresh) {
		if (isRequestingCircle)
			return;
		isRequestingCircle = true;
		if (refresh) {
			listViewCircle.setEmptyViewNone();
		} else {
			listViewCircle.setEmptyViewPbLoading();
		}
		HttpGetUserCircleList.runTask(mPlayer.getId(), new OnHttpRequestListener<List<ModelCircle>>() {
			@Override
			public void responseSuccess(List<ModelCircle> result, HttpRequestBaseTask<List<ModelCircle>> obj) {
				// Returns before touching views if the activity is closing.
				if (isFinishing())
					return;
				HttpGetUserCircleList task = (HttpGetUserCircleList) obj;
				mCircles.clear();

				// With hideCircle set to 1 no circles are listed. After 100 ms the pull-down is
				// disabled and the empty view shows a hidden-circles message.
				hideCircle = task.getHideCircle();
				if (hideCircle != 1) {
					mCircles.addAll(result);
					mCircles.addAll(task.getManageArray());
					mCircles.addAll(task.getAttendArray());
					// The list is laid out as created circles, then managed, then joined. For
					// example, 3 created and 2 managed give a manage start index of 3 and an
					// attend start index of 5, which the adapter uses to split the sections.
					adapterCircle.setManageStartIndex(result.size());
					adapterCircle.setAttendStartIndex(result.size() + task.getManageArray().size());
					listViewCircle.setEmptyViewNone();
				} else {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullToRefreshViewCircle.setNeedPullDownUpdate(false);
							listViewCircle.getTvEmpty().setText("\n\n\n\nTA设置了隐藏圈子,无法查看");
							listViewCircle.setEmptyViewEmpty();
						}
					}, 100);
				}

				adapterCircle.notifyDataSetChanged();
				mPullToRefreshViewCircle.onHeaderRefreshComplete();
				isRequestingCircle = false;
			}

			@Override
			public void responseSuccess(List<ModelCircle> result) {

			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				listViewCircle.setEmptyViewNone();
				listViewCircle.showRefresh();
				mPullToRefreshViewCircle.onHeaderRefreshComplete();
				isRequestingCircle = false;
			}

			@Override
			public void responseException(Exception e, Object obj) {
				listViewCircle.setEmptyViewNone();
				listViewCircle.showRefresh();
				mPullToRefreshViewCircle.onHeaderRefreshComplete();
				isRequestingCircle = false;
			}
		});
	}

	/**
	 * Same paging scheme as requestTopics, for the player's book lists, 20 per page.
	 */
	private void requestBL(final boolean refresh) {
		if (isRequestingBookList)
			return;
		isRequestingBookList = true;
		if (refresh) {
			listViewBookList.setEmptyViewNone();
		} else {
			listViewBookList.setEmptyViewPbLoading();
		}
		HttpGetUserBLList.runTask(mPlayer.getId(), pageIndexBookList, 20, new OnHttpRequestListener<List<ModelBL>>() {

			@Override
			public void responseSuccess(List<ModelBL> result, HttpRequestBaseTask<List<ModelBL>> obj) {
				if (result.size() >= 20) {
					listViewBookList.addFooterLoadMore();
				} else {
					listViewBookList.removeFooterLoadMore();
				}
				if (pageIndexBookList == 0) {
					mBookLists.clear();
				}
				mBookLists.addAll(result);
				adapterBookList.notifyDataSetChanged();
				pageIndexBookList++;
				listViewBookList.setEmptyViewNone();
				mPullToRefreshViewBookList.onHeaderRefreshComplete();
				isRequestingBookList = false;
			}

			@Override
			public void responseSuccess(List<ModelBL> result) {
			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				listViewBookList.setEmptyViewNone();
				listViewBookList.showRefresh();
				mPullToRefreshViewBookList.onHeaderRefreshComplete();
				isRequestingBookList = false;
			}

			@Override
			public void responseException(Exception e, Object obj) {
				listViewBookList.setEmptyViewNone();
				listViewBookList.showRefresh();
				mPullToRefreshViewBookList.onHeaderRefreshComplete();
				isRequestingBookList = false;
			}
		});
	}

	/**
	 * Asks for confirmation before following; only the confirm button calls doFollowPlayer.
	 */
	private void followPlayer() {
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要关注TA吗？", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doFollowPlayer();
			}
		}, "取消", null, true);
	}

	/**
	 * When online config followNBP is "1" and BusinessUtil.checkNBPhone returns true, it stops
	 * without sending anything; otherwise it sends the follow request behind a progress dialog.
	 */
	private void doFollowPlayer() {
		String followNBP = OnlineConfigManager.getConfigParams(mActivityFrame, "followNBP");
		if (followNBP.equals("1") && BusinessUtil.checkNBPhone(mActivityFrame)) {
			return;
		}
		showProgressDialog("正在发送请求...", null);
		HttpFollowPlayer.runTask(mPlayer.getId(), new OnHttpRequestListener<JSONObject>() {
			@Override
			public void responseSuccess(JSONObject result, HttpRequestBaseTask<JSONObject> obj) {
			}

			// HttpFollowPlayer delivers through the single-argument responseSuccess; the JSON
			// carries the new fan count and relationship, which update tvFanCount and the button
			// label.
			@Override
			public void responseSuccess(JSONObject result) {
				dismissProgressDialog();
				try {
					int fanCount = result.getInt("fanCount");
					relationship = result.getInt("relationship");
					mPlayer.setFanCount(fanCount);
					tvFanCount.setText("粉丝 " + mPlayer.getFanCount());
					if (relationship == 0) {
						btnRight.setText("关 注");
					} else if (relationship == 1) {
						btnRight.setText("已关注");
					} else if (relationship == 2) {
						btnRight.setText("互相关注");
					}
				} catch (JSONException e) {
					// A missing JSON key is only logged; the progress dialog is already dismissed
					// and the old state stays on screen.
					e.printStackTrace();
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object obj) {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Confirmation step for unfollowing, reached from the follow-options menu.
	 */
	private void cancelFollowPlayer() {
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你确定要取消关注TA吗?\n", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doCancelFollowPlayer();
			}
		}, "点错了", null, true);
	}

	private void doCancelFollowPlayer() {
		showProgressDialog("正在发送请求...", null);
		HttpCancelFollowPlayer.runTask(mPlayer.getId(), new OnHttpRequestListener<Integer>() {
			@Override
			public void responseSuccess(Integer result, HttpRequestBaseTask<Integer> obj) {
			}

			@Override
			public void responseSuccess(Integer result) {
				dismissProgressDialog();
				// The Integer result is taken as the player's new fan count.
				mPlayer.setFanCount(result);
				tvFanCount.setText("粉丝 " + mPlayer.getFanCount());
				// After unfollowing, the relationship is set to 0 locally, so the next button
				// click offers following again.
				relationship = 0;
				btnRight.setText("关 注");
			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object obj) {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Fetches the gift catalogue, then opens the send-gift screen.
	 */
	private void requestGiftTypes() {
		showProgressDialog("正在获取礼物列表...", null);
		HttpGetGiftList.runTask(false, new OnHttpRequestListener<List<ModelGift>>() {
			@Override
			public void responseSuccess(List<ModelGift> result, HttpRequestBaseTask<List<ModelGift>> obj) {
			}

			@Override
			public void responseSuccess(List<ModelGift> result) {
				if (isFinishing())
					return;
				dismissProgressDialog();
				// The global list is cleared and refilled in place instead of being replaced, so
				// any other holder of that list sees the new catalogue.
				GlobalManager.getInstance().getGifts().clear();
				GlobalManager.getInstance().getGifts().addAll(result);

				Intent intent = new Intent(mActivityFrame, ActivitySendGift.class);
				intent.putExtra("user", mPlayer);
				startActivity(intent);
			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object obj) {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Fetches and caches the viewer's circle ids, then opens the given circle with the screen
	 * chosen by getTopicStyle.
	 */
	private void startReuqestMyCircleIds(final ModelCircle circle) {
		showProgressDialog("正在获取数据...", new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpGetMyCircleIds = null;
			}
		});

		mHttpGetMyCircleIds = HttpGetMyCircleIds.runTask(new OnHttpRequestListener<List<String>>() {
			@Override
			public void responseSuccess(List<String> result, HttpRequestBaseTask<List<String>> obj) {
				// Drops responses from a task that was cancelled through the progress dialog or
				// superseded by a newer one.
				if (obj != mHttpGetMyCircleIds)
					return;
				dismissProgressDialog();
				GlobalManager.getInstance().setMyCircleIds(result);

				if (BusinessUtil.getTopicStyle() == 0) {
					Intent intent = new Intent(mActivityFrame, ActivityCircleTopicList1.class);
					intent.putExtra("circle", circle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivityFrame, ActivityCircleTopicList.class);
					intent.putExtra("circle", circle);
					startActivity(intent);
				}
			}

			@Override
			public void responseSuccess(List<String> result) {
			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				if (obj != mHttpGetMyCircleIds)
					return;
				dismissProgressDialog();
				// A failure shows the server message only when it is non-empty; an exception shows
				// just its class name.
				if (result != null) {
					if (result.getValue() != null && result.getValue().length() > 0)
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object obj) {
				if (obj != mHttpGetMyCircleIds)
					return;
				dismissProgressDialog();
				if (e != null) {
					try {
						String tips = "" + String.valueOf(e.getClass());
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", tips, "知道了", null, true);
					} catch (Exception e1) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * type 0 opens the viewer's own topic list and type 1 opens the given circle; this class calls
	 * it only with 1.
	 */
	private void queryCloseTopicState(final int type, final ModelCircle circle) {
		showProgressDialog("正在查询状态...", new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpQueryTopicCloseState = null;
			}
		});

		mHttpQueryTopicCloseState = HttpQueryTopicCloseState.runTask(new OnHttpRequestListener<Integer>() {
			@Override
			public void responseSuccess(Integer result, HttpRequestBaseTask<Integer> obj) {
				if (isFinishing())
					return;
				if (mHttpQueryTopicCloseState != obj)
					return;
				dismissProgressDialog();
				// After the response, it reads the stored preference again instead of using the
				// result, and a value of 1 still blocks.
				int closeTopic = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
				if (closeTopic == 1) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n你已经关闭动态/圈子,请到设置里去开启\n", "知道了", null, true);
				} else {
					if (type == 0) {
						Intent intent = new Intent(mActivityFrame, ActivityMyTopicList.class);
						startActivity(intent);
					} else if (type == 1) {
						if (GlobalManager.getInstance().getMyCircleIds() != null) {
							if (BusinessUtil.getTopicStyle() == 0) {
								Intent intent = new Intent(mActivityFrame, ActivityCircleTopicList1.class);
								intent.putExtra("circle", circle);
								startActivity(intent);
							} else {
								Intent intent = new Intent(mActivityFrame, ActivityCircleTopicList.class);
								intent.putExtra("circle", circle);
								startActivity(intent);
							}
						} else {
							startReuqestMyCircleIds(circle);
						}
					}
				}
			}

			@Override
			public void responseSuccess(Integer result) {
			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				if (mHttpQueryTopicCloseState != obj)
					return;
				dismissProgressDialog();
				if (result != null) {
					if (result.getValue() != null && result.getValue().length() > 0)
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object obj) {
				if (mHttpQueryTopicCloseState != obj)
					return;
				dismissProgressDialog();
				if (e != null) {
					try {
						String tips = "" + String.valueOf(e.getClass());
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", tips, "知道了", null, true);
					} catch (Exception e1) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * The reply screen returns the topicPos it was given; when RESULT_OK comes back with an
	 * in-range index, that topic is removed from the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY) {
			if (data != null) {
				int topicPos = data.getIntExtra("topicPos", -1);
				if (topicPos >= 0 && topicPos < mTopics.size()) {
					mTopics.remove(topicPos);
					adapterTopic.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Fetches VIP rights and prices, caches both globally, then opens the send-VIP screen.
	 */
	private void startVipPriceRequest() {
		showProgressDialog("正在请求数据...", new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpGetVipPrice = null;
			}
		});

		mHttpGetVipPrice = HttpGetVipRights.runTask(new OnHttpRequestListener<List<String>>() {

			@Override
			public void responseSuccess(List<String> result, HttpRequestBaseTask<List<String>> obj) {
				if (isFinishing()) {
					return;
				}
				if (obj != mHttpGetVipPrice)
					return;
				dismissProgressDialog();
				// Rights are replaced in place in the global list.
				GlobalManager.getInstance().getVipRights().clear();
				GlobalManager.getInstance().getVipRights().addAll(result);

				HttpGetVipRights t = (HttpGetVipRights) obj;
				String encode = t.getPrice();

				GlobalManager.getInstance().getVipPrices().clear();
				// The price string passes through BusinessUtil.encodeKey, is Base64-decoded as
				// UTF-8 JSON, and is parsed into the global price list. Prices are cleared first,
				// so a failed parse leaves the cache empty and the next click requests again.
				encode = BusinessUtil.encodeKey(encode, 10);
				try {
					String json = new String(Base64.decode(encode, Base64.DEFAULT), "utf-8");
					// The TypeToken carries the generic List type to Gson, which type erasure
					// would otherwise lose.
					Type listType = new TypeToken<List<ModelVipPrice>>() {
					}.getType();
					Gson gson = new Gson();
					List<ModelVipPrice> list = gson.fromJson(json, listType);
					GlobalManager.getInstance().getVipPrices().addAll(list);

					Intent intent = new Intent(mActivityFrame, ActivitySendVip.class);
					intent.putExtra("player", mPlayer);
					startActivity(intent);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void responseSuccess(List<String> result) {

			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				if (isFinishing()) {
					return;
				}
				if (obj != mHttpGetVipPrice)
					return;
				dismissProgressDialog();
				if (result != null) {
					if (result.getValue() != null && result.getValue().length() > 0)
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object obj) {
				if (isFinishing()) {
					return;
				}
				if (obj != mHttpGetVipPrice)
					return;
				dismissProgressDialog();
				if (e != null) {
					try {
						String tips = "" + String.valueOf(e.getClass());
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", tips, "知道了", null, true);
					} catch (Exception e1) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * Confirmation dialog; its confirm button is the only path to startAddBlacklistRequest.
	 */
	private void showAddBlacklistPrompt() {
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你确定要将TA加入黑名单吗?\n\n拉黑后互相不能查看对方主页\n\n加入黑名单后可以去社区右上角黑名单管理中移除\n",
				"确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAddBlacklistRequest();
					}
				}, "取消", null, true);
	}

	/**
	 * Sends the blacklist request for this player behind a cancellable progress dialog.
	 */
	private void startAddBlacklistRequest() {
		final int userId = mPlayer.getId();
		showProgressDialog("正在发送请求...", new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpAddBlackList = null;
			}
		});
		mHttpAddBlackList = HttpAddBlackList.runTask(true, userId, 0, 0, 0, new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> obj) {
				// The global blacklist is updated before the finishing and stale checks, so it is
				// recorded even when the screen closed or the dialog was cancelled.
				GlobalManager.getInstance().addToBlackList(userId);
				if (isFinishing()) {
					return;
				}
				if (mHttpAddBlackList != obj)
					return;
				dismissProgressDialog();
				// Changes the button label that the blacklist click handler checks to refuse a
				// repeat.
				btnBlackList.setText("已拉黑");
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + result, "知道了", null, true);
			}

			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				if (isFinishing()) {
					return;
				}
				if (obj != mHttpAddBlackList)
					return;
				dismissProgressDialog();
				if (result != null) {
					if (result.getValue() != null && result.getValue().length() > 0) {
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result.getValue(), "知道了", null, true);
					}
				}
			}

			@Override
			public void responseException(Exception e, Object obj) {
				if (isFinishing()) {
					return;
				}
				if (obj != mHttpAddBlackList)
					return;
				dismissProgressDialog();
				if (e != null) {
					try {
						String tips = "发送失败," + String.valueOf(e.getClass());
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", tips, "知道了", null, true);
					} catch (Exception e1) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Shows a small menu under the follow button with three actions: special follow, remark and
	 * unfollow. Each action dismisses the menu before it starts.
	 */
	private void showFollowMoreOpDialog() {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_4);
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_follow_more_op, null);
		view.setBackgroundResource(BusinessUtil.getPopMenuBg());
		dialog.addContentView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView tvSpecial = (TextView) view.findViewById(R.id.tvSpecial);
		if (specialFollow == 1) {
			tvSpecial.setText("取消特别关注");
		} else {
			tvSpecial.setText("设为特别关注");
		}
		final TextView tvBackup = (TextView) view.findViewById(R.id.tvBackup);
		TextView tvCancelFollow = (TextView) view.findViewById(R.id.tvCancelFollow);

		tvSpecial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startSetSpecialFollowRequest();
			}
		});
		tvBackup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showSetRemarkDialog();
			}
		});
		tvCancelFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				cancelFollowPlayer();
			}
		});

		// The window is placed top-left with explicit offsets. y is the button's bottom on screen
		// minus the status bar, for example top 75 + height 48 − status bar 25 = 98.
		int[] location = new int[2];
		btnRight.getLocationOnScreen(location);

		dialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
		// 设置显示的坐标
		int y = location[1] + btnRight.getHeight() - MethodsUtil.getStatusBarHeight(mActivityFrame);
		dialog.getWindow().getAttributes().y = y;
		int screenWidth = MethodsUtil.getScreenWidth();
		// x leaves 132 dp at the right edge. For example, a 1080 px screen at density 3 gives 1080
		// − 396 = 684.
		int x = (int) (screenWidth - 132 * MethodsUtil.getScreenDensity());
		dialog.getWindow().getAttributes().x = x;
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Toggles special follow: sends 1 when it is currently off and 0 when it is on.
	 */
	private void startSetSpecialFollowRequest() {
		showProgressDialog("正在发送请求...", new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpSetSpecialFollow = null;
			}
		});
		int oprType = specialFollow == 0 ? 1 : 0;
		mHttpSetSpecialFollow = HttpSetSpecialFollow.runTask(mPlayer.getId(), oprType, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> obj) {
				if (obj == mHttpSetSpecialFollow && !isFinishing()) {
					dismissProgressDialog();
					// The local flag flips only after success, so the menu label follows the
					// server state.
					if (specialFollow == 0) {
						specialFollow = 1;
					} else {
						specialFollow = 0;
					}
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n" + result + "\n", "知道了", null, true);
				}
			}

			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				if (obj == mHttpSetSpecialFollow && !isFinishing()) {
					dismissProgressDialog();
					if (result != null && result.getValue() != null)
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n" + result.getValue() + "\n", "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object obj) {
				if (obj == mHttpSetSpecialFollow && !isFinishing()) {
					dismissProgressDialog();
					if (e != null)
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n" + e.getMessage() + "\n", "知道了", null, true);
				}
			}
		});
	}

	/**
	 * Dialog for editing this player's remark name; it is 40 dp narrower than the screen and stays
	 * open on outside touches.
	 */
	private void showSetRemarkDialog() {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_set_remark, null);
		int dialogWidth = MethodsUtil.getScreenWidth();
		dialogWidth -= (int) (40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(view, new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);

		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
		final EditText etTitle = (EditText) view.findViewById(R.id.etTitle);
		etTitle.setBackgroundResource(BusinessUtil.getInputBg());
		// Prefilled from BusinessUtil.getUserRemarkName, given the player id and nickname, with
		// the cursor placed at the end of the text.
		etTitle.setText(BusinessUtil.getUserRemarkName(mPlayer.getId(), mPlayer.getNickName()));
		try {
			etTitle.setSelection(etTitle.getText().toString().length());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
		buttonOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button buttonTwo = (Button) view.findViewById(R.id.buttonTwo);
		buttonTwo.setTextColor(BusinessUtil.getButtonTextColor());
		// The confirm button does not dismiss the dialog; startRemarkNameRequest closes it only on
		// success, so the text is kept for another try after a failure.
		buttonTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRemarkNameRequest(etTitle.getText().toString(), dialog);
			}
		});
		dialog.show();
	}

	/**
	 * Sends the remark for this player; on success it closes the edit dialog and stores the remark
	 * locally.
	 */
	private void startRemarkNameRequest(final String remark, final Dialog dialog) {
		showProgressDialog("正在发送请求...", new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpRemarkUserName = null;
			}
		});
		mHttpRemarkUserName = HttpRemarkUserName.runTask(mPlayer.getId(), remark, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> obj) {
				if (isFinishing()) {
					return;
				}
				if (obj == mHttpRemarkUserName) {
					dismissProgressDialog();
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The remark is stored locally only after the server accepts it.
					BusinessUtil.setUserRemarkName(mPlayer.getId(), remark);

					// An empty remark clears the remark, so a different message is shown in that
					// case.
					if (remark.length() == 0) {
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n已经取消了对" + result + "的备注\n", "知道了", null, true);
					} else {
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n" + result + "\n", "知道了", null, true);
					}
				}
			}

			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object obj) {
				if (isFinishing()) {
					return;
				}
				if (obj == mHttpRemarkUserName) {
					dismissProgressDialog();
					if (result != null) {
						if (result.getValue() != null && result.getValue().length() > 0) {
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result.getValue(), "知道了", null, true);
						}
					}
				}
			}

			@Override
			public void responseException(Exception e, Object obj) {
				if (isFinishing()) {
					return;
				}
				if (obj == mHttpRemarkUserName) {
					dismissProgressDialog();
					if (e != null) {
						try {
							String tips = "设置失败," + String.valueOf(e.getClass());
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", tips, "知道了", null, true);
						} catch (Exception e1) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Sets the badge icon from isSigned and signLevel and toggles the three VIP flags. The VIP
	 * booleans show their flag when true.
	 */
	public void setUserFlagView() {
		int isSigned = mPlayer.getIsSigned();
		int signLevel = mPlayer.getSignLevel();
		boolean pVipHide = mPlayer.isVip();
		boolean yVipHide = mPlayer.isYVip();
		boolean tVipHide = mPlayer.isTVip();
		// isSigned 1 with signLevel 1 to 10 picks the drawable at index signLevel − 1 of
		// ic_qy_array, for example level 3 uses index 2. The TypedArray is recycled after the
		// lookup.
		if (isSigned == 1 && signLevel > 0 && signLevel <= 10) {
			TypedArray a = MyApp.mInstance.getResources().obtainTypedArray(R.array.ic_qy_array);
			int resId = a.getResourceId(signLevel - 1, 0);
			ivUserFlag.setVisibility(View.VISIBLE);
			ivUserFlag.setBackgroundResource(resId);
			a.recycle();
		} else if (isSigned == 5) {
			ivUserFlag.setVisibility(View.VISIBLE);
			ivUserFlag.setBackgroundResource(R.drawable.wn_my_icon_zb);
		} else if (isSigned == 6) {
			ivUserFlag.setVisibility(View.VISIBLE);
			ivUserFlag.setBackgroundResource(R.drawable.wn_my_icon_gly);
		} else if (isSigned == 7) {
			ivUserFlag.setVisibility(View.VISIBLE);
			ivUserFlag.setBackgroundResource(R.drawable.wn_my_icon_gf);
		} else if (isSigned == 8) {
			ivUserFlag.setVisibility(View.VISIBLE);
			ivUserFlag.setBackgroundResource(R.drawable.wn_my_icon_mg);
		} else if (isSigned == 9) {
			ivUserFlag.setVisibility(View.VISIBLE);
			ivUserFlag.setBackgroundResource(R.drawable.wn_my_icon_dp);
		} else {
			ivUserFlag.setVisibility(View.GONE);
		}

		if (pVipHide) {
			ivPVipFlag.setVisibility(View.VISIBLE);
		} else {
			ivPVipFlag.setVisibility(View.GONE);
		}
		if (yVipHide) {
			ivYVipFlag.setVisibility(View.VISIBLE);
		} else {
			ivYVipFlag.setVisibility(View.GONE);
		}
		if (tVipHide) {
			ivTVipFlag.setVisibility(View.VISIBLE);
		} else {
			ivTVipFlag.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the header and its background with the scroll of the list on the visible page. tag is
	 * that list's pager position, so scroll events from off-screen lists are ignored.
	 */
	private void onListViewScrolled(AbsListView view, int tag) {
		if (HEAD_MOVE_UP) {
			if (vpPager.getCurrentItem() == tag) {
				// The translation is the negative scroll distance, clamped at
				// mMinHeaderTranslation. For example, scrolling 50 gives −50, while scrolling 400
				// with a 120 px minimum gives −120.
				float translationY = Math.max(-getScrollY(view), mMinHeaderTranslation);
				// A translation of 0, meaning the list is at its top, is replaced by the list
				// view's own y position.
				if((int)translationY==0){
					translationY = (int) view.getY();
				}
				mHeader.setTranslationY(translationY);
				llHeaderBg.setTranslationY(translationY);
			}
		}
	}

	/**
	 * Scrolls a list so that the row after the placeholder starts 1 px below newTransY, keeping
	 * the header and list aligned when switching pages.
	 */
	public void adjustScroll(int newTransY, ListView lv) {

		// With the header fully collapsed (newTransY 0) and the list already scrolled past its
		// first row, the list keeps its own position.
		if (newTransY == 0 && lv.getFirstVisiblePosition() >= 1) {
			return;
		}

		lv.setSelectionFromTop(1, newTransY + 1);
	}

	/**
	 * Estimates how far a list has scrolled from its first visible child, treating every row as
	 * tall as that child; an empty list returns 0.
	 */
	public int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		// Once the placeholder row is off-screen, its height is counted as mHeaderHeight rather
		// than as a regular row.
		if (firstVisiblePosition >= 1) {
			headerHeight = mHeaderHeight;
		}

		// Example: first visible position 0 with top −80 gives 80. Position 2, child height 100,
		// top −30 and header 600 gives 30 + 200 + 600 = 830.
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

}
