/*
 * Reuses the attended-topic screen for one player's topics. The player comes from the intent, its
 * id drives the paged request, and the title uses BusinessUtil.getUserRemarkName, which takes both
 * the id and the nickname.
 */
package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.List;

/**
 * The read-sns topics a player ("player") published, 20 per request.
 */
public class ActivityPlayerRSTopicList extends ActivityAttendRSTopicList {

    private ModelPlayer mPlayer;

    @Override
    protected void initValues() {
        // Set before super.initValues() so the player is already there for the title and request
        // steps.
        mPlayer = (ModelPlayer) getIntent().getSerializableExtra("player");
        super.initValues();
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(BusinessUtil.getUserRemarkName(mPlayer.getId(), mPlayer.getNickName()) + "的推书");
        mListView.getTvEmpty().setText("还没有发布过帖子");
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelRSTopic>> listener) {
        HttpGetPlayerRSTopicList.runTask(mIndex, 20, mPlayer.getId(), listener);
    }
}
