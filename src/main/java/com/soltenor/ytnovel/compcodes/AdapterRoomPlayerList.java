/*
 * Grid adapter for the players inside one room. Each cell shows avatar, flags, nickname, an owner
 * badge, chapter, word count with speed, and a ready or writing state. setRoom must supply the
 * room before any cell is bound, because binding reads the room's state and owner id. Tapping a
 * cell's head area asks BusinessUtil to request that player's info.
 */
package com.soltenor.ytnovel.compcodes;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.compcodes.model.ModelRoom;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterRoomPlayerList extends AdapterBaseList<ModelRoomPlayer> {

    /**
     * Room whose state and owner id drive the status and owner badge; set through setRoom.
     */
    private ModelRoom mRoom;

    public AdapterRoomPlayerList(List<ModelRoomPlayer> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        holder.ivBookCover = (ImageView) v.findViewById(R.id.ivBookCover);
        holder.ivUserFlag = (ImageView) v.findViewById(R.id.ivUserFlag);
        holder.tvOwner = (TextView) v.findViewById(R.id.tvOwner);
        holder.tvNickName = (TextView) v.findViewById(R.id.tvNickName);
        holder.tvWordCount = (TextView) v.findViewById(R.id.tvWordCount);
        holder.tvChapter = (TextView) v.findViewById(R.id.tvChapter);
        holder.tvState = (TextView) v.findViewById(R.id.tvState);

        holder.llHead = v.findViewById(R.id.llHead);

        // The state text colour is the same for every player, so it is set once per created cell.
        holder.tvState.setTextColor(BusinessUtil.getSelectedColor());
    }

    @Override
    protected void setValuesForViews(View contentView, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        final ModelRoomPlayer player = mItems.get(position);
        // Prefixing "" turns a null nickname into the text "null".
        holder.tvNickName.setText("" + player.getPlayer().getNickName());

        if (player.getPlayer().isVip())
            holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        else
            holder.tvNickName.setTextColor(Color.parseColor("#444444"));

        /*设置VIP，签到等的用户标记*/
        BusinessUtil.setUserFlagView(player.getPlayer().getIsSigned(),
                player.getPlayer().getSignLevel(),
                player.getPlayer().isVip(),
                player.getPlayer().isYVip(),
                player.getPlayer().isTVip(),
                holder.ivUserFlag);

        MethodsUtil.setImageViewImageRound(player.getPlayer().getHeaderUrl(), holder.ivBookCover);

        /*玩家状态0：未准备，1：已准备，2：已完成；房间状态0：未开始*/
        if (player.getState() == 0) {
            holder.tvState.setText("未准备");
        } else if (player.getState() == 1) {
            if (mRoom.getState() == 0)
                holder.tvState.setText("已准备");
            else
                holder.tvState.setText("码字中");
        } else if (player.getState() == 2) {
            holder.tvState.setText("已完成");
        }

        // A null, empty or "0" speed is shown as "--".
        String speed = player.getSpeed();
        if (speed == null ||
                speed.length() == 0 ||
                speed.equals("0"))
            speed = "--";

        holder.tvWordCount.setText("共" + player.getWordCount() + "字　" + speed + "字/分");

        // The owner badge appears only on the cell whose player id equals the room's owner id.
        if (player.getPlayer().getId() == mRoom.getOwnerUserId())
            holder.tvOwner.setVisibility(View.VISIBLE);
        else
            holder.tvOwner.setVisibility(View.GONE);

        if (player.getChapter() == null || player.getChapter().length() == 0) {
            holder.tvChapter.setText("比拼章节：未选择");
        } else
            holder.tvChapter.setText(player.getChapter());

        holder.llHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requires an ActivityFrame context; the lookup is keyed by player id only.
                BusinessUtil.requestPlayerInfo((ActivityFrame) mContext,
                        player.getPlayer().getId());
            }
        });
    }

    /**
     * Must be called before the list is drawn, because setValuesForViews dereferences mRoom.
     */
    public void setRoom(ModelRoom room) {
        this.mRoom = room;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_compcode_item_room_player_grid;
    }

    public class MyViewHolder extends ViewHolder {
        ImageView ivBookCover, ivUserFlag;

        View llHead;
        TextView tvNickName;

        TextView tvOwner;
        TextView tvChapter;
        TextView tvWordCount;
        TextView tvState;
    }
}
