/*
 * Binds ModelServerConversation items into rows of the yt_item_message_im_list layout through the
 * AdapterBaseList pattern. getViewHolder supplies an empty holder, initViews fills it from the row
 * view, and setValuesForViews writes one conversation into it. Both later steps cast the inherited
 * holder field, so it must be the MyViewHolder this class creates, and its views must be looked up
 * before values are set. Tapping the avatar requests that user's player info. The reply button
 * asks ActivityMessageCenter to open the chat detail for the row's position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityMessageCenter;
import com.soltenor.ytnovel.model.ModelServerConversation;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/** IM列表 */
public class AdapterMessageImMsgServer extends AdapterBaseList<ModelServerConversation> {

    public AdapterMessageImMsgServer(List<ModelServerConversation> conversations, Context context) {
        super(conversations, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
        myViewHolder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
        myViewHolder.ivUserFlag = (ImageView) view.findViewById(R.id.ivUserFlag);
        myViewHolder.tvContent = (TextView) view.findViewById(R.id.tvContent);
        myViewHolder.tvNickName = (TextView) view.findViewById(R.id.tvDevice);
        myViewHolder.tvNewMsgCount = view.findViewById(R.id.tvNewMsgCount);
        myViewHolder.tvReply = (TextView) view.findViewById(R.id.tvReply);
        BusinessUtil.setButtonBackground(myViewHolder.tvReply);
        // The reply button starts hidden, and setValuesForViews never changes its visibility, so
        // its click listener only matters if something else shows it.
        myViewHolder.tvReply.setVisibility(View.GONE);
        // Caps the nickname width at the screen width minus 120 density-scaled units; for example,
        // a 1080-pixel screen at density 3 gives 1080 - 360 = 720 pixels.
        myViewHolder.tvNickName.setMaxWidth((int)(MethodsUtil.getScreenWidth() - 120 * MethodsUtil.getScreenDensity()));
    }

    @Override
    protected void setValuesForViews(View view, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // position and conversation are final so the click listeners created below keep this row's
        // own values.
        final ModelServerConversation conversation = mItems.get(position);

        MethodsUtil.setImageViewImageRound(conversation.getUserHeadUrl(), myViewHolder.ivHead);
        // Only the last message type picks the preview: "TEXT" shows the content, "IMAGE" shows a
        // placeholder, and null or any other type shows an upgrade prompt. The null checks are
        // needed because equals is called on the returned type.
        if (conversation.getLastMsgType() != null && conversation.getLastMsgType().equals("TEXT")) {
            myViewHolder.tvContent.setText(conversation.getLastMsgContent());
        } else if (conversation.getLastMsgType() != null && conversation.getLastMsgType().equals("IMAGE")) {
            myViewHolder.tvContent.setText("[图片]");
        } else {
            myViewHolder.tvContent.setText("不支持此消息类型,请将软件升级到最新版本");
        }
        //设置用户标识
        BusinessUtil.setUserFlagView(conversation.getUserIsSigned(), conversation.getUserSignLevel(), conversation.isUserIsVip(),conversation.isUserIsYVip(),conversation.isUserIsTVip(), myViewHolder.ivUserFlag);
        //设置颜色
        if(mItems.get(position).isUserIsVip()){
            myViewHolder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            myViewHolder.tvNickName.setTextColor(Color.parseColor("#888888"));
        }
        myViewHolder.tvNickName.setText(BusinessUtil.getUserRemarkName(conversation.getUserId(), conversation.getNickName()));
        // Sex 0 puts a male icon to the right of the nickname, 1 puts a female icon there, and any
        // other value removes the drawable.
        if(conversation.getUserSex() == 0) {
            myViewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else if(conversation.getUserSex() == 1) {
            myViewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        } else {
            myViewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        myViewHolder.tvTime.setText(MethodsUtil.formatTimeToString(conversation.getLastMsgTime()));
        myViewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mContext is cast to ActivityFrame here, so this adapter must be built with that
                // kind of context for avatar taps to work.
                BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, conversation.getUserId());
            }
        });
        // The unread count is hidden on every bind, whatever the conversation holds.
        myViewHolder.tvNewMsgCount.setVisibility(View.GONE);
        myViewHolder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat detail is opened only when the context is an ActivityMessageCenter; in
                // any other context the tap does nothing.
                if(mContext instanceof ActivityMessageCenter) {
                    ((ActivityMessageCenter)mContext).gotoChatDetail(true, position);
                }
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_message_im_list;
    }

    class MyViewHolder extends ViewHolder {
        private TextView tvTime;
        private ImageView ivHead;
        private ImageView ivUserFlag;
        private TextView tvContent;
        private TextView tvNewMsgCount;
        private TextView tvNickName;
        private TextView tvReply;
        public MyViewHolder() {
        }
    }
}
