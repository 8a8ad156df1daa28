/*
 * Fills rows of a ranking of today's writing, where each ModelWriteDataTop entry wraps a player
 * plus a word count and a time in seconds. Each row shows the rank-numbered nickname, flags and
 * city, and a line built from the word count, the whole minutes spent and, only when at least one
 * minute was spent, the words-per-minute speed. initViews fills the holder that setValuesForViews
 * later reads. Tapping the avatar calls BusinessUtil.requestPlayerInfo with the player's id.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelWriteDataTop;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterPlayerListForWriteTop extends AdapterBaseList<ModelWriteDataTop> {
    public AdapterPlayerListForWriteTop(List<ModelWriteDataTop> items, Context context) {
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
            vh.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            vh.tvNickName.setTextColor(Color.parseColor("#444444"));
        }
        String substitute = BusinessUtil.getUserRemarkName(player.getId(), player.getNickName());
        // The rank is the position plus one, e.g. position 0 shows "1. ", so entries must come in
        // ranked order.
        vh.tvNickName.setText((position + 1) + ". " + substitute);
        if (player.getSex() == 0) {
            vh.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else {
            vh.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        }
        //#城市
        if (player.getUserCity() != null && player.getUserCity().length() > 0) {
            vh.tvCity.setVisibility(View.VISIBLE);
            vh.tvCity.setText("[" + player.getUserCity().replace(",", "") + "]");
        } else {
            // INVISIBLE keeps the city's space, unlike GONE, so rows without a city keep the same
            // layout as rows with one.
            vh.tvCity.setVisibility(View.INVISIBLE);
        }
        // Integer division drops partial minutes, e.g. 150 seconds gives 2 minutes and 59 seconds
        // gives 0.
        int min = mItems.get(position).getSecond() / 60;
        String text = "今日已码" + mItems.get(position).getWordCount() + "字，用时" + min + "分钟";
        // Leaves out the speed for under a minute of writing, which also keeps the division below
        // from dividing by zero.
        if (min > 0) {
            // Integer speed with the remainder dropped, e.g. 1500 words over 2 minutes gives 750
            // words per minute and 1501 words gives 750 as well.
            int speed = mItems.get(position).getWordCount() / min;
            text += "，码字速度" + speed + "字/分";
        }
        // The writing summary goes into the signature view, so the player's own signature is not
        // shown in this list.
        vh.tvSign.setText(text);
        vh.ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be an ActivityFrame; any other context makes this
                // cast throw ClassCastException on click.
                ActivityFrame frame = (ActivityFrame) mContext;
                BusinessUtil.requestPlayerInfo(frame, player.getId());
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
        private TextView tvCity;
        private TextView tvSign;
    }
}
