/*
 * Binds each audio comment into a row of the book-comment layout: user head, name coloured by VIP
 * status with a sex icon, city, doubled score, optional chapter title and reply count. Tapping the
 * reply count opens ActivityAudioCommentReply with mBook and the tapped comment. Tapping the head
 * passes the commenter's id to BusinessUtil.requestPlayerInfo. mBook is read only when the tap
 * happens, so a setBook call after binding still applies to rows already shown.
 */
package com.soltenor.ytnovel.audios;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioBookComment;
import com.soltenor.ytnovel.control.RateControl;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * Comments on an audio book or chapter, laid out like the text book comments: head, name, score,
 * chapter, content, time and the reply count, which opens the comment's replies.
 */
public class AdapterAudioBookCommentsList extends AdapterBaseList<ModelAudioBookComment> {

    /**
     * Handed to the reply screen; set with setBook before a reply count is tapped.
     */
    private ModelAudioBook mBook;

    public AdapterAudioBookCommentsList(List<ModelAudioBookComment> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        // Always a MyViewHolder, because getViewHolder creates only that type.
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
        holder.tvPublishTime = (TextView) view.findViewById(R.id.tvPublishTime);
        holder.rateControl = (RateControl) view.findViewById(R.id.rateControl);
        // The layout's tvDevice view holds the commenter's display name.
        holder.tvDevice = (TextView) view.findViewById(R.id.tvDevice);
        holder.tvCity = (TextView) view.findViewById(R.id.tvCity);
        holder.tvChapterTitle = (TextView) view.findViewById(R.id.tvChapterTitle);
        holder.tvPraiseCount = (TextView) view.findViewById(R.id.tvPraiseCount);
        holder.tvReplyCount = (TextView) view.findViewById(R.id.tvReplyCount);
        holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
        holder.llAd = (LinearLayout) view.findViewById(R.id.llAd);
        // Audio comments cannot be praised, and the rows carry no ads.
        holder.tvPraiseCount.setVisibility(View.GONE);
        holder.llAd.setVisibility(View.GONE);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        // Final so the click listeners below capture this position's comment.
        final ModelAudioBookComment comment = mItems.get(position);

        MethodsUtil.setImageViewImageRound(comment.getUserHead(), holder.ivHead);
        // A null comment shows as an empty string, with surrounding whitespace trimmed.
        holder.tvComment.setText(comment.getComment() == null ? "" : comment.getComment().trim());
        holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(comment.getPublishTime()));
        // The score is doubled for the rate control, e.g. 4 shows as 8.
        holder.rateControl.setScore(comment.getScore() * 2);

        // Every bind sets one of the two colours, so a recycled row never keeps the previous
        // user's VIP colour.
        if (comment.isUserIsVip()) {
            holder.tvDevice.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            holder.tvDevice.setTextColor(Color.parseColor("#888888"));
        }
        holder.tvDevice.setText(BusinessUtil.getUserRemarkName(comment.getUserId(), comment.getDevice()));
        // Sex 0 gets the male icon and 1 the female icon; any other value clears the drawable so a
        // recycled row drops its old icon.
        if (comment.getUserSex() == 0) {
            holder.tvDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else if (comment.getUserSex() == 1) {
            holder.tvDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        } else {
            holder.tvDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (comment.getUserCity() != null && comment.getUserCity().length() > 0) {
            holder.tvCity.setVisibility(View.VISIBLE);
            // Commas are removed inside the brackets, e.g. "广东,深圳" shows as "[广东深圳]".
            holder.tvCity.setText("[" + comment.getUserCity().replace(",", "") + "]");
        } else {
            holder.tvCity.setVisibility(View.GONE);
        }

        // A comment on the whole book has no chapter title.
        if (comment.getChapterTitle() != null && comment.getChapterTitle().length() > 0) {
            holder.tvChapterTitle.setVisibility(View.VISIBLE);
            holder.tvChapterTitle.setText(comment.getChapterTitle());
        } else {
            holder.tvChapterTitle.setVisibility(View.GONE);
        }
        // The count is turned into text, so it is not mistaken for a string resource id.
        holder.tvReplyCount.setText(comment.getReplyCount() + "");

        holder.tvReplyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply screen reads the book from BOOK and the tapped comment from COMMENT.
                Intent intent = new Intent(mContext, ActivityAudioCommentReply.class);
                intent.putExtra(ActivityAudioCommentReply.BOOK, mBook);
                intent.putExtra(ActivityAudioCommentReply.COMMENT, comment);
                mContext.startActivity(intent);
            }
        });
        // Needs mContext to be an ActivityFrame.
        holder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast fails unless the adapter was built with an ActivityFrame as its
                // context.
                BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, comment.getUserId());
            }
        });
    }

    /**
     * Can be called at any time before a tap; the stored book is what every later reply-count tap
     * sends.
     */
    public void setBook(ModelAudioBook book) {
        this.mBook = book;
    }

    @Override
    protected int getLayResId() {
        // Uses the text book comment row layout, which is why the praise count and ad views are
        // hidden in initViews.
        return R.layout.yt_item_book_comment_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvComment, tvPublishTime, tvDevice, tvCity, tvChapterTitle, tvPraiseCount, tvReplyCount;
        RateControl rateControl;
        ImageView ivHead;
        LinearLayout llAd;
    }
}
