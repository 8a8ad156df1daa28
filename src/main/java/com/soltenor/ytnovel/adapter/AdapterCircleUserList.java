/*
 * Binds each circle member to one list row: a round avatar, a user-flag icon, a nickname colored
 * by VIP status with a gender icon, an optional last-speak time and an optional role and job-title
 * line. The base list adapter holds the items, context and current holder. This subclass supplies
 * the row layout and creates its holder. initViews looks up the row's views, and setValuesForViews
 * fills them for one position. Tapping the avatar asks for that member's details through the
 * hosting ActivityFrame.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.model.ModelCircleUser;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterCircleUserList extends AdapterBaseList<ModelCircleUser> {

	public AdapterCircleUserList(List<ModelCircleUser> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View v) {
		// The cast only holds if the inherited holder is the MyViewHolder that getViewHolder
		// created, so both methods must keep using the same holder type.
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.ivHeader = (ImageView) v.findViewById(R.id.ivHeader);
		holder.ivUserFlag = (ImageView) v.findViewById(R.id.ivUserFlag);
		holder.tvNickName = (TextView) v.findViewById(R.id.tvNickName);
		holder.tvJobTitle = (TextView) v.findViewById(R.id.tvJobTitle);
		holder.tvLastSpeak = (TextView) v.findViewById(R.id.tvLastSpeak);
	}

	@Override
	protected void setValuesForViews(View v, final int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;

		final ModelCircleUser player = mItems.get(position);
		MethodsUtil.setImageViewImageRound(player.getHeaderUrl(),
				holder.ivHeader);
		BusinessUtil.setUserFlagView(player.getUserIsSigned(),
				player.getUserSignLevel(), player.isUserIsVip(),
				player.isUserIsYVip(), player.isUserIsTVip(),
				holder.ivUserFlag);

		// Both branches set a color, so a recycled row never keeps the VIP color of the member it
		// showed before.
		if (mItems.get(position).isUserIsVip()) {
			holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
		} else {
			holder.tvNickName.setTextColor(Color.parseColor("#444444"));
		}
		holder.tvNickName.setText("" + player.getNickName());
		// Only 0 gets the male icon; every other value, including one outside 0 and 1, gets the
		// female icon.
		if (player.getSex() == 0) {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_male, 0);
		} else {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.wn_icon_female, 0);
		}

		// A time of 0 or less hides the line with GONE, so the row collapses instead of leaving an
		// empty gap.
		if (player.getLastSpeakTime() > 0) {
			holder.tvLastSpeak.setText("最后发言:"
					+ MethodsUtil.formatTimeToString(player.getLastSpeakTime()));
			holder.tvLastSpeak.setVisibility(View.VISIBLE);
		} else {
			holder.tvLastSpeak.setVisibility(View.GONE);
		}

		String jobTitle = "";
		if (player.getIsCreator() == 1) {
			jobTitle = "圈主　";
		} else if (player.getIsManager() == 1) {
			jobTitle = "管理员　";
		}
		if (player.getJobTitle() != null && player.getJobTitle().length() > 0) {
			jobTitle = jobTitle + "职位:" + player.getJobTitle();
		}
		if (jobTitle.length() > 0) {
			holder.tvJobTitle.setVisibility(View.VISIBLE);
			holder.tvJobTitle.setText(jobTitle);
		} else {
			holder.tvJobTitle.setVisibility(View.GONE);
		}

		// The listener is set again on every bind so a recycled avatar opens the member now in
		// that row; the context must be an ActivityFrame or the cast fails on click.
		holder.ivHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BusinessUtil.requestPlayerInfo((ActivityFrame) mContext,
						player.getUserId());
			}
		});
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_circle_user_list;
	}

	/**
	 * Filled once in initViews and reused for every later bind of the same row view.
	 */
	class MyViewHolder extends ViewHolder {
		private ImageView ivHeader;
		private ImageView ivUserFlag;
		private TextView tvNickName;
		private TextView tvLastSpeak;
		private TextView tvJobTitle;
	}
}
