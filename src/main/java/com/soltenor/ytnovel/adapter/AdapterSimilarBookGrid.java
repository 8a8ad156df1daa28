package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * Three-column cover grid of the book detail page ("same author" and "similar books"): cover,
 * name and type, as the audio book grid shows them.
 */
public class AdapterSimilarBookGrid extends AdapterBaseList<ModelBook> {

    /**
     * Three columns share the screen width less 90dp; computed once when the class loads.
     */
    private static int width = (MethodsUtil.getScreenWidth() - (int) (90 * MethodsUtil.getScreenDensity())) / 3;

    public AdapterSimilarBookGrid(List<ModelBook> list, Context context) {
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
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.tvType = (TextView) view.findViewById(R.id.tvType);
        holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
        holder.ivVipNovelFlag = (ImageView) view.findViewById(R.id.ivVipNovelFlag);
        holder.flCover = (FrameLayout) view.findViewById(R.id.flCover);

        holder.tvTitle.getLayoutParams().width = width;
        holder.tvType.getLayoutParams().width = width;
        // Covers are 3:4 (width:height).
        holder.flCover.getLayoutParams().width = width;
        holder.flCover.getLayoutParams().height = width * 4 / 3;
        holder.ivImage.getLayoutParams().width = width;
        holder.ivImage.getLayoutParams().height = width * 4 / 3;
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelBook book = mItems.get(position);
        holder.tvTitle.setText(book.getBookName());
        holder.tvType.setText(book.getTypeName());
        MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), holder.ivImage);
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "vipIcon").equals("1") && book.getVipFree() == 1) {
            holder.ivVipNovelFlag.setVisibility(View.VISIBLE);
        } else {
            holder.ivVipNovelFlag.setVisibility(View.GONE);
        }
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle, tvType;
        ImageView ivImage, ivVipNovelFlag;
        FrameLayout flCover;
    }
}
