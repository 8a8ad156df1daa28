/*
 * Shows gift items as cells sized for five per row, each with a name-and-count label and an icon
 * loaded from a URL. The cell width is computed once when the class loads and is applied to each
 * row's views in initViews.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelGiftBox;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterUserGiftList extends AdapterBaseList<ModelGiftBox> {

    /**
     * Shared cell width in pixels: the screen width minus 36dp, split five ways. Example: 1080px
     * at density 3 gives 1080 − 108 = 972, and 972 / 5 = 194 after integer division drops the
     * remainder.
     */
    private static int width;

    static {
        width = MethodsUtil.getScreenWidth();
        width -= (int) (36 * MethodsUtil.getScreenDensity());
        width /= 5;
    }

    public AdapterUserGiftList(List<ModelGiftBox> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<ModelGiftBox>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvName = view.findViewById(R.id.tvName);
        myViewHolder.ivIcon = view.findViewById(R.id.ivIcon);

        // If a view has no layout params, getLayoutParams returns null. The NullPointerException
        // is then caught and printed, and that view keeps its layout size.
        try {
            myViewHolder.tvName.getLayoutParams().width = width;
            myViewHolder.ivIcon.getLayoutParams().height = width;
            myViewHolder.ivIcon.getLayoutParams().width = width;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // The label is the name, "X" and the count, so "Rose" with 3 gives "RoseX3".
        myViewHolder.tvName.setText(mItems.get(position).getName() + "X" + mItems.get(position).getCount());
        MethodsUtil.setImageViewImage(mItems.get(position).getImageUrl(), myViewHolder.ivIcon);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_user_gift_list;
    }

    class MyViewHolder extends AdapterBaseList<ModelGiftBox>.ViewHolder {
        TextView tvName;
        ImageView ivIcon;
    }
}
