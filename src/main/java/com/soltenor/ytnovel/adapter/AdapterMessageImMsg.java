/*
 * Renders the chat conversation list. Each row shows the partner's avatar, nickname with a sex
 * icon and user flags, a last-message preview, the time, an unread badge and a reply button.
 * Pinned conversations get a flat grey background and the others get the selector drawable.
 * Clicking the avatar opens the partner's profile through the hosting ActivityFrame. The reply
 * button asks an ActivityMessageCenter host to open the chat at the bound position.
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
import com.soltenor.ytnovel.activity.ActivityMessageCenter;
import com.soltenor.ytnovel.chat.EMConversation;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterMessageImMsg extends AdapterBaseList<EMConversation> {

    public AdapterMessageImMsg(List<EMConversation> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<EMConversation>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        holder.llParent = (LinearLayout) convertView.findViewById(R.id.llParent);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
        holder.ivUserFlag = (ImageView) convertView.findViewById(R.id.ivUserFlag);
        holder.ivPVipFlag = (ImageView) convertView.findViewById(R.id.ivPVipFlag);
        holder.ivYVipFlag = (ImageView) convertView.findViewById(R.id.ivYVipFlag);
        holder.ivTVipFlag = (ImageView) convertView.findViewById(R.id.ivTVipFlag);
        holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
        holder.tvNickName = (TextView) convertView.findViewById(R.id.tvDevice);
        holder.tvNewMsgCount = (TextView) convertView.findViewById(R.id.tvNewMsgCount);
        holder.tvReply = (TextView) convertView.findViewById(R.id.tvReply);

        // This styling is done once per inflated row because it doesn't depend on the
        // conversation.
        BusinessUtil.setButtonBackground(holder.tvReply);

        // The nickname width is capped at the screen width minus 120 density-scaled units, leaving
        // room for the rest of the row; e.g. 1080 px at density 3 allows 720 px.
        holder.tvNickName.setMaxWidth((int) (MethodsUtil.getScreenWidth() - (MethodsUtil.getScreenDensity() * 120)));
    }

    @Override
    protected void setValuesForViews(View convertView, final int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        final EMConversation conversation = mItems.get(position);

        // Only isTop == 1 counts as pinned. Both branches set the background so that a recycled
        // row doesn't keep a pinned row's grey.
        if (conversation.getIsTop() == 1) {
            holder.llParent.setBackgroundColor(Color.parseColor("#e6e6e6"));
        } else {
            holder.llParent.setBackgroundResource(R.drawable.list_item_bg_selector);
        }

        MethodsUtil.setImageViewImageRound(conversation.getUserHeadUrl(), holder.ivHead);

        // Only the "TEXT" and "IMAGE" types are recognised; a null or any other type shows a
        // prompt to upgrade the app.
        if (conversation.getLastMsgType() != null && conversation.getLastMsgType().equals("TEXT")) {
            holder.tvContent.setText(conversation.getLastMsgContent());
        } else if (conversation.getLastMsgType() != null && conversation.getLastMsgType().equals("IMAGE")) {
            holder.tvContent.setText("[图片]");
        } else {
            holder.tvContent.setText("不支持此消息类型,请将软件升级到最新版本");
        }

        // The sign state, the sign level and the three VIP booleans decide what the four flag
        // views show, and BusinessUtil makes that choice.
        BusinessUtil.setUserFlagView(
                conversation.getUserIsSigned(),
                conversation.getUserSignLevel(),
                conversation.isUserIsVip(),
                conversation.isUserIsYVip(),
                conversation.isUserIsTVip(),
                holder.ivUserFlag,
                holder.ivPVipFlag,
                holder.ivYVipFlag,
                holder.ivTVipFlag);

        // VIP users get an orange-red nickname and others get grey. Both colours are set
        // explicitly so a recycled row drops the previous colour.
        if (mItems.get(position).isUserIsVip()) {
            holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            holder.tvNickName.setTextColor(Color.parseColor("#888888"));
        }

        holder.tvNickName.setText(BusinessUtil.getUserRemarkName(conversation.getUserId(), conversation.getNickName()));

        // Sex code 0 draws the male icon and 1 the female icon to the right of the nickname. Any
        // other value clears the drawable so a recycled row loses its old icon.
        if (conversation.getUserSex() == 0) {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else if (conversation.getUserSex() == 1) {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        } else {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        holder.tvTime.setText(MethodsUtil.formatTimeToString(conversation.getLastMsgTime()));

        holder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click requires the list's context to be an ActivityFrame, since the context
                // is cast to that type.
                BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, conversation.getUserId());
            }
        });

        if (conversation.getUnreadMsgCount() > 0) {
            holder.tvNewMsgCount.setVisibility(View.VISIBLE);

            // The badge tops out at one digit: 15 unread shows "9" and 4 shows "4". Zero or
            // negative counts hide the badge.
            if (conversation.getUnreadMsgCount() > 9) {
                holder.tvNewMsgCount.setText("9");
            } else {
                holder.tvNewMsgCount.setText(conversation.getUnreadMsgCount() + "");
            }
        } else {
            holder.tvNewMsgCount.setVisibility(View.GONE);
        }

        holder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host receives the bind-time position as an index rather than the
                // conversation itself. Without an ActivityMessageCenter host the click does
                // nothing.
                if (mContext instanceof ActivityMessageCenter) {
                    ((ActivityMessageCenter) mContext).gotoChatDetail(true, position);
                }
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_message_im_list;
    }

    class MyViewHolder extends AdapterBaseList<EMConversation>.ViewHolder {

        private LinearLayout llParent;
        private TextView tvTime;
        private TextView tvNickName;
        private ImageView ivUserFlag;
        private ImageView ivPVipFlag;
        private ImageView ivYVipFlag;
        private ImageView ivTVipFlag;
        private ImageView ivHead;
        private TextView tvContent;
        private TextView tvNewMsgCount;
        private TextView tvReply;
    }
}
