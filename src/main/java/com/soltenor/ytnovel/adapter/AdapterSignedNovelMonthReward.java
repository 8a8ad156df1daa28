/*
 * Lists tip records of a signed novel. For each ModelSignedNovelReward it shows the device, the
 * total tip and the author's share in coins, and the tip time without its year. getViewHolder,
 * initViews and setValuesForViews fill the four TextViews of yt_item_signed_novel_month_reward
 * through the inherited holder, which must be this adapter's MyViewHolder.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelSignedNovelReward;

import java.util.List;

public class AdapterSignedNovelMonthReward extends AdapterBaseList<ModelSignedNovelReward> {

    public AdapterSignedNovelMonthReward(List<ModelSignedNovelReward> items, Context context) {
        super(items, context);
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvDevice;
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
        viewHolder.tvDevice = (TextView) view.findViewById(R.id.tvDevice);
        viewHolder.tvTotal = (TextView) view.findViewById(R.id.tvTotal);
        viewHolder.tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
        viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
    }

    @Override
    protected void setValuesForViews(View view, int pos) {
        MyViewHolder viewHolder = ((MyViewHolder) holder);
        ModelSignedNovelReward item = mItems.get(pos);
        viewHolder.tvDevice.setText(item.getDevice());
        viewHolder.tvTotal.setText("总打赏: "+item.getCoin()+" 阅币");
        viewHolder.tvAuthor.setText("作者分成: "+item.getAuthorCoin()+" 阅币");
        // As in the purchase adapters, the text before the first dash is taken as the year and
        // removed with its dash, so YYYY-MM-DD hh:mm becomes MM-DD hh:mm. A time with no dash is
        // left as it is, and a null time throws.
        String year = item.getTime().split("-")[0];
        viewHolder.tvTime.setText(item.getTime().replace(year+"-", ""));
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_signed_novel_month_reward;
    }
}
