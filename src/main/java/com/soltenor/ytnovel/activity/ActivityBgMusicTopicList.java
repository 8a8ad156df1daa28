/*
 * Fills in the shared topic-list screen with music pieces: the adapter, a paged request of 20 from
 * mIndex, and the texts. openTopic does nothing. The right button opens a dialog with three
 * fields. A non-empty name dismisses it and starts HttpAddBgMusicTopic behind a cancellable
 * progress dialog. The task handle ties callbacks to the request: cancelling clears it, and any
 * callback whose task is not the current handle is dropped.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.adapter.AdapterBgMusicTopicList;
import com.soltenor.ytnovel.asynctask.HttpAddBgMusicTopic;
import com.soltenor.ytnovel.asynctask.HttpGetBgMusicTopics;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelBgMusicTopic;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.writesns.ActivitySnsTopicList;

import java.util.List;

/**
 * Background music that users recommend, 20 per request, with pull-down to reload. The right
 * button shares a new piece of music (name, introduction, link).
 */
public class ActivityBgMusicTopicList extends ActivitySnsTopicList<ModelBgMusicTopic> {

	/**
	 * The current add request. It becomes null when the progress dialog is cancelled, so that
	 * task's late callbacks are ignored.
	 */
	private HttpAddBgMusicTopic mHttpAddBgMusicTopic;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_pull_list);
	}

	@Override
	protected AdapterBaseList<ModelBgMusicTopic> createAdapter(List<ModelBgMusicTopic> topics) {
		return new AdapterBgMusicTopicList(topics, mActivityFrame);
	}

	/**
	 * Music rows have no topic screen; tapping a row opens nothing.
	 */
	@Override
	protected Class<?> getReplyActivity() {
		return null;
	}

	@Override
	protected void openTopic(ModelBgMusicTopic topic, int pos) {
	}

	@Override
	protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelBgMusicTopic>> listener) {
		// Requests the page starting at mIndex, 20 items each.
		HttpGetBgMusicTopics.runTask(mIndex, 20, listener);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("背景音乐推荐");
		TextView tvReadDes = (TextView) findViewById(R.id.tvReadDes);
		tvReadDes.setText("分享你喜欢的背景音乐，点赞你觉得好听的音乐");
		tvReadDes.setVisibility(View.VISIBLE);
		btnRight.setText("分享");
		btnRight.setVisibility(View.VISIBLE);
		mListView.getTvEmpty().setText("还没有人分享音乐");
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});
	}

	private void showAddDialog() {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_add_bg_music, null);
		// The dialog is the screen width less 40 dp: 1080 px at density 3 gives 960 px.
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
				// Only the name is required; the other two fields may be sent as empty strings
				// after trimming.
				if (name.length() == 0) {
					MethodsUtil.showToast("请输入音乐名字");
					return;
				}
				// The input dialog closes before the request, and the progress dialog takes its
				// place.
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
				// Only the current task may touch the list. A cancelled request, or a screen being
				// closed, leaves it unchanged.
				if (isFinishing() || mHttpAddBgMusicTopic != task) return;
				dismissProgressDialog();
				// The new topic goes to the top of the list.
				mTopics.add(0, result);
				mAdapter.notifyDataSetChanged();
				// Scrolls to the top so the new entry is in view.
				mListView.setSelection(0);
				MethodsUtil.showToast("分享成功");
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				if (isFinishing() || mHttpAddBgMusicTopic != task) return;
				dismissProgressDialog();
				// Only a non-empty server message is shown. Otherwise the failure ends quietly
				// once the progress dialog closes.
				if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object task) {
				if (isFinishing() || mHttpAddBgMusicTopic != task) return;
				// An exception only closes the progress dialog; no message is shown.
				dismissProgressDialog();
			}
		});
	}
}
