/*
 * Shows a book's chapter titles in the player's chapter picker and marks one row with an icon: the
 * row whose position equals curChapterIndex. Callers store the current index through
 * setCurChapterIndex, and each bind compares it with the row position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelChapter;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.List;

/**
 * 播放器选择章节列表适配器
 */
public class YtAdapterBookChapterForPlayerList extends AdapterBaseList<ModelChapter> {

    /**
     * Position of the marked row; -1 matches no position, so no row shows the icon.
     */
    private int curChapterIndex = -1;

    public YtAdapterBookChapterForPlayerList(List<ModelChapter> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        final MyViewHolder holder = (MyViewHolder) this.holder;

        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

        // The icon image is set once per created row; binding only toggles its visibility.
        holder.ivIcon.setImageResource(BusinessUtil.getRightIcon());
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelChapter chapter = mItems.get(position);

        String sChapterName = chapter.getChapterName();
        if (sChapterName != null) {
            sChapterName = sChapterName.replace("　", " ");
            sChapterName = sChapterName.trim();
            holder.tvTitle.setText(sChapterName);
        } else {
            holder.tvTitle.setText("");
        }

        if (curChapterIndex == position) {
            holder.ivIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows without the icon keep the
            // same layout.
            holder.ivIcon.setVisibility(View.INVISIBLE);
        }
    }

    public int getCurChapterIndex() {
        return curChapterIndex;
    }

    public void setCurChapterIndex(int curChapterIndex) {
        // Only stores the index; rows already on screen keep their old icon state until they are
        // bound again.
        this.curChapterIndex = curChapterIndex;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_book_chapter_for_player_list;
    }

    public class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        ImageView ivIcon;
    }

}
