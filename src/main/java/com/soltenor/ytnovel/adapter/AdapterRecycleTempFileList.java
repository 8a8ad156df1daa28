package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;

import java.util.List;

/**
 * 某天自动保存的临时章节文件列表的Adapter。
 * Each item is a file name written by BusinessUtil.saveToTempFiles: the start and end of the
 * content, "__", the save time as HH_mm_ss, then ".novel".
 */
public class AdapterRecycleTempFileList extends AdapterBaseList<String> {

	public AdapterRecycleTempFileList(List<String> items, Context context) {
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
		holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		String name = mItems.get(position);
		if (name.endsWith(".novel")) {
			name = name.substring(0, name.length() - ".novel".length());
		}
		// "__" only ever appears as the separator before the time, so the last one splits the name.
		String time = "";
		int index = name.lastIndexOf("__");
		if (index >= 0) {
			time = name.substring(index + 2).replace("_", ":");
			name = name.substring(0, index);
		}
		holder.tvTitle.setText(name);
		holder.tvTime.setText(time.length() > 0 ? "保存时间: " + time : "");
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_recycle_temp_file_list;
	}

	public class MyViewHolder extends ViewHolder {
		public TextView tvTitle;
		public TextView tvTime;
	}
}
