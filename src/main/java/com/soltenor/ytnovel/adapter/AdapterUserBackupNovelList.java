/*
 * Lists backed-up novel entries, which are plain strings, one per row, reusing the guangchang list
 * layout with its ivNextTag image hidden.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;

import java.util.List;

/**
 * 备份小说列表ListView的Adapter
 * 
 */
public class AdapterUserBackupNovelList extends AdapterBaseList<String> {

	public AdapterUserBackupNovelList(List<String> items, Context context) {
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
		holder.ivNextTag = (ImageView) view.findViewById(R.id.ivNextTag);
		// Hidden once when the views are found, not on each bind; nothing in this adapter shows it
		// again.
		holder.ivNextTag.setVisibility(View.GONE);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		// The string itself is the whole row text.
		holder.tvTitle.setText(mItems.get(position));
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_guangchang_list;
	}

	public class MyViewHolder extends AdapterBaseList<String>.ViewHolder {
		public TextView tvTitle;
		public ImageView ivNextTag;
	}
}
