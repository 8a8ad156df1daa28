/*
 * Lists background-music posts with device name, praise count, time, a text made from the music
 * name and an optional description, and a download link. The link appears only for http or https
 * URLs and opens through a VIEW intent. Tapping the praise count stores a per-topic flag in
 * PreferencesUtilPraiseBgMusicTopic, raises the count locally and redraws. It then sends
 * HttpPraiseBgMusicTopic, whose failure callbacks undo both the flag and the count.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpPraiseBgMusicTopic;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelBgMusicTopic;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilPraiseBgMusicTopic;

import java.util.List;

public class AdapterBgMusicTopicList extends AdapterBaseList<ModelBgMusicTopic> {

	public AdapterBgMusicTopicList (List<ModelBgMusicTopic> mItems,
			Context mContext) {
		super(mItems, mContext);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder holder = (MyViewHolder) this.holder;

		holder.tvPraiseCount = (TextView) convertView
				.findViewById(R.id.tvPraiseCount);
		holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
		holder.tvDevice = (TextView) convertView.findViewById(R.id.tvDevice);
		holder.tvPublishTime = (TextView) convertView
				.findViewById(R.id.tvPublishTime);
		holder.tvDownload = (TextView) convertView
				.findViewById(R.id.tvDownload);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;

		// Final so both click listeners act on this row's topic after the shared holder has moved
		// on to other rows.
		final ModelBgMusicTopic topic = mItems.get(position);

		holder.tvDevice.setText(topic.getDeviceName());
		holder.tvPraiseCount.setText("" + topic.getPraiseCount());
		holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(topic
				.getCreateTime()));

		String comment = "音乐名字:" + topic.getName();
		// The description comes from getDownloadApp and adds a second line only when it is
		// non-empty. Otherwise the text is the single name line.
		if (topic.getDownloadApp() != null && topic.getDownloadApp().length() > 0) {
			comment += "\n介绍:" + topic.getDownloadApp();
		}
		holder.tvComment.setText(comment);
		// Both branches set visibility because recycled rows keep the previous state. A hidden
		// link keeps any older listener, but it cannot be tapped while gone.
		if (topic.getUrl() != null && topic.getUrl().length() > 0
				&& (topic.getUrl().startsWith("http://")||topic.getUrl().startsWith("https://"))) {
			holder.tvDownload.setVisibility(View.VISIBLE);
			
			holder.tvDownload.getPaint().setUnderlineText(true);
			
			holder.tvDownload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(topic.getUrl());
						intent.setData(content_url);
						// NEW_TASK lets the activity start even when mContext is not an Activity.
						// A missing handler or a bad URI is caught and only logged.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			holder.tvDownload.setVisibility(View.GONE);
		}

		holder.tvPraiseCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is keyed by the topic id as text. A stored 1 means already praised, and
				// any other value lets the praise go ahead.
				if (PreferencesUtilPraiseBgMusicTopic.getInstance(mContext)
						.getInt("" + topic.getId()) == 1) {
					MethodsUtil.showToast("已经赞过了");
				} else {
					// The flag and count change before the request, so repeat taps are blocked at
					// once and the raised count shows immediately through notifyDataSetChanged.
					PreferencesUtilPraiseBgMusicTopic.getInstance(mContext)
							.putInt("" + topic.getId(), 1);
					topic.setPraiseCount(topic.getPraiseCount() + 1);
					notifyDataSetChanged();
					HttpPraiseBgMusicTopic.runTask(topic.getId(),
							new HttpRequestBaseTask.OnHttpRequestListener<String>() {

								// On failure or exception the flag is removed so the user can
								// praise again, and the locally raised count goes back.
								@Override
								public void responseFailed(ModelHttpFailed obj,
										Object param) {
									PreferencesUtilPraiseBgMusicTopic
											.getInstance(mContext).remove(
													"" + topic.getId());
									topic.setPraiseCount(topic.getPraiseCount() - 1);
									notifyDataSetChanged();
								}

								@Override
								public void responseException(Exception e,
										Object param) {
									PreferencesUtilPraiseBgMusicTopic
											.getInstance(mContext).remove(
													"" + topic.getId());
									topic.setPraiseCount(topic.getPraiseCount() - 1);
									notifyDataSetChanged();
								}

								// Success needs no work because the flag and count were already
								// updated before sending.
								@Override
								public void responseSuccess(String result) {

								}

								@Override
								public void responseSuccess(String result,
										HttpRequestBaseTask<String> task) {

								}
							});
				}
			}
		});

	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_bg_music_topic_list;
	}

	public class MyViewHolder extends ViewHolder {
		TextView tvComment;
		TextView tvDevice;
		
		TextView tvPraiseCount;
		TextView tvPublishTime;
		TextView tvDownload;
		

	}

}
