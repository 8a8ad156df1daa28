/*
 * Lists a novel's chapters, each with its title, its word count and a status line reporting
 * publishing or cloud backup state. setValuesForViews resets the status color on every bind, then
 * picks the status text from the publish id, the remote id and the last upload time, in that order
 * of precedence. When promptFirstChapter is on, the last row's status is replaced with a red note
 * saying that chapter is really the first one, which implies the rows run from latest to earliest.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterNovelChapterList extends AdapterBaseList<ModelNovelChapter> {

    public AdapterNovelChapterList(List<ModelNovelChapter> data, Context context) {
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
        holder.tvPublished = (TextView) view.findViewById(R.id.tvPublished);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTitle.setText(mItems.get(position).getTitle());
        holder.tvWordCount.setText(mItems.get(position).getWordCount() + " 字");
        // The color is reset before the branches because the first-chapter case below turns it
        // red. Without this reset, a view bound earlier as the last row would keep the red color.
        holder.tvPublished.setTextColor(mContext.getResources().getColor(R.color.detail_text_color));
        // A positive publish id wins over any backup information. Otherwise a positive remote id
        // means a backup exists, and an upload time of 0 shows that time as unknown.
        if (mItems.get(position).getPublishId() > 0) {
            holder.tvPublished.setText("已发布");
        } else {
            if (mItems.get(position).getRemoteId() > 0) {
                if (mItems.get(position).getLastUploadTime() != 0) {
                    String prompt = "上次云端备份时间:" + MethodsUtil.formatTimeToString(mItems.get(position).getLastUploadTime());
                    holder.tvPublished.setText(prompt);
                } else {
                    holder.tvPublished.setText("上次云端备份时间:未知");
                }
            } else {
                holder.tvPublished.setText("未进行云端备份");
            }
        }
        if (promptFirstChapter) {
            int chapterPosition = position;
            if (chapterPosition == mItems.size() - 1) {
                holder.tvPublished.setText("这章才是第一章");
                holder.tvPublished.setTextColor(Color.parseColor("#ff0000"));
            }
        }
    }

    public class MyViewHolder extends ViewHolder {
        private TextView tvTitle, tvWordCount, tvPublished;

        public MyViewHolder() {

        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_novel_chapter_list;
    }

    private boolean promptFirstChapter;

    public boolean isPromptFirstChapter() {
        return promptFirstChapter;
    }

    public void setPromptFirstChapter(boolean promptFirstChapter) {
        this.promptFirstChapter = promptFirstChapter;
    }
}
