/*
 * Shows each topic type's name as a single title cell in a grid.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelTopicType;

import java.util.List;

public class AdapterTopicTypeGrid extends AdapterBaseList<ModelTopicType> { 
	public AdapterTopicTypeGrid(List<ModelTopicType> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		final MyViewHolder holder = (MyViewHolder) this.holder;
		// A null entry gets blank text, so a reused cell does not keep the name of an earlier
		// type.
		if(mItems.get(position) == null){
			holder.tvTitle.setText("");
		}else{
			holder.tvTitle.setText(mItems.get(position).getName());
		}
	}

	@Override
	protected int getLayResId() {
		// One title-only cell per item.
		return R.layout.yt_item_topic_type_grid;
	}

	class MyViewHolder extends AdapterBaseList<ModelTopicType>.ViewHolder { 
		TextView tvTitle;
	}
}
