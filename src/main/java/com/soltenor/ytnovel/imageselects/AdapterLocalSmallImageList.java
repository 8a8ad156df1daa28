/*
 * Binds each path of the item list to a square grid cell. The two action entries become a text
 * tile. Every other path becomes a thumbnail loaded by LocalSmallImageLoadManager, with a check
 * box whose selected state follows membership in the selection list. The adapter never adds or
 * removes selections itself: callers change the list returned by getSelectedImages and rebind to
 * update the check boxes.
 */
package com.soltenor.ytnovel.imageselects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of local image thumbnails for ActivityLocalSmallImageList. The entries "拍照" and "查看图库"
 * are action tiles and show their text instead of a thumbnail. Selected paths are kept in
 * getSelectedImages(), in the order they were chosen.
 */
public class AdapterLocalSmallImageList extends AdapterBaseList<String> {

    /**
     * Handed to callers by reference, so their changes are what setValuesForViews reads;
     * membership is tested with contains, so a duplicated path still shows a single check.
     */
    private final ArrayList<String> selectedImages = new ArrayList<>();

    public AdapterLocalSmallImageList(List<String> items, Context context) {
        super(items, context);
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
        holder.ivSelect = (ImageView) view.findViewById(R.id.ivSelect);
        holder.tvAction = (TextView) view.findViewById(R.id.tvAction);
        holder.ivSelect.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
        // Four columns of square cells.
        int size = MethodsUtil.getScreenWidth() / 4;
        // Only heights are set here, e.g. a 1080 px wide screen gives 1080 / 4 = 270 px for both
        // the image and the action tile, with integer division dropping any remainder.
        ViewGroup.LayoutParams params = holder.ivImage.getLayoutParams();
        params.height = size;
        holder.ivImage.setLayoutParams(params);
        holder.tvAction.getLayoutParams().height = size;
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        String path = mItems.get(position);
        // Each branch sets all three visibilities, because a cell's views may still carry the
        // state left by an earlier binding of the other kind.
        if (path.equals("拍照") || path.equals("查看图库")) {
            holder.tvAction.setVisibility(View.VISIBLE);
            holder.tvAction.setText(path);
            holder.ivImage.setVisibility(View.GONE);
            holder.ivSelect.setVisibility(View.GONE);
            return;
        }
        holder.tvAction.setVisibility(View.GONE);
        holder.ivImage.setVisibility(View.VISIBLE);
        holder.ivSelect.setVisibility(View.VISIBLE);
        // The check box is the only selection feedback; changing the list without rebinding leaves
        // it stale.
        holder.ivSelect.setSelected(selectedImages.contains(path));
        LocalSmallImageLoadManager.getInstance().setImageViewImage(path, holder.ivImage);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_local_small_image;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivImage;
        private ImageView ivSelect;
        private TextView tvAction;
    }
}
