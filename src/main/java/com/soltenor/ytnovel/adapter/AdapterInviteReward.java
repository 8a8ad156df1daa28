/*
 * Lists invite rewards, one row per ModelInviteReward. Each row shows the related player's avatar,
 * flags and nickname, a line describing what earned the reward, the coins credited to the user,
 * and the time. initViews looks the views up once, and setValuesForViews fills them from the item
 * and its player. Tapping the avatar opens ActivityPlayerHomePage for that player.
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
import com.soltenor.ytnovel.model.ModelInviteReward;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterInviteReward extends AdapterBaseList<ModelInviteReward> {
    public AdapterInviteReward(List<ModelInviteReward> items, Context cox) {
        super(items,cox);
    }
    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder= (MyViewHolder) this.holder;
        holder.ivHeader= (ImageView) view.findViewById(R.id.ivHeader);
        holder.ivUserFlag= (ImageView) view.findViewById(R.id.ivUserFlag);
        holder.tvNickName= (TextView) view.findViewById(R.id.tvNickName);
        holder.tvCity= (TextView) view.findViewById(R.id.tvCity);
        holder.tvSign= (TextView) view.findViewById(R.id.tvSign);
        holder.tvTime= (TextView) view.findViewById(R.id.tvTime);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder= (MyViewHolder) this.holder;
        ModelInviteReward item = mItems.get(position);
        // Each item must carry a player, because its getters are called directly for every row.
        final ModelPlayer player = item.getPlayer();
        MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), holder.ivHeader);
        BusinessUtil.setUserFlagView(player.getIsSigned(),player.getSignLevel(),player.isVip(), player.isYVip(), player.isTVip(), holder.ivUserFlag);
        // VIP players get the highlighted nickname colour and all others a grey one.
        if(player.isVip()){
            holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        }else {
            holder.tvNickName.setTextColor(Color.parseColor("#444444"));
        }
        holder.tvNickName.setText(""+player.getNickName());
        // Sex 0 puts the male icon at the right end of the nickname, and any other value puts the
        // female icon there.
        if(player.getSex()==0){
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.icon_male,0);
        }else {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.wn_icon_female,0);
        }

        // Type 1 names the book and the total coins it was rewarded, type 2 gives the coins
        // bought, and type 3 notes a new-user invite. Any other type shows a single space.
        if(item.getRewardType() == 1){
            holder.tvCity.setText("的《" + item.getBookName() + "》被打赏 " + item.getTotalCoin() + " 阅币");
        }else if(item.getRewardType() == 2){
            holder.tvCity.setText("购买 " + item.getTotalCoin() + " 阅币");
        }else if(item.getRewardType() == 3){
            holder.tvCity.setText("邀请新用户");
        }else {
            holder.tvCity.setText(" ");
        }

        // The user's own reward is rewardCoin, which is separate from totalCoin, the amount in the
        // event line above.
        holder.tvSign.setText("您的奖励 " + item.getRewardCoin() + " 阅币");
        holder.tvTime.setText(MethodsUtil.formatTimeToString(item.getCreateTime()));
        // Passing the player as an intent extra requires ModelPlayer to be Serializable or
        // Parcelable, and the cast requires mContext to be an ActivityFrame.
        holder.ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityFrame frame= (ActivityFrame) mContext;
                Intent intent = new Intent(frame, ActivityPlayerHomePage.class);
                intent.putExtra("player", player);
                frame.startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_invite_reward_list;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivHeader, ivUserFlag;
        private TextView tvNickName, tvCity, tvSign, tvTime;
    }
}
