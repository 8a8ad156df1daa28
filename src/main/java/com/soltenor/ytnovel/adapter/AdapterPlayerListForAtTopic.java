/*
 * Lists players with a button that toggles each one in the topic-at-users list held by the
 * GlobalManager singleton. Each bind scans that list by player id to label the button, and a tap
 * adds or removes the player and calls notifyDataSetChanged so every visible label is recomputed.
 * The selection is held outside this adapter, so it outlives it and is shared with any other code
 * reading the same list.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterPlayerListForAtTopic extends AdapterBaseList<ModelPlayer> {

    public AdapterPlayerListForAtTopic(List<ModelPlayer> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.ivHeader = view.findViewById(R.id.ivHeader);
        viewHolder.ivUserFlag = view.findViewById(R.id.ivUserFlag);
        viewHolder.ivPVipFlag = view.findViewById(R.id.ivPVipFlag);
        viewHolder.ivYVipFlag = view.findViewById(R.id.ivYVipFlag);
        viewHolder.ivTVipFlag = view.findViewById(R.id.ivTVipFlag);
        viewHolder.tvNickName = view.findViewById(R.id.tvNickName);
        viewHolder.tvCity = view.findViewById(R.id.tvCity);
        viewHolder.tvSign = view.findViewById(R.id.tvSign);
        viewHolder.btnVite = view.findViewById(R.id.btnVite);
        // The button background is set once when the row's views are found, not on each bind.
        BusinessUtil.setButtonBackground(viewHolder.btnVite);
    }

    @Override
    protected void setValuesForViews(View positionView, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        final ModelPlayer player = mItems.get(position);
        MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), viewHolder.ivHeader);
        // 显示用户标志
        BusinessUtil.setUserFlagView(player.getIsSigned(), player.getSignLevel(), player.isVip(),
                player.isYVip(), player.isTVip(), viewHolder.ivUserFlag,
                viewHolder.ivPVipFlag, viewHolder.ivYVipFlag, viewHolder.ivTVipFlag);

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

        // 根据添加状态处理
        boolean isInTopicAtList = false;
        // Membership is matched by equal player id, not object identity, so another ModelPlayer
        // instance for the same player still counts as selected; the scan is linear in the list
        // size for every bound row.
        for (ModelPlayer player1 : GlobalManager.getInstance().getTopicAtUsers()) {
            if (player1.getId() == player.getId()) {
                viewHolder.btnVite.setText("取 消");
                isInTopicAtList = true;
                break;
            }
        }
        // The label is set on both paths because the button is reused across rows and would
        // otherwise keep the previous player's text.
        if (!isInTopicAtList) {
            viewHolder.btnVite.setText("选 择");
        }

        viewHolder.btnVite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read again at click time, so it reflects changes made since this row
                // was bound.
                List<ModelPlayer> list = GlobalManager.getInstance().getTopicAtUsers();
                boolean isInList = false;
                for (ModelPlayer player1 : list) {
                    if (player1.getId() == player.getId()) {
                        // Breaking right after the removal leaves the for-each loop before its
                        // iterator is used again; continuing after a removal would throw
                        // ConcurrentModificationException on the standard java.util lists.
                        list.remove(player1);
                        isInList = true;
                        break;
                    }
                }
                // No match means the player is added, so each tap toggles membership and a second
                // tap removes the player again.
                if (!isInList) {
                    list.add(player);
                }
                // 改变状态
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_player_list_for_vite;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivHeader;
        private ImageView ivUserFlag;
        private ImageView ivPVipFlag;
        private ImageView ivYVipFlag;
        private ImageView ivTVipFlag;
        private TextView tvCity;
        private TextView tvNickName;
        private TextView tvSign;
        private Button btnVite;
    }
}
