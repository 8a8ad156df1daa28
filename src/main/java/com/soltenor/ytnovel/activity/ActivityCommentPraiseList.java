package com.soltenor.ytnovel.activity;

import com.soltenor.ytnovel.asynctask.HttpGetCommentPraiseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * Players who praised a book comment ("commentId"), 20 per request; the player-list screen with
 * its own title and request.
 */
public class ActivityCommentPraiseList extends ActivityFollowPlayerList {

    public static final String COMMENT_ID = "commentId";

    private int commentId;

    @Override
    protected void initValues() {
        commentId = getIntent().getIntExtra(COMMENT_ID, 0);
        super.initValues();
    }

    @Override
    protected String getScreenTitle() {
        return "点赞的人";
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener) {
        HttpGetCommentPraiseList.runTask(pageIndex, 20, commentId, listener);
    }
}
