/*
 * Lists the user's gift box entries, each row showing the gift image and the name followed by X
 * and the count. For example, name "Rose" with count 3 shows "RoseX3". The layout's gold field is
 * hidden when the views are bound and is never shown by this adapter.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelGiftBox;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterMyGiftList extends AdapterBaseList<ModelGiftBox> {

	public AdapterMyGiftList(List<ModelGiftBox> list, Context mContext) {
		super(list, mContext);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder)this.holder;
		holder.tvName = (TextView)view.findViewById(R.id.tvName);
		holder.ivIcon = (ImageView)view.findViewById(R.id.ivIcon);
		holder.tvGold = (TextView)view.findViewById(R.id.tvGold);
		holder.tvGold.setVisibility(View.GONE);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		final MyViewHolder holder = (MyViewHolder)this.holder;
		// The name and count are joined with no spaces; a null name would print as "null".
		holder.tvName.setText(mItems.get(position).getName()+"X"+mItems.get(position).getCount());
		MethodsUtil.setImageViewImage(mItems.get(position).getImageUrl(), holder.ivIcon);
	}

	class MyViewHolder extends ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvGold;
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_gift_list;
	}
}
