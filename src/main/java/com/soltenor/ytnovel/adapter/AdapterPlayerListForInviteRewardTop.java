/*
 * Fills rows of a ranked player list built from ModelInviteRewardTop entries, showing a rounded
 * avatar, a user flag, a rank-numbered nickname with a sex icon, the total coins rewarded and a
 * signature. initViews looks the widgets up into the holder from getViewHolder, and
 * setValuesForViews reads those holder fields for a position, so it depends on initViews having
 * run first. The entry's nested player supplies everything except getTotalCoin, which comes from
 * the entry. Tapping the avatar opens ActivityPlayerHomePage with the player in the "player"
 * extra.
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
import com.soltenor.ytnovel.model.ModelInviteRewardTop;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterPlayerListForInviteRewardTop extends AdapterBaseList<ModelInviteRewardTop> {
    public AdapterPlayerListForInviteRewardTop(List<ModelInviteRewardTop> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder vh = (MyViewHolder) holder;
        vh.ivHeader = (ImageView) view.findViewById(R.id.ivHeader);
        vh.ivUserFlag = (ImageView) view.findViewById(R.id.ivUserFlag);
        vh.tvNickName = (TextView) view.findViewById(R.id.tvNickName);
        vh.tvCity = (TextView) view.findViewById(R.id.tvCity);
        vh.tvSign = (TextView) view.findViewById(R.id.tvSign);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder vh = (MyViewHolder) holder;
        ModelPlayer player = mItems.get(position).getPlayer();

        //#头像
        MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), vh.ivHeader);
        BusinessUtil.setUserFlagView(player.getIsSigned(), player.getSignLevel(), player.isVip(), player.isYVip(), player.isTVip(), vh.ivUserFlag);
        //#昵称
        if (player.isVip()) {
            // Both branches set a color, so VIP and non-VIP rows each get their own nickname color
            // regardless of the layout's default.
            vh.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            vh.tvNickName.setTextColor(Color.parseColor("#444444"));
        }
        String substitute = BusinessUtil.getUserRemarkName(player.getId(), player.getNickName());
        // The rank is the position plus one, e.g. position 2 shows "3. " before the name, so
        // entries must arrive sorted by rank.
        vh.tvNickName.setText((position + 1) + ". " + substitute);
        // Only a sex of exactly 0 gets the male icon; every other value, not just 1, gets the
        // female icon.
        if (player.getSex() == 0) {
            vh.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else {
            vh.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        }
        //#城市
        vh.tvCity.setText("已奖励 " + mItems.get(position).getTotalCoin() + " 阅币");
        //      #签名
        if (player.getSignature() == null || player.getSignature().length() == 0) {
            // Used for a null or empty signature, so the signature line is never left blank.
            vh.tvSign.setText("TA还什么都没有说!");
        } else {
            vh.tvSign.setText("" + player.getSignature());
        }
        vh.ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click needs the adapter's context to be an ActivityFrame; otherwise the cast
                // throws ClassCastException.
                ActivityFrame frame = (ActivityFrame) mContext;
                Intent intent = new Intent(frame, ActivityPlayerHomePage.class);
                intent.putExtra("player", player);
                frame.startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_player_list;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivHeader;
        private ImageView ivUserFlag;
        private TextView tvNickName;
        /**
         * Despite the name, this adapter fills it with the entry's total rewarded coins, not a
         * city.
         */
        private TextView tvCity;
        private TextView tvSign;
    }
}
