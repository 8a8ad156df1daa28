/*
 * Lists players with a button that asks the hosting activity to add the player to a blacklist,
 * showing a state label in place of the button when GlobalManager already reports the player as
 * blacklisted. The adapter does not change the blacklist itself: it passes the player id to
 * startAddToBlackList on the host. Because visibility is computed only during binding, the button
 * and label change only when the host rebinds the rows.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivitySearchPlayerForBlackList;
import com.soltenor.ytnovel.activity.ActivityTopicBlackList;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterPlayerListForBlackList extends AdapterBaseList<ModelPlayer> {

    public AdapterPlayerListForBlackList(List<ModelPlayer> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        // This layout has no separate VIP flag images, which matches the shorter setUserFlagView
        // call made when binding.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.ivHeader = view.findViewById(R.id.ivHeader);
        viewHolder.ivUserFlag = view.findViewById(R.id.ivUserFlag);
        viewHolder.tvNickName = view.findViewById(R.id.tvNickName);
        viewHolder.tvCity = view.findViewById(R.id.tvCity);
        viewHolder.tvSign = view.findViewById(R.id.tvSign);
        viewHolder.tvState = view.findViewById(R.id.tvState);
        viewHolder.btnVite = view.findViewById(R.id.btnVite);
        BusinessUtil.setButtonBackground(viewHolder.btnVite);
    }

    @Override
    protected void setValuesForViews(View positionView, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        final ModelPlayer player = mItems.get(position);
        MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), viewHolder.ivHeader);
        // 显示用户标志
        BusinessUtil.setUserFlagView(player.getIsSigned(), player.getSignLevel(), player.isVip(),
                player.isYVip(), player.isTVip(), viewHolder.ivUserFlag);

        // VIP nicknames get a distinct color; both branches set it because rows are reused.
        if (player.isVip()) {
            viewHolder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            viewHolder.tvNickName.setTextColor(Color.parseColor("#444444"));
        }

        viewHolder.tvNickName.setText(BusinessUtil.getUserRemarkName(player.getId(), player.getNickName()));
        if (player.getSex() == 0) {
            viewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_male, 0);
        } else {
            viewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.wn_icon_female, 0);
        }

        if (player.getUserCity() != null && player.getUserCity().length() > 0) {
            viewHolder.tvCity.setVisibility(View.VISIBLE);
            viewHolder.tvCity.setText("[" + player.getUserCity().replace(",", "") + "]");
        } else {
            viewHolder.tvCity.setVisibility(View.GONE);
        }

        if (player.getSignature() == null || player.getSignature().length() == 0) {
            viewHolder.tvSign.setText("TA还什么都没有说!");
        } else {
            viewHolder.tvSign.setText("" + player.getSignature());
        }

        // The listener captures this row's player, so a tap always sends the id of the player last
        // bound to the row.
        viewHolder.btnVite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be ActivitySearchPlayerForBlackList or ActivityTopicBlackList: the
                // first is checked with instanceof, and any other context is cast to the second,
                // which throws ClassCastException for other types.
                if(mContext instanceof ActivitySearchPlayerForBlackList){
                    ActivitySearchPlayerForBlackList activitySearchPlayerForBlackList = (ActivitySearchPlayerForBlackList)mContext;
                    activitySearchPlayerForBlackList.startAddToBlackList(player.getId());
                }else {
                    ActivityTopicBlackList activityTopicBlackList = (ActivityTopicBlackList)mContext;
                    activityTopicBlackList.startAddToBlackList(player.getId());
                }
            }
        });

        // Visibility is set on both branches each bind, so a reused row never keeps the previous
        // player's button or label; the listener stays attached even while the button is hidden.
        if(GlobalManager.getInstance().isInBlackList(player.getId())){
            viewHolder.btnVite.setVisibility(View.GONE);
            viewHolder.tvState.setVisibility(View.VISIBLE);
        }else {
            viewHolder.btnVite.setVisibility(View.VISIBLE);
            viewHolder.tvState.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_player_list_for_blacklist;
    }

    /**
     * Holds no VIP flag images, but adds tvState, which is shown in place of the button for
     * players already in the blacklist.
     */
    class MyViewHolder extends ViewHolder {
        private ImageView ivHeader;
        private ImageView ivUserFlag;
        private TextView tvCity;
        private TextView tvNickName;
        private TextView tvSign;
        private TextView tvState;
        private Button btnVite;
    }
}
