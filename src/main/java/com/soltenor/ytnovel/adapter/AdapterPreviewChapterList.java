/*
 * Fills rows of a chapter list for a novel preview with each chapter's name, formatted publish
 * time and word count. A marker icon is given its image once per row in initViews from
 * BusinessUtil.getRightIcon and is made visible only on the row whose list position equals the
 * current chapter index held by the NovelPreviewMananger singleton. setValuesForViews reads the
 * holder fields that initViews filled, changing only the icon's visibility, never its image.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.manager.NovelPreviewMananger;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterPreviewChapterList extends AdapterBaseList<ModelOnlineChapter> {
    public AdapterPreviewChapterList(List<ModelOnlineChapter> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder vh = (MyViewHolder) holder;
        vh.tvTime = (TextView) view.findViewById(R.id.tvTime);
        vh.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        vh.tvReadCount = (TextView) view.findViewById(R.id.tvReadCount);
        vh.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        vh.ivIcon.setImageResource(BusinessUtil.getRightIcon());
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder vh = (MyViewHolder) holder;
        ModelOnlineChapter chapter = mItems.get(position);
        vh.tvTitle.setText(chapter.getChapter_name());
        vh.tvTime.setText("更新: " + MethodsUtil.formatTimeToString(chapter.getPublishTime()));
        // Compares the list position with the manager's current index at bind time, so the list
        // must be in the same order and start from the same index the manager counts from, and the
        // marker moves only when rows are bound again.
        if (position == NovelPreviewMananger.getInstance().getCurChapterIndex()) {
            vh.ivIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without the
            // marker line up.
            vh.ivIcon.setVisibility(View.INVISIBLE);
        }

        String wordText = chapter.getWordCount() + "字";
        vh.tvReadCount.setText(wordText);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_online_chapter_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvReadCount;
        ImageView ivIcon;
    }
}
