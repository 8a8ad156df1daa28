/*
 * List adapter for a finished room's player ranking. Each row shows the player's avatar, user
 * flag, remark name, gender icon, chapter, speed and word count, and a ranking icon. Tapping the
 * avatar opens that player's home page. initViews stores the row's views in a MyViewHolder, and
 * setValuesForViews fills them from the ModelRoomPlayer at each position.
 */
package com.soltenor.ytnovel.compcodes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityPlayerHomePage;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPlayer;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterPlayerRankingList extends AdapterBaseList<ModelRoomPlayer> {
    public AdapterPlayerRankingList(List<ModelRoomPlayer> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    /**
     * Runs once per new row view and caches each child view in the holder, so binds do not repeat
     * findViewById.
     */
    @Override
    protected void initViews(View v) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.ivHeader = (ImageView) v.findViewById(R.id.ivHeader);
        holder.ivUserFlag = (ImageView) v.findViewById(R.id.ivUserFlag);
        holder.tvNickName = (TextView) v.findViewById(R.id.tvNickName);
        holder.tvWordCount = (TextView) v.findViewById(R.id.tvWordCount);
        holder.tvChapter = (TextView) v.findViewById(R.id.tvChapter);
        holder.ivRanking = (ImageView) v.findViewById(R.id.ivRanking);
    }

    @Override
    protected void setValuesForViews(View contentView, final int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        final ModelRoomPlayer roomPlayer = mItems.get(position);
        final ModelPlayer player = roomPlayer.getPlayer();
        MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), holder.ivHeader);

        /*设置VIP，签到等的用户标记*/
        BusinessUtil.setUserFlagView(player.getIsSigned(),
                player.getSignLevel(),
                player.isVip(),
                player.isYVip(),
                player.isTVip(),
                holder.ivUserFlag);

        // VIP players get an orange-red nickname and everyone else dark grey, so a reused row
        // never keeps the other colour.
        if (player.isVip())
            holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        else
            holder.tvNickName.setTextColor(Color.parseColor("#444444"));

        // Shows the name BusinessUtil derives from the player id and nickname, rather than the raw
        // nickname.
        String remarkName = BusinessUtil.getUserRemarkName(player.getId(), player.getNickName());

        holder.tvNickName.setText(remarkName);

        // Only sex 0 gets the male icon, so any other value, including unexpected ones, shows the
        // female icon.
        if (player.getSex() == 0)
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        else
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);

        // A null or empty chapter shows the placeholder text instead of a blank line.
        if (roomPlayer.getChapter() == null ||
                roomPlayer.getChapter().length() <= 0)
            holder.tvChapter.setText("未设置章节");
        else
            holder.tvChapter.setText(roomPlayer.getChapter());

        String speed = roomPlayer.getSpeed();
        // A null, empty or "0" speed is shown as "--", so a player with no measured speed never
        // reads as 0 words per minute.
        if (speed == null ||
                speed.length() == 0 ||
                speed.equals("0"))
            speed = "--";

        /*状态2：已完成*/
        if (roomPlayer.getState() == 2) {
            // Only finished players (state 2) also show time spent, which is the spend time
            // divided by 60 and labelled in minutes.
            holder.tvWordCount.setText(speed + "字/分　共" + roomPlayer.getWordCount()
                    + "字　耗时" + roomPlayer.getSpendTime() / 60 + "分钟");
        } else
            holder.tvWordCount.setText(speed + "字/分　共" + roomPlayer.getWordCount() + "字");

        // Unfinished players always get the failed icon. For finished players the medal depends
        // only on the row position, so positions 0, 1 and 2 get first, second and third whatever
        // their scores. The displayed ranking therefore follows the order of mItems.
        if (roomPlayer.getState() != 2)
            holder.ivRanking.setImageResource(R.drawable.yt_cc_icon_ranking_failed);
        else {
            if (position == 0)
                holder.ivRanking.setImageResource(R.drawable.yt_cc_icon_ranking_first);
            else if (position == 1)
                holder.ivRanking.setImageResource(R.drawable.yt_cc_icon_ranking_second);
            else if (position == 2)
                holder.ivRanking.setImageResource(R.drawable.yt_cc_icon_ranking_third);
            else
                holder.ivRanking.setImageResource(BusinessUtil.getCCRankingIcon());
        }

        holder.ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires that the adapter was built with an ActivityFrame as its context, or
                // this cast fails when the avatar is tapped.
                ActivityFrame activity = (ActivityFrame) mContext;

                Intent intent = new Intent(activity, ActivityPlayerHomePage.class);
                // The whole ModelPlayer is passed to ActivityPlayerHomePage as the extra "player".
                intent.putExtra("player", player);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_compcode_item_player_ranking_list;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivHeader, ivUserFlag, ivRanking;
        private TextView tvNickName, tvWordCount, tvChapter;
    }
}
