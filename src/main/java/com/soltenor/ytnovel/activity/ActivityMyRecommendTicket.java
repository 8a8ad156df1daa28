/*
 * Shows the user's like-ticket balance in a list header, with buttons to claim a free ticket,
 * exchange reading coins for tickets, read the rules and open history screens, while the list body
 * shows recommended books fetched at start. Claim and exchange each run an HTTP task whose
 * listener acts only when the activity is not finishing and the task is still the one stored in
 * the matching field. On success the new ticket count is written into the shared AccountManager
 * user info and shown in the header. The claim field also marks a claim in flight, so repeated
 * taps are ignored until a response or a cancel clears it.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterRecommendChannelList;
import com.soltenor.ytnovel.asynctask.HttpExchangeRecommendTicket;
import com.soltenor.ytnovel.asynctask.HttpGetRecommendTicket;
import com.soltenor.ytnovel.asynctask.HttpGetRecommendTicketBooks;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyRecommendTicket extends ActivityFrame {

	private LinearLayout llBannerAd;

	// 我的推荐票
	private TextView tvMyRecommendTicket;

	// 领取推荐票
	private Button btnGet;

	// 兑换推荐票（花费阅币）
	private Button btnExchange;

	// 兑换推荐票的历史记录
	private Button btnExchangeHistory;

	// 领取推荐票的历史记录
	private Button btnGetHistory;

	// 赠送推荐票记录
	private Button btnSendHistory;

	// 推荐票赠送历史记录
	private Button btnVoteHistory;

	// 获取推荐票的请求
	private HttpGetRecommendTicket mHttpGetRecommendTicket;

	// 花阅币兑换推荐票
	private HttpExchangeRecommendTicket mHttpExchangeRecommendTicket;

	private ListView listView;

	/**
	 * Rows for the list body; requestBooks clears and refills this list in place and then notifies
	 * the adapter built on it in initValues.
	 */
	private List<ModelRecommendChannel> mBooksRecommend;

	private AdapterRecommendChannelList bookListAdapterRecommend;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_my_recommend_ticket);
	}

	@Override
	protected void initValues() {
		mBooksRecommend = new ArrayList<ModelRecommendChannel>();
		bookListAdapterRecommend = new AdapterRecommendChannelList(
				mBooksRecommend, mActivityFrame);
	}

	@Override
	protected void initViews() {
		llBannerAd = (LinearLayout) findViewById(R.id.llAd);
		listView = (ListView) findViewById(R.id.listView);
		// The header is inflated with a null parent, so its buttons and balance text are looked up
		// on the header view rather than on the activity layout.
		View viewHeader = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.yt_view_my_recommend_ticket_header, null);
		btnGet = (Button) viewHeader.findViewById(R.id.btnGet);
		btnExchange = (Button) viewHeader.findViewById(R.id.btnExchange);
		btnExchangeHistory = (Button) viewHeader
				.findViewById(R.id.btnExchangeHistory);
		btnGetHistory = (Button) viewHeader.findViewById(R.id.btnGetHistory);
		btnSendHistory = (Button) viewHeader.findViewById(R.id.btnSendHistory);
		btnVoteHistory = (Button) viewHeader.findViewById(R.id.btnVoteHistory);
		tvMyRecommendTicket = (TextView) viewHeader.findViewById(R.id.tvMyRecommendTicket);
		// The header takes list position 0, ahead of the adapter rows; keep this call before
		// setAdapter, which older Android versions require.
		listView.addHeaderView(viewHeader);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("点赞票");

		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("领取规则");

		// Reads the cached balance from AccountManager; it is rewritten after a successful claim
		// or exchange.
		tvMyRecommendTicket.setText("我的点赞票: "
				+ AccountManager.getInstance().getUserInfo()
						.getRecommendTicket() + " 张");

		BusinessUtil.setButtonBackground(btnGet);
		BusinessUtil.setButtonBackground(btnExchange);
		BusinessUtil.setButtonBackground(btnExchangeHistory);
		BusinessUtil.setButtonBackground(btnGetHistory);
		BusinessUtil.setButtonBackground(btnSendHistory);
		BusinessUtil.setButtonBackground(btnVoteHistory);
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The daily exchange limit comes from BusinessUtil, so the rule text shows the
				// current limit rather than a fixed number; a value of 5 makes rules 4 and 5 read
				// 5 tickets per account and per phone.
				int rtExchangeCount = BusinessUtil.getRtExchangeCount();
				String prompt = "1,每个帐号每天只可以免费领取1张点赞票\n" + "2,每个手机每天只可以免费领取1张点赞票\n"
						+ "3,10阅币可以兑换1张点赞票\n" + "4,每个帐号每天只可以兑换"
						+ rtExchangeCount + "张点赞票\n" + "5,每个手机每天只可以兑换"
						+ rtExchangeCount + "张点赞票";
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", prompt,
						"知道了", null, true);
			}
		});

		btnGet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGetRequest();
			}
		});

		btnExchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int rtExchangeCount = BusinessUtil.getRtExchangeCount();
				String prompt = "1,兑换1张点赞票需要10阅币\n" + "2,每个帐号每天只可以兑换"
						+ rtExchangeCount + "张点赞票\n" + "3,每个手机每天只可以兑换"
						+ rtExchangeCount + "张点赞票\n\n" + "你确定要兑换吗?";

				// The exchange starts only from the confirm button; the cancel button has no
				// listener and just closes the dialog.
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt,
						"确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startExchangeRequest();
							}
						}, "取消", null, true);
			}
		});

		btnExchangeHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame,
						ActivityGetRecommendTicketHistory.class);
				// Exchange history and claim history open the same screen and differ only in the
				// type extra: 1 here, 0 for claims.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

		btnGetHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame,
						ActivityGetRecommendTicketHistory.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});

		btnSendHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame,
						ActivityRecommendTicketSendHistory.class);
				startActivity(intent);
			}
		});

		btnVoteHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame,
						ActivitySendRecommendTicketHistory.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(bookListAdapterRecommend);
	}

	@Override
	protected void initOver() {
		// Only the book list loads on start; the header balance comes from cached account data.
		requestBooks();
	}

	/**
	 * 领取推荐票
	 */
	private void startGetRequest() {
		// A non-null field means a claim is already in flight, so repeated taps are dropped.
		if (mHttpGetRecommendTicket != null) {
			return;
		}
		// Cancelling the progress dialog clears the field without stopping the task; the identity
		// checks in the listener then ignore its late response, and a new claim can start.
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpGetRecommendTicket = null;
			}
		});
		mHttpGetRecommendTicket = HttpGetRecommendTicket
				.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {

					@Override
					public void responseSuccess(Integer data,
							HttpRequestBaseTask<Integer> task) {
						// Skip all UI work when the activity is closing, since the dialogs and
						// views belong to a finishing window.
						if (isFinishing()) {
							return;
						}

						// Only the current task may update the screen; a response from a cancelled
						// request no longer matches and is dropped.
						if (mHttpGetRecommendTicket == task) {
							dismissProgressDialog();

							// 更新我的点赞票
							AccountManager.getInstance().getUserInfo()
									.setRecommendTicket(data);
							// The data is the balance returned by the server; it is stored first
							// and read back, so the header shows exactly what AccountManager now
							// holds.
							int myRecommendTicketNum = AccountManager
									.getInstance().getUserInfo()
									.getRecommendTicket();
							tvMyRecommendTicket.setText("我的点赞票: "
									+ myRecommendTicketNum + " 张");
							DialogUtil.showOneButtonDialog(mActivityFrame,
									"提示", "领取成功", "知道了", null, true);
							// Clearing the field last lets the next tap start a new claim.
							mHttpGetRecommendTicket = null;
						}
					}

					// Only the two-argument callback is used; the one-argument form is left empty
					// here and in the other listeners.
					@Override
					public void responseSuccess(Integer data) {

					}

					@Override
					public void responseFailed(ModelHttpFailed modelFailed, Object task) {
						if (isFinishing()) {
							return;
						}

						if (mHttpGetRecommendTicket == task) {
							dismissProgressDialog();
							// A server message is shown only when it is non-empty; otherwise the
							// progress dialog just closes without feedback.
							if (modelFailed != null && modelFailed.getValue() != null && modelFailed.getValue().length() > 0) {
								DialogUtil.showOneButtonDialog(mActivityFrame,
										"提示", modelFailed.getValue(), "知道了", null,
										true);
							}
							mHttpGetRecommendTicket = null;
						}
					}

					@Override
					public void responseException(Exception e, Object task) {
						if (isFinishing()) {
							return;
						}

						if (mHttpGetRecommendTicket == task) {
							dismissProgressDialog();
							if (e != null) {
								// Concatenating with an empty string turns the Class into text
								// such as "class java.net.SocketTimeoutException", which becomes
								// the dialog message.
								String errorInfo = e.getClass() + "";
								DialogUtil.showOneButtonDialog(mActivityFrame,
										"提示", errorInfo, "知道了", null, true);
							}
							mHttpGetRecommendTicket = null;
						}
					}
				});
	}

	/**
	 * 兑换推荐票
	 */
	private void startExchangeRequest() {
		// The field is overwritten on each start, so only the latest exchange task's responses
		// pass the identity checks below.
		showProgressDialog("正在发送请求...", false, null);
		mHttpExchangeRecommendTicket = HttpExchangeRecommendTicket.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {

			@Override
			public void responseSuccess(Integer data, HttpRequestBaseTask<Integer> task) {
				if (isFinishing()){
					return;
				}
				if (mHttpExchangeRecommendTicket == task){
					dismissProgressDialog();
					// The coin balance is read from the concrete task, because the listener's data
					// carries only the new ticket count.
					HttpExchangeRecommendTicket exchange = (HttpExchangeRecommendTicket) task;
					double coin = exchange.getCoin();
					AccountManager.getInstance().getUserInfo().setCoin(coin);
					AccountManager.getInstance().getUserInfo().setRecommendTicket(data);
					// The returned count is shown directly here rather than read back; after the
					// setter above both hold the same value.
					tvMyRecommendTicket.setText("我的点赞票: "
							+ data + " 张");
					DialogUtil.showOneButtonDialog(mActivityFrame,
							"提示", "兑换成功", "知道了", null, true);
				}
			}

			@Override
			public void responseSuccess(Integer data) {

			}

			@Override
			public void responseFailed(ModelHttpFailed modelFailed, Object task) {
				if (isFinishing()){
					return;
				}
				if (mHttpExchangeRecommendTicket == task){
					dismissProgressDialog();

					if (modelFailed != null && modelFailed.getValue() != null && modelFailed.getValue().length() > 0) {
						DialogUtil.showOneButtonDialog(mActivityFrame,
								"提示", modelFailed.getValue(), "知道了", null,
								true);
					}
				}
			}

			@Override
			public void responseException(Exception e, Object task) {
				if (isFinishing()){
					return;
				}
				if (mHttpExchangeRecommendTicket == task){
					dismissProgressDialog();

					try {
						// Showing the dialog is wrapped in a try, so an error while showing it is
						// caught and a stack trace printed instead of leaving the callback.
						String errorInfo = e.getClass() + "";
						DialogUtil.showOneButtonDialog(mActivityFrame,
								"提示", errorInfo, "知道了", null, true);
					} catch (Exception e1) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	/**
	 * Fetches recommended books for the list body; failures are ignored, so the list keeps what it
	 * showed before, which is empty on first load.
	 */
	private void requestBooks() {
		HttpGetRecommendTicketBooks.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendChannel>>() {

			@Override
			public void responseSuccess(List<ModelRecommendChannel> data, HttpRequestBaseTask<List<ModelRecommendChannel>> task) {
				// Clearing before the size check means a null or empty response empties the list.
				mBooksRecommend.clear();
				if (data != null && data.size() > 0){
					mBooksRecommend.addAll(data);
				}
				bookListAdapterRecommend.notifyDataSetChanged();
			}

			@Override
			public void responseSuccess(List<ModelRecommendChannel> data) {

			}

			@Override
			public void responseFailed(ModelHttpFailed modelFailed , Object task) {

			}

			@Override
			public void responseException(Exception e , Object task) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
