/*
 * Shows book cover images sized to a third of the screen width at a 3:4 aspect and labels the
 * cover whose image URL equals nowCover. Callers set nowCover; a null value labels no row.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelBookCover;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * 功能: 小说封面列表
 */
public class YtAdapterBookCoverList extends AdapterBaseList<ModelBookCover> {
    /**
     * Image URL of the current cover, matched with equals against each item's URL.
     */
    private String nowCover = null;

    public YtAdapterBookCoverList(List<ModelBookCover> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        holder.ivBookCover = (ImageView) view.findViewById(R.id.ivBookCover);
        holder.tvNowCover = (TextView) view.findViewById(R.id.tvNowCover);

        // The cast expects the cover image to sit in a LinearLayout; otherwise getLayoutParams
        // returns another type and the cast fails.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ivBookCover.getLayoutParams();
        int screenWidth = MethodsUtil.getScreenWidth();
        float screenDensity = MethodsUtil.getScreenDensity();
        // Each cover takes a third of the screen width minus 30 dp, e.g. 1080 px at density 3
        // gives (1080 - 90) / 3 = 330 px wide and 330 * 4 / 3 = 440 px high.
        int width = (int) ((screenWidth - 30 * screenDensity) / 3);
        int height = width * 4 / 3;

        params.width = width;
        params.height = height;
        holder.ivBookCover.setLayoutParams(params);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelBookCover bookCover = mItems.get(position);

        MethodsUtil.setImageViewImage(bookCover.getImageUrl(), holder.ivBookCover);
        if (nowCover != null && nowCover.equals(bookCover.getImageUrl())) {
            holder.tvNowCover.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space, so labelled and unlabelled rows keep the same
            // layout.
            holder.tvNowCover.setVisibility(View.INVISIBLE);
        }
    }

    public String getNowCover() {
        return nowCover;
    }

    public void setNowCover(String nowCover) {
        // Only stores the URL; rows already shown update only when they are bound again.
        this.nowCover = nowCover;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_book_cover_list;
    }

    class MyViewHolder extends ViewHolder {
        ImageView ivBookCover;
        TextView tvNowCover;

        MyViewHolder() {
        }
    }

}
