/*
 * Shows idea images as cover thumbnails sized to fill two columns across the screen. initViews
 * gives the image view a fixed width and a height of 4/3 of that width. setValuesForViews only
 * loads the image URL into the view. The nowCover field is stored and returned but is not read by
 * the binding code.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelIdeaImage;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterNovelIdeaImageList extends AdapterBaseList<ModelIdeaImage> {
    public AdapterNovelIdeaImageList(List<ModelIdeaImage> data, Context context) {
        super(data, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.ivBookCover = (ImageView) view.findViewById(R.id.ivBookCover);
        // The cast requires the image's parent in the layout to be a LinearLayout; any other
        // parent throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.ivBookCover.getLayoutParams();
        float screenWidth = MethodsUtil.getScreenWidth();
        float one = MethodsUtil.getScreenDensity();
        // Thirty density-independent pixels of total margin are taken off before halving. For
        // example, a 1080 px screen at density 3 gives (1080 - 90) / 2 = 495 px wide, and the next
        // step makes it 495 * 4 / 3 = 660 px tall.
        int width = (int) ((screenWidth - 30 * one) / 2f);
        //高度/宽度=4/3
        int height = width * 4 / 3;
        layoutParams.width = width;
        layoutParams.height = height;
        holder.ivBookCover.setLayoutParams(layoutParams);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelIdeaImage modelIdeaImage = mItems.get(position);
        MethodsUtil.setImageViewImage(modelIdeaImage.getImageUrl(), holder.ivBookCover);
    }

    class MyViewHolder extends ViewHolder {
        ImageView ivBookCover;

        MyViewHolder() {
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_novel_idea_image_list;
    }

    public String getNowCover() {
        return nowCover;
    }

    public void setNowCover(String nowCover) {
        this.nowCover = nowCover;
    }

    private String nowCover;
}
