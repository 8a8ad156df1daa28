/*
 * Shows the user's circles, recommended circles and all circles (or a keyword search) as three
 * tabs on one screen, each backed by its own list, adapter and LoadMoreListView. The own-circles
 * list is fetched whole by requestMyCircles, both at start and whenever onResume finds a global
 * change flag set. The recommended and all lists are paged 20 at a time and fetched the first time
 * their tab is shown, then through each list's load-more callback. For the all tab, mAllTask marks
 * the search request whose responses count, so a reply to an older search is ignored.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterCircleList;
import com.soltenor.ytnovel.adapter.AdapterMyCircleList;
import com.soltenor.ytnovel.asynctask.HttpCheckCanCreateCircle;
import com.soltenor.ytnovel.asynctask.HttpGetAllCircleList;
import com.soltenor.ytnovel.asynctask.HttpGetCircleListBySearch;
import com.soltenor.ytnovel.asynctask.HttpGetMyCircleIds;
import com.soltenor.ytnovel.asynctask.HttpGetMyCircleList;
import com.soltenor.ytnovel.asynctask.HttpGetRecommendCircleList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子: three tabs, the user's circles (created, managed, joined), recommended circles and all
 * circles. The search box searches all circles. Tapping a circle opens it in the chosen topic
 * style. The right button, shown when the server allows it, creates a circle. The lists are
 * reloaded on return after a circle was created, edited, left or frozen.
 */
public class ActivityMyCircleList extends ActivityFrame {

	private TextView tvMine, tvRecommend, tvAll;
	private View llMine, llRecommend, llAll;
	private EditText etSearch;
	private Button btnSearch;

	private LoadMoreListView listViewMine, listViewRecommend, listViewAll;
	/**
	 * Each adapter is built on the same list object stored here, so every response edits that list
	 * in place and then calls notifyDataSetChanged; replacing a list with a new object would leave
	 * its adapter showing the old one.
	 */
	private List<ModelCircle> mMyCircles, mRecommendCircles, mAllCircles;
	private AdapterMyCircleList mMyAdapter;
	private AdapterCircleList mRecommendAdapter, mAllAdapter;
	/**
	 * Index of the next page for the recommended and all tabs, counted in pages and not items. It
	 * rises by one after each successful page, so 0 together with an empty list means the tab has
	 * never loaded.
	 */
	private int indexRecommend, indexAll;
	/**
	 * Null lists all circles; otherwise the all-circles tab shows this search.
	 */
	private String keyword;
	/**
	 * Task of the search currently shown. When non-null, responses from any other task are
	 * dropped; when null (listing all circles), every response is accepted.
	 */
	private Object mAllTask;
	/**
	 * True from the moment a request is sent until its response or failure is handled, so that
	 * switching tabs cannot send a second first-page request while one is still running.
	 */
	private boolean recommendLoading, allLoading;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_my_circle_list);
	}

	@Override
	protected void initValues() {
		mMyCircles = new ArrayList<>();
		mMyAdapter = new AdapterMyCircleList(mMyCircles, mActivityFrame);
		mRecommendCircles = new ArrayList<>();
		mRecommendAdapter = new AdapterCircleList(mRecommendCircles, mActivityFrame);
		mAllCircles = new ArrayList<>();
		mAllAdapter = new AdapterCircleList(mAllCircles, mActivityFrame);
	}

	@Override
	protected void initViews() {
		tvMine = (TextView) findViewById(R.id.tvMine);
		tvRecommend = (TextView) findViewById(R.id.tvRecommend);
		tvAll = (TextView) findViewById(R.id.tvAll);
		llMine = findViewById(R.id.llMine);
		llRecommend = findViewById(R.id.llRecommend);
		llAll = findViewById(R.id.llAll);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		listViewMine = (LoadMoreListView) findViewById(R.id.listViewMine);
		listViewRecommend = (LoadMoreListView) findViewById(R.id.listViewRecommend);
		listViewAll = (LoadMoreListView) findViewById(R.id.listViewAll);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("圈子");
		btnRight.setText("创建");
		// Hidden until initOver's check answers 1.
		btnRight.setVisibility(View.GONE);
		listViewMine.getTvEmpty().setText("你还没有加入圈子");
		listViewRecommend.getTvEmpty().setText("暂无推荐的圈子");
		listViewAll.getTvEmpty().setText("没有找到圈子");
		// Tab 0 sends no request from selectTab; the own-circles list is requested in initOver.
		selectTab(0);
	}

	private void selectTab(int tab) {
		llMine.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
		llRecommend.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
		llAll.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
		int unselected = getResources().getColor(R.color.un_selected_color);
		tvMine.setTextColor(tab == 0 ? BusinessUtil.getSelectedColor() : unselected);
		tvRecommend.setTextColor(tab == 1 ? BusinessUtil.getSelectedColor() : unselected);
		tvAll.setTextColor(tab == 2 ? BusinessUtil.getSelectedColor() : unselected);
		// The other tabs load the first time they are shown.
		if (tab == 1 && mRecommendCircles.size() == 0 && indexRecommend == 0 && !recommendLoading) {
			requestRecommendCircles();
		} else if (tab == 2 && mAllCircles.size() == 0 && indexAll == 0 && mAllTask == null && !allLoading) {
			requestAllCircles();
		}
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor is started with no extras. When a circle is created, onResume
				// refreshes the lists, provided the global created flag has been set by the time
				// this screen returns.
				startActivity(new Intent(mActivityFrame, ActivityEditCircleDetail.class));
			}
		});
		tvMine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
		tvRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
		tvAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(2);
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is consumed; returning false for any other
				// action leaves it to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
					return true;
				}
				return false;
			}
		});
		// Each list gets the same backing list its adapter reads, so a click position maps
		// directly to a circle.
		setOpenCircleOnClick(listViewMine, mMyCircles);
		setOpenCircleOnClick(listViewRecommend, mRecommendCircles);
		setOpenCircleOnClick(listViewAll, mAllCircles);
		// The own-circles list is not paged, so a load request from this view fetches the whole
		// list again.
		listViewMine.setOnLoadMoreListViewListener(new LoadMore() {
			@Override
			public void doLoadData() {
				requestMyCircles();
			}
		});
		listViewRecommend.setOnLoadMoreListViewListener(new LoadMore() {
			@Override
			public void doLoadData() {
				requestRecommendCircles();
			}
		});
		listViewAll.setOnLoadMoreListViewListener(new LoadMore() {
			@Override
			public void doLoadData() {
				requestAllCircles();
			}
		});
	}

	/**
	 * Supplies empty scroll callbacks so each list's listener only has to implement doLoadData.
	 */
	private abstract class LoadMore implements LoadMoreListView.OnLoadMoreListViewListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	private void setOpenCircleOnClick(LoadMoreListView listView, final List<ModelCircle> circles) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows past the data, such as the load-more footer, have positions at or beyond
				// the list size and are ignored.
				if (position >= circles.size()) return;
				BusinessUtil.changeCircleTopicStyle(mActivityFrame, circles.get(position));
			}
		});
	}

	@Override
	protected void setAdapters() {
		listViewMine.setAdapter(mMyAdapter);
		listViewRecommend.setAdapter(mRecommendAdapter);
		listViewAll.setAdapter(mAllAdapter);
	}

	@Override
	protected void initOver() {
		// The own-circles request and the create-permission check run independently; neither waits
		// for the other.
		requestMyCircles();
		HttpCheckCanCreateCircle.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
			@Override
			public void responseSuccess(Integer result) {
			}

			@Override
			public void responseSuccess(Integer result, HttpRequestBaseTask<Integer> task) {
				// Only a result of exactly 1 shows the create button; any other value leaves it
				// hidden.
				if (!isFinishing() && result == 1) {
					btnRight.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
			}

			@Override
			public void responseException(Exception e, Object task) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalManager gm = GlobalManager.getInstance();
		// The flags are cleared before the reload, so one change causes exactly one refresh,
		// however many flags it set.
		if (gm.isCircleCreated() || gm.isCircleEdited() || gm.isExitCircle() || gm.isCircleFreezed()) {
			gm.setCircleCreated(false);
			gm.setCircleEdited(false);
			gm.setExitCircle(false);
			gm.setCircleFreezed(false);
			requestMyCircles();
			// The id list in GlobalManager is refreshed alongside the visible list, so both
			// reflect the change.
			requestMyCircleIds();
		}
	}

	private void startSearch() {
		String kw = etSearch.getText().toString().trim();
		// Whitespace alone counts as empty because the text is trimmed first.
		if (kw.length() == 0) {
			MethodsUtil.showToast("请输入搜索关键字");
			return;
		}
		MethodsUtil.hideKeybord(mActivityFrame);
		keyword = kw;
		// Search state starts over: page 0, an empty list shown at once, and mAllTask cleared so
		// the new request's task becomes the only one whose replies are accepted.
		indexAll = 0;
		mAllCircles.clear();
		mAllAdapter.notifyDataSetChanged();
		mAllTask = null;
		// Switches to the all tab so the search results are visible.
		selectTab(2);
		requestAllCircles();
	}

	private void requestMyCircles() {
		// Shows the list's loading state while the request runs.
		listViewMine.setEmptyViewPbLoading();
		HttpGetMyCircleList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelCircle>>() {
			@Override
			public void responseSuccess(List<ModelCircle> result) {
			}

			@Override
			public void responseSuccess(List<ModelCircle> result, HttpRequestBaseTask<List<ModelCircle>> task) {
				if (isFinishing()) return;
				// The whole list is replaced, not appended, because this request returns every
				// circle of the user.
				mMyCircles.clear();
				mMyCircles.addAll(result);
				mMyAdapter.notifyDataSetChanged();
				// No footer, since this list has no further pages.
				listViewMine.removeFooterLoadMore();
				listViewMine.setEmptyViewEmpty();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				// Failure and exception both switch the empty view to its refresh state; the list
				// contents are left as they were.
				listViewMine.setEmptyViewRefresh();
				listViewMine.showRefresh();
			}

			@Override
			public void responseException(Exception e, Object task) {
				listViewMine.setEmptyViewRefresh();
				listViewMine.showRefresh();
			}
		});
	}

	private void requestMyCircleIds() {
		HttpGetMyCircleIds.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<String>>() {
			@Override
			public void responseSuccess(List<String> result) {
			}

			@Override
			public void responseSuccess(List<String> result, HttpRequestBaseTask<List<String>> task) {
				// Stored in GlobalManager only; nothing on this screen changes.
				GlobalManager.getInstance().setMyCircleIds(result);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
			}

			@Override
			public void responseException(Exception e, Object task) {
			}
		});
	}

	private void requestRecommendCircles() {
		listViewRecommend.setEmptyViewPbLoading();
		recommendLoading = true;
		// Fetches page indexRecommend with 20 circles per page.
		HttpGetRecommendCircleList.runTask(indexRecommend, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelCircle>>() {
			@Override
			public void responseSuccess(List<ModelCircle> result) {
			}

			@Override
			public void responseSuccess(List<ModelCircle> result, HttpRequestBaseTask<List<ModelCircle>> task) {
				if (isFinishing()) return;
				// A full page of 20 or more suggests more may follow and adds the load-more
				// footer. For example, a page of 7 removes it and ends paging.
				if (result.size() >= 20) {
					listViewRecommend.addFooterLoadMore();
				} else {
					listViewRecommend.removeFooterLoadMore();
				}
				mRecommendCircles.addAll(result);
				mRecommendAdapter.notifyDataSetChanged();
				// Advanced only on success, so a failed page is asked for again with the same
				// index.
				indexRecommend++;
				recommendLoading = false;
				listViewRecommend.setEmptyViewEmpty();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				// Clearing the flag lets selectTab or the footer send the request again.
				recommendLoading = false;
				listViewRecommend.setEmptyViewRefresh();
				listViewRecommend.showRefresh();
			}

			@Override
			public void responseException(Exception e, Object task) {
				recommendLoading = false;
				listViewRecommend.setEmptyViewRefresh();
				listViewRecommend.showRefresh();
			}
		});
	}

	/**
	 * Pages all circles, or the search for keyword. A response of an older search is dropped.
	 */
	private void requestAllCircles() {
		// allLoading stays true until the reply of the current request is handled; a dropped stale
		// reply does not clear it.
		listViewAll.setEmptyViewPbLoading();
		allLoading = true;
		HttpRequestBaseTask.OnHttpRequestListener<List<ModelCircle>> listener = new HttpRequestBaseTask.OnHttpRequestListener<List<ModelCircle>>() {
			@Override
			public void responseSuccess(List<ModelCircle> result) {
			}

			@Override
			public void responseSuccess(List<ModelCircle> result, HttpRequestBaseTask<List<ModelCircle>> task) {
				if (isFinishing()) return;
				// A reply to a search that has since been replaced is ignored. With keyword null,
				// mAllTask is null and every reply passes.
				if (mAllTask != null && mAllTask != task) return;
				if (result.size() >= 20) {
					listViewAll.addFooterLoadMore();
				} else {
					listViewAll.removeFooterLoadMore();
				}
				mAllCircles.addAll(result);
				// When the task carries book data, it is passed to the adapter; if it carries
				// none, the adapter keeps what it had.
				if (task instanceof HttpGetAllCircleList && ((HttpGetAllCircleList) task).getBooks() != null) {
					mAllAdapter.setBooks(((HttpGetAllCircleList) task).getBooks());
				} else if (task instanceof HttpGetCircleListBySearch && ((HttpGetCircleListBySearch) task).getBooks() != null) {
					mAllAdapter.setBooks(((HttpGetCircleListBySearch) task).getBooks());
				}
				mAllAdapter.notifyDataSetChanged();
				// Each accepted page moves to the next index; a search resets it to 0 in
				// startSearch.
				indexAll++;
				allLoading = false;
				listViewAll.setEmptyViewEmpty();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				// A failure of an older search must not show the refresh state over the current
				// results.
				if (mAllTask != null && mAllTask != task) return;
				allLoading = false;
				listViewAll.setEmptyViewRefresh();
				listViewAll.showRefresh();
			}

			@Override
			public void responseException(Exception e, Object task) {
				if (mAllTask != null && mAllTask != task) return;
				allLoading = false;
				listViewAll.setEmptyViewRefresh();
				listViewAll.showRefresh();
			}
		};
		// A null keyword lists all circles; once a search has been made, later pages continue that
		// search.
		if (keyword == null) {
			mAllTask = null;
			// All circles are fetched with the task not kept, so mAllTask stays null and no reply
			// is filtered.
			HttpGetAllCircleList.runTask(indexAll, 20, 0, listener);
		} else {
			// The returned task is kept, so only its replies are shown for this keyword.
			mAllTask = HttpGetCircleListBySearch.runTask(indexAll, 20, keyword, listener);
		}
	}
}
