/*
 * Shows one signed novel's statistics for a single month. The novel and a title string arrive as
 * intent extras, and the title is parsed into the year and month for the request. The response
 * fills a header prompt and the list. Three buttons open the buy, whole-buy and reward screens,
 * forwarding the same novel and title. Each fetch replaces the whole list rather than appending a
 * page.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSignedNovelMonthData;
import com.soltenor.ytnovel.asynctask.HttpGetSignedNovelMonthData;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelSignedNovelData;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 月统计
 */
public class ActivitySignedNovelMonthData extends ActivityFrame {

	/**
	 * Extra keys for the title and the serialized novel; the same keys are reused when forwarding
	 * to the buy and reward screens.
	 */
	public static final String TITLE = "title";
	public static final String NOVEL = "novel";

	private ModelNovel mNovel;

	private TextView tvPrompt;

	private LoadMoreListView listView;

	private AdapterSignedNovelMonthData adapter;

	/**
	 * Backing list shared with the adapter; it is mutated in place and the adapter notified, so
	 * the reference must not be replaced after initValues.
	 */
	private List<ModelSignedNovelData> mItems;

	/**
	 * Also the source of the year and month in requestInfo, so it must contain 年 followed by the
	 * month and the 月数据统计 suffix.
	 */
	private String title;

	private Button btnBuyWhole, btnBuy, btnReward;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_singed_novel_month_data);
	}

	@Override
	protected void initValues() {
		mItems = new ArrayList<ModelSignedNovelData>();

		mNovel = (ModelNovel) getIntent()
				.getSerializableExtra(ActivitySignedNovelMonthData.NOVEL);

		title = getIntent().getStringExtra(ActivitySignedNovelMonthData.TITLE);

		adapter = new AdapterSignedNovelMonthData(mItems, mActivityFrame);
	}

	@Override
	protected void initViews() {

		this.listView = (LoadMoreListView) findViewById(R.id.listView);

		btnBuyWhole = (Button) findViewById(R.id.btnBuyWhole);

		btnBuy = (Button) findViewById(R.id.btnBuy);

		btnReward = (Button) findViewById(R.id.btnReward);

		View view = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.yt_view_activity_signed_novel_info_header, null);

		// The header holds tvPrompt, which requestInfo fills with the server prompt shown above
		// the rows.
		listView.addHeaderView(view);

		tvPrompt = (TextView) view.findViewById(R.id.tvPrompt);
	}

	@Override
	protected void setValuesForViews() {
		this.tvTitle.setText(title);

		this.btnRight.setVisibility(View.GONE);

		BusinessUtil.setButtonBackground(btnBuy);

		BusinessUtil.setButtonBackground(btnReward);

		BusinessUtil.setButtonBackground(btnBuyWhole);
	}

	@Override
	protected void setListeners() {
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});

		this.listView
				.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}

					@Override
					public void doLoadData() {
						// Load-more re-runs the full month request; since the success path clears
						// mItems, this refreshes the list instead of adding a page.
						requestInfo();
					}
				});

		this.btnBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mActivityFrame,
						ActivitySignedNovelMonthBuy.class);

				// Forwards the novel and title unchanged so the next screen can derive the same
				// year and month from the title.
				intent.putExtra(ActivitySignedNovelMonthData.NOVEL, mNovel);
				intent.putExtra(ActivitySignedNovelMonthData.TITLE, title);

				startActivity(intent);
			}
		});

		this.btnBuyWhole.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame,
						ActivitySignedNovelMonthBuyWhole.class);

				intent.putExtra(ActivitySignedNovelMonthData.NOVEL, mNovel);
				intent.putExtra(ActivitySignedNovelMonthData.TITLE, title);

				startActivity(intent);
			}
		});

		this.btnReward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mActivityFrame,
						ActivitySignedNovelMonthReward.class);

				intent.putExtra(ActivitySignedNovelMonthData.NOVEL, mNovel);
				intent.putExtra(ActivitySignedNovelMonthData.TITLE, title);

				startActivity(intent);
			}
		});
	}

	@Override
	protected void setAdapters() {
		this.listView.setAdapter(this.adapter);
	}

	@Override
	protected void initOver() {
		// First load; it needs listView, mNovel and title already set by the earlier setup
		// methods.
		requestInfo();
	}

	private void requestInfo() {
		listView.setEmptyViewPbLoading();

		// Example: Y年07月数据统计 splits into {Y, 07月数据统计}; removing the suffix leaves 07, and the
		// leading-zero strip below turns it into 7. A title without 年 leaves no strs[1] to read.
		String[] strs = title.split("年");

		String year = strs[0];

		String month = strs[1].replace("月数据统计", "");

		// Only one leading zero is removed, so 10 and 12 pass unchanged.
		if(month.startsWith("0")){
			
			month = month.substring(1);
		}
		
		HttpGetSignedNovelMonthData.runTask(year, month, mNovel.getPublishId(),
				new HttpRequestBaseTask.OnHttpRequestListener<List<ModelSignedNovelData>>() {

					@Override
					public void responseSuccess(
							List<ModelSignedNovelData> result,
							HttpRequestBaseTask<List<ModelSignedNovelData>> task) {

						HttpGetSignedNovelMonthData t = (HttpGetSignedNovelMonthData) task;

						String prompt = t.getPrompt();

						// The server prompt separates lines with <br> tags; they become newlines
						// for the TextView, and trim drops whitespace at both ends.
						prompt = prompt.replace("<br>", "\n").trim();

						tvPrompt.setText(prompt);

						// Clearing before addAll makes repeated loads replace rows rather than
						// duplicate them.
						mItems.clear();

						mItems.addAll(result);

						// Flags read from the task object decide how the adapter renders rows;
						// they are set before notifyDataSetChanged so the redraw uses them.
						adapter.setAdFree(t.isAdFree());
						adapter.setVipFree(t.isVipFree());

						adapter.notifyDataSetChanged();

						listView.setEmptyViewEmpty();
					}

					@Override
					public void responseSuccess(
							List<ModelSignedNovelData> result) {
					}

					@Override
					public void responseFailed(ModelHttpFailed failed,
							Object otherTag) {
						// On failure or exception the list keeps its previous rows and shows a
						// refresh state so the user can retry.
						listView.setEmptyViewRefresh();

						listView.showRefresh();
					}

					@Override
					public void responseException(Exception exception,
							Object otherTag) {
						listView.setEmptyViewRefresh();

						listView.showRefresh();
					}

				});
	}

}
