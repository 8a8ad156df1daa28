/*
 * Runs a book's write-more application screen: a pull-to-refresh list of past application records,
 * under a header that spells out the current period's rules, plus a right-hand button for
 * applying. Pull-down and load-more both call startRequestApplyHistory. It replaces the whole list
 * from one JSON response and uses the response's apply flag to decide whether the button shows.
 * Apply and cancel-apply each run one request under a cancelable progress dialog. On success each
 * triggers a simulated pull-down so the screen reloads.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterWriteMore;
import com.soltenor.ytnovel.asynctask.HttpApplyWriteMore;
import com.soltenor.ytnovel.asynctask.HttpApplyWriteMoreCancel;
import com.soltenor.ytnovel.asynctask.HttpGetApplyWriteMoreHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.model.ModelWriteMore;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityApplyWriteMoreRecommend extends ActivityFrame {
	/**
	 * Intent extra key for the book id; a missing extra leaves bookId at 0, and that value is
	 * still sent with the history, apply and cancel requests.
	 */
	public static final String BOOK_ID="bookId";
	private List<ModelWriteMore> mItems;
	private LoadMoreListView listView;
	private PullToRefreshView pullToRefreshView;
	private TextView tvRecommendRule;
	private AdapterWriteMore adapter;
	/**
	 * Set while a history request is in flight, so overlapping pull-down and load-more triggers
	 * are dropped instead of issuing duplicate requests.
	 */
	private boolean isRequesting;
	private int bookId;

	/**
	 * Holds the latest apply task; its callbacks compare their task to this field, so nulling it
	 * on dialog cancel makes a late response be ignored.
	 */
	private HttpApplyWriteMore mHttpApplyWriteMore;

	private HttpApplyWriteMoreCancel mHttpApplyWriteMoreCancel;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_apply_write_more_recommend);
	}

	@Override
	protected void initValues() {
		bookId = getIntent().getIntExtra(BOOK_ID, 0);

		mItems=new ArrayList<ModelWriteMore>();
		// The adapter wraps mItems itself, so the history callback changes this list in place and
		// only notifies the adapter.
		adapter =new AdapterWriteMore(mItems, mActivityFrame);
	}

	@Override
	protected void initViews() {
		pullToRefreshView=(PullToRefreshView) findViewById(R.id.pullRefreshView);
		pullToRefreshView.setNeedPullDownUpdate(true);
		pullToRefreshView.setNeedPullHighLoadMore(false);
		listView=(LoadMoreListView) findViewById(R.id.listView);

		// The header holds the rule text and scrolls together with the history rows.
		View header=LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_write_more_recommend_header, null);
		listView.addHeaderView(header);

		tvRecommendRule=(TextView) header.findViewById(R.id.tvRecommendRule);
	}

	@Override
	protected void setValuesForViews() {
		// do nothing
	}

	@Override
	protected void setListeners() {
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				startRequestApplyHistory();
			}
		});

		// Load-more reuses the full history request instead of fetching a next page, so it reloads
		// the same complete list.
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
			@Override
			public void doLoadData() {
				startRequestApplyHistory();
			}
		});
		
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startApplyRequest();
			}
		});

	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		// Starts the first load through the pull-to-refresh control rather than by calling
		// startRequestApplyHistory directly, the same reload used after apply and cancel.
		pullToRefreshView.simulatePullDown();
	}

	/**
	 * Fetches the book's current period and its application history in one JSON object; the guard
	 * means at most one history request runs at a time, and the flag is cleared in the
	 * two-argument success, failure and exception callbacks.
	 */
	private void startRequestApplyHistory(){
		if(isRequesting){
			return;
		}
		isRequesting=true;
		HttpGetApplyWriteMoreHistory.runTask(bookId, new HttpRequestBaseTask.OnHttpRequestListener<JSONObject>() {

			@Override
			public void responseSuccess(JSONObject result) {

			}

			@Override
			public void responseSuccess(JSONObject result,
					HttpRequestBaseTask<JSONObject> task) {
				pullToRefreshView.onHeaderRefreshComplete();
				// Cleared before parsing, so a JSONException below cannot leave the guard stuck
				// and block every later refresh.
				isRequesting = false;
				try {
					// A missing key throws here, before the list or header is touched, so a
					// malformed response leaves the previous screen state as it was.
					String startDate=result.getString("startDate");
					String endDate=result.getString("endDate");
					String wordCount=result.getString("wordCount");
					int apply=result.getInt("apply");
					String history = result.getString("history");

					Type type = new TypeToken<List<ModelWriteMore>>(){}.getType();
					List<ModelWriteMore> books = new ArrayList<ModelWriteMore>();
					Gson gson = new Gson();
					// A bad history string is logged and books stays the empty list; Gson can also
					// return null for an empty string, which the null check below covers.
					try {
						books = gson.fromJson(history, type);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Clearing before adding replaces the rows rather than appending, so repeated
					// refreshes never duplicate them.
					mItems.clear();
					if(books!=null){
						mItems.addAll(books);
					}
					adapter.notifyDataSetChanged();
					// The rule text is built from startDate, endDate and wordCount; for example,
					// wordCount "3000" yields a line requiring at least 3000 words per day.
					String recommendRule="曝更日期："+startDate+"到"+endDate;
					recommendRule+="\n爆更字数：每日至少"+wordCount+"字";
					recommendRule+="\n申请规则：申请了后悔的话" +
							startDate+"前可取消申请，" +
							startDate+"前未取消，爆更期间又没达到更新字数要求，90日内禁止再申请爆更";
					tvRecommendRule.setText(recommendRule);

					// An apply value of 0 shows the apply button; any other value hides it.
					if(apply==0){
						btnRight.setVisibility(View.VISIBLE);
					}else {
						btnRight.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed failed,
					Object task) {
				pullToRefreshView.onHeaderRefreshComplete();
				isRequesting = false;

				// Failure leaves mItems unchanged and switches the list to its refresh prompt.
				listView.showRefresh();
				listView.setEmptyViewRefresh();
			}

			@Override
			public void responseException(Exception ex, Object task) {
				pullToRefreshView.onHeaderRefreshComplete();
				isRequesting = false;

				listView.showRefresh();
				listView.setEmptyViewRefresh();
			}

		});
	}

	/**
	 * Sends an application for bookId under a cancelable progress dialog; cancelling nulls
	 * mHttpApplyWriteMore, so whatever the task later returns fails the identity check and is
	 * dropped.
	 */
	private void startApplyRequest(){
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpApplyWriteMore=null;
			}
		});
		mHttpApplyWriteMore= HttpApplyWriteMore.runTask(bookId, new HttpRequestBaseTask.OnHttpRequestListener<String>() {

			@Override
			public void responseSuccess(String result) {

			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				// Skips responses that arrive after the activity starts finishing, or that belong
				// to a cancelled or superseded task, so the UI is not touched for them.
				if(isFinishing() ||mHttpApplyWriteMore!=task){
					return;
				}
				dismissProgressDialog();

				// Reloads the history so the list and button visibility reflect the new state,
				// then shows the server's message.
				pullToRefreshView.simulatePullDown();
				MethodsUtil.showToast(result);
			}

			@Override
			public void responseException(Exception ex, Object task) {
				if(isFinishing()||mHttpApplyWriteMore!=task){
					return;
				}
				dismissProgressDialog();

				// A null exception or message skips the dialog, but the progress dialog has
				// already been dismissed above.
				if(ex!=null && ex.getMessage()!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ex.getMessage(), "知道了", null, true);
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				if(isFinishing()||mHttpApplyWriteMore!=task){
					return;
				}
				dismissProgressDialog();

				if(failed!=null && failed.getValue()!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
				}
			}
		});
	}

	/**
	 * Follows the same flow as startApplyRequest but withdraws the application; it is tracked
	 * through its own field, so neither request's callbacks check against the other's task.
	 */
	public void startApplyCancelRequest(){
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpApplyWriteMoreCancel=null;
			}
		});
		mHttpApplyWriteMoreCancel= HttpApplyWriteMoreCancel.runTask(bookId, new HttpRequestBaseTask.OnHttpRequestListener<String>() {

			@Override
			public void responseSuccess(String result) {

			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				if(isFinishing() ||mHttpApplyWriteMoreCancel!=task){
					return;
				}
				dismissProgressDialog();

				pullToRefreshView.simulatePullDown();
				MethodsUtil.showToast(result);
			}

			@Override
			public void responseException(Exception ex, Object task) {
				if(isFinishing()||mHttpApplyWriteMoreCancel!=task){
					return;
				}
				dismissProgressDialog();

				if(ex!=null && ex.getMessage()!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ex.getMessage(), "知道了", null, true);
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				if(isFinishing()||mHttpApplyWriteMoreCancel!=task){
					return;
				}
				dismissProgressDialog();

				// Only a failure carrying a non-null value produces a dialog; otherwise the
				// request ends with just the progress dialog dismissed.
				if(failed!=null && failed.getValue()!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
				}
			}
		});
	}
}
