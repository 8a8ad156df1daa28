/*
 * Fills a three-line text row for each purchased chapter with its name, the coins spent, and the
 * purchase time formatted to the minute. initViews stores the three views in the holder, and
 * setValuesForViews fills them from the chapter at that position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelPurchasedChapter;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * Chapters of one book the user has bought: chapter name, coins paid and time of purchase.
 */
public class AdapterPurchasedChapterList extends AdapterBaseList<ModelPurchasedChapter> {

    public AdapterPurchasedChapterList(List<ModelPurchasedChapter> mItems, Context mContext) {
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
        // The coin text goes into the layout's tvDetail view, the middle line.
        holder.tvCoin = (TextView) convertView.findViewById(R.id.tvDetail);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelPurchasedChapter chapter = mItems.get(position);
        holder.tvTitle.setText(chapter.getChapterName());
        // For example, a coin value of 5 shows "花费 5 阅币".
        holder.tvCoin.setText("花费 " + chapter.getCoin() + " 阅币");
        // The time is formatted with the pattern yyyy-MM-dd HH:mm, with "购买于 " in front.
        holder.tvTime.setText("购买于 " + MethodsUtil.formatTimeToString(chapter.getBuyTime(), "yyyy-MM-dd HH:mm"));
    }

    @Override
    protected int getLayResId() {
        // Shares the three-line layout with the reading history list.
        return R.layout.yt_item_text_three_line;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvCoin;
        TextView tvTime;
    }
}
