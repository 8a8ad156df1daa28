/*
 * Fills rows of a ranked player list built from ModelInviteRewardTop entries, each row showing a
 * rounded avatar, a user flag, a numbered nickname with a sex icon, an invite count and a
 * signature. initViews looks the row widgets up into the holder from getViewHolder, and
 * setValuesForViews reads those same holder fields for a position, so initViews must already have
 * filled them. The entry's nested player supplies every value except the invite count, which comes
 * from the entry itself. Tapping the avatar opens ActivityPlayerHomePage with the player passed as
 * the "player" extra.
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

public class AdapterPlayerListForInviteCountTop extends AdapterBaseList<ModelInviteRewardTop> {
    public AdapterPlayerListForInviteCountTop(List<ModelInviteRewardTop> items, Context context) {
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
            // VIP players get a distinct nickname color, and the else branch sets the other color
            // explicitly, so neither case relies on the layout's default.
            vh.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            vh.tvNickName.setTextColor(Color.parseColor("#444444"));
        }
        String substitute = BusinessUtil.getUserRemarkName(player.getId(), player.getNickName());
        // Prefixes the 1-based rank taken from the list position, e.g. position 0 shows "1. "
        // before the name, so the list must already be in rank order.
        vh.tvNickName.setText((position + 1) + ". " + substitute);
        // A sex of 0 puts the male icon to the right of the nickname; any other value puts the
        // female icon there.
        if (player.getSex() == 0) {
            vh.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else {
            vh.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        }
        //#城市
        vh.tvCity.setText("已邀请 " + mItems.get(position).getInviteCount() + " 人");
        //      #签名
        if (player.getSignature() == null || player.getSignature().length() == 0) {
            // A null or empty signature is replaced by a placeholder saying the player has not
            // said anything yet.
            vh.tvSign.setText("TA还什么都没有说!");
        } else {
            vh.tvSign.setText("" + player.getSignature());
        }
        vh.ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be an ActivityFrame; any other context makes this
                // cast throw ClassCastException on click.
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
         * Named for a city, but this adapter writes the entry's "invited N people" count into it.
         */
        private TextView tvCity;
        private TextView tvSign;
    }
}
