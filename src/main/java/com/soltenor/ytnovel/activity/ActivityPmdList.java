/*
 * Shows a paged history list of ModelPaoMaDeng entries and opens the chosen entry's book in the
 * online reader. requestPlayers fetches pages of 20 with HttpGetPmdList and appends them to mPmds,
 * which the adapter shares, then advances pageIndex. It runs from initOver and again whenever the
 * list asks to load more. The isRequesting flag stops a second fetch from starting while one is
 * still outstanding.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPmdList;
import com.soltenor.ytnovel.asynctask.HttpGetPmdList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelPaoMaDeng;

import java.util.ArrayList;
import java.util.List;

/**
* 跑马灯历史列表
*
*/
public class ActivityPmdList extends ActivityFrame {
	
	/**
	 * Zero-based page number sent with the next request; it advances only after a successful
	 * response, so a failed page is requested again.
	 */
	private int pageIndex;
	/**
	 * Backing list handed to the adapter in initValues; responses are appended to this same
	 * instance so that notifyDataSetChanged shows them.
	 */
	private List<ModelPaoMaDeng> mPmds;
	private LoadMoreListView listView;
	private AdapterPmdList adapter;
	
	/**
	 * True while a page request is outstanding; each response callback clears it.
	 */
	private boolean isRequesting;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_pmd_list);
	}

	@Override
	protected void initValues() {
		mPmds = new ArrayList<ModelPaoMaDeng>();
		adapter = new AdapterPmdList(mPmds, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("往期精品");
		listView.getTvEmpty().setText("没有数据");
	}

	@Override
	protected void setListeners() {
		// 点击列表进入阅读界面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond mPmds.size() belong to the load-more footer rather than
				// an entry, so they are ignored.
				if(position >= mPmds.size()) return;
				ModelPaoMaDeng p = mPmds.get(position);
				Intent intent = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
				// 如果这本书已经存在与书架直接跳到书架中持有的这本书，如果没有则使用临时的这本书
				ModelBook book = BookDao.getInstance().getBook(p.getBook().getBookId());
				// A shelf copy is passed with fromBookShelf=true so the reader works on the stored
				// book; otherwise the entry's embedded book is opened without that flag.
				if(book != null) {
					intent.putExtra("book", book);
					intent.putExtra("fromBookShelf", true);
					startActivity(intent);
				} else {
					intent.putExtra("book", p.getBook());
					startActivity(intent);
				}
			}
		});
		// 滚动到底部加载更多列表数据
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

			@Override
			public void doLoadData() {
				requestPlayers();
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		// Loads the first page, with pageIndex still 0.
		requestPlayers();
	}
	
	/**
	 * 获取历史数据
	 */
	private void requestPlayers() {
		// Drops overlapping calls, such as a load-more scroll that fires while the initial fetch
		// is still running.
		if(isRequesting) return;
		isRequesting = true;
		listView.setEmptyViewPbLoading();
		HttpGetPmdList.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPaoMaDeng>>() {
			@Override
			public void responseSuccess(List<ModelPaoMaDeng> t, HttpRequestBaseTask<List<ModelPaoMaDeng>> fromTask) {
				// 如果取到的数据未满一页去掉下拉更多视图
				if(t.size() >= 20) {
					// A full page of 20 means more may follow, so the footer stays; a short page
					// of, say, 7 items removes it and ends paging. A last page of exactly 20 keeps
					// the footer until the next request returns fewer.
					listView.addFooterLoadMore();
				} else {
					listView.removeFooterLoadMore();
				}
				mPmds.addAll(t);
				adapter.notifyDataSetChanged();
				// Moves to the next page only after the data is appended; after pages 0 and 1
				// succeed, the next call asks for page 2.
				pageIndex ++;
				listView.setEmptyViewEmpty();
				isRequesting = false;
			}
			@Override
			public void responseFailed(ModelHttpFailed failed, Object whatever) {
				// Failure leaves pageIndex and mPmds unchanged and shows a refresh prompt, so the
				// same page can be retried.
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}
			@Override
			public void responseException(Exception e, Object whatever) {
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}
			@Override
			public void responseSuccess(List<ModelPaoMaDeng> t) {}
		});
	}

}
