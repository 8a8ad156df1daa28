/*
 * Binds online chapters to rows showing each chapter's title, update time and price figures. It
 * reuses the online chapter list layout but hides that layout's icon view once in initViews.
 * setValuesForViews then fills the text from the chapter at the given position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class YtAdapterBookPayDetail extends AdapterBaseList<ModelOnlineChapter> {


    public YtAdapterBookPayDetail(List<ModelOnlineChapter> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTime = (TextView) v.findViewById(R.id.tvTime);
        holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        holder.tvReadCount = (TextView) v.findViewById(R.id.tvReadCount);
        holder.ivIcon = v.findViewById(R.id.ivIcon);
        // Hidden here, once per row view, and never shown again by setValuesForViews, so this
        // adapter's rows never show the icon.
        holder.ivIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelOnlineChapter chapter = mItems.get(position);
        holder.tvTitle.setText(chapter.getChapter_name());
        holder.tvTime.setText("更新: " + MethodsUtil.formatTimeToString(chapter.getPublishTime()));
        String str = chapter.getWordCount() + "字," + chapter.getPrice() + "阅币　　共" + chapter.getEarnCoin() + "阅币";
        holder.tvReadCount.setText(str);

    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_online_chapter_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        View ivIcon;
        TextView tvReadCount;
    }

}
