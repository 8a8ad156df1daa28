package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityPlayerHomePage;
import com.soltenor.ytnovel.model.ModelBuyVipHistory;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * One row per VIP gift this user received: the giver's avatar, flags, nick name, the gifted length
 * and the time. The counterpart of AdapterSendVipList, on the same row layout.
 */
public class AdapterReceiveVipList extends AdapterBaseList<ModelBuyVipHistory> {

    class MyViewHolder extends ViewHolder {
        private ImageView ivHeader;
        private ImageView ivUserFlag, ivPVipFlag, ivYVipFlag, ivTVipFlag;
        private TextView tvNickName;
        private TextView tvSign;
        private TextView tvTime;
    }

    public AdapterReceiveVipList(List<ModelBuyVipHistory> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder viewHolder = ((MyViewHolder) holder);
        viewHolder.ivHeader = (ImageView) view.findViewById(R.id.ivHeader);
        viewHolder.ivUserFlag = (ImageView) view.findViewById(R.id.ivUserFlag);
        viewHolder.ivPVipFlag = (ImageView) view.findViewById(R.id.ivPVipFlag);
        viewHolder.ivYVipFlag = (ImageView) view.findViewById(R.id.ivYVipFlag);
        viewHolder.ivTVipFlag = (ImageView) view.findViewById(R.id.ivTVipFlag);
        viewHolder.tvNickName = (TextView) view.findViewById(R.id.tvNickName);
        viewHolder.tvSign = (TextView) view.findViewById(R.id.tvSign);
        viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
    }

    @Override
    protected void setValuesForViews(View view, int pos) {
        MyViewHolder viewHolder = ((MyViewHolder) holder);
        ModelBuyVipHistory item = mItems.get(pos);
        final ModelPlayer player = item.getPlayer();
        MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), viewHolder.ivHeader);
        BusinessUtil.setUserFlagView(player.getIsSigned(),
                player.getSignLevel(), player.isVip(), player.isYVip(),
                player.isTVip(), viewHolder.ivUserFlag,
                viewHolder.ivPVipFlag, viewHolder.ivYVipFlag,
                viewHolder.ivTVipFlag);
        if (player.isVip())
            viewHolder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        else
            viewHolder.tvNickName.setTextColor(Color.parseColor("#444444"));
        viewHolder.tvNickName.setText(player.getNickName() + "");
        if (player.getSex() == 0)
            viewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_male, 0);
        else
            viewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.wn_icon_female, 0);
        // As in AdapterSendVipList, a positive month count wins over the day count.
        if (item.getMonth() > 0)
            viewHolder.tvSign.setText("TA送了您 " + item.getMonth() + " 个月会员");
        else
            viewHolder.tvSign.setText("TA送了您 " + item.getDay() + " 天会员");
        viewHolder.tvTime.setText(MethodsUtil.formatTimeToString(item.getTime()));
        viewHolder.ivHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityFrame mContext = (ActivityFrame) AdapterReceiveVipList.this.mContext;
                Intent intent = new Intent(mContext, ActivityPlayerHomePage.class);
                intent.putExtra("player", player);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_send_vip_list;
    }

}
