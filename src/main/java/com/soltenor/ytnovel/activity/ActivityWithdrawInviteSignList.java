/*
 * Lists a book's earlier withdrawal applications and lets the user file a new one.
 * HttpGetWithdrawInviteSignList loads the list, started either by pull-down refresh (simulated
 * once in initOver) or by the list's load-more callback, and each result replaces mItems
 * completely. Three payout options below the list set payWay and the account field's hint. Submit
 * checks that both fields are filled, asks for confirmation, and sends
 * HttpApplyWithdrawInviteSignNovel. The pending submit task is kept in a field so that responses
 * from cancelled or outdated submits can be recognised and ignored. A successful submit reloads
 * the list.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterWithdrawInviteSignList;
import com.soltenor.ytnovel.asynctask.HttpApplyWithdrawInviteSignNovel;
import com.soltenor.ytnovel.asynctask.HttpGetWithdrawInviteSignList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.model.ModelWithdrawInviteSign;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityWithdrawInviteSignList extends ActivityFrame {

	public static final String BOOK_ID = "bookId";
	
	private LoadMoreListView listView;
	private PullToRefreshView mPullToRefreshView;

	private List<ModelWithdrawInviteSign> mItems;
	private AdapterWithdrawInviteSignList mAdapter;
	
	private TextView tvAliPay;
	private TextView tvQQ;
	private TextView tvWeiXin;
	// 0: QQ, 1: 支付宝, 2: 微信
	private int payWay = 2;
	private TextView tvPayWayPrompt;
	private EditText etQQ;
	private EditText etQQName;
	private Button btnSubmit;

	/**
	 * Holds the most recent submit task. Each submit callback compares against it, and setting it
	 * to null when the dialog is cancelled makes the pending response be dropped.
	 */
	private HttpApplyWithdrawInviteSignNovel mHttpApplyWithdrawInviteSignNovel;

	/**
	 * Defaults to 0 when no BOOK_ID extra is given. The value is sent with both the list request
	 * and the apply request.
	 */
	private int mBookId;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_withdraw_invite_sign_list);
	}

	@Override
	protected void initValues() {
		mBookId = getIntent().getIntExtra(BOOK_ID, 0);
		
		mItems = new ArrayList<ModelWithdrawInviteSign>();
		// The adapter shares mItems, so a change to that list followed by notifyDataSetChanged
		// updates the rows.
		mAdapter = new AdapterWithdrawInviteSignList(mItems, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
		mPullToRefreshView.setNeedPullDownUpdate(true);
		// The container only handles pull-down refresh; loading more comes from listView's own
		// doLoadData callback.
		mPullToRefreshView.setNeedPullHighLoadMore(false);
		
		tvAliPay = (TextView) findViewById(R.id.tvAliPay);
		tvQQ = (TextView) findViewById(R.id.tvQQ);
		tvWeiXin = (TextView) findViewById(R.id.tvWeiXin);
		tvPayWayPrompt = (TextView) findViewById(R.id.tvPayWayPrompt);
		
		etQQ = (EditText) findViewById(R.id.etQQ);
		etQQName = (EditText) findViewById(R.id.etQQName);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("申请记录");
		btnBack.setVisibility(View.VISIBLE);
		listView.getTvEmpty().setText("没有申请记录");
		
		tvWeiXin.setSelected(true);
		BusinessUtil.setButtonBackground(btnSubmit);
		etQQ.setBackgroundResource(BusinessUtil.getInputBg());
		etQQName.setBackgroundResource(BusinessUtil.getInputBg());
		tvAliPay.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
		tvQQ.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
		tvWeiXin.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
	}

	@Override
	protected void setListeners() {
		// listview列表项点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mItems.size();
			}
		});

		// listview加载更多
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void doLoadData() {
				// Load-more runs the same full request as a refresh. No page index is passed, and
				// the result replaces the whole list.
				startRequest();
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// etQQ holds the account for whichever payout option is selected, not only QQ.
				// Only emptiness is checked: the text is not trimmed, so input made only of spaces
				// passes.
				final String qq = etQQ.getText().toString();
				if (qq.length() == 0) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请填写正确的帐号", "知道了", null, true);
					return ;
				}
				
				final String qqName = etQQName.getText().toString();
				if (qqName.length() == 0) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请填写正确的帐号对应的昵称,以方便核对", "知道了", null, true);
					return ;
				}
				

				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定填写的资料正确无误，要申请提现吗?\n", "确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// payWay is read when submitRequest runs, at confirmation time, so
								// the option selected at that moment is the one sent.
								submitRequest(qq, qqName);
							}
						}, "取消", null, true);
			}
		});

		tvAliPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payWay = 1;
				tvAliPay.setSelected(true);
				tvQQ.setSelected(false);
				tvWeiXin.setSelected(false);
				
				// Option 1 hides the prompt. Options 0 and 2 show their own instruction text and
				// change the hint.
				tvPayWayPrompt.setVisibility(View.GONE);
				etQQ.setHint("收款的帐号(支付宝号)");
			}
		});
		
		tvQQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payWay = 0;
				tvAliPay.setSelected(false);
				tvQQ.setSelected(true);
				tvWeiXin.setSelected(false);
				
				tvPayWayPrompt.setVisibility(View.VISIBLE);
				tvPayWayPrompt.setText("使用所填写的QQ号提前加QQ1234567890为好友(必须备注申请提现),否则无法发放稿费");
				etQQ.setHint("收款的帐号(QQ号)");
			}
		});
		

		tvWeiXin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payWay = 2;
				tvAliPay.setSelected(false);
				tvQQ.setSelected(false);
				tvWeiXin.setSelected(true);
				
				tvPayWayPrompt.setVisibility(View.VISIBLE);
				tvPayWayPrompt.setText("使用所填写的微信号提前加微信10000000000为好友(必须备注申请提现),否则无法发放稿费");
				etQQ.setHint("收款的帐号(微信号)");
			}
		});
		
		//下拉刷新
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				startRequest();
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
		mPullToRefreshView.simulatePullDown();
	}

	private void startRequest() {
		// The empty view stays hidden while the request runs. Success switches it to the empty
		// message, and failure switches it to the refresh state.
		listView.setEmptyViewNone();
		HttpGetWithdrawInviteSignList.runTask(mBookId, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWithdrawInviteSign>>() {
			
			@Override
			public void responseSuccess(List<ModelWithdrawInviteSign> t) {
				
			}
			
			@Override
			public void responseSuccess(List<ModelWithdrawInviteSign> t,
					HttpRequestBaseTask<List<ModelWithdrawInviteSign>> task) {
				// Clearing before addAll makes each success replace the list rather than add to
				// it, so repeated load-more calls never duplicate rows.
				mItems.clear();
				mItems.addAll(t);
				mAdapter.notifyDataSetChanged();
				
				listView.setEmptyViewEmpty();
				
				// Every outcome calls onHeaderRefreshComplete, so the pull indicator is always
				// reset, even after failure.
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			
			@Override
			public void responseFailed(ModelHttpFailed failedModel, Object extral) {
				// On failure the previous items stay in mItems, and the list switches to its
				// refresh state.
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			
			@Override
			public void responseException(Exception e, Object extral) {
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		});
	}
	
	private void submitRequest(String qq, String qqName) {
		// Cancelling the dialog only sets the task field to null; the request itself keeps
		// running. Its response still arrives but fails the identity check in the callbacks and is
		// ignored.
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (mHttpApplyWithdrawInviteSignNovel != null) {
					mHttpApplyWithdrawInviteSignNovel = null;
				}

			}
		});
		
		mHttpApplyWithdrawInviteSignNovel = HttpApplyWithdrawInviteSignNovel.runTask(payWay, qq, mBookId, qqName, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			
			@Override
			public void responseSuccess(String t) {
				
			}
			
			@Override
			public void responseSuccess(String t, HttpRequestBaseTask<String> task) {
				// The identity check drops the response of a cancelled submit, and of an earlier
				// submit replaced by a newer one.
				if (isFinishing() || mHttpApplyWithdrawInviteSignNovel != task) {
					return;
				}
				dismissProgressDialog();
				
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", t, "知道了", null, true);
				
				// After a successful application the list is reloaded so the new record appears.
				mPullToRefreshView.simulatePullDown();
			}
			
			@Override
			public void responseFailed(ModelHttpFailed failedModel, Object extral) {
				// The failure callbacks compare extral with the stored task, in the same way
				// success compares task. A message is shown only when the failure carries a
				// non-null value; otherwise the dialog just closes.
				if (isFinishing() || mHttpApplyWithdrawInviteSignNovel != extral) {
					return;
				}
				dismissProgressDialog();
				
				if (failedModel != null && failedModel.getValue() != null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failedModel.getValue(), "知道了", null, true);
				}
			}
			
			@Override
			public void responseException(Exception e, Object extral) {
				if (isFinishing() || mHttpApplyWithdrawInviteSignNovel != extral) {
					return;
				}
				dismissProgressDialog();
				
				// An exception with no message closes the progress dialog without showing
				// anything.
				if (e != null && e.getMessage() != null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage(), "知道了", null, true);
				}
			}
		});
	}

}
