/*
 * Binds one reward record per list row: the rewarded book and amount, an optional message from the
 * rewarder, the time, avatar, nickname, user badges and reply count. The shared base adapter
 * creates a MyViewHolder and stores it in this.holder before it calls initViews and
 * setValuesForViews, so both methods cast that field. Tapping the avatar passes the rewarder's id
 * to BusinessUtil.requestPlayerInfo. That call casts mContext, so the context must be an
 * ActivityFrame.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.model.ModelRewardNovel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterAuthorRewardList extends AdapterBaseList< ModelRewardNovel> {

	public AdapterAuthorRewardList(List< ModelRewardNovel> mItems,
			Context mContext) {
		super(mItems, mContext);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {
		// Runs only for newly inflated rows. Recycled rows get the same lookups back from the
		// view's tag.
		MyViewHolder holder = (MyViewHolder)this.holder;
		holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
		holder.tvReplyCount = (TextView) convertView.findViewById(R.id.tvReplyCount);
		holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
		holder.tvWords = (TextView) convertView.findViewById(R.id.tvWords);
		holder.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
		holder.ivUserFlag = (ImageView) convertView.findViewById(R.id.ivUserFlag);
		holder.ivPVipFlag = (ImageView) convertView.findViewById(R.id.ivPVipFlag);
		holder.ivYVipFlag = (ImageView) convertView.findViewById(R.id.ivYVipFlag);
		holder.ivTVipFlag = (ImageView) convertView.findViewById(R.id.ivTVipFlag);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder holder = (MyViewHolder)this.holder;

		// Kept final so the avatar listener reads this row's record, not the record of whichever
		// row the shared holder was bound to last.
		final ModelRewardNovel reward = mItems.get(position);

		// A positive coin amount is shown in coins. Zero or less falls back to the money amount in
		// yuan, e.g. coin 0 and money 6 shows the yuan text with 6.
		if(reward.getCoin() > 0){
			holder.tvContent.setText("打赏了《"+reward.getBookName()+"》 "+ reward.getCoin()+" 阅币");	
		}else {
			holder.tvContent.setText("打赏了《"+reward.getBookName()+"》 "+ reward.getMoney() +" 元");	
		}
		// A null or empty message hides the words line. Each branch sets visibility because a
		// recycled row keeps the previous row's state.
		if(reward.getContent() != null && reward.getContent().length() > 0){
			// A hide value of 1 replaces the message with a notice that the author hid it. Any
			// other value shows the message after a prefix.
			if(reward.getHide() == 1){
				holder.tvWords.setText("TA对作者说的话已被本书作者隐藏");
			}else {
				holder.tvWords.setText("TA说: " + reward.getContent());
			}
			holder.tvWords.setVisibility(View.VISIBLE);
		}else {
			holder.tvWords.setVisibility(View.GONE);
		}
		holder.tvTime.setText(MethodsUtil.formatTimeToString(reward.getRechargeTime()));
		MethodsUtil.setImageViewImageRound(reward.getHeadUrl(), holder.ivHeader);
		
		BusinessUtil.setUserFlagView(reward.getUserIsSigned(), reward.getUserSignLevel(), reward.isUserIsVip(), 
				reward.isUserIsYVip(), reward.isUserIsTVip(), holder.ivUserFlag, holder.ivPVipFlag, holder.ivYVipFlag, holder.ivTVipFlag);
		
		// VIP users get one name colour and everyone else another. Both branches set it so a
		// reused row never keeps the last colour.
		if(reward.isUserIsVip()){
			holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
		}else {
			holder.tvNickName.setTextColor(Color.parseColor("#888888"));
		}
		holder.tvNickName.setText(""+reward.getUserName());
		// Sex 0 puts the male icon to the right of the name. Any other value puts the female icon
		// there.
		if(reward.getSex() == 0){
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
		}else {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
		}
		holder.tvReplyCount.setText(""+reward.getReplyCount());

		// Each bind attaches a new listener, replacing the old one, so a reused avatar always
		// opens the current rewarder.
		holder.ivHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, reward.getUserId());
			}
		});
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_book_reward_list;
	}
	
	
	
	class MyViewHolder extends ViewHolder {
		private TextView tvTime;
		private TextView tvContent;
		private TextView tvReplyCount;
		
		private TextView tvNickName;
		private TextView tvWords;
		
		private ImageView ivHeader;
		private ImageView ivUserFlag,ivPVipFlag, ivYVipFlag, ivTVipFlag;		
	}

}
