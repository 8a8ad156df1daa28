/*
 * Renders ModelMessagePrivate notices into yt_item_message_private_list rows. Each row shows a
 * type label, the quoted source text, the sender's text prefixed "TA说:", the user flags, a
 * remark-aware nickname, an optional city and the time. initViews looks up the views once per row
 * and sets the reply button background. setValuesForViews then fills them for a position and wires
 * two clicks. The reply button starts ActivityReplyMessage with the whole message as the "message"
 * extra. The avatar requests the sender's player info through an ActivityFrame context.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityReplyMessage;
import com.soltenor.ytnovel.model.ModelMessagePrivate;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterMessagePrivate extends AdapterBaseList<ModelMessagePrivate> {

    public AdapterMessagePrivate(List<ModelMessagePrivate> messages, Context context) {
        super(messages, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvType = (TextView) view.findViewById(R.id.tvType);
        myViewHolder.tvReply = (TextView) view.findViewById(R.id.tvReply);
        myViewHolder.tvTime = (TextView) view.findViewById(R.id.tvPublishTime);
        myViewHolder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
        myViewHolder.ivUserFlag = (ImageView) view.findViewById(R.id.ivUserFlag);
        // This row carries three extra VIP flag views, and all of them are handed to the longer
        // setUserFlagView overload below.
        myViewHolder.ivPVipFlag = (ImageView) view.findViewById(R.id.ivPVipFlag);
        myViewHolder.ivYVipFlag = view.findViewById(R.id.ivYVipFlag);
        myViewHolder.ivTVipFlag = view.findViewById(R.id.ivTVipFlag);
        myViewHolder.tvSourceContent = (TextView) view.findViewById(R.id.tvSourceContent);
        myViewHolder.tvContent = (TextView) view.findViewById(R.id.tvContent);
        myViewHolder.tvNickName = (TextView) view.findViewById(R.id.tvDevice);
        myViewHolder.tvCity = (TextView) view.findViewById(R.id.tvCity);
        BusinessUtil.setButtonBackground(myViewHolder.tvReply);
        // Same width cap as in the conversation list: screen width minus 120 density-scaled units.
        myViewHolder.tvNickName.setMaxWidth((int)(MethodsUtil.getScreenWidth() - 120 * MethodsUtil.getScreenDensity()));
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // msg is final so the reply and avatar listeners send this row's message rather than one
        // read at click time.
        final ModelMessagePrivate msg = mItems.get(position);
        // Types 0 and 7 quote a book name; types 1 to 6 quote the user's own text. Any other type
        // clears both tvType and tvSourceContent.
        if (msg.getType() == 0) {
            myViewHolder.tvType.setText("书评");
            myViewHolder.tvSourceContent.setText("书名:" + msg.getSourceContent());
        } else if (msg.getType() == 1) {
            myViewHolder.tvType.setText("书评回复");
            myViewHolder.tvSourceContent.setText("我说:" + msg.getSourceContent());
        } else if (msg.getType() == 2) {
            myViewHolder.tvType.setText("动态回复");
            myViewHolder.tvSourceContent.setText("我说:" + msg.getSourceContent());
        } else if (msg.getType() == 3) {
            myViewHolder.tvType.setText("圈子动态回复");
            myViewHolder.tvSourceContent.setText("我说:" + msg.getSourceContent());
        } else if (msg.getType() == 4){
            myViewHolder.tvType.setText("写作讨论区回复");
            myViewHolder.tvSourceContent.setText("我说:" + msg.getSourceContent());
        } else if (msg.getType() == 5) {
            myViewHolder.tvType.setText("推书讨论区回复");
            myViewHolder.tvSourceContent.setText("我说:" + msg.getSourceContent());
        } else if (msg.getType() == 6) {
            myViewHolder.tvType.setText("有声书评回复");
            myViewHolder.tvSourceContent.setText("我说:" + msg.getSourceContent());
        } else if (msg.getType() == 7) {
            myViewHolder.tvType.setText("有声书评");
            myViewHolder.tvSourceContent.setText("书名:" + msg.getSourceContent());
        } else {
            myViewHolder.tvType.setText("");
            myViewHolder.tvSourceContent.setText("");
        }
        MethodsUtil.setImageViewImageRound(msg.getHeadUrl(), myViewHolder.ivHead);
        // The sender's text always gets the "TA说:" prefix; string concatenation turns a null
        // content into the text "null".
        myViewHolder.tvContent.setText("TA说:" + msg.getContent());
        // 设置用户标识
        BusinessUtil.setUserFlagView(msg.getUserIsSigned(), msg.getUserSignLevel(), msg.isUserIsVip(),msg.isUserIsYVip(),msg.isUserIsTVip(), myViewHolder.ivUserFlag, myViewHolder.ivPVipFlag, myViewHolder.ivYVipFlag, myViewHolder.ivTVipFlag);
        //设置颜色
        if(mItems.get(position).isUserIsVip()){
            myViewHolder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            myViewHolder.tvNickName.setTextColor(Color.parseColor("#888888"));
        }
        myViewHolder.tvNickName.setText(BusinessUtil.getUserRemarkName(msg.getFromUserId(), msg.getNickName()));
        if(msg.getUserSex() == 0) {
            myViewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else if(msg.getUserSex() == 1) {
            myViewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        } else {
            myViewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The city is shown only when it is non-null and non-empty. Commas are removed and the
        // result is bracketed, so "广东,深圳" becomes "[广东深圳]". Otherwise the view is set to GONE so a
        // reused row doesn't keep an old city.
        if (msg.getUserCity() != null && msg.getUserCity().length() > 0) {
            myViewHolder.tvCity.setVisibility(View.VISIBLE);
            myViewHolder.tvCity.setText("["+msg.getUserCity().replace(",", "")+"]");
        } else {
            myViewHolder.tvCity.setVisibility(View.GONE);
        }
        myViewHolder.tvTime.setText(MethodsUtil.formatTimeToString(msg.getCreateTime()));
        myViewHolder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ActivityReplyMessage.class);
                // The whole message is passed as the extra, so ModelMessagePrivate must be a type
                // Intent.putExtra accepts, such as Serializable or Parcelable.
                intent.putExtra("message", msg);
                mContext.startActivity(intent);
            }
        });
        myViewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fromUserId is the sender, the same id used above to look up the remark name.
                BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, msg.getFromUserId());
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_message_private_list;
    }

    class MyViewHolder extends ViewHolder {
        private TextView tvType;
        private TextView tvTime, tvSourceContent, tvContent;
        private TextView tvReply;
        private TextView tvNickName;
        private TextView tvCity;
        private ImageView ivHead;
        private ImageView ivUserFlag;
        private ImageView ivPVipFlag;
        private ImageView ivYVipFlag;
        private ImageView ivTVipFlag;
        public MyViewHolder() {

        }
    }
}
