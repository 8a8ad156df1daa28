/*
 * Keeps everything from the attended-topic list (the circle from the intent, opening topics, head
 * taps) and changes only the texts and the endpoint.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;

import com.soltenor.ytnovel.asynctask.HttpGetCircleFavoriteTopicList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelTopic;

import java.util.List;

/**
 * Topics of one circle ("circle") that the user favorited, 20 per request.
 */
public class ActivityCircleFavoriteTopicList extends ActivityCircleAttendTopicList {

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("收藏的动态");
		mListView.getTvEmpty().setText("没有收藏的动态");
		tvReadDes.setVisibility(View.GONE);
	}

	@Override
	protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>> listener) {
		// Takes the same arguments as the parent's request, so paging behaves the same way.
		HttpGetCircleFavoriteTopicList.runTask(mCircle.getId(), mIndex, 20, listener);
	}
}
