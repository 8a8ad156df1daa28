/*
 * Shows a signed novel's statistics, one date per row, as a single multi-line text. It lists word
 * count and the paid-reading and tip shares in coins, plus the ad and monthly-VIP shares in yuan
 * when those are enabled. setValuesForViews reads the adFree and vipFree flags at bind time, so
 * setting them changes what the next bind shows.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelSignedNovelData;

import java.util.List;

public class AdapterSignedNovelMonthData extends AdapterBaseList<ModelSignedNovelData> {

    /**
     * adFree adds the ad-share line and vipFree adds the VIP-share line; both default to false.
     */
    private boolean adFree;
    private boolean vipFree;

    public AdapterSignedNovelMonthData(List<ModelSignedNovelData> items, Context context) {
        super(items, context);
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
        public View ivNextTag;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder viewHolder = ((MyViewHolder) holder);
        viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        viewHolder.ivNextTag = view.findViewById(R.id.ivNextTag);
        // The next-arrow tag is hidden once at lookup and is never shown by this adapter.
        viewHolder.ivNextTag.setVisibility(View.GONE);
    }

    @Override
    protected void setValuesForViews(View view, int pos) {
        MyViewHolder viewHolder = ((MyViewHolder) holder);
        ModelSignedNovelData item = mItems.get(pos);
        String text = "日期: " + item.getDate()
                + "\n字数: " + item.getTotalWord()
                + "\n付费分成: " + item.getTotalAuthorBuy() + " 阅币"
                + "\n打赏分成: " + item.getTotalAuthorReward() + " 阅币";
        if (adFree) {
            // An ad total of exactly "-1" prints a not-counted placeholder in place of an amount.
            // The value must be non-null whenever adFree is set, since equals is called on it.
            if (item.getTotalAuthorAd().equals("-1")) {
                text += "\n广告分成：未统计";
            } else {
                text += "\n广告分成：" + item.getTotalAuthorAd() + " 元";
            }
        }
        if (vipFree) {
            text += "\n包月分成：" + item.getTotalAuthorVip() + " 元";
        }
        viewHolder.tvTitle.setText(text);
    }

    public boolean isAdFree() {
        return adFree;
    }

    public void setAdFree(boolean adFree) {
        this.adFree = adFree;
    }

    public boolean isVipFree() {
        return vipFree;
    }

    public void setVipFree(boolean vipFree) {
        this.vipFree = vipFree;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_guangchang_list;
    }
}
