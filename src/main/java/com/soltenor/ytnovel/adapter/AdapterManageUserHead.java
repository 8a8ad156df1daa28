/*
 * Shows a grid of avatar images and marks the one equal to the signed-in user's current header
 * URL. initViews sizes each cell once to a square based on the screen width. setValuesForViews
 * loads the image as a rounded picture and toggles the current-avatar label.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelUserHead;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterManageUserHead extends AdapterBaseList<ModelUserHead> {

    public AdapterManageUserHead(List<ModelUserHead> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<ModelUserHead>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        holder.ivBookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);
        holder.tvNowCover = (TextView) convertView.findViewById(R.id.tvNowCover);
        holder.llHead = (LinearLayout) convertView.findViewById(R.id.llHead);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.llHead.getLayoutParams();
        // Three square cells share the screen width minus 60 density-scaled units; e.g. a width of
        // 1080 px at density 3 gives (1080 - 180) / 3 = 300 px per side.
        params.width = params.height = (int) ((MethodsUtil.getScreenWidth() - (MethodsUtil.getScreenDensity() * 60)) / 3);
        holder.llHead.setLayoutParams(params);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        ModelUserHead item = mItems.get(position);
        // A signed-in user is required here, since getUserInfo() is dereferenced without a null
        // check.
        String headerUrl = AccountManager.getInstance().getUserInfo().getHeaderUrl();

        MethodsUtil.setImageViewImageRound(item.getImageUrl(), holder.ivBookCover);

        if (headerUrl != null && headerUrl.equals(item.getImageUrl())) {
            holder.tvNowCover.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so marked and unmarked cells
            // keep the same layout.
            holder.tvNowCover.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_manage_user_head_list;
    }

    class MyViewHolder extends AdapterBaseList<ModelUserHead>.ViewHolder {
        ImageView ivBookCover;
        TextView tvNowCover;
        LinearLayout llHead;
    }
}
