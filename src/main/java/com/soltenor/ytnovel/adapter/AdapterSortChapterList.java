/*
 * Binds one row per ModelNovelChapter in the order of the list it is given, showing the title and
 * the word count. initViews fills the holder that setValuesForViews then reads.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelNovelChapter;

import java.util.List;

/**
 * 章节排序列表(DragSortListView)的Adapter: 每行显示章节标题和字数，整行都可以拖动
 */
public class AdapterSortChapterList extends AdapterBaseList<ModelNovelChapter> {

	public AdapterSortChapterList(List<ModelNovelChapter> data, Context context) {
		super(data, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		holder.tvWordCount = (TextView) view.findViewById(R.id.tvWordCount);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		ModelNovelChapter chapter = mItems.get(position);
		holder.tvTitle.setText(chapter.getTitle());
		// The count is shown with the unit appended, e.g. 3200 becomes "3200 字".
		holder.tvWordCount.setText(chapter.getWordCount() + " 字");
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_sort_chapter_list;
	}

	public class MyViewHolder extends ViewHolder {
		private TextView tvTitle, tvWordCount;
	}
}
