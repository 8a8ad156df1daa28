/*
 * Shows one channel's novels as a paged list with a filter header for sort order and completion
 * state, and opens a book's detail page when a row is tapped. The fields mBooks, pageIndex, sort,
 * end and requestTag are shared by the click handlers and the request callbacks. Each filter
 * change calls reset() and then requestBooks(), and scrolling to the end asks for the next page. A
 * reply is applied only if its tag matches the current requestTag. onResume either hides the
 * banner area for VIP users or refreshes it at most once a minute.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookList;
import com.soltenor.ytnovel.asynctask.HttpGetNovelListByChannelId;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道的小说列表, with sort and completion filters (the store's VIP-free, short-story and channel
 * "more" links). Same screen as the category list, fed by HttpGetNovelListByChannelId.
 */
public class ActivityRecommendNovelListSort extends ActivityFrame {

	/**
	 * Intent extra keys: the channel id is sent with every request, and the name becomes the
	 * screen title.
	 */
	public static final String CHANNEL_ID = "channelId";
	public static final String CHANNEL_NAME = "channelName";
	/**
	 * Optional int extra: 1 opens the list filtered to finished books.
	 */
	public static final String END = "end";

	private String mChannelId;
	private String mChannelName;
	
	/**
	 * The adapter is built over this same list, so adding to it or clearing it and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<ModelBook> mBooks;
	private YtAdapterBookList adapter;
	private LoadMoreListView listView;
	private View headerView;
	private LinearLayout llSubTypes;
	private TextView tvAllType;
	private TextView tvAllState;
	//排序
	private TextView tvSortNew;
	private TextView tvSortHot;
	private TextView tvSortMonthHot;
	private TextView tvSortGood;
	// 是否连载
	private TextView tvEnd;
	private TextView tvNotEnd;
	
	//默认按本月最热排序
	private String sort = "month_hot_value";
	//筛选是否完结：-1全部，1完结，0未完结
	private int end = -1;
	
	//下拉筛选
	private TextView tvFilter;
	private LinearLayout llFilter;
	
	/**
	 * Zero-based page number of the next request; it only advances when a reply is accepted and
	 * goes back to 0 in reset().
	 */
	private int pageIndex;
	private View footerLoadingFirst;
	private TextView tvRefreshFirst;
	private View llLoadingFirst;
	
	/**
	 * Tag of the request whose reply is awaited; it is set to empty once that reply has been
	 * applied.
	 */
	private String requestTag = "";
	
	/**
	 * Starts at 0, so the first onResume for a non-VIP user always tries to show the banner.
	 */
	private long lastBannerAdTime;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_cate_book_list);
	}

	@Override
	protected void initValues() {
		mChannelId = getIntent().getStringExtra(CHANNEL_ID);
		mChannelName = getIntent().getStringExtra(CHANNEL_NAME);
		// A missing extra gives -1, which means no completion filter.
		end = getIntent().getIntExtra(END, -1);
		mBooks = new ArrayList<ModelBook>();
		adapter = new YtAdapterBookList(mBooks,mActivityFrame);
	}

	@Override
	protected void initViews() {
		llFilter = (LinearLayout) findViewById(R.id.llFilter);
		tvFilter = (TextView) findViewById(R.id.tvFilter);
		listView = (LoadMoreListView) findViewById(R.id.listView);
		
		// The filter controls sit in a list header, so list positions are one higher than indexes
		// into mBooks.
		headerView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_book_list_filter_1, null);
		llSubTypes = (LinearLayout) headerView.findViewById(R.id.llSubTypes);
		tvAllType = (TextView) headerView.findViewById(R.id.tvAllType);
		tvAllState = (TextView) headerView.findViewById(R.id.tvAllState);
		tvSortNew = (TextView) headerView.findViewById(R.id.tvSortNew);
		tvSortMonthHot = (TextView) headerView.findViewById(R.id.tvSortMonthHot);
		tvSortHot = (TextView) headerView.findViewById(R.id.tvSortHot);
		tvSortGood = (TextView) headerView.findViewById(R.id.tvSortGood);
		tvNotEnd = (TextView) headerView.findViewById(R.id.tvNotEnd);
		tvEnd = (TextView) headerView.findViewById(R.id.tvEnd);
		listView.addHeaderView(headerView);
		
		//第一次加载图书时显示
		footerLoadingFirst = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_book_list_loading_book, null);
		tvRefreshFirst = (TextView) footerLoadingFirst.findViewById(R.id.tvRefreshFirst);
		llLoadingFirst = footerLoadingFirst.findViewById(R.id.llLoadingFirst);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(mChannelName);
		btnBack.setVisibility(View.VISIBLE);
		
		// default color
		tvSortGood.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvSortHot.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvSortMonthHot.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvSortNew.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvAllState.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvEnd.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvNotEnd.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvAllType.setTextColor(BusinessUtil.getBookFilterTextColor());
		
		// default select
		tvAllType.setSelected(true);
		tvSortMonthHot.setSelected(true);
		// The initial completion highlight follows the extra: 1 selects finished, 0 selects
		// serialized, and any other value selects all.
		if (end == 1) {
			tvEnd.setSelected(true);
		} else if (end == 0) {
			tvNotEnd.setSelected(true);
		} else {
			tvAllState.setSelected(true);
		}

		// A channel has no sub-types, so the type row stays hidden.
		llSubTypes.setVisibility(View.GONE);
		// Reads the selected states set just above, so it must come after them.
		setFilterViewValue();
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 位置0是筛选头部，超出列表的是底部加载视图
				if(position < 1 || position > mBooks.size()){
					return;
				}
				Intent intent = new Intent(mActivityFrame,YtActivityBookDetail.class);
				intent.putExtra(YtActivityBookDetail.BOOK, (Serializable) mBooks.get(position - 1));
				startActivity(intent);
			}
		});
		
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The floating summary bar is hidden while the header (item 0) is visible and
				// appears once the header scrolls off.
				if(firstVisibleItem == 0){
					llFilter.setVisibility(View.GONE);
				}else{
					llFilter.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void doLoadData() {
				// 这里一定是第二次加载数据
				requestBooks();
			}
		});
		
		// Each sort button does nothing if it is already selected. Otherwise it selects itself
		// alone, stores its server sort key, clears the list and loads page 0 with the new key.
		tvSortNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvSortNew.isSelected()){
					return;
				}
				tvSortNew.setSelected(true);
				tvSortGood.setSelected(false);;
				tvSortHot.setSelected(false);
				tvSortMonthHot.setSelected(false);
				sort = "update_time";
				
				reset();
				requestBooks();
			}
		});
		
		tvSortHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvSortHot.isSelected()){
					return;
				}
				tvSortNew.setSelected(false);
				tvSortGood.setSelected(false);;
				tvSortHot.setSelected(true);
				tvSortMonthHot.setSelected(false);
				sort = "read_count";
				
				reset();
				requestBooks();
			}
		});
		
		tvSortMonthHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvSortMonthHot.isSelected()){
					return;
				}
				tvSortNew.setSelected(false);
				tvSortGood.setSelected(false);;
				tvSortHot.setSelected(false);
				tvSortMonthHot.setSelected(true);
				sort = "month_hot_value";
				
				reset();
				requestBooks();
			}
		});
		
		tvSortGood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvSortGood.isSelected()){
					return;
				}
				tvSortNew.setSelected(false);
				tvSortGood.setSelected(true);;
				tvSortHot.setSelected(false);
				tvSortMonthHot.setSelected(false);
				sort = "average_score";
				
				reset();
				requestBooks();
			}
		});

		// The completion buttons follow the same pattern as the sort buttons, setting end to -1, 1
		// or 0.
		tvAllState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvAllState.isSelected()){
					return;
				}
				tvEnd.setSelected(false);
				tvNotEnd.setSelected(false);
				tvAllState.setSelected(true);
				end = -1;
				reset();
				requestBooks();
			}
		});
		
		tvEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvEnd.isSelected()){
					return;
				}
				tvEnd.setSelected(true);
				tvNotEnd.setSelected(false);
				tvAllState.setSelected(false);
				end = 1;
				reset();
				requestBooks();
			}
		});
		
		tvNotEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvNotEnd.isSelected()){
					return;
				}
				tvEnd.setSelected(false);
				tvNotEnd.setSelected(true);
				tvAllState.setSelected(false);
				end = 0;
				reset();
				requestBooks();
			}
		});
		
		tvRefreshFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvRefreshFirst.getText().toString().contains("点击重试")){
					tvRefreshFirst.setVisibility(View.INVISIBLE);
					llLoadingFirst.setVisibility(View.VISIBLE);
					requestBooks();
				}
			}
		});
		
		llFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps back to the top so the header's filter controls can be used.
				listView.setSelection(0);
			}
		});
		
		// Retries only when the footer text contains 点击重试; while the spinner or another message is
		// shown, a tap does nothing.
		tvRefreshFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!tvRefreshFirst.getText().toString().contains("点击重试")){
					return;
				}
				tvRefreshFirst.setVisibility(View.INVISIBLE);
				llLoadingFirst.setVisibility(View.VISIBLE);
				requestBooks();
			}
		});
		
		//设置广告最大高度
		MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), 120 * MethodsUtil.getScreenDensity());
	}
	
	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		// The first-load footer is attached before the first request, with the spinner showing and
		// the text hidden.
		listView.addFooterView(footerLoadingFirst);
		tvRefreshFirst.setVisibility(View.INVISIBLE);
		llLoadingFirst.setVisibility(View.VISIBLE);
		requestBooks();
	}
	
	private void requestBooks(){
		// The tag covers every request parameter, so a reply for an older filter, sort or page is
		// dropped.
		requestTag = sort + "_" + end + "_" + pageIndex;
		HttpGetNovelListByChannelId.runTask(requestTag, sort, pageIndex, 20, mChannelId, end, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
			@Override
			public void responseSuccess(List<ModelBook> result,
					HttpRequestBaseTask<List<ModelBook>> task) {
				// The tag is read back from the task that made the request, and that task is
				// compared with the current tag.
				String _requestTag = ((HttpGetNovelListByChannelId) task).getRequestTag();
				if (!requestTag.equals(_requestTag)) {
					return;
				}
				// Only one reply is accepted per request, even if an earlier request had the same tag.
				requestTag = "";

				mBooks.addAll(result);
				adapter.notifyDataSetChanged();
				// Example: 20 books from page 0 make the next request ask for page 1.
				pageIndex++;
				// An empty reply keeps the first-load footer and swaps the spinner for the
				// no-result text. Any non-empty reply removes that footer.
				if (result.size() == 0) {
					tvRefreshFirst.setText("\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u5c0f\u8bf4");
					tvRefreshFirst.setVisibility(View.VISIBLE);
					llLoadingFirst.setVisibility(View.GONE);
				} else {
					listView.removeFooterView(footerLoadingFirst);
				}

				// A full page of 20 may have more after it, so the load-more footer is added; a
				// shorter page is the last one. For 35 books: 20, then 15, and the load-more
				// footer is removed.
				if (result.size() >= 20) {
					listView.addFooterLoadMore();
				} else {
					listView.removeFooterLoadMore();
				}
			}

			@Override
			public void responseSuccess(List<ModelBook> result) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failureResult, Object task) {
				// Only a failure of the current request is shown. requestTag is not cleared here,
				// so a retry creates the same tag again. The retry footer appears only when
				// nothing has been loaded yet; otherwise the list shows its own refresh state.
				String _requestTag = ((HttpGetNovelListByChannelId) task).getRequestTag();
				if (requestTag.equals(_requestTag)) {
					listView.showRefresh();
					if (mBooks.size() == 0) {
						listView.removeFooterLoadMore();
						tvRefreshFirst.setText("\u52a0\u8f7d\u5931\u8d25,\u70b9\u51fb\u91cd\u8bd5");
						tvRefreshFirst.setVisibility(View.VISIBLE);
						llLoadingFirst.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void responseException(Exception e, Object task) {
				// Exceptions are handled the same way as a failed response.
				String _requestTag = ((HttpGetNovelListByChannelId) task).getRequestTag();
				if (requestTag.equals(_requestTag)) {
					listView.showRefresh();
					if (mBooks.size() == 0) {
						listView.removeFooterLoadMore();
						tvRefreshFirst.setText("\u52a0\u8f7d\u5931\u8d25,\u70b9\u51fb\u91cd\u8bd5");
						tvRefreshFirst.setVisibility(View.VISIBLE);
						llLoadingFirst.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	private void reset(){
		// Empties the list and starts again at page 0. The footer is removed before it is added
		// back, so it is never attached twice. The load-more footer is dropped until a full page
		// arrives.
		mBooks.clear();
		pageIndex = 0;
		listView.removeFooterView(footerLoadingFirst);
		listView.addFooterView(footerLoadingFirst);
		tvRefreshFirst.setVisibility(View.INVISIBLE);
		llLoadingFirst.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		listView.removeFooterLoadMore();
		setFilterViewValue();
	}
	
	private void setFilterViewValue(){
		// Builds the summary bar's text from the selected buttons, for example "本月最热/全部 >". If
		// neither all nor serialized is selected, the state part falls back to 完本.
		String sortString = "";
		if(tvSortNew.isSelected()){
			sortString = "最近更新";
		}else if(tvSortHot.isSelected()){
			sortString = "总榜最热";
		}else if(tvSortMonthHot.isSelected()){
			sortString = "本月最热";
		}else if(tvSortGood.isSelected()){
			sortString = "好评排行";
		}
		
		if(tvAllState.isSelected()){
			sortString += "/全部";
		}else if(tvNotEnd.isSelected()) {
			sortString += "/连载";
		}else{
			sortString += "/完本";
		}
		sortString += " >";
		
		tvFilter.setText(sortString);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// VIP users get no banner: the ad area is emptied and hidden.
		if(AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()){
			LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
			llAd.removeAllViews();
			llAd.setVisibility(View.GONE);
		}else{
			// The banner is reloaded at most once per 60 000 ms. The time is recorded only when
			// doShow returns 1, so a failed show is tried again on the next resume.
			if (System.currentTimeMillis() - lastBannerAdTime > 60 * 1000) {
				LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
				llAd.setVisibility(View.VISIBLE);
				llAd.removeAllViews();
				if(FlowReaderAdManager.getInstance().doShow(llAd) == 1){
					lastBannerAdTime = System.currentTimeMillis();
				}
			}
		}
	}
}
