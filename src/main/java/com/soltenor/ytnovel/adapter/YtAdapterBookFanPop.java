/*
 * Binds the fan reward ranking from a list of ModelNovelFanPop. setValuesForViews hands each
 * entry's player and position to bindPlayer, which fills the avatar, flag, coloured and ranked
 * name, sex icon and signature, and makes the avatar open the player's home page. It then writes
 * the reward line into the city view. bindPlayer needs a MyViewHolder already filled by initViews.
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
import com.soltenor.ytnovel.model.ModelNovelFanPop;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * 粉丝打赏榜: ranked fans of a book with the coins each rewarded. The list arrives sorted, so the
 * rank is the position plus one.
 */
public class YtAdapterBookFanPop extends AdapterBaseList<ModelNovelFanPop> {

    public YtAdapterBookFanPop(List<ModelNovelFanPop> items, Context context) {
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
        final ModelPlayer player = mItems.get(position).getPlayer();
        bindPlayer(vh, player, position);
        // The layout's city text view is reused for the reward, e.g. 500 coins shows as "打赏 500
        // 阅币".
        vh.tvCity.setText("打赏 " + mItems.get(position).getCoin() + " 阅币");
    }

    /**
     * Head, flags, ranked name and signature of one fan; shared with the purchase ranking.
     */
    void bindPlayer(MyViewHolder vh, final ModelPlayer player, int position) {
        MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), vh.ivHeader);
        BusinessUtil.setUserFlagView(player.getIsSigned(), player.getSignLevel(), player.isVip(), player.isYVip(), player.isTVip(), vh.ivUserFlag);
        // VIP names get the orange-red colour and others dark grey. Setting both keeps a recycled
        // row from keeping the last colour.
        if (player.isVip()) {
            vh.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            vh.tvNickName.setTextColor(Color.parseColor("#444444"));
        }
        String name = BusinessUtil.getUserRemarkName(player.getId(), player.getNickName());
        // The first item reads "1. " followed by the shown name, and the tenth reads "10. ".
        vh.tvNickName.setText((position + 1) + ". " + name);
        // Sex 0 shows the male icon; every other value the female one.
        if (player.getSex() == 0) {
            vh.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else {
            vh.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        }
        // A null or empty signature shows the placeholder text, so the line is never blank.
        if (player.getSignature() == null || player.getSignature().length() == 0) {
            vh.tvSign.setText("TA还什么都没有说!");
        } else {
            vh.tvSign.setText("" + player.getSignature());
        }
        vh.ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an ActivityFrame, or the cast throws when the avatar is
                // tapped.
                ActivityFrame frame = (ActivityFrame) mContext;
                Intent intent = new Intent(frame, ActivityPlayerHomePage.class);
                // The whole player object is passed under "player". The listener captures this
                // row's player, so recycled rows open the right page.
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
        ImageView ivHeader;
        ImageView ivUserFlag;
        TextView tvNickName;
        TextView tvCity;
        TextView tvSign;
    }
}
