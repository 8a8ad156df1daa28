/*
 * Renders the replies of one comment conversation. Each row shows the avatar, trimmed content,
 * publish time, user flag, a remark-or-device name colored by VIP status, a gender icon, a
 * bracketed city and the floor number. Tapping the reply-count view hands the chosen reply back to
 * the caller and closes the screen. Tapping the avatar requests that user's details. Divider views
 * mark the first and last rows of the list.
 */
package com.soltenor.ytnovel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.model.ModelCommentReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterCommentConversationList extends
		AdapterBaseList<ModelCommentReply> {

	public AdapterCommentConversationList(List<ModelCommentReply> items,
			Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View v) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.ivHead = (ImageView) v.findViewById(R.id.ivHead);
		holder.ivUserFlag = (ImageView) v.findViewById(R.id.ivUserFlag);
		holder.tvComment = (TextView) v.findViewById(R.id.tvComment);
		holder.tvPublishTime = (TextView) v.findViewById(R.id.tvPublishTime);
		holder.tvFloor = (TextView) v.findViewById(R.id.tvFloor);
		// The nickname field is bound to the view with id tvDevice; its text comes from
		// getUserRemarkName, given the user id and the device.
		holder.tvNickName = (TextView) v.findViewById(R.id.tvDevice);
		holder.tvCity = (TextView) v.findViewById(R.id.tvCity);
		holder.tvReplyCount = (TextView) v.findViewById(R.id.tvReplyCount);
		holder.ivLine = v.findViewById(R.id.ivLine);
		holder.ivLine1 = v.findViewById(R.id.ivLine1);

		// Reserves 135 density-independent pixels beside the name: multiplication binds first, so
		// on a 1080-pixel screen at density 3 the cap is 1080 - 405 = 675 pixels, truncated to
		// int. It runs once per inflated view because it does not depend on row data.
		holder.tvNickName.setMaxWidth((int) (MethodsUtil.getScreenWidth() - 135
				* MethodsUtil.getScreenDensity()));
	}

	@Override
	protected void setValuesForViews(View v, final int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;

		final ModelCommentReply reply = mItems.get(position);

		MethodsUtil.setImageViewImageRound(reply.getUserHead(), holder.ivHead);

		// trim is called directly on the content, so every reply must carry non-null content.
		holder.tvComment.setText(reply.getContent().trim());
		holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(reply.getPublishTime()));

		BusinessUtil.setUserFlagView(reply.getUserIsSigned(),
				reply.getUserSignLevel(), reply.isUserIsVip(),
				reply.isUserIsYVip(), reply.isUserIsTVip(), holder.ivUserFlag);

		if (mItems.get(position).isUserIsVip()) {
			holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
		} else {
			holder.tvNickName.setTextColor(Color.parseColor("#888888"));
		}
		holder.tvNickName.setText(BusinessUtil.getUserRemarkName(reply.getUserId(),
				reply.getDevice()));
		// Values 0 and 1 pick the male and female icons; any other value clears all compound
		// drawables so a recycled row loses its old icon.
		if (reply.getUserSex() == 0) {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_male, 0);
		} else if (reply.getUserSex() == 1) {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.wn_icon_female, 0);
		} else {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					0);
		}

		// Commas are stripped before bracketing, so a city of "A,B" is shown as "[AB]"; a null or
		// empty city hides the view.
		if (reply.getUserCity() != null && reply.getUserCity().length() > 0) {
			holder.tvCity.setVisibility(View.VISIBLE);
			holder.tvCity.setText("["
					+ reply.getUserCity().replace(",", "") + "]");
		} else {
			holder.tvCity.setVisibility(View.GONE);
		}
		holder.tvFloor.setText("" + reply.getFloor() + "楼");

		holder.tvReplyCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reply goes into the result intent under the key "reply". putExtra only
				// accepts it as Serializable or Parcelable, so the model must stay one of those.
				// The hosting activity then finishes with RESULT_OK.
				ActivityFrame mContext = (ActivityFrame) AdapterCommentConversationList.this.mContext;
				Intent i = new Intent();
				i.putExtra("reply", reply);
				mContext.setResult(Activity.RESULT_OK, i);
				mContext.finish();
			}
		});

		// Only the first row shows the top line and only the last row shows the bottom line; a
		// single-item list shows both.
		if (position == 0) {
			holder.ivLine.setVisibility(View.VISIBLE);
		} else {
			holder.ivLine.setVisibility(View.GONE);
		}
		if (position == mItems.size() - 1) {
			holder.ivLine1.setVisibility(View.VISIBLE);
		} else {
			holder.ivLine1.setVisibility(View.GONE);
		}

		holder.ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BusinessUtil.requestPlayerInfo((ActivityFrame) mContext,
						reply.getUserId());
			}
		});
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_comment_conversation_list;
	}

	class MyViewHolder extends ViewHolder {
		private ImageView ivHead;
		private ImageView ivUserFlag;
		private TextView tvComment;
		private TextView tvPublishTime;
		private TextView tvFloor;
		private TextView tvNickName;
		private TextView tvCity;
		private TextView tvReplyCount;

		private View ivLine;
		private View ivLine1;
	}
}
