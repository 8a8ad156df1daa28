/*
 * Shows the players who follow the current user. Each row has an avatar, status flags, a display
 * name coloured by VIP status with a sex icon, the city, the signature, and a button labelled by
 * whether the follow is mutual. Tapping the avatar opens that player's home page. The follow
 * button and the remove icon pass the row's relationship item back to the hosting fan list
 * activity, which shows the matching dialog, so the adapter's context must be that activity.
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
import com.soltenor.ytnovel.activity.ActivityMyFanPlayerList;
import com.soltenor.ytnovel.activity.ActivityPlayerHomePage;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelPlayerShip;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * 粉丝列表
 *
 */
public class AdapterMyFanPlayerList extends AdapterBaseList<ModelPlayerShip> {

	public AdapterMyFanPlayerList(List<ModelPlayerShip> list, Context mContext) {
		super(list, mContext);
	}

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
		holder.tvShip = (TextView)view.findViewById(R.id.tvShip);
		holder.ivRemove = (ImageView)view.findViewById(R.id.ivRemove);
		// The button background is set once at bind time; setValuesForViews only changes its text
		// and listener.
		holder.tvShip.setBackgroundResource(BusinessUtil.getButtonBg());
		
	}

	@Override
	protected void setValuesForViews(View view, final int position) {
		MyViewHolder holder = (MyViewHolder)this.holder;
		// Each item wraps a player plus a ship relationship code; the player fills the display
		// fields and the wrapper decides the button label.
		final ModelPlayer player = mItems.get(position).getPlayer();
		MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), holder.ivHeader);
		BusinessUtil.setUserFlagView(player.getIsSigned(), player.getSignLevel(), player.isVip(), 
				player.isYVip(), player.isTVip(), 
				holder.ivUserFlag, holder.ivPVipFlag, holder.ivYVipFlag, holder.ivTVipFlag);
		// VIP players get a distinct name colour; every other player gets the default grey, reset
		// each time so recycled rows do not keep the VIP colour.
		if(player.isVip()) {
			holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
		} else {
			holder.tvNickName.setTextColor(Color.parseColor("#444444"));
		}
		String remark = BusinessUtil.getUserRemarkName(player.getId(), player.getNickName());
		holder.tvNickName.setText(remark);
		// Sex 0 gets the male icon; every other value gets the female icon.
		if(player.getSex() == 0) {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
		} else {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
		}
		// The city is shown in brackets with every comma removed, so "Zhejiang,Hangzhou" becomes
		// "[ZhejiangHangzhou]"; a null or empty city hides the view.
		if(player.getUserCity() != null && player.getUserCity().length() > 0) {
			holder.tvCity.setVisibility(View.VISIBLE);
			holder.tvCity.setText("["+player.getUserCity().replace(",", "")+"]");
		} else {
			holder.tvCity.setVisibility(View.GONE);
		}
		// A null signature and an empty signature both show the same placeholder line.
		if(player.getSignature() == null || player.getSignature().length() == 0) {
			holder.tvSign.setText("TA还什么都没有说!");
		} else {
			holder.tvSign.setText(""+player.getSignature());
		}
		
		holder.ivHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This cast requires mContext to be an ActivityFrame, and passing the player as an
				// extra requires ModelPlayer to be Serializable or Parcelable.
				ActivityFrame activity = ((ActivityFrame)mContext);
				Intent intent = new Intent(activity, ActivityPlayerHomePage.class);
				intent.putExtra("player", player);
				activity.startActivity(intent);
			}
		});
		
		
		
		// Ship code 2 labels the button as a mutual follow; any other value labels it as follow
		// back.
		if(mItems.get(position).getShip() == 2) {
			holder.tvShip.setText("互关");
		} else {
			holder.tvShip.setText("回关");
		}
		// Both listeners read mItems at the captured position when clicked, so they act on
		// whatever item sits at that index at that time.
		holder.tvShip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ActivityMyFanPlayerList)mContext).showFanMoreOpDialog(mItems.get(position));
				}
			});
		holder.ivRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityMyFanPlayerList)mContext).showRemoveFanDialog(mItems.get(position));
			}
		});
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
		private TextView tvShip;
		private ImageView ivRemove;
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_my_fan_player_list;
	}
}
