/*
 * Lists per-chapter purchase records of a signed novel. For each ModelSignedNovelBuy it shows the
 * title, total coins, the author's share and a shortened purchase time. Views are looked up once
 * in initViews and filled in setValuesForViews, both through the inherited holder cast to
 * MyViewHolder.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelSignedNovelBuy;

import java.util.List;

public class AdapterSignedNovelMonthBuy extends AdapterBaseList<ModelSignedNovelBuy> {

    public AdapterSignedNovelMonthBuy(List<ModelSignedNovelBuy> items, Context context) {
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
        ModelSignedNovelBuy item = mItems.get(pos);
        viewHolder.tvTitle.setText(item.getTitle());
        viewHolder.tvTotal.setText("总阅币: "+item.getCoin());
        viewHolder.tvAuthor.setText("作者分成: "+item.getAuthorCoin());
        // Drops the leading year: the text before the first dash is taken as the year, and every
        // occurrence of it followed by a dash is removed, so YYYY-MM-DD hh:mm shows as MM-DD
        // hh:mm. A time with no dash is shown unchanged, and a null time throws.
        String year = item.getTime().split("-")[0];
        viewHolder.tvTime.setText(item.getTime().replace(year+"-", ""));
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_signed_novel_month_buy;
    }
}
