/*
 * Runs the VIP member center as a swipeable pager of up to three membership pages: privilege,
 * reading and listening. initValues splits the global VIP price list into three money-priced lists
 * by type string. initViews inflates each page with a pull-to-refresh list and a header prompt,
 * and it needs the views list created in initValues. setValuesForViews then reads the account's
 * user info into the prompts and sizes the tab indicator from the page count, and it is re-run
 * after resume, after refresh and after a purchase. Purchases keep the in-flight HttpBuyVip task
 * in mHttpBuyVip so that stale or cancelled replies are dropped.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBuyMembershipByCoin;
import com.soltenor.ytnovel.adapter.AdapterBuyMembershipByMoney;
import com.soltenor.ytnovel.asynctask.HttpBuyVip;
import com.soltenor.ytnovel.asynctask.HttpGetCoinCount;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.model.ModelVipPrice;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP中心页面Activity
 */
public class ActivityMyVipCenter extends ActivityFrame {

	/**
	 * Underline bar under the tabs; its width is one page-share of the screen, and onPageScrolled
	 * moves it horizontally.
	 */
	private ImageView ivIndicator;
	private TextView tvPVip;
	private TextView tvYVip;
	private TextView tvTVip;
	private ViewPager vpPager;

	private Button btnViewRight;
	private TextView tvPromptP;
	private Button btnBuyHistoryP;
	private Button btnSendHistoryP;
	private Button btnReceiveHistoryP;
	private TextView tvBuyUseCoin;
	private TextView tvVipBooks;
	private PullToRefreshView mPullToRefreshViewP;
	private LoadMoreListView mListViewP;
	/**
	 * Privilege-page prices: only entries with coin 0 and type "vip". Coin-priced "vip" entries
	 * appear in the coin dialog instead.
	 */
	private List<ModelVipPrice> mItemsP;
	private AdapterBuyMembershipByMoney mAdapterP;

	private Button btnBuyHistoryY;
	private Button btnSendHistoryY;
	private Button btnReceiveHistoryY;
	private TextView tvPromptY;
	private PullToRefreshView mPullToRefreshViewY;
	private LoadMoreListView mListViewY;
	private List<ModelVipPrice> mItemsY;
	private AdapterBuyMembershipByMoney mAdapterY;
	private Button btnVipFree;

	private Button btnBuyHistoryT;
	private Button btnSendHistoryT;
	private Button btnReceiveHistoryT;
	private TextView tvPromptT;
	private PullToRefreshView mPullToRefreshViewT;
	private LoadMoreListView mListViewT;
	private List<ModelVipPrice> mItemsT;
	private AdapterBuyMembershipByMoney mAdapterT;

	/**
	 * curPage starts at 0 and changes only in onPageSelected; setTextColor reads it to colour the
	 * tabs.
	 */
	private ViewPagerUtil viewPagerUtil;
	private List<View> views;
	private int curPage;

	/**
	 * The one purchase task whose replies are honoured; callbacks compare their request against
	 * this field, and cancelling the progress dialog clears it.
	 */
	private HttpBuyVip mHttpBuyVip;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_my_vip_center);
	}

	@Override
	protected void initValues() {
		// With no extra this is 0, which initOver treats like type 1 and leaves the pager on page
		// 0.
		gotoVipType = getIntent().getIntExtra(GOTO_VIP_TYPE, 0);
		views = new ArrayList<>();

		mItemsP = new ArrayList<>();
		// A coin value of 0 marks a money price, so this loop, and the two below, exclude every
		// coin-priced entry.
		for (ModelVipPrice item : GlobalManager.getInstance().getVipPrices()) {
			if (item.getCoin() == 0 && item.getType().equals("vip")) {
				mItemsP.add(item);
			}
		}
		mAdapterP = new AdapterBuyMembershipByMoney(mItemsP, this);
		// Type 1 matches the "type" extra 1 that this page's history buttons send; the reading and
		// listening adapters use 2 and 3 the same way.
		mAdapterP.setType(1);
		mAdapterP.setTypeName("特权会员");

		mItemsY = new ArrayList<>();
		for (ModelVipPrice item : GlobalManager.getInstance().getVipPrices()) {
			if (item.getCoin() == 0 && item.getType().equals("yvip")) {
				mItemsY.add(item);
			}
		}

		mAdapterY = new AdapterBuyMembershipByMoney(mItemsY, this);
		mAdapterY.setType(2);
		mAdapterY.setTypeName("读书会员");

		mItemsT = new ArrayList<>();
		for (ModelVipPrice item : GlobalManager.getInstance().getVipPrices()) {
			if (item.getCoin() == 0 && item.getType().equals("tvip")) {
				mItemsT.add(item);
			}
		}

		mAdapterT = new AdapterBuyMembershipByMoney(mItemsT, this);
		mAdapterT.setType(3);
		mAdapterT.setTypeName("听书会员");
	}

	@Override
	protected void initViews() {
		tvPVip = (TextView) findViewById(R.id.tvPVip);
		tvYVip = (TextView) findViewById(R.id.tvYVip);
		tvTVip = (TextView) findViewById(R.id.tvTVip);
		vpPager = (ViewPager) findViewById(R.id.vpPager);
		ivIndicator = (ImageView) findViewById(R.id.ivIndicator);

		//初始化特权会员页面
		View pageP = LayoutInflater.from(this).inflate(R.layout.yt_vip_center_page_pvip, null);
		// The privilege page is added unconditionally, so views never ends up empty and the width
		// division in setValuesForViews cannot divide by zero.
		views.add(pageP);

		btnViewRight = (Button) pageP.findViewById(R.id.btnViewRight);
		btnBuyHistoryP = (Button) pageP.findViewById(R.id.btnBuyHistory);
		btnSendHistoryP = (Button) pageP.findViewById(R.id.btnSendHistory);
		btnReceiveHistoryP = (Button) pageP.findViewById(R.id.btnReceiveHistory);
		tvBuyUseCoin = (TextView) pageP.findViewById(R.id.tvBuyUseCoin);
		tvVipBooks = (TextView) pageP.findViewById(R.id.tvVipBooks);

		//下拉刷新
		mPullToRefreshViewP = (PullToRefreshView) pageP.findViewById(R.id.pullRefreshView);
		// Each list supports pull-down refresh only; pulling up to load more is turned off.
		mPullToRefreshViewP.setNeedPullDownUpdate(true);
		mPullToRefreshViewP.setNeedPullHighLoadMore(false);

		mListViewP = (LoadMoreListView) pageP.findViewById(R.id.listView);

		View headerP = LayoutInflater.from(this).inflate(R.layout.yt_center_pvip_header, null);
		tvPromptP = (TextView) headerP.findViewById(R.id.tvPrompt);
		// The header is added here, before setAdapters attaches the adapter; older ListView
		// versions reject addHeaderView after setAdapter.
		mListViewP.addHeaderView(headerP);

		//初始化读书会员页面
		View pageY = LayoutInflater.from(this).inflate(R.layout.yt_center_page_yvip, null);
		// When noBook is true, this page is still inflated and its widgets bound, so later code
		// can use them without null checks. It is simply not added to the pager, so it cannot be
		// reached.
		if (!BusinessUtil.noBook()) {
			views.add(pageY);
		}

		btnBuyHistoryY = (Button) pageY.findViewById(R.id.btnBuyHistory);
		btnSendHistoryY = (Button) pageY.findViewById(R.id.btnSendHistory);
		btnReceiveHistoryY = (Button) pageY.findViewById(R.id.btnReceiveHistory);

		//下拉刷新
		mPullToRefreshViewY = (PullToRefreshView) pageY.findViewById(R.id.pullRefreshView);
		mPullToRefreshViewY.setNeedPullDownUpdate(true);
		mPullToRefreshViewY.setNeedPullHighLoadMore(false);

		mListViewY = (LoadMoreListView) pageY.findViewById(R.id.listView);

		btnVipFree = (Button) pageY.findViewById(R.id.btnVipFree);
		View headerY = LayoutInflater.from(this).inflate(R.layout.yt_vip_center_yvip_header, null);
		tvPromptY = (TextView) headerY.findViewById(R.id.tvPrompt);
		mListViewY.addHeaderView(headerY);

		//初始化听书会员页面
		View pageT = LayoutInflater.from(this).inflate(R.layout.yt_center_page_tvip, null);
		if (!BusinessUtil.noBook()) {
			views.add(pageT);
		}

		btnBuyHistoryT = (Button) pageT.findViewById(R.id.btnBuyHistory);
		btnSendHistoryT = (Button) pageT.findViewById(R.id.btnSendHistory);
		btnReceiveHistoryT = (Button) pageT.findViewById(R.id.btnReceiveHistory);

		//下拉刷新
		mPullToRefreshViewT = (PullToRefreshView) pageT.findViewById(R.id.pullRefreshView);
		mPullToRefreshViewT.setNeedPullDownUpdate(true);
		mPullToRefreshViewT.setNeedPullHighLoadMore(false);

		mListViewT = (LoadMoreListView) pageT.findViewById(R.id.listView);
		View headerT = LayoutInflater.from(this).inflate(R.layout.yt_vip_center_tvip_header, null);
		tvPromptT = (TextView) headerT.findViewById(R.id.tvPrompt);
		mListViewT.addHeaderView(headerT);
	}

	@Override
	protected void setValuesForViews() {
		// This method runs repeatedly, so each step must give the same result when repeated: texts
		// and colours are overwritten, not appended.
		tvTitle.setText("VIP会员中心");

		// 隐藏会员类型切换
		if (BusinessUtil.noBook()) {
			findViewById(R.id.llVipTypes).setVisibility(View.GONE);
		}

		setTextColor();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
		// For example, a 1080 px screen with three pages gives a 360 px indicator; with noBook
		// only one page exists, so it spans 1080 px.
		lp.width = MethodsUtil.getScreenWidth()/views.size();
		ivIndicator.setLayoutParams(lp);
		ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());

		ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if(userInfo != null){
			// Three outcomes: a non-empty date with an active VIP shows the expiry date, a
			// non-empty date without one shows when it expired, and a null or empty date, or no
			// user, shows "not opened". The reading and listening blocks below follow the same
			// rule with their own dates and flags.
			if (userInfo.getVipExpireDate() != null && userInfo.getVipExpireDate().length() != 0) {
				if (userInfo.isVip()){
					String prompt = "到期日期:" + userInfo.getVipExpireDate();
					tvPromptP.setText(prompt);
				} else {
					String prompt = "已于" + userInfo.getVipExpireDate() + "过期";
					tvPromptP.setText(prompt);
				}
			} else {
				tvPromptP.setText("你还没开通特权会员");
			}
		} else {
			tvPromptP.setText("你还没开通特权会员");
		}
		if(userInfo != null){
			if (userInfo.getyVipExpireDate() != null && userInfo.getyVipExpireDate().length() != 0) {
				if (userInfo.isYVip()){
					String prompt = "到期日期:" + userInfo.getyVipExpireDate();
					tvPromptY.setText(prompt);
				} else {
					String prompt = "已于" + userInfo.getyVipExpireDate() + "过期";
					tvPromptY.setText(prompt);
				}
			} else {
				tvPromptY.setText("你还没开通读书会员");
			}
		} else {
			tvPromptY.setText("你还没开通读书会员");
		}
		if(userInfo != null){
			if (userInfo.gettVipExpireDate() != null && userInfo.gettVipExpireDate().length() != 0) {
				if (userInfo.isTVip()){
					String prompt = "到期日期:" + userInfo.gettVipExpireDate();
					tvPromptT.setText(prompt);
				} else {
					String prompt = "已于" + userInfo.gettVipExpireDate() + "过期";
					tvPromptT.setText(prompt);
				}
			} else {
				tvPromptT.setText("你还没开通听书会员");
			}
		} else {
			tvPromptT.setText("你还没开通听书会员");
		}

		// Button styling is reapplied on every refresh along with the texts.
		BusinessUtil.setButtonBackground(btnBuyHistoryP);
		BusinessUtil.setButtonBackground(btnSendHistoryP);
		BusinessUtil.setButtonBackground(btnReceiveHistoryP);
		BusinessUtil.setButtonBackground(btnViewRight);
		BusinessUtil.setButtonBackground(btnBuyHistoryY);
		BusinessUtil.setButtonBackground(btnSendHistoryY);
		BusinessUtil.setButtonBackground(btnReceiveHistoryY);
		BusinessUtil.setButtonBackground(btnVipFree);
		BusinessUtil.setButtonBackground(btnBuyHistoryT);
		BusinessUtil.setButtonBackground(btnSendHistoryT);
		BusinessUtil.setButtonBackground(btnReceiveHistoryT);

		// The coin-purchase link is forced visible and underlined here, not in the layout, so
		// every refresh restates it.
		tvBuyUseCoin.setVisibility(View.VISIBLE);
		tvBuyUseCoin.getPaint().setUnderlineText(true);
		tvVipBooks.getPaint().setUnderlineText(true);
	}

	@Override
	protected void setListeners() {
		viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Moves the indicator at 1/pageCount of the page scroll. For example, with 1080 px
				// and three pages, position 1 and offset 540 give 540/3 + 1080*1/3 = 540. This
				// lines up only while the pager is as wide as the screen, and integer division
				// drops fractions.
				int ivIndicatorX = positionOffsetPixels / views.size() + MethodsUtil.getScreenWidth(mActivityFrame) * position
						/ views.size();
				ivIndicator.setX(ivIndicatorX);
			}

			@Override
			public void onPageSelected(int position) {
				// Records the selected page before recolouring, because setTextColor reads
				// curPage.
				curPage = position;
				setTextColor();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// All three pages refresh the same account data, so a pull on any page runs the same
		// request, and its reply ends the spinner on all three.
		mPullToRefreshViewP.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				startUpdateRequest();
			}
		});
		mPullToRefreshViewY.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				startUpdateRequest();
			}
		});
		mPullToRefreshViewT.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				startUpdateRequest();
			}
		});

		btnViewRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityVipRights.class);
				startActivity(intent);
			}
		});

		// The "type" extra (1, 2 or 3) tells the history screens which membership kind to show,
		// matching the adapter's setType value.
		btnBuyHistoryP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityBuyVipHistory.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		btnReceiveHistoryP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityReceiveVipHistory.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		btnSendHistoryP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivitySendVipHistory.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

		// Buying with coins is offered only on the privilege page, and the dialog lists "vip"
		// prices only.
		tvBuyUseCoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBuyVipUseCoinDialog();
			}
		});

		tvVipBooks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityRecommendNovelList.class);
				// A fixed channel id and title open the member-discount book list.
				intent.putExtra("channelId", "67");
				intent.putExtra("channelName", "会员折扣专区");
				startActivity(intent);
			}
		});

		btnBuyHistoryY.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityBuyVipHistory.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		btnReceiveHistoryY.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityReceiveVipHistory.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		btnSendHistoryY.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivitySendVipHistory.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});

		btnBuyHistoryT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityBuyVipHistory.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
		});
		btnReceiveHistoryT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityReceiveVipHistory.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
		});
		btnSendHistoryT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivitySendVipHistory.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
		});

		// Tab indices 0 to 2 follow the order in which pages were added. With noBook only page 0
		// exists, but the whole tab row is hidden then.
		tvPVip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});
		tvYVip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(1);
			}
		});
		tvTVip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(2);
			}
		});

		btnVipFree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The free-reading channel depends on the reader preference: 32008 when likeFemale
				// is true, otherwise 31008.
				String channelId = "31008"; // 非女性频道
				if (BusinessUtil.likeFemale()){
					channelId = "32008"; // 女性频道
				}
				Intent intent = new Intent(mActivityFrame, ActivityRecommendNovelListSort.class);
				intent.putExtra("channelId", channelId);
				intent.putExtra("channelName", "读书会员免费专区");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setAdapters() {
		// Headers were added in initViews, so attaching adapters here keeps the
		// header-before-adapter order.
		mListViewP.setAdapter(mAdapterP);
		mListViewY.setAdapter(mAdapterY);
		mListViewT.setAdapter(mAdapterT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-fills the prompts 2.5 s and again 4 s after each resume, re-reading whatever user
		// info AccountManager holds at that moment; the isFinishing check skips work once the
		// activity is closing.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing())
					return;

				setValuesForViews();
			}
		}, 2500);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing())
					return;

				setValuesForViews();
			}
		}, 4000);
	}

	private void startUpdateRequest() {
		// Only the single-argument success callback updates the screen; the two-argument one below
		// is left empty.
		HttpGetCoinCount.runTask(false, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
			@Override
			public void responseSuccess(ModelUserInfo loginResponse) {
				if (isFinishing())
					return;

				// The returned loginResponse is not read here; setValuesForViews takes user info
				// from AccountManager instead.
				setValuesForViews();
				MethodsUtil.showToast("刷新成功");
				// All three spinners are closed, because the refresh may have started from any
				// page.
				mPullToRefreshViewP.onHeaderRefreshComplete();
				mPullToRefreshViewY.onHeaderRefreshComplete();
				mPullToRefreshViewT.onHeaderRefreshComplete();
			}

			@Override
			public void responseSuccess(ModelUserInfo data, HttpRequestBaseTask<ModelUserInfo> request) {

			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object o) {
				if (isFinishing())
					return;

				// On failure the spinners stop without a toast, and the prompts keep their
				// previous text.
				mPullToRefreshViewP.onHeaderRefreshComplete();
				mPullToRefreshViewY.onHeaderRefreshComplete();
				mPullToRefreshViewT.onHeaderRefreshComplete();
			}

			@Override
			public void responseException(Exception e, Object o) {
				if (isFinishing())
					return;

				mPullToRefreshViewP.onHeaderRefreshComplete();
				mPullToRefreshViewY.onHeaderRefreshComplete();
				mPullToRefreshViewT.onHeaderRefreshComplete();
			}
		});
	}

	/**
	 * 显示用金币开会员的费用列表
	 */
	private void showBuyVipUseCoinDialog() {
		// Builds a fresh dialog on every click; nothing here keeps a reference to it after it is
		// shown.
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		// 加载布局
		View contentView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_buy_vip_use_coin, null);
		// Dialog width is the screen minus 40 dp; for example 1080 px at density 3 gives 1080 -
		// 120 = 960 px.
		int dialogWidth = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(contentView, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		//设置顶部颜色
		TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		List<ModelVipPrice> items = new ArrayList<>();
		for (ModelVipPrice item : GlobalManager.getInstance().getVipPrices()) {
			// The reverse of the money filter in initValues: only "vip" entries with a positive
			// coin price.
			if (item.getCoin() > 0 && item.getType().equals("vip")) {
				items.add(item);
			}
		}
		AdapterBuyMembershipByCoin adapter = new AdapterBuyMembershipByCoin(items, mActivityFrame);
		// The adapter receives the dialog so its rows can act on the dialog that lists them.
		adapter.setDialog(dialog);
		listView.setAdapter(adapter);
		dialog.show();
	}

	/**
	 * 发送购买VIP请求
	 */
	public void startBuyVipRequest(ModelVipPrice vipPrice) {
		// Cancelling the progress dialog clears mHttpBuyVip, so the request check in each callback
		// then drops the late reply.
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpBuyVip = null;
			}
		});
		// Only the month and day of the chosen price are sent; the returned task is stored for the
		// identity checks below.
		mHttpBuyVip = HttpBuyVip.runTask(vipPrice.getMonth(), vipPrice.getDay(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String o, HttpRequestBaseTask<String> request) {
				if (isFinishing())
					return;

				// Ignores replies from a cancelled request or from one replaced by a newer
				// purchase, so only the latest request closes the progress dialog.
				if (request != mHttpBuyVip)
					return;

				dismissProgressDialog();
				// Re-renders the prompts from AccountManager right after a successful purchase.
				setValuesForViews();

				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n购买会员成功\n", "知道了", null, true);
			}

			@Override
			public void responseSuccess(String data) {

			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object request) {
				if (isFinishing())
					return;

				if (request != mHttpBuyVip)
					return;

				dismissProgressDialog();

				// A null failure object only closes the progress dialog; no message dialog is
				// shown.
				if (failed != null)
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + failed.getValue(), "知道了", null, false);
			}

			@Override
			public void responseException(Exception ex, Object request) {
				if (isFinishing())
					return;

				if (request != mHttpBuyVip)
					return;

				dismissProgressDialog();

				// The message is built by concatenation, so a null exception message shows as the
				// text "null".
				if (ex != null)
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + ex.getMessage(), "知道了", null, false);
			}
		});
	}

	/**
	 *根据当前位置设置文字颜色
	 */
	private void setTextColor() {
		// Any curPage other than 0 or 1 is coloured as the listening tab; the selected tab gets
		// the theme colour and the other two the unselected colour.
		if (curPage == 0) {
			tvPVip.setTextColor(BusinessUtil.getSelectedColor());
			tvYVip.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvTVip.setTextColor(getResources().getColor(R.color.un_selected_color));
		} else if (curPage == 1) {
			tvYVip.setTextColor(BusinessUtil.getSelectedColor());
			tvPVip.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvTVip.setTextColor(getResources().getColor(R.color.un_selected_color));
		} else {
			tvTVip.setTextColor(BusinessUtil.getSelectedColor());
			tvPVip.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvYVip.setTextColor(getResources().getColor(R.color.un_selected_color));
		}
	}

	// 从外部跳转Vip
	public static final String GOTO_VIP_TYPE = "gotoVipType";
	/**
	 * These values are one more than the target page index; initOver maps 2 and 3 to pages 1 and
	 * 2.
	 */
	public static final int GOTO_VIP_TYPE_P = 1;
	public static final int GOTO_VIP_TYPE_Y = 2;
	public static final int GOTO_VIP_TYPE_T = 3;
	private int gotoVipType;

	@Override
	protected void initOver() {
		// Types 0 and 1 need no call, since the pager already starts on page 0.
		if (gotoVipType == GOTO_VIP_TYPE_Y) {
			vpPager.setCurrentItem(1);
		} else if (gotoVipType == GOTO_VIP_TYPE_T) {
			vpPager.setCurrentItem(2);
		}
	}
}
