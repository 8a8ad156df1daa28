/*
 * Lists books for one tag, fetched page by page from the network, with a list header for choosing
 * sort order and completion state. Any filter change calls reset and then requestBooks, so the
 * list empties and page 0 is requested with the new filter. The load-more footer asks for later
 * pages. Each request carries a fresh requestTag, and any response whose task tag differs from the
 * latest one is dropped, so results from superseded filters never mix into the list. A floating
 * filter summary appears once the header scrolls off, and tapping it jumps back to the top.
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
import com.soltenor.ytnovel.asynctask.HttpGetBestNovelList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityTagBooksList extends ActivityFrame {
	
	/**
	 * Intent extra key for the tag string; the tag is sent with every request and shown in the
	 * title.
	 */
	public static final String TAG = "tag" ;
	
	private LinearLayout llFilter ;
	private TextView tvFilter ;

	private LoadMoreListView listView;
	private View headerView;
	/**
	 * Footer shown while the first page loads; tvRefreshFirst inside it shows either a retry
	 * prompt or the no-results message.
	 */
	private View footerLoadingFirst;
	private TextView tvRefreshFirst ;
	private View llLoadingFirst ;
	
	private LinearLayout llSubTypes ;
	private TextView tvAllType ;
	private TextView tvSortNew ;
	private TextView tvSortHot ;
	private TextView tvSortMonthHot ;
	private TextView tvSortGood ;
	private TextView tvAllState ;
	private TextView tvEnd ;
	private TextView tvNotEnd ;
	
	private YtAdapterBookList adapter ; 
	
	private ArrayList<ModelBook> mBooks;
	private String mTag;
	/**
	 * Sort key sent with each request; each of the four sort buttons sets one value, and this
	 * default matches tvSortMonthHot being preselected.
	 */
	private String sort = "month_hot_value" ;
	// -1: 全部, 1: 完本, 0: 连载
	private int end = -1 ;
	/**
	 * Zero-based index of the next page to request. Only an accepted successful response advances
	 * it, so a retry after a failure asks for the same page again.
	 */
	private int pageIndex ;
	
	private String requestTag = "";
	/**
	 * Appended to requestTag so two requests with the same filters and page still get different
	 * tags, as happens on a retry.
	 */
	private int requestSeq ;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_cate_book_list);
	}
	
	@Override
	protected void initValues() {
		mTag = (String) getIntent().getSerializableExtra(TAG);
		mBooks= new ArrayList<ModelBook>() ;
		adapter = new YtAdapterBookList(mBooks,mActivityFrame) ;
	}

	@Override
	protected void initViews() {
		llFilter = (LinearLayout) findViewById(R.id.llFilter);
		tvFilter = (TextView) findViewById(R.id.tvFilter) ;
		listView = (LoadMoreListView) findViewById(R.id.listView);
		//头部的控件用于书籍筛选
		headerView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_book_list_filter_1, null) ;
		llSubTypes = (LinearLayout) headerView.findViewById(R.id.llSubTypes) ;
		tvAllType = (TextView) headerView.findViewById(R.id.tvAllType);
		tvAllState = (TextView) headerView.findViewById(R.id.tvAllState);
		tvSortNew = (TextView) headerView.findViewById(R.id.tvSortNew);
		tvSortHot = (TextView) headerView.findViewById(R.id.tvSortHot);
		tvSortMonthHot = (TextView) headerView.findViewById(R.id.tvSortMonthHot);
		tvSortGood = (TextView) headerView.findViewById(R.id.tvSortGood);
		tvNotEnd = (TextView) headerView.findViewById(R.id.tvNotEnd);
		tvEnd = (TextView) headerView.findViewById(R.id.tvEnd);
		listView.addHeaderView(headerView);
		//加载中底部
		footerLoadingFirst = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_book_list_loading_book, null) ;
		tvRefreshFirst = (TextView) footerLoadingFirst.findViewById(R.id.tvRefreshFirst) ;
		llLoadingFirst = (View) footerLoadingFirst.findViewById(R.id.llLoadingFirst) ;
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("标签: " + mTag);
		btnBack.setVisibility(View.VISIBLE);
		
		//set all TextViews
		tvSortGood.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvSortHot.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvSortMonthHot.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvSortNew.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvAllState.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvEnd.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvNotEnd.setTextColor(BusinessUtil.getBookFilterTextColor());
		tvAllType.setTextColor(BusinessUtil.getBookFilterTextColor());
		
		//select default selector
		tvAllType.setSelected(true);
		tvSortMonthHot.setSelected(true);
		tvAllState.setSelected(true);
		
		llSubTypes.setVisibility(View.GONE);
		// Fills tvFilter from the selections just made, giving "本月最热/全部 >" at start.
		setFilterViewValue() ;
	}
	
	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//位置0是头部，超出书籍数量的是底部
				if (position < 1 || position > mBooks.size()) {
					return ;
				}
				Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class) ;
				// With the header at position 0, list position 1 maps to mBooks index 0.
				intent.putExtra(YtActivityBookDetail.BOOK, (Serializable) mBooks.get(position - 1));
				startActivity(intent);
			}
		});
		
		listView.setOnLoadMoreListViewListener(new  LoadMoreListView.OnLoadMoreListViewListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Index 0 is the header, so the floating filter bar is hidden while any part of
				// the header is on screen and shown once it scrolls away.
				if (firstVisibleItem == 0) {
					llFilter.setVisibility(View.GONE);
				}else {
					llFilter.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void doLoadData() {
				// Requests the page at pageIndex with the current filters; this is how later pages
				// are loaded.
				requestBooks();
			}
		});
		
		/**
		 * 排序分类
		 */
		tvSortNew.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the already selected option returns here without reloading; the same
				// guard is on every filter button below.
				if (tvSortNew.isSelected()) {
					return ;
				}
				tvSortNew.setSelected(true);
				tvSortGood.setSelected(false);
				tvSortHot.setSelected(false);
                tvSortMonthHot.setSelected(false) ;
				//update data
				sort = "update_time" ;
				// reset must run before requestBooks so that the new request starts at page 0 with
				// an empty list.
				reset() ;
				requestBooks();
			}
		});
		
		tvSortHot.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tvSortHot.isSelected()) {
					return ;
				}
				tvSortNew.setSelected(false);
				tvSortGood.setSelected(false);
				tvSortHot.setSelected(true);
				tvSortMonthHot.setSelected(false) ;
				//update data
				sort = "read_count" ;
				reset() ;
				requestBooks();
				
			}
		});
		
		tvSortMonthHot.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tvSortMonthHot.isSelected()) {
					return ;
				}
				tvSortNew.setSelected(false);
				tvSortGood.setSelected(false);
				tvSortHot.setSelected(false);
				tvSortMonthHot.setSelected(true) ;
				//update data
				sort = "month_hot_value" ;
				reset() ;
				requestBooks();
			}
		});
		
		tvSortGood.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tvSortGood.isSelected()) {
					return ;
				}
				tvSortNew.setSelected(false);
				tvSortGood.setSelected(true);
				tvSortHot.setSelected(false);
                tvSortMonthHot.setSelected(false) ;
				//update data
				sort = "average_score" ;
				reset() ;
				requestBooks();
				
			}
		});
		
		/**
		 * 所有状态
		 */
		tvAllState.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tvAllState.isSelected()) {
					return ;
				}
				// The three state buttons act as one group: each click selects one and clears the
				// other two, and its value -1, 1 or 0 goes into end.
				tvEnd.setSelected(false);
				tvNotEnd.setSelected(false);
				tvAllState.setSelected(true) ;
				//update方法
				end = -1 ;
				reset() ;
				requestBooks();
				
			}
		});
		
		tvEnd.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tvEnd.isSelected()) {
					return ;
				}
				tvEnd.setSelected(true);
				tvNotEnd.setSelected(false);
				tvAllState.setSelected(false) ;
                //update;
				end = 1 ;
				reset() ;
				requestBooks();
			}
		});
		
		tvNotEnd.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tvNotEnd.isSelected()) {
					return ;
				}
				tvEnd.setSelected(false);
				tvNotEnd.setSelected(true);
				tvAllState.setSelected(false) ;
				//update
				end = 0 ;
				reset() ;
				requestBooks();
			}
		});
		
		
		tvRefreshFirst.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = tvRefreshFirst.getText().toString() ;
				// Only the failure text contains this prompt, so tapping the no-results message
				// shown in the same view does nothing.
				if (text.contains("点击重试")) {
					tvRefreshFirst.setVisibility(View.INVISIBLE);
					llLoadingFirst.setVisibility(View.VISIBLE);
					requestBooks();
				}
			}
		});
		
		llFilter.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scrolls back to the header row, where the full filter controls are.
				listView.setSelection(0);
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		// The first-load footer is attached before the first request so the spinner shows while
		// page 0 loads.
		listView.addFooterView(footerLoadingFirst);
		tvRefreshFirst.setVisibility(View.INVISIBLE);
		llLoadingFirst.setVisibility(View.VISIBLE);
		requestBooks();
	}
	
	//请求书籍
	private void requestBooks(){
		//用请求标记过滤掉过期请求的结果
		requestTag = sort + "_" + end + "_" + pageIndex + "_" + (++requestSeq) ;
		// Asks for 20 books per page, the same number responseSuccess uses to decide whether
		// another page may exist.
		HttpGetBestNovelList.runTask(requestTag,
				pageIndex, 20, mTag, sort, end, 
				new  HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {

			@Override
			public void responseFailed(ModelHttpFailed result, Object task) {

				String tag = ((HttpGetBestNovelList)task).getRequestTag();
				// A failure of a superseded request is ignored, so it cannot overwrite the footer
				// state of the newer request.
				if (!requestTag.equals(tag)) {
					return;
				}
				listView.showRefresh();
				// Only an empty list turns the first-load footer into a retry prompt; with books
				// already shown, just showRefresh is called and the books stay.
				if (mBooks.size() == 0) {
					listView.removeFooterLoadMore();
					tvRefreshFirst.setText("加载失败,点击重试");
					tvRefreshFirst.setVisibility(View.VISIBLE);
					llLoadingFirst.setVisibility(View.GONE);
				}
			}

			@Override
			public void responseException(Exception e, Object task) {
				
				// Handled the same way as responseFailed.
				String tag = ((HttpGetBestNovelList)task).getRequestTag();
				if (!requestTag.equals(tag)) {
					return;
				}
				listView.showRefresh();
				if (mBooks.size() == 0) {
					listView.removeFooterLoadMore();
					tvRefreshFirst.setText("加载失败,点击重试");
					tvRefreshFirst.setVisibility(View.VISIBLE);
					llLoadingFirst.setVisibility(View.GONE);
				}
			}

			@Override
			public void responseSuccess(List<ModelBook> result,
					HttpRequestBaseTask<List<ModelBook>> task) {
				String tag = ((HttpGetBestNovelList)task).getRequestTag();
				if (!requestTag.equals(tag)) {
					return;
				}
				// Appends rather than replaces; reset is what clears the list for a new filter.
				mBooks.addAll(result);
				adapter.notifyDataSetChanged();
				// Advanced only for the current request, so the next doLoadData asks for the
				// following page.
				pageIndex ++ ;
				// An empty page writes the no-results message into the first-load footer, while a
				// non-empty one removes that footer until reset adds it again.
				if (result.size() == 0) {
					//没有数据
					tvRefreshFirst.setText("没有符合条件的小说");
					tvRefreshFirst.setVisibility(View.VISIBLE);
					llLoadingFirst.setVisibility(View.GONE);
				}else {
					//移除加载中底部
					listView.removeFooterView(footerLoadingFirst);
				}
				
				// A full page of 20 means more may follow, so the load-more footer is added; with,
				// say, 13 results this is the last page and that footer is removed.
				if (result.size() >= 20) {
					listView.addFooterLoadMore();
				}else {
					listView.removeFooterLoadMore();
				}
			}

			@Override
			public void responseSuccess(List<ModelBook> result) {
				
			}
		});
	}
	
	private void reset(){
		// Responses still in flight for the old filters are later discarded by the tag check,
		// because requestBooks issues a new tag right after this.
		mBooks.clear();
		pageIndex = 0 ;
		// Removing before adding leaves exactly one copy of the footer attached, whether or not a
		// success had already removed it.
		listView.removeFooterView(footerLoadingFirst);
		listView.addFooterView(footerLoadingFirst);
		tvRefreshFirst.setVisibility(View.INVISIBLE);
		llLoadingFirst.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		listView.removeFooterLoadMore();
		setFilterViewValue();
	}
	
	
	private void setFilterViewValue(){
		// Builds a summary such as "总榜最热/连载 >" from the selected buttons; the sort part stays
		// empty if no sort button is selected.
		String text = "" ;
		if (tvSortNew.isSelected()) {
			text += "最近更新" ;
		}else if (tvSortHot.isSelected()) {
			text += "总榜最热" ;
		}else if (tvSortMonthHot.isSelected()) {
			text += "本月最热" ;
		}else if (tvSortGood.isSelected()) {
			text += "好评排行" ;
		}
		//state
		if (tvAllState.isSelected()) {
			text += "/全部" ;
		}
		// not end
		else if (tvNotEnd.isSelected()) {
			text += "/连载" ;
		}
		// end
		else {
			// Any state other than all or serial is taken to be completed, which relies on one of
			// the three state buttons always being selected.
			text += "/完本" ;
		}
		text += " >" ;
		tvFilter.setText(text);
	}
}
