/*
 * Shows one audio book comment with its replies and lets the user post a reply, by filling in the
 * hooks of ActivityCommentReplyBase with audio-specific requests. The base class calls
 * requestReplies to load pages, getComment to read the parent comment from a finished load, and
 * addReply to post, and this class routes each call to the matching audio HTTP task along with
 * mCommentId from the base class. The book comes from the intent and must be read before the base
 * class initialises. ReplyAdapter binds each reply row, and a tap on a row's reply-count view
 * passes that reply to updateReplyFloor.
 */
package com.soltenor.ytnovel.audios;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityCommentReplyBase;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.audios.http.HttpAddAudioBookCommentReply;
import com.soltenor.ytnovel.audios.http.HttpGetAudioBookCommentReplyList;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioBookCommentReply;
import com.soltenor.ytnovel.model.ModelBookComment;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * 有声书评论回复: one audio book comment with its replies and a reply box, as for text book
 * comments (see ActivityCommentReplyBase). A reply's "回复" (or a tap on it) picks the floor the
 * next reply answers.
 */
public class ActivityAudioCommentReply extends ActivityCommentReplyBase<ModelAudioBookCommentReply> {

    /**
     * Must arrive in the intent under BOOK; addReply reads its id for every posted reply.
     */
    private ModelAudioBook mBook;

    @Override
    protected void initValues() {
        // Set before super.initValues, so mBook is already filled when the base class's own
        // initialisation runs.
        mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
        super.initValues();
    }

    @Override
    protected AdapterBaseList<ModelAudioBookCommentReply> createAdapter(List<ModelAudioBookCommentReply> replies) {
        // Wraps the reply list owned by the base class, with the activity as the context.
        return new ReplyAdapter(replies, mActivityFrame);
    }

    @Override
    protected void requestReplies(int pageIndex, int needDetail, HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioBookCommentReply>> listener) {
        // Page size is fixed at 20, so pageIndex 0 covers the first 20 replies and pageIndex 1 the
        // next 20; needDetail is passed through unchanged.
        HttpGetAudioBookCommentReplyList.runTask(pageIndex, 20, mCommentId, needDetail, listener);
    }

    @Override
    protected ModelBookComment getComment(HttpRequestBaseTask<List<ModelAudioBookCommentReply>> task) {
        // Expects the task started by requestReplies, which carries the parent comment alongside
        // the reply list.
        return ((HttpGetAudioBookCommentReplyList) task).getComment();
    }

    @Override
    protected HttpRequestBaseTask<ModelAudioBookCommentReply> addReply(String content, int replyFloor, String replyUserId, String replyUserName,
                                                                       String replyContentSimple, HttpRequestBaseTask.OnHttpRequestListener<ModelAudioBookCommentReply> listener) {
        // Ids are sent as strings, e.g. book id 42 becomes "42"; the started task is returned to
        // the base class.
        return HttpAddAudioBookCommentReply.runTask(mBook.getId() + "", content, replyFloor,
                mCommentId + "", replyUserId, replyUserName, replyContentSimple, listener);
    }

    /**
     * Reply rows laid out like the text book comment replies: head, name, floor, time, the quoted
     * floor and the content. "回复" points the reply box at that floor.
     */
    class ReplyAdapter extends AdapterBaseList<ModelAudioBookCommentReply> {

        ReplyAdapter(List<ModelAudioBookCommentReply> items, Context context) {
            super(items, context);
        }

        @Override
        protected ViewHolder getViewHolder() {
            return new MyViewHolder();
        }

        @Override
        protected void initViews(View v) {
            // Always a MyViewHolder, because getViewHolder creates only that type.
            MyViewHolder holder = (MyViewHolder) this.holder;
            holder.ivHead = (ImageView) v.findViewById(R.id.ivHead);
            // The layout's tvDevice view holds the replier's display name.
            holder.tvNickName = (TextView) v.findViewById(R.id.tvDevice);
            holder.tvComment = (TextView) v.findViewById(R.id.tvComment);
            holder.tvPublishTime = (TextView) v.findViewById(R.id.tvPublishTime);
            holder.tvFloor = (TextView) v.findViewById(R.id.tvFloor);
            holder.tvReplyCount = (TextView) v.findViewById(R.id.tvReplyCount);
            holder.llReply = v.findViewById(R.id.llReply);
            holder.tvReplyUser = (TextView) v.findViewById(R.id.tvReplyUser);
            holder.tvReplyContent = (TextView) v.findViewById(R.id.tvReplyContent);
            holder.llAd = (LinearLayout) v.findViewById(R.id.llAd);
            // Reply rows carry no ads, so the ad container is hidden once when the row is created.
            holder.llAd.setVisibility(View.GONE);
        }

        @Override
        protected void setValuesForViews(View v, int position) {
            MyViewHolder holder = (MyViewHolder) this.holder;
            final ModelAudioBookCommentReply reply = mItems.get(position);
            MethodsUtil.setImageViewImageRound(reply.getUserHead(), holder.ivHead);
            holder.tvNickName.setText(BusinessUtil.getUserRemarkName(reply.getUserId(), reply.getDevice()));
            // A null content shows as an empty string, and surrounding whitespace is trimmed.
            String content = reply.getContent() == null ? "" : reply.getContent().trim();
            // A reply to a floor quotes it when the quoted user is known, otherwise names the floor.
            if (reply.getReplyFloor() != 0 && reply.getReplyUserName() != null && reply.getReplyUserName().length() > 0) {
                holder.llReply.setVisibility(View.VISIBLE);
                holder.tvReplyUser.setText(reply.getReplyFloor() + "楼 " + reply.getReplyUserName());
                holder.tvReplyContent.setText("" + reply.getReplyContentSimple());
                holder.tvComment.setText(content);
            } else {
                holder.llReply.setVisibility(View.GONE);
                if (reply.getReplyFloor() != 0) {
                    // For example, floor 3 with content "hi" shows "回复3楼:hi".
                    holder.tvComment.setText("回复" + reply.getReplyFloor() + "楼:" + content);
                } else {
                    holder.tvComment.setText(content);
                }
            }
            holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(reply.getPublishTime()));
            // Floor 5 shows as "5楼".
            holder.tvFloor.setText(reply.getFloor() + "楼");
            // A new listener on every bind captures this position's reply, so a recycled row never
            // answers the reply it showed before.
            holder.tvReplyCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateReplyFloor(reply);
                }
            });
        }

        @Override
        protected int getLayResId() {
            return R.layout.yt_item_comment_reply_list;
        }

        class MyViewHolder extends ViewHolder {
            ImageView ivHead;
            TextView tvNickName, tvComment, tvPublishTime, tvFloor, tvReplyCount, tvReplyUser, tvReplyContent;
            View llReply;
            LinearLayout llAd;
        }
    }
}
