/*
 * Lists the user's circles with a section header above the first row of each group: circles the
 * user created, circles the user manages, and circles the user joined. Each row is compared only
 * with the row before it, so the list must arrive in that group order for every header to appear
 * exactly once.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelCircle;

import java.util.List;

public class AdapterMyCircleList extends AdapterBaseList<ModelCircle> {

	public AdapterMyCircleList(List<ModelCircle> list, Context mContext) {
		super(list, mContext);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder)this.holder;
		holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		holder.tvGroupName = (TextView)view.findViewById(R.id.tvGroupName);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		// The cast relies on this.holder being the MyViewHolder returned by getViewHolder.
		MyViewHolder holder = (MyViewHolder)this.holder;
		ModelCircle item = mItems.get(position);
		holder.tvTitle.setText(item.getName());
		
		// Show a group header whenever the group changes from the previous item
		if(position == 0) {
			// Group is decided in priority order: creator id equal to the logged-in user's id,
			// then isManager == 1, else joined. Every branch sets visibility explicitly, so a
			// recycled row never keeps a stale header.
			if(item.getCreatorUserId() == AccountManager.getInstance().getUserInfo().getId()) {
				holder.tvGroupName.setText("我创建的圈子");
				holder.tvGroupName.setVisibility(View.VISIBLE);
			} else {
				if(item.getIsManager() == 1) {
					holder.tvGroupName.setText("我管理的圈子");
					holder.tvGroupName.setVisibility(View.VISIBLE);
				} else {
					holder.tvGroupName.setText("我加入的圈子");
					holder.tvGroupName.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Example: if the previous row was created by the user and this one has isManager 1
			// and another creator, the managed header shows; if both rows are managed, the header
			// is hidden.
			ModelCircle preItem = mItems.get(position - 1);
			if(preItem.getCreatorUserId() == AccountManager.getInstance().getUserInfo().getId()) {
				if(item.getCreatorUserId() == AccountManager.getInstance().getUserInfo().getId()) {
					holder.tvGroupName.setVisibility(View.GONE);
				} else {
					if(item.getIsManager() == 1) {
						holder.tvGroupName.setText("我管理的圈子");
						holder.tvGroupName.setVisibility(View.VISIBLE);
					} else {
						holder.tvGroupName.setText("我加入的圈子");
						holder.tvGroupName.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A previous row that is neither created nor managed belongs to the joined group,
				// which comes last, so no later header is expected.
				if(preItem.getIsManager() == 1) {
					if(item.getIsManager() == 1) {
						holder.tvGroupName.setVisibility(View.GONE);
					} else {
						holder.tvGroupName.setText("我加入的圈子");
						holder.tvGroupName.setVisibility(View.VISIBLE);
					}
				} else {
					holder.tvGroupName.setVisibility(View.GONE);
				}
			}
		}
		
		
	}

	class MyViewHolder extends ViewHolder {
		private TextView tvTitle;
		private TextView tvGroupName;
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_my_circle_list;
	}
}
