/*
 * Lists VIP memberships given to other players, filling avatar, user badges, nickname, gift length
 * and time for each ModelBuyVipHistory row. getViewHolder supplies MyViewHolder, initViews looks
 * up its eight views, and setValuesForViews reads the row's ModelPlayer and fills them. Both of
 * these cast the inherited holder, so it must be the MyViewHolder this adapter created. Tapping
 * the avatar opens ActivityPlayerHomePage for that row's player.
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
import com.soltenor.ytnovel.activity.ActivityPlayerHomePage;
import com.soltenor.ytnovel.model.ModelBuyVipHistory;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterSendVipList extends AdapterBaseList<ModelBuyVipHistory> {

    /**
     * Holds one row's views; ivUserFlag and the three VIP flag images are passed together to
     * BusinessUtil.setUserFlagView.
     */
    class MyViewHolder extends ViewHolder {
        private ImageView ivHeader;
        private ImageView ivUserFlag,ivPVipFlag, ivTVipFlag;
		private ImageView ivYVipFlag;
		private TextView tvNickName;
        private TextView tvSign;
        private TextView tvTime;
    }

    public AdapterSendVipList(List<ModelBuyVipHistory> items, Context context) {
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
        // player is final so the click listener below can capture it. Each bind installs a new
        // listener, so a reused avatar view opens the player of the row it now shows.
        final ModelPlayer player = item.getPlayer();
        MethodsUtil.setImageViewImageRound(player.getHeaderUrl(),
                viewHolder.ivHeader);
        BusinessUtil.setUserFlagView(player.getIsSigned(),
                player.getSignLevel(), player.isVip(), player.isYVip(),
                player.isTVip(), viewHolder.ivUserFlag,
                viewHolder.ivPVipFlag, viewHolder.ivYVipFlag,
                viewHolder.ivTVipFlag);
        // VIP players get an orange-red nickname and all others a dark gray one; both branches set
        // a color, so a reused view never keeps the previous row's color.
        if (player.isVip())
            viewHolder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        else
            viewHolder.tvNickName.setTextColor(Color.parseColor("#444444"));
        viewHolder.tvNickName.setText(player.getNickName() + "");
        // Sex 0 puts the male icon at the nickname's right end; any other value, not only 1, gets
        // the female icon.
        if (player.getSex() == 0)
            viewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_male, 0);
        else
            viewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.wn_icon_female, 0);
        // A positive month count is shown as months; zero or negative falls back to the day count.
        // For example, month 3 shows 3 months, while month 0 with day 7 shows 7 days.
        if (item.getMonth() > 0)
            viewHolder.tvSign.setText("您送了TA " + item.getMonth() + " 个月会员");
        else
            viewHolder.tvSign.setText("您送了TA " + item.getDay() + " 天会员");
        viewHolder.tvTime.setText(MethodsUtil.formatTimeToString(item
                .getTime()));
        viewHolder.ivHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mContext must be an ActivityFrame, or this cast throws when the avatar is
                // tapped.
                ActivityFrame mContext = (ActivityFrame) AdapterSendVipList.this.mContext;
                Intent intent = new Intent(mContext, ActivityPlayerHomePage.class);
                // The player goes into the player extra, so ModelPlayer must be Serializable or
                // Parcelable for this putExtra overload.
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
