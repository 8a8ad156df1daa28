/*
 * Fills the generic topic-and-replies screen for the readers' community. It names the sns area,
 * builds the topic text, and sends each action (reply list, new reply, praise, favorite, delete)
 * to the matching readsns request with the inherited topicId. The topic arrives as ModelSnsTopic
 * and is cast to ModelRSTopic to reach its type, title, book name and book id.
 */
package com.soltenor.ytnovel.readsns;

import android.view.View;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.writesns.ActivitySnsTopicReply;
import com.soltenor.ytnovel.writesns.ModelSnsTopic;

import java.util.List;

/**
 * A read-sns topic (a recommended or requested book) and its replies (see ActivitySnsTopicReply).
 * The topic text shows the title and the book, and opens the book.
 */
public class ActivityReplyRSTopic extends ActivitySnsTopicReply<ModelRSTopicReply> {

    @Override
    protected String getSnsName() {
        return "readsns";
    }

    @Override
    protected void showTopicText() {
        ModelRSTopic topic = (ModelRSTopic) mTopic;
        // Type 1 reads as 求书; any other value, 0 included, reads as 推书.
        tvType.setText(topic.getType() == 1 ? "求书" : "推书");
        // A null title becomes empty, and the book name gets its own line only when it is
        // non-empty. Example: title "A" with book "B" gives "A\n《B》", followed by a newline and
        // the content.
        String title = topic.getTitle() == null ? "" : topic.getTitle();
        if (topic.getBookName() != null && topic.getBookName().length() > 0) {
            title = title + "\n《" + topic.getBookName() + "》";
        }
        tvComment.setText(title + "\n" + topic.getContent());
    }

    @Override
    protected void setListeners() {
        // The parent's listeners are set first; if the parent also puts a click on tvComment, the
        // one below replaces it.
        super.setListeners();
        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recommended book opens from the topic text.
                if (mTopic != null && ((ModelRSTopic) mTopic).getBookId() > 0) {
                    BusinessUtil.requestBookInfo(mActivityFrame, ((ModelRSTopic) mTopic).getBookId());
                }
            }
        });
    }

    @Override
    protected void requestReplies(int sort, int pageIndex, int needDetail, OnHttpRequestListener<List<ModelRSTopicReply>> listener) {
        // Page size is fixed at 20; sort, page index and needDetail come from the parent
        // unchanged.
        HttpGetRSTopicReplyList.runTask(sort, pageIndex, 20, topicId, needDetail, listener);
    }

    @Override
    protected ModelSnsTopic getTopic(HttpRequestBaseTask<List<ModelRSTopicReply>> task) {
        // Relies on the task being the HttpGetRSTopicReplyList started by requestReplies; any
        // other task type would make this cast throw.
        return ((HttpGetRSTopicReplyList) task).getTopic();
    }

    @Override
    protected int getIsFavorite(HttpRequestBaseTask<List<ModelRSTopicReply>> task) {
        return ((HttpGetRSTopicReplyList) task).getIsFavorite();
    }

    @Override
    protected HttpRequestBaseTask<ModelRSTopicReply> addReply(String content, int replyFloor, int replyUserId, String replyUserName,
                                                              String replyContentSimple, OnHttpRequestListener<ModelRSTopicReply> listener) {
        // bookId stays null until the topic has loaded, and HttpAddRSTopicReply then leaves it
        // out; a loaded topic with book id 0 still sends "0".
        String bookId = mTopic != null ? ((ModelRSTopic) mTopic).getBookId() + "" : null;
        return HttpAddRSTopicReply.runTask(bookId, content, replyFloor, topicId + "", replyUserId, replyUserName, replyContentSimple, listener);
    }

    @Override
    protected void praiseTopic(OnHttpRequestListener<String> listener) {
        HttpPraiseRSTopic.runTask(topicId, listener);
    }

    @Override
    protected void favoriteTopic(OnHttpRequestListener<String> listener) {
        HttpFavoriteRSTopic.runTask(topicId, listener);
    }

    @Override
    protected void deleteTopic(OnHttpRequestListener<String> listener) {
        HttpDeleteRSTopic.runTask(topicId, "", listener);
    }

    @Override
    protected void deleteReply(int replyId, OnHttpRequestListener<String> listener) {
        HttpDeleteRSTopicReply.runTask(replyId, listener);
    }
}
