/*
 * Shows a list of plain strings, one per row, in a single title view.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;

import java.util.List;

public class AdapterEditCommonWords extends AdapterBaseList<String> {
	public AdapterEditCommonWords(List<String> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View v) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
	}

	@Override
	protected void setValuesForViews(View v, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;

		// The row text is the list element at this position as it stands, with no trimming or
		// formatting.
		holder.tvTitle.setText(mItems.get(position));
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_edit_words_list;
	}

	public class MyViewHolder extends ViewHolder {
		public TextView tvTitle;
	}
}
