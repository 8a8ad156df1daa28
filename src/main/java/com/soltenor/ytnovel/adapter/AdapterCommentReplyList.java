/*
 * Renders the replies under a comment. When a reply answers another floor, it adds a quoted block
 * with that floor's user and a short version of its content. It also shows separate VIP flag icons
 * and an occasional inline flow ad. Tapping the reply-count view passes the reply to the hosting
 * ActivityReplyComment through updateReplyFloor instead of closing the screen. Ad display is
 * throttled by the static lastShowFlowAdTime and FLOW_SHOW_TIME of AdapterFriendTopicList, so an
 * ad shown by either adapter delays the next one in both.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityReplyComment;
import com.soltenor.ytnovel.jingjia.FlowAdCoManager;
import com.soltenor.ytnovel.model.ModelCommentReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterCommentReplyList extends
        AdapterBaseList<ModelCommentReply> {

    public AdapterCommentReplyList(List<ModelCommentReply> items,
                                   Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.ivHead = (ImageView) v.findViewById(R.id.ivHead);
        holder.ivUserFlag = (ImageView) v.findViewById(R.id.ivUserFlag);
        // These three extra flag views are handed to the longer setUserFlagView overload together
        // with ivUserFlag.
        holder.ivPVipFlag = (ImageView) v.findViewById(R.id.ivPVipFlag);
        holder.ivYVipFlag = (ImageView) v.findViewById(R.id.ivYVipFlag);
        holder.ivTVipFlag = (ImageView) v.findViewById(R.id.ivTVipFlag);
        holder.tvComment = (TextView) v.findViewById(R.id.tvComment);
        holder.tvPublishTime = (TextView) v.findViewById(R.id.tvPublishTime);
        holder.tvFloor = (TextView) v.findViewById(R.id.tvFloor);
        holder.tvNickName = (TextView) v.findViewById(R.id.tvDevice);
        holder.tvCity = (TextView) v.findViewById(R.id.tvCity);
        holder.tvReplyCount = (TextView) v.findViewById(R.id.tvReplyCount);
        holder.ivLine = v.findViewById(R.id.ivLine);
        holder.ivLine1 = v.findViewById(R.id.ivLine1);
        // Only the visibility of the quote block is changed, so it is kept as a plain View.
        holder.llReply = v.findViewById(R.id.llReply);
        holder.tvReplyUser = (TextView) v.findViewById(R.id.tvReplyUser);
        holder.tvReplyContent = (TextView) v.findViewById(R.id.tvReplyContent);
        holder.llAd = (LinearLayout) v.findViewById(R.id.llAd);

        // Same width cap as the conversation list: screen width minus 135 times density, e.g. 675
        // pixels on a 1080-pixel screen at density 3.
        holder.tvNickName.setMaxWidth((int) (MethodsUtil.getScreenWidth() - 135
                * MethodsUtil.getScreenDensity()));
    }

    @Override
    protected void setValuesForViews(View v, final int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        final ModelCommentReply reply = mItems.get(position);

        MethodsUtil.setImageViewImageRound(reply.getUserHead(), holder.ivHead);

        // Three layouts are chosen. A quoted block is used when the replied floor is nonzero and
        // has a user name. An inline prefix is used when only the floor is known. Otherwise the
        // plain content is shown. For example, floor 5 with an empty name and content " hi "
        // becomes "回复5楼:hi".
        if (reply.getReplyFloor() != 0
                && reply.getReplyUserName() != null
                && reply.getReplyUserName().length() > 0) {
            holder.llReply.setVisibility(View.VISIBLE);
            holder.tvReplyUser.setText(reply.getReplyFloor() + "楼 "
                    + reply.getReplyUserName());
            holder.tvReplyContent.setText("" + reply.getReplyContentSimple());
            holder.tvComment.setText(reply.getContent().trim());
        } else {
            holder.llReply.setVisibility(View.GONE);
            if (reply.getReplyFloor() != 0) {
                holder.tvComment.setText("回复"
                        + reply.getReplyFloor() + "楼:" + reply.getContent().trim());
            } else {
                holder.tvComment.setText(reply.getContent().trim());
            }
        }

        holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(reply.getPublishTime()));

        // Unlike the other adapters, the VIP states are passed along with three separate flag
        // views to fill.
        BusinessUtil.setUserFlagView(reply.getUserIsSigned(),
                reply.getUserSignLevel(), reply.isUserIsVip(),
                reply.isUserIsYVip(), reply.isUserIsTVip(),
                holder.ivUserFlag, holder.ivPVipFlag, holder.ivYVipFlag,
                holder.ivTVipFlag);

        if (mItems.get(position).isUserIsVip()) {
            holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            holder.tvNickName.setTextColor(Color.parseColor("#888888"));
        }
        holder.tvNickName.setText(BusinessUtil.getUserRemarkName(reply.getUserId(),
                reply.getDevice()));
        // 0 and 1 choose the male and female icons; any other value clears the drawable so a
        // recycled row shows none.
        if (reply.getUserSex() == 0) {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_male, 0);
        } else if (reply.getUserSex() == 1) {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.wn_icon_female, 0);
        } else {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    0);
        }

        // Commas are removed inside the brackets, so "A,B" becomes "[AB]"; a null or empty city
        // hides the view.
        if (reply.getUserCity() != null && reply.getUserCity().length() > 0) {
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity.setText("["
                    + reply.getUserCity().replace(",", "") + "]");
        } else {
            holder.tvCity.setVisibility(View.GONE);
        }
        holder.tvFloor.setText("" + reply.getFloor() + "楼");

        holder.tvReplyCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hosting context must be an ActivityReplyComment, otherwise the click throws
                // a ClassCastException; the tapped reply becomes the floor being answered there.
                ActivityReplyComment mContext = (ActivityReplyComment) AdapterCommentReplyList.this.mContext;
                mContext.updateReplyFloor(reply);
            }
        });

        // The first row gets the top divider and the last row the bottom one; a one-item list
        // shows both.
        if (position == 0) {
            holder.ivLine.setVisibility(View.VISIBLE);
        } else {
            holder.ivLine.setVisibility(View.GONE);
        }
        if (position == mItems.size() - 1) {
            holder.ivLine1.setVisibility(View.VISIBLE);
        } else {
            holder.ivLine1.setVisibility(View.GONE);
        }

        holder.ivHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BusinessUtil.requestPlayerInfo((ActivityFrame) mContext,
                        reply.getUserId());
            }
        });

        // Flow ad on every tenth row, throttled by the shared last-shown time
        if (position % 10 == 2
                && System.currentTimeMillis()
                - AdapterFriendTopicList.lastShowFlowAdTime > AdapterFriendTopicList.FLOW_SHOW_TIME) {
            // Rows at positions 2, 12, 22 and so on qualify, but only if more than FLOW_SHOW_TIME
            // milliseconds have passed since the shared last-shown time. Old ad views are removed
            // first so a recycled row never stacks a second ad.
            holder.llAd.setVisibility(View.VISIBLE);
            holder.llAd.removeAllViews();

            // The shared timestamp is advanced only when doShow returns 1; any other result leaves
            // the throttle open for the next qualifying row.
            if (FlowAdCoManager.getInstance().doShow(holder.llAd) == 1) {
                AdapterFriendTopicList.lastShowFlowAdTime = System
                        .currentTimeMillis();
            }
        } else {
            // Every other row hides the container, so a recycled view that once held an ad does
            // not show it again.
            holder.llAd.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_comment_reply_list;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivHead;
        private ImageView ivUserFlag;
        private ImageView ivPVipFlag;
        private ImageView ivYVipFlag;
        private ImageView ivTVipFlag;
        private TextView tvComment;
        private TextView tvPublishTime;
        private TextView tvFloor;
        private TextView tvNickName;
        private TextView tvCity;
        private TextView tvReplyCount;

        private View llReply;
        private TextView tvReplyUser;
        private TextView tvReplyContent;

        private LinearLayout llAd;
        private View ivLine;
        private View ivLine1;
    }
}
