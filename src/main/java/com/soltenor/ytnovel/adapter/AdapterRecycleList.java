/*
 * Shows deleted chapters from a list of ModelRecycle, one row each, with a title that falls back
 * to a placeholder and a shortened preview of the content. Binding reads the holder that initViews
 * filled for the same row.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelRecycle;

import java.util.List;

/**
 * 回收站（误删除的章节）列表的Adapter: 每行显示标题和内容的开头
 */
public class AdapterRecycleList extends AdapterBaseList<ModelRecycle> {

	public AdapterRecycleList(List<ModelRecycle> items, Context context) {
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
		holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		ModelRecycle item = mItems.get(position);
		// A deleted chapter or idea may have had no title yet.
		if (item.getTitle() == null || item.getTitle().trim().length() == 0) {
			// A title made only of spaces also gets the placeholder, because it is trimmed before
			// the length check.
			holder.tvTitle.setText("未命名");
		} else {
			holder.tvTitle.setText(item.getTitle());
		}
		// The row shows only the start of the content; the whole text is on ActivityRecycleDetail.
		String content = item.getContent() == null ? "" : item.getContent().trim();
		// Trimming comes first, so surrounding whitespace does not count. A 100-character text
		// shows its first 60 characters plus "……", while a text of exactly 60 stays whole.
		if (content.length() > 60) {
			content = content.substring(0, 60) + "……";
		}
		holder.tvContent.setText(content);
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_recycle_list;
	}

	public class MyViewHolder extends ViewHolder {
		public TextView tvTitle;
		public TextView tvContent;
	}
}
