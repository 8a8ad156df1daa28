/*
 * Reuses the typed topic list screen and changes only its texts and its request, so the list pages
 * through the user's favorited topics with the reading description hidden.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;

import com.soltenor.ytnovel.asynctask.HttpGetFavoriteTopicList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelTopic;

import java.util.List;

/**
 * Pages through the topics the user favorited, 20 per request, with pull-down to reload.
 */
public class ActivityFavoriteTopicList extends ActivityTypeTopicList {

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("收藏的动态");
		mListView.getTvEmpty().setText("没有收藏的动态");
		tvReadDes.setVisibility(View.GONE);
	}

	@Override
	protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>> listener) {
		// mIndex is kept by the parent list screen; 20 is the number of topics asked for in each
		// request.
		HttpGetFavoriteTopicList.runTask(mIndex, 20, listener);
	}
}
