/*
 * Binds one row of the folder filter list per ModelImageFolder. The name comes from
 * getDisplayName, and the count and cover come from one scan of the folder's image paths. The
 * check mark goes to the folder last passed to setCurFolder. Covers go through
 * LocalSmallImageLoadManager, which loads thumbnails in the background and caches them.
 * setCurFolder only stores the folder, so rows show the new mark only when they are bound again.
 */
package com.soltenor.ytnovel.imageselects;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;

import java.util.List;

/**
 * Folder list of the image filter dialog: first image, folder name and image count, with the
 * current folder marked.
 */
public class AdapterLocalImageFilterList extends AdapterBaseList<ModelImageFolder> {

    /**
     * Compared by reference in setValuesForViews, so it must be the very instance held in the item
     * list; an equal copy marks no row.
     */
    private ModelImageFolder curFolder;

    public AdapterLocalImageFilterList(List<ModelImageFolder> items, Context context) {
        super(items, context);
    }

    public void setCurFolder(ModelImageFolder curFolder) {
        this.curFolder = curFolder;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.ivCover = (ImageView) view.findViewById(R.id.ivCover);
        holder.tvName = (TextView) view.findViewById(R.id.tvName);
        holder.tvCount = (TextView) view.findViewById(R.id.tvCount);
        holder.ivSelect = (ImageView) view.findViewById(R.id.ivSelect);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelImageFolder folder = mItems.get(position);
        holder.tvName.setText(folder.getDisplayName());
        // The "所有图片" folder starts with the action tiles, which are not images.
        String cover = null;
        int count = 0;
        // Example: images [拍照, 查看图库, a.jpg, b.jpg] give cover a.jpg and count 2. A folder with no
        // images, or only the two action entries, gives count 0 and a null cover, which the loader
        // turns into a blank view with no tag.
        for (String path : folder.getImages()) {
            if (path.equals("拍照") || path.equals("查看图库")) {
                continue;
            }
            if (cover == null) {
                cover = path;
            }
            count++;
        }
        holder.tvCount.setText(count + "张");
        LocalSmallImageLoadManager.getInstance().setImageViewImage(cover, holder.ivCover);
        // Each bind sets the mark both ways, so a row bound earlier for the current folder loses
        // it when it shows another one.
        holder.ivSelect.setVisibility(folder == curFolder ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_local_image_filter;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivCover;
        private TextView tvName;
        private TextView tvCount;
        private ImageView ivSelect;
    }
}
