/*
 * Shows one author's books, taken from the AUTHOR intent extra, in a paged list that only grows
 * through load-more. requestHotBooks fetches page pageIndexHot of 20 books sorted by read_count
 * and appends them. There is no pull-to-refresh, so the list is never cleared. Tapping a row opens
 * the book detail screen.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookList;
import com.soltenor.ytnovel.asynctask.HttpGetBestNovelList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelBook;

import java.util.ArrayList;
import java.util.List;

public class ActivityAuthorBooksList extends ActivityFrame {
	public static final String AUTHOR="author";
	/**
	 * Read from the AUTHOR extra; shown in the title and sent as the author filter of every page
	 * request.
	 */
	private String author;
	private List<ModelBook> mBooksHot;
	/**
	 * Next page index, starting at 0; it is bumped only on success, so a failed request is retried
	 * for the same page.
	 */
	private int pageIndexHot;
	private LoadMoreListView listViewHot;
	private YtAdapterBookList bookListAdapterHot;
	/**
	 * Stops startup and load-more from requesting the same page twice while a request is in
	 * flight.
	 */
	private boolean isHotRequesting;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_author_books_list);
	}

	@Override
	protected void initValues() {
		author=getIntent().getStringExtra(AUTHOR);
		mBooksHot = new ArrayList<ModelBook>();
		bookListAdapterHot = new YtAdapterBookList(mBooksHot, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listViewHot = (LoadMoreListView) findViewById(R.id.listView);

	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("作者: "+author);
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		listViewHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Rows at or beyond the book count, such as the load-more footer, open nothing.
				if(pos>=mBooksHot.size()){
					return;
				}
				ModelBook book = mBooksHot.get(pos);
				Intent detail = new Intent(mActivityFrame,YtActivityBookDetail.class);
				detail.putExtra(YtActivityBookDetail.BOOK, book);
				startActivity(detail);
			}
		});
		listViewHot.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void doLoadData() {
				requestHotBooks();
			}
		});
	}

	@Override
	protected void setAdapters() {
		listViewHot.setAdapter(bookListAdapterHot);
	}

	@Override
	protected void initOver() {
		requestHotBooks();
	}

	private void requestHotBooks(){
		if(isHotRequesting){
			return;
		}
		isHotRequesting=true;

		listViewHot.setEmptyViewPbLoading();

		HttpGetBestNovelList.runTaskAuthor(pageIndexHot, 20, author,"read_count",-1,
				new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {

					@Override
					public void responseSuccess(List<ModelBook> result) {

					}

					@Override
					public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
						listViewHot.setVisibility(View.VISIBLE);
						// Twenty results mean the page was full and another may exist, so the
						// footer stays; fewer, for example 12, means the end, and the footer is
						// removed.
						if (result.size() >= 20) {
							listViewHot.addFooterLoadMore();
						}else{
							listViewHot.removeFooterLoadMore();
						}
						// Always appended, so pages accumulate in order, since nothing here clears
						// mBooksHot.
						mBooksHot.addAll(result);
						bookListAdapterHot.notifyDataSetChanged();

						pageIndexHot+=1;
						listViewHot.setEmptyViewEmpty();
						isHotRequesting=false;
					}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object task) {
						// 显示刷新
						listViewHot.showRefresh();
						listViewHot.setEmptyViewRefresh();
						// Cleared on failure too, otherwise every later load-more would return at
						// the guard.
						isHotRequesting=false;
					}

					@Override
					public void responseException(Exception ex, Object task) {
						// 显示刷新
						listViewHot.showRefresh();
						listViewHot.setEmptyViewRefresh();
						isHotRequesting=false;
					}
				});
	}


}
