package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;

import com.soltenor.ytnovel.asynctask.HttpGetCircleAttendTopicList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.List;

/**
 * Topics of one circle ("circle") that the user took part in, 20 per request. Topics open in the
 * circle reply screen, and a circle manager tapping an author's head gets the member dialog.
 */
public class ActivityCircleAttendTopicList extends ActivityTypeTopicList {

	public static final String CIRCLE = "circle";

	protected ModelCircle mCircle;

	@Override
	protected void initValues() {
		mCircle = (ModelCircle) getIntent().getSerializableExtra(CIRCLE);
		super.initValues();
		mTopicAdapter.setCircle(mCircle);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("参与的动态");
		mListView.getTvEmpty().setText("没有参与的动态");
		tvReadDes.setVisibility(View.GONE);
	}

	@Override
	protected void openTopic(ModelTopic topic, int pos) {
		Intent intent = new Intent(mActivityFrame, ActivityCircleReplyTopic.class);
		intent.putExtra("topic", topic);
		intent.putExtra("circle", mCircle);
		intent.putExtra("topicPos", pos);
		startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
	}

	@Override
	protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>> listener) {
		HttpGetCircleAttendTopicList.runTask(mCircle.getId(), mIndex, 20, listener);
	}

	public void onUserHeadClicked(ModelTopic topic) {
		// Managers get the member dialog for any author except the circle creator.
		if (mCircle.getIsManager() == 1 && mCircle.getCreatorUserId() != topic.getUserId()) {
			BusinessUtil.showCircleUserHeadClickOpDialog(mActivityFrame, topic.getUserId(),
					topic.getUserName(), mCircle.getId(), mCircle.getName());
		} else {
			BusinessUtil.requestPlayerInfo(mActivityFrame, topic.getUserId());
		}
	}
}
