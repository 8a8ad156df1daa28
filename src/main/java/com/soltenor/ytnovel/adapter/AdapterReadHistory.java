/*
 * Fills a three-line text row for each local reading history record with the book name, an
 * optional author line and the last reading time formatted to the minute. initViews stores the
 * three views in the holder, and setValuesForViews fills them from the record at that position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelBookReadHistory;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * Local reading history: one row per book with its author and the time it was last read.
 */
public class AdapterReadHistory extends AdapterBaseList<ModelBookReadHistory> {

    public AdapterReadHistory(List<ModelBookReadHistory> mItems, Context mContext) {
        super(mItems, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        // The author goes into the layout's tvDetail view, the middle line.
        holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvDetail);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelBookReadHistory history = mItems.get(position);
        holder.tvTitle.setText(history.getBookName());
        // A record without an author shows no author line text.
        if (history.getAuthor() != null && history.getAuthor().length() > 0) {
            holder.tvAuthor.setText("作者: " + history.getAuthor());
        } else {
            // The text is set to empty explicitly, so a reused row does not keep an earlier book's
            // author.
            holder.tvAuthor.setText("");
        }
        // The last reading time uses the pattern yyyy-MM-dd HH:mm, with "最近阅读: " in front.
        holder.tvTime.setText("最近阅读: " + MethodsUtil.formatTimeToString(history.getLastTime(), "yyyy-MM-dd HH:mm"));
    }

    @Override
    protected int getLayResId() {
        // Same three-line layout as the purchased chapter list.
        return R.layout.yt_item_text_three_line;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvTime;
    }
}
