/*
 * Lists chapter backups of a novel kept on the server, binding each ModelServerNovelChapter's
 * title, word count and last backup time into a yt_item_server_novel_chapter_list row.
 * getViewHolder creates MyViewHolder, initViews finds its three TextViews, and setValuesForViews
 * fills them from mItems at the given position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelServerNovelChapter;

import java.util.List;

public class AdapterServerNovelChapterList extends AdapterBaseList<ModelServerNovelChapter> {

    public AdapterServerNovelChapterList(List<ModelServerNovelChapter> items, Context context) {
        super(items, context);
    }

    public class MyViewHolder extends ViewHolder {
        private TextView tvTitle;
        private TextView tvBackupTime;
        private TextView tvWordCount;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        viewHolder.tvBackupTime = (TextView) view.findViewById(R.id.tvBackupTime);
        viewHolder.tvWordCount = (TextView) view.findViewById(R.id.tvWordCount);
    }

    @Override
    protected void setValuesForViews(View view, int pos) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvTitle.setText(mItems.get(pos).getTitle());
        // Word count and backup time get their labels through string concatenation, so a null
        // value shows as the text null.
        viewHolder.tvWordCount.setText("字数:"+mItems.get(pos).getWordCount());
        viewHolder.tvBackupTime.setText("最后备份时间:"+mItems.get(pos).getUpdateTime());
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_server_novel_chapter_list;
    }
}
