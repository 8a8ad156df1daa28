/*
 * Shows the players the current user follows, using the same row fields as the fan list plus
 * section headers for special follows, common follows and all follows. The caller sets
 * specialCount and commonCount. The list must hold that many special items first, then that many
 * common items, then the rest, because headers are placed by index alone. The follow-state button
 * opens the hosting follow list activity's options dialog for the row's item.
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
import com.soltenor.ytnovel.activity.ActivityMyFollowPlayerList;
import com.soltenor.ytnovel.activity.ActivityPlayerHomePage;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelPlayerShip;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * 已关注的用户列表
 *
 */
public class AdapterMyFollowPlayerList extends AdapterBaseList<ModelPlayerShip> {

	public AdapterMyFollowPlayerList(List<ModelPlayerShip> list, Context mContext) {
		super(list, mContext);
	}
	
	/**
	 * Number of leading items in the special section; it stays 0 until the caller sets it.
	 */
	private int specialCount;
	/**
	 * Number of items right after the special section that form the common section.
	 */
	private int commonCount;

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder)this.holder;
		holder.ivHeader = (ImageView)view.findViewById(R.id.ivHeader);
		holder.ivUserFlag = (ImageView)view.findViewById(R.id.ivUserFlag);
		holder.ivPVipFlag = (ImageView)view.findViewById(R.id.ivPVipFlag);
		holder.ivYVipFlag = (ImageView)view.findViewById(R.id.ivYVipFlag);
		holder.ivTVipFlag = (ImageView)view.findViewById(R.id.ivTVipFlag);
		holder.tvNickName = (TextView)view.findViewById(R.id.tvNickName);
		holder.tvCity = (TextView)view.findViewById(R.id.tvCity);
		holder.tvSign = (TextView)view.findViewById(R.id.tvSign);
		holder.tvGroupName = (TextView)view.findViewById(R.id.tvGroupName);
		holder.tvShip = (TextView)view.findViewById(R.id.tvShip);
		holder.tvShip.setBackgroundResource(BusinessUtil.getButtonBg());
	}

	@Override
	protected void setValuesForViews(View view, final int position) {
		MyViewHolder holder = (MyViewHolder)this.holder;
		final ModelPlayer player = mItems.get(position).getPlayer();
		MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), holder.ivHeader);
		BusinessUtil.setUserFlagView(player.getIsSigned(), player.getSignLevel(), player.isVip(), 
				player.isYVip(), player.isTVip(), 
				holder.ivUserFlag, holder.ivPVipFlag, holder.ivYVipFlag, holder.ivTVipFlag);
		if(player.isVip()) {
			holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
		} else {
			holder.tvNickName.setTextColor(Color.parseColor("#444444"));
		}
		String remark = BusinessUtil.getUserRemarkName(player.getId(), player.getNickName());
		holder.tvNickName.setText(remark);
		if(player.getSex() == 0) {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
		} else {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
		}
		if(player.getUserCity() != null && player.getUserCity().length() > 0) {
			holder.tvCity.setVisibility(View.VISIBLE);
			holder.tvCity.setText("["+player.getUserCity().replace(",", "")+"]");
		} else {
			holder.tvCity.setVisibility(View.GONE);
		}
		if(player.getSignature() == null || player.getSignature().length() == 0) {
			holder.tvSign.setText("TA还什么都没有说!");
		} else {
			holder.tvSign.setText(""+player.getSignature());
		}
		
		holder.ivHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityFrame activity = ((ActivityFrame)mContext);
				Intent intent = new Intent(activity, ActivityPlayerHomePage.class);
				intent.putExtra("player", player);
				activity.startActivity(intent);
			}
		});
		
		// Group headers: special follows first, then common follows, then all follows
		if(position == 0) {
			// Row 0 always shows a header, titled after the first non-empty section: special, then
			// common, then all.
			holder.tvGroupName.setVisibility(View.VISIBLE);
			if(specialCount > 0) {
				holder.tvGroupName.setText("特别关注");
			} else if(commonCount > 0){
				holder.tvGroupName.setText("共同关注");
			} else {
				holder.tvGroupName.setText("全部关注");
			}
		} else {
			// Example: with specialCount 2 and commonCount 3, row 0 shows the special header, row
			// 2 the common header, row 5 the all header, and every other row hides it.
			if(specialCount > 0 && commonCount > 0) {
				if(position == specialCount) {
					holder.tvGroupName.setVisibility(View.VISIBLE);
					holder.tvGroupName.setText("共同关注");
				} else if(position == specialCount + commonCount) {
					holder.tvGroupName.setVisibility(View.VISIBLE);
					holder.tvGroupName.setText("全部关注");
				} else {
					holder.tvGroupName.setVisibility(View.GONE);
				}
			} else {
				// With at most one count non-zero, the first section starts at row 0, so the only
				// remaining boundary is specialCount + commonCount. For example, specialCount 0
				// and commonCount 4 put the all header at row 4. When both counts are 0 the sum is
				// 0, so no row after 0 matches.
				if(position == specialCount + commonCount) {
					holder.tvGroupName.setVisibility(View.VISIBLE);
					holder.tvGroupName.setText("全部关注");
				} else {
					holder.tvGroupName.setVisibility(View.GONE);
				}
			}
		}
		
		// Ship code 2 labels the button as mutual follow; any other value shows the plain followed
		// label.
		if(mItems.get(position).getShip() == 2) {
			holder.tvShip.setText("互相关注");
		} else {
			holder.tvShip.setText("已关注");
		}
		holder.tvShip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ActivityMyFollowPlayerList)mContext).showFollowMoreOpDialog(mItems.get(position));
				}
			});
	}

	public int getSpecialCount() {
		return specialCount;
	}

	/**
	 * Counts are read only while rows are filled, so rows already drawn keep their headers until
	 * they are bound again.
	 */
	public void setSpecialCount(int specialCount) {
		this.specialCount = specialCount;
	}

	public int getCommonCount() {
		return commonCount;
	}

	public void setCommonCount(int commonCount) {
		this.commonCount = commonCount;
	}

	class MyViewHolder extends ViewHolder {
		private ImageView ivHeader;
		private ImageView ivUserFlag;
		private ImageView ivPVipFlag;
		private ImageView ivYVipFlag;
		private ImageView ivTVipFlag;
		private TextView tvNickName;
		private TextView tvCity;
		private TextView tvSign;
		private TextView tvGroupName;
		private TextView tvShip;
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_my_follow_player_list;
	}
}
