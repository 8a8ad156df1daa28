/*
 * Shows the novels of one category, passed in through the CATE extra, as a paged list that can be
 * sorted and filtered by sub-type and by finished state. The filter header, sort buttons and state
 * buttons all change the shared fields sort, subType and end, then call reset() and requestBooks()
 * in that order, so the next page 0 fetch uses the new filter. requestBooks() tags each request,
 * and its callbacks ignore any response whose tag is no longer current. onResume hides the banner
 * ad for VIP users and otherwise refreshes it at most once a minute.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookList;
import com.soltenor.ytnovel.asynctask.HttpGetBestNovelList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookType;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 栏目类的小说列表
 */
public class YtActivityCateBooksList extends ActivityFrame {

	public static final String CATE = "cate";
	
	/**
	 * Read from the intent in initValues; the title, sub-type row and every request's category id
	 * come from it, so the CATE extra must be present.
	 */
	private ModelBookType mCate;
	
	/**
	 * Backing list shared with the adapter; it is cleared and appended in place so the adapter
	 * keeps the same instance.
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
	 * Next page to request; reset() sets it to 0 and each successful response adds one.
	 */
	private int pageIndex;
	private View footerLoadingFirst;
	private TextView tvRefreshFirst;
	private View llLoadingFirst;
	
	/**
	 * Currently chosen sub-type, or null for all; it is set by the sub-type buttons and read by
	 * requestBooks and setFilterViewValue.
	 */
	private ModelBookType subType;
	
	/**
	 * Tag of the latest request; callbacks compare the task's tag with it to drop stale responses.
	 */
	private String requestTag = "";
	
	/**
	 * Only ever incremented, so two requests with the same filters and page still get different
	 * tags.
	 */
	private int requestCount;
	
	/**
	 * Time in milliseconds of the last banner shown; zero at start, so the first resume always
	 * tries to show one.
	 */
	private long lastBannerAdTime;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_cate_book_list);
	}

	@Override
	protected void initValues() {
		mCate = (ModelBookType) getIntent().getSerializableExtra(CATE);
		mBooks = new ArrayList<ModelBook>();
		adapter = new YtAdapterBookList(mBooks,mActivityFrame);
	}

	@Override
	protected void initViews() {
		llFilter = (LinearLayout) findViewById(R.id.llFilter);
		tvFilter = (TextView) findViewById(R.id.tvFilter);
		listView = (LoadMoreListView) findViewById(R.id.listView);
		
		// The filter header is added as list item 0, so book positions in the list are shifted by
		// one.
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
		// These two views trade places: the spinner shows while loading, and the text shows a
		// message when a load ends empty or fails.
		tvRefreshFirst = (TextView) footerLoadingFirst.findViewById(R.id.tvRefreshFirst);
		llLoadingFirst = footerLoadingFirst.findViewById(R.id.llLoadingFirst);
	}

	@Override
	protected void setValuesForViews() {
		// Relies on mCate from initValues and on the views found in initViews.
		tvTitle.setText("分类: " + mCate.getName());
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
		// Marks the month-hot sort as selected to match the default sort field, and marks all
		// states to match end = -1.
		tvSortMonthHot.setSelected(true);
		tvAllState.setSelected(true);

		// Must run before setFilterViewValue, which checks whether the sub-type row is visible.
		setSubTypesViews();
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
				// With three books, positions 1 to 3 open mBooks.get(0) to get(2); position 0 is
				// the header and position 4 is a footer, both ignored above.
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
				// The top filter bar shows only once the header has scrolled off, and tapping it
				// scrolls back to the top.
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
		
		tvSortNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the current sort does nothing, so it neither clears the list nor fires a
				// request again.
				if(tvSortNew.isSelected()){
					return;
				}
				tvSortNew.setSelected(true);
				tvSortGood.setSelected(false);;
				tvSortHot.setSelected(false);
				tvSortMonthHot.setSelected(false);
				// Sort key sent to the server as is; the other sort buttons set their own keys the
				// same way.
				sort = "update_time";
				
				// reset() comes first so the new request starts at page 0 with an empty list.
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

		tvAllState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvAllState.isSelected()){
					return;
				}
				tvEnd.setSelected(false);
				tvNotEnd.setSelected(false);
				tvAllState.setSelected(true);
				// Matches the comment on end: -1 for all, 1 for finished, 0 for not finished.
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
				// Retries only when the text holds the retry marker, so a tap on the empty-result
				// message does nothing.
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
				// Scrolls back to the header so the full filter controls come into view.
				listView.setSelection(0);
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
		// The first-load footer shows a spinner until the first page arrives.
		listView.addFooterView(footerLoadingFirst);
		tvRefreshFirst.setVisibility(View.INVISIBLE);
		llLoadingFirst.setVisibility(View.VISIBLE);
		requestBooks();
	}
	
	/**
	 * Fetches one page of 20 books for the current category, sub-type, sort, state and page index,
	 * then appends the result to mBooks.
	 */
	private void requestBooks(){
		// Stays null when no sub-type is chosen, which leaves the sub-type out of the filter.
		String subTypeId = null;
		if(subType != null){
			subTypeId = "" + subType.getId();
		}
		// The tag covers every request parameter plus a running count. With no sub-type it reads like
		// "month_hot_value_null_-1_0_1", because a null subTypeId turns into the text "null". Each
		// request gives a new tag.
		requestTag = sort + "_" + subTypeId + "_" + end + "_" + pageIndex + "_" + (++requestCount);
		HttpGetBestNovelList.runTask(requestTag, pageIndex, 20, mCate.getId() + "", subTypeId, sort, end, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
			@Override
			public void responseSuccess(List<ModelBook> result,
					HttpRequestBaseTask<List<ModelBook>> task) {
				String _requestTag = ((HttpGetBestNovelList) task).getRequestTag();
				// Drops responses from superseded requests; without it, a late reply from before a
				// filter change would be appended to the newly cleared list.
				if (!requestTag.equals(_requestTag)) {
					return;
				}

				mBooks.addAll(result);
				adapter.notifyDataSetChanged();
				// Goes up even on an empty page; for example a 20-book page moves 0 to 1, and a
				// later page of 7 moves it to 2.
				pageIndex++;
				// An empty page keeps the footer and shows the text in place of the spinner. Any
				// book count instead removes the first-load footer.
				if (result.size() == 0) {
					tvRefreshFirst.setText("\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u5c0f\u8bf4");
					tvRefreshFirst.setVisibility(View.VISIBLE);
					llLoadingFirst.setVisibility(View.GONE);
				} else {
					listView.removeFooterView(footerLoadingFirst);
				}

				// A full page of 20 suggests more may exist, so the load-more footer is added; a
				// shorter page such as 7 removes it and stops further loading.
				if (result.size() >= 20) {
					listView.addFooterLoadMore();
				} else {
					listView.removeFooterLoadMore();
				}
			}

			// This overload is left empty; results are handled in the one that also gets the task.
			@Override
			public void responseSuccess(List<ModelBook> result) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failureResult, Object task) {
				String _requestTag = ((HttpGetBestNovelList) task).getRequestTag();
				if (requestTag.equals(_requestTag)) {
					listView.showRefresh();
					// The failure text replaces the spinner only when nothing has loaded yet. With
					// books already shown, only the list's refresh control appears.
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
				String _requestTag = ((HttpGetBestNovelList) task).getRequestTag();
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
	
	private void setSubTypesViews(){
		// With no sub-types the row is hidden, and setFilterViewValue then leaves the sub-type
		// part out of the summary.
		if(mCate.getSubTypes() == null || mCate.getSubTypes().size() == 0){
			llSubTypes.setVisibility(View.GONE);
			return;
		}
		
		for(int i = 0; i < mCate.getSubTypes().size(); i++){
			ModelBookType subType = mCate.getSubTypes().get(i);
			TextView tv = new TextView(mActivityFrame);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(BusinessUtil.getBookFilterTextColor());
			tv.setText(subType.getName());
			// The tag holds the sub-type, and the click handler reads it back to set subType.
			tv.setTag(subType);
			
			// Padding of 10 dp in pixels, cut to an int; at density 1.5 that gives 15 px.
			int padding = (int) (10 * MethodsUtil.getScreenDensity());
			tv.setPadding(padding, padding, padding, padding);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llSubTypes.addView(tv, params);
		}
		
		// Covers every child of the row, including any already in the layout, and gives each one
		// the same single-select handler.
		int childCount = llSubTypes.getChildCount();
		for(int i = 0; i < childCount; i++){
			TextView tv = (TextView) llSubTypes.getChildAt(i);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the selected sub-type again does nothing.
					if(v.isSelected()){
						return;
					}
					
					// Clears every child's selection, then selects only the clicked view.
					int  childCount = llSubTypes.getChildCount();
					for(int i = 0; i < childCount; i++){
						llSubTypes.getChildAt(i).setSelected(false);
					}
					
					if(v.getTag() == null){
						subType = null;
					}else{
						subType = (ModelBookType) v.getTag();
					}
					v.setSelected(true);
					
					reset();
					requestBooks();
				}
			});
		}
	}
	
	/**
	 * Returns the list to its first-load state before a new filter is fetched: no books, page 0,
	 * the spinner footer, no load-more footer and an updated summary.
	 */
	private void reset(){
		mBooks.clear();
		pageIndex = 0;
		// Removing first means the footer is attached once, whether or not an earlier load had
		// already removed it.
		listView.removeFooterView(footerLoadingFirst);
		listView.addFooterView(footerLoadingFirst);
		tvRefreshFirst.setVisibility(View.INVISIBLE);
		llLoadingFirst.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		listView.removeFooterLoadMore();
		setFilterViewValue();
	}
	
	private void setFilterViewValue(){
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
		
		if(llSubTypes.getVisibility() == View.VISIBLE){
			if(subType == null){
				sortString += "/全部";
			}else{
				sortString += "/" + subType.getName();
			}
		}
		
		// Any case other than all or not finished is shown as finished, which matches tvEnd.
		if(tvAllState.isSelected()){
			sortString += "/全部";
		}else if(tvNotEnd.isSelected()) {
			sortString += "/连载";
		}else{
			sortString += "/完本";
		}
		// With no sub-types and the defaults, the summary reads 本月最热/全部 >.
		sortString += " >";
		
		tvFilter.setText(sortString);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// For a VIP user the ad container is emptied and hidden on every resume.
		if(AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()){
			LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
			llAd.removeAllViews();
			llAd.setVisibility(View.GONE);
		}else{
			// The banner refreshes only if more than 60 000 ms have passed since the last one was
			// shown.
			if (System.currentTimeMillis() - lastBannerAdTime > 60 * 1000) {
				LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
				llAd.setVisibility(View.VISIBLE);
				llAd.removeAllViews();
				// The time is recorded only when doShow returns 1, so a failed show is tried again
				// on the next resume.
				if(FlowReaderAdManager.getInstance().doShow(llAd) == 1){
					lastBannerAdTime = System.currentTimeMillis();
				}
			}
		}
	}
}
