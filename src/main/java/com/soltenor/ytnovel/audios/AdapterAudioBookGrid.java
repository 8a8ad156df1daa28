/*
 * Lays out audio books as fixed-size cover cells in a three-column grid. It overrides the hooks of
 * AdapterBaseList and works through the inherited holder field and mItems list. initViews looks up
 * each cell's views and sizes them from one shared column width. setValuesForViews then fills in
 * the title, type and cover, and sets whether the VIP flag shows.
 */
package com.soltenor.ytnovel.audios;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * 适配器
 */
public class AdapterAudioBookGrid extends AdapterBaseList<ModelAudioBook>  {

    /**
     * Computed once, when the class loads: the screen width minus 90dp, split into three columns.
     * For example, a 1080px screen at density 3 gives 1080 - 270 = 810, and 810 / 3 = 270px per
     * cell.
     */
    private static int width = MethodsUtil.getScreenWidth();
    static {
        width = width - (int)(90* MethodsUtil.getScreenDensity());
        width = width / 3;
    }

    public AdapterAudioBookGrid(List<ModelAudioBook> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_book_grid;
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder)this.holder;
        holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        holder.tvType = (TextView)view.findViewById(R.id.tvType);

        // The title and type labels take the column width, so their text wraps or clips inside the
        // cell instead of widening it.
        holder.tvTitle.getLayoutParams().width = width;
        holder.tvType.getLayoutParams().width = width;

        holder.ivImage = (ImageView)view.findViewById(R.id.ivImage);
        holder.ivVipNovelFlag = (ImageView)view.findViewById(R.id.ivVipNovelFlag);

        holder.flCover = (FrameLayout)view.findViewById(R.id.flCover);
        holder.flCover.getLayoutParams().width = width;
        // The cover is 3:4 portrait, so its height is width * 4 / 3 with integer division. For
        // example, 270 gives 360.
        holder.flCover.getLayoutParams().height = width * 4 / 3;

        holder.ivImage.getLayoutParams().width = width;
        holder.ivImage.getLayoutParams().height = width * 4 / 3;
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder)this.holder;
        final ModelAudioBook bookInfo = mItems.get(position);

        holder.tvTitle.setText(bookInfo.getName());
        holder.tvType.setText(bookInfo.getTypeName());
        MethodsUtil.setBookCoverImage(bookInfo.getName(), bookInfo.getCoverImage(),holder.ivImage);

        // The flag shows only when the online "vipIcon" setting is exactly "1" and the book's
        // vipFree is 1. Every other case sets it to GONE, so a recycled cell drops a flag it
        // showed before.
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance,
                "vipIcon").equals("1") && bookInfo.getVipFree() == 1) {
            holder.ivVipNovelFlag.setVisibility(View.VISIBLE);
        } else {
            holder.ivVipNovelFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the view references that initViews finds, so setValuesForViews can reuse them without
     * new lookups.
     */
    class MyViewHolder extends ViewHolder {
        TextView tvTitle, tvType;

        ImageView ivImage, ivVipNovelFlag;

        FrameLayout flCover;
    }
}
