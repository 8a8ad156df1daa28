/*
 * Lists whole-book purchase records of a signed novel in the same row layout as
 * AdapterSignedNovelMonthBuy. Each row gets a fixed whole-book title plus the total coins, the
 * author's share and the purchase time without its year. Binding runs through getViewHolder,
 * initViews and setValuesForViews on the inherited holder.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelSignedNovelBuyWhole;

import java.util.List;

public class AdapterSignedNovelMonthBuyWhole extends AdapterBaseList<ModelSignedNovelBuyWhole> {

    public AdapterSignedNovelMonthBuyWhole(List<ModelSignedNovelBuyWhole> items, Context context) {
        super(items, context);
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
        public TextView tvTotal;
        public TextView tvAuthor;
        public TextView tvTime;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder viewHolder = ((MyViewHolder) holder);
        viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        viewHolder.tvTotal = (TextView) view.findViewById(R.id.tvTotal);
        viewHolder.tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
        viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
    }

    @Override
    protected void setValuesForViews(View view, int pos) {
        MyViewHolder viewHolder = ((MyViewHolder) holder);
        ModelSignedNovelBuyWhole item = mItems.get(pos);
        // The title is a constant label and is not read from the item, so every row shows the same
        // text.
        viewHolder.tvTitle.setText("全本购买");
        viewHolder.tvTotal.setText("总阅币: "+item.getCoin());
        viewHolder.tvAuthor.setText("作者分成: "+item.getAuthorCoin());
        // The text before the first dash is treated as the year and removed with its dash, so
        // YYYY-MM-DD hh:mm becomes MM-DD hh:mm. Without a dash the time is shown as it is.
        String year = item.getTime().split("-")[0];
        viewHolder.tvTime.setText(item.getTime().replace(year+"-", ""));
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_signed_novel_month_buy;
    }
}
