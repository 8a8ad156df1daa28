package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBgMusicTopicList;
import com.soltenor.ytnovel.asynctask.HttpAddBgMusicTopic;
import com.soltenor.ytnovel.asynctask.HttpGetBgMusicTopics;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.model.ModelBgMusicTopic;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Background music that users recommend, 20 per request, with pull-down to reload. The right
 * button shares a new piece of music (name, introduction, link).
 */
public class ActivityBgMusicTopicList extends ActivityFrame {

	private List<ModelBgMusicTopic> mTopics;
	private AdapterBgMusicTopicList mAdapter;
	private LoadMoreListView mListView;
	private PullToRefreshView mPullToRefreshView;
	private TextView tvReadDes;
	private int mIndex;
	private boolean isRequesting;
	private HttpAddBgMusicTopic mHttpAddBgMusicTopic;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_pull_list);
	}

	@Override
	protected void initValues() {
		mTopics = new ArrayList<>();
		mAdapter = new AdapterBgMusicTopicList(mTopics, mActivityFrame);
	}

	@Override
	protected void initViews() {
		tvReadDes = (TextView) findViewById(R.id.tvReadDes);
		mListView = (LoadMoreListView) findViewById(R.id.listView);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
		mPullToRefreshView.setNeedPullDownUpdate(true);
		mPullToRefreshView.setNeedPullHighLoadMore(false);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("背景音乐推荐");
		tvReadDes.setText("分享你喜欢的背景音乐，点赞你觉得好听的音乐");
		btnRight.setText("分享");
		btnRight.setVisibility(View.VISIBLE);
		mListView.getTvEmpty().setText("还没有人分享音乐");
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});
		mListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void doLoadData() {
				startRequest(false);
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mIndex = 0;
				startRequest(true);
			}
		});
	}

	@Override
	protected void setAdapters() {
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
		startRequest(false);
	}

	private void startRequest(boolean refresh) {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		if (refresh) {
			mListView.setEmptyViewNone();
		} else {
			mListView.setEmptyViewPbLoading();
		}
		HttpGetBgMusicTopics.runTask(mIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBgMusicTopic>>() {
			@Override
			public void responseSuccess(List<ModelBgMusicTopic> result) {
			}

			@Override
			public void responseSuccess(List<ModelBgMusicTopic> result, HttpRequestBaseTask<List<ModelBgMusicTopic>> task) {
				if (result.size() >= 20) {
					mListView.addFooterLoadMore();
				} else {
					mListView.removeFooterLoadMore();
				}
				if (mIndex == 0) {
					mTopics.clear();
				}
				mTopics.addAll(result);
				mAdapter.notifyDataSetChanged();
				mIndex++;
				mListView.setEmptyViewEmpty();
				mPullToRefreshView.onHeaderRefreshComplete();
				isRequesting = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				onRequestError();
			}

			@Override
			public void responseException(Exception ex, Object task) {
				onRequestError();
			}
		});
	}

	private void onRequestError() {
		mListView.showRefresh();
		mListView.setEmptyViewRefresh();
		mPullToRefreshView.onHeaderRefreshComplete();
		isRequesting = false;
	}

	private void showAddDialog() {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_add_bg_music, null);
		int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		final EditText etName = (EditText) view.findViewById(R.id.etName);
		final EditText etDownloadApp = (EditText) view.findViewById(R.id.etDownloadApp);
		final EditText etUrl = (EditText) view.findViewById(R.id.etUrl);
		((Button) view.findViewById(R.id.buttonOne)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		((Button) view.findViewById(R.id.buttonTwo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etName.getText().toString().trim();
				if (name.length() == 0) {
					MethodsUtil.showToast("请输入音乐名字");
					return;
				}
				dialog.dismiss();
				startAddRequest(name, etDownloadApp.getText().toString().trim(), etUrl.getText().toString().trim());
			}
		});
		dialog.show();
	}

	private void startAddRequest(String name, String downloadApp, String url) {
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpAddBgMusicTopic = null;
			}
		});
		mHttpAddBgMusicTopic = HttpAddBgMusicTopic.runTask(name, downloadApp, url, new HttpRequestBaseTask.OnHttpRequestListener<ModelBgMusicTopic>() {
			@Override
			public void responseSuccess(ModelBgMusicTopic result) {
			}

			@Override
			public void responseSuccess(ModelBgMusicTopic result, HttpRequestBaseTask<ModelBgMusicTopic> task) {
				if (isFinishing() || mHttpAddBgMusicTopic != task) return;
				dismissProgressDialog();
				// The new topic goes to the top of the list.
				mTopics.add(0, result);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(0);
				MethodsUtil.showToast("分享成功");
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				if (isFinishing() || mHttpAddBgMusicTopic != task) return;
				dismissProgressDialog();
				if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object task) {
				if (isFinishing() || mHttpAddBgMusicTopic != task) return;
				dismissProgressDialog();
			}
		});
	}
}
