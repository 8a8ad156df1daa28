/*
 * Binds a list of ModelNovelApp entries to rows of the yt_item_novel_app layout, each row holding
 * one name and one icon. The inherited holder field carries the view references: initViews fills
 * it from the row view, and setValuesForViews reads it back to write the item at the given
 * position. Both casts assume holder is the MyViewHolder that getViewHolder creates; any other
 * holder type throws ClassCastException.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelNovelApp;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterNovelApp extends AdapterBaseList<ModelNovelApp> {
    public AdapterNovelApp(List<ModelNovelApp> data, Context context) {
        super(data, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvAppName = (TextView) view.findViewById(R.id.tvAppName);
        myViewHolder.ivLogo = (ImageView) view.findViewById(R.id.ivLogo);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        ModelNovelApp app = mItems.get(position);
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvAppName.setText(app.getAppName());
        // Loading the icon is left to MethodsUtil, which gets the item's URL and the target view.
        MethodsUtil.setImageViewImage(app.getIconUrl(), myViewHolder.ivLogo);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_novel_app;
    }

    class MyViewHolder extends ViewHolder {
        private TextView tvAppName;
        private ImageView ivLogo;

        MyViewHolder() {
        }
    }
}
