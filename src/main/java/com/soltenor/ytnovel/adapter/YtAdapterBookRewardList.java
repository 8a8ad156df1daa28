/*
 * Binds reward records for a book to list rows showing the amount given, any message to the
 * author, the time, and the giver's avatar, badges, name and gender. initViews caches the views
 * once per row view. setValuesForViews fills them from the reward at the given position and
 * attaches an avatar click that requests the giver's profile. The click path casts the adapter's
 * context to ActivityFrame, so the adapter must be created with such an activity.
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

public class YtAdapterBookRewardList extends AdapterBaseList<ModelRewardNovel> {
	public YtAdapterBookRewardList(List<ModelRewardNovel> mItems, Context context) {
		super(mItems, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View v) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvTime = (TextView) v.findViewById(R.id.tvTime);
		holder.tvContent = (TextView) v.findViewById(R.id.tvContent);
		holder.tvReplyCount = (TextView) v.findViewById(R.id.tvReplyCount);
		holder.tvNickName = (TextView) v.findViewById(R.id.tvNickName);
		holder.tvWords = (TextView) v.findViewById(R.id.tvWords);
		holder.ivHeader = (ImageView) v.findViewById(R.id.ivHeader);
		holder.ivUserFlag = (ImageView) v.findViewById(R.id.ivUserFlag);
		holder.ivPVipFlag = (ImageView) v.findViewById(R.id.ivPVipFlag);
		holder.ivYVipFlag = (ImageView) v.findViewById(R.id.ivYVipFlag);
		holder.ivTVipFlag = (ImageView) v.findViewById(R.id.ivTVipFlag);
	}

	@Override
	protected void setValuesForViews(View v, int position) {
		final MyViewHolder holder = (MyViewHolder) this.holder;
		final ModelRewardNovel reward = mItems.get(position);
		// A positive coin count is shown in 阅币. Otherwise the reward is taken as money and shown
		// in 元.
		if (reward.getCoin() > 0) {
			holder.tvContent.setText("打赏了 " + reward.getCoin() + " 阅币");
		} else {
			holder.tvContent.setText("打赏了 " + reward.getMoney() + "元");
		}
		// The message line appears only when there is non-empty content. A hide flag of 1 swaps
		// the text for a notice instead of hiding the line.
		if (reward.getContent() != null && reward.getContent().length() > 0) {
			if (reward.getHide() == 1) {
				holder.tvWords.setText("TA对作者说的话已被本书作者隐藏");
			} else {
				holder.tvWords.setText("TA说: " + reward.getContent());
			}
			holder.tvWords.setVisibility(View.VISIBLE);
		} else {
			holder.tvWords.setVisibility(View.GONE);
		}
		holder.tvTime.setText(MethodsUtil.formatTimeToString(reward.getRechargeTime()));
		MethodsUtil.setImageViewImageRound(reward.getHeadUrl(), holder.ivHeader);
		BusinessUtil.setUserFlagView(reward.getUserIsSigned(), reward.getUserSignLevel(), reward.isUserIsVip(), reward.isUserIsYVip(), reward.isUserIsTVip(), holder.ivUserFlag, holder.ivPVipFlag, holder.ivYVipFlag, holder.ivTVipFlag);
		// Nickname colour follows only the VIP flag, even though the badge call above also
		// receives the yearly and other VIP flags.
		if (reward.isUserIsVip()) {
			holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
		} else {
			holder.tvNickName.setTextColor(Color.parseColor("#888888"));
		}
		// Appending "" turns the value into a String. For the reply count below this matters,
		// because setText(int) would treat the number as a string resource id.
		holder.tvNickName.setText(reward.getUserName() + "");
		// Sex 0 shows the male icon, and any other value shows the female icon, drawn to the right
		// of the name.
		if (reward.getSex() == 0) {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
		} else {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
		}
		holder.tvReplyCount.setText(reward.getReplyCount() + "");
		// A new listener is set on every bind, replacing the previous one on a recycled view, so
		// the click always uses this position's captured reward.
		holder.ivHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
		private TextView tvNickName;
		private TextView tvReplyCount;
		private TextView tvWords;
		private ImageView ivHeader;
		private ImageView ivUserFlag;
		private ImageView ivPVipFlag;
		private ImageView ivYVipFlag;
		private ImageView ivTVipFlag;
	}
}
