package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.adapter.AdapterFriendTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetAllTopicList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelTopicType;
import com.soltenor.ytnovel.writesns.ActivitySnsTopicList;

import java.util.List;

/**
 * Pages through the topics of one type ("type", a ModelTopicType), 20 per request, with pull-down
 * to reload from the first page. The type's reading note is shown above the list. The favorite and
 * circle topic lists reuse this screen and supply their own title and request.
 */
public class ActivityTypeTopicList extends ActivitySnsTopicList<ModelTopic> {
	protected AdapterFriendTopicList mTopicAdapter;
	protected TextView tvReadDes;
	private ModelTopicType mType;

	@Override
	protected void initValues() {
		mType = (ModelTopicType) getIntent().getSerializableExtra("type");
		super.initValues();
	}

	@Override
	protected AdapterBaseList<ModelTopic> createAdapter(List<ModelTopic> topics) {
		mTopicAdapter = new AdapterFriendTopicList(topics, mActivityFrame);
		return mTopicAdapter;
	}

	@Override
	protected Class<?> getReplyActivity() {
		return ActivityReplyTopic.class;
	}

	/**
	 * The topic rows' own text also opens the reply screen, with request code 274.
	 */
	@Override
	protected int getReplyRequestCode() {
		return ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY;
	}

	@Override
	protected void initViews() {
		super.initViews();
		tvReadDes = (TextView) findViewById(R.id.tvReadDes);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(mType.getName());
		mListView.getTvEmpty().setText("还没有动态");
		// The note stays hidden when the type has none.
		if (mType.getReadDes() != null && mType.getReadDes().length() > 0) {
			tvReadDes.setText(mType.getReadDes());
			tvReadDes.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requests page mIndex of 20. Later pages continue after the id of the last topic shown.
	 */
	@Override
	protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>> listener) {
		int lastId = 0;
		if (mIndex > 0 && mTopics.size() > 0) {
			lastId = mTopics.get(mTopics.size() - 1).getId();
		}
		HttpGetAllTopicList.runTask(mIndex, 20, lastId, mType.getId(), listener);
	}
}
