package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soltenor.ytnovel.model.ModelTopicImage;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * Image grid of a topic or reply. The host sets the cell width and the image count; a single
 * image keeps its aspect ratio (when its size is known) up to the maximum height, several images
 * are shown as square cells.
 */
public class AdapterSNSTopicImageGrid extends BaseAdapter {

    private final List<ModelTopicImage> mItems;
    private final Context mContext;
    private int width;
    private int maxHeight;
    private int imageCount;

    public AdapterSNSTopicImageGrid(List<ModelTopicImage> items, Context context) {
        mItems = items;
        mContext = context;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * A single image may be at most twice as high as the cell is wide, so call after setWidth.
     */
    public void setMaxHeight() {
        this.maxHeight = width * 2;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }
        ModelTopicImage image = mItems.get(position);
        int height = width;
        // For example a 600x900 image in a 360 px cell is 540 px high; a 300x1500 one is capped at
        // 720 px.
        if (imageCount == 1 && image.getWidth() > 0 && image.getHeight() > 0) {
            height = width * image.getHeight() / image.getWidth();
            if (height > maxHeight) {
                height = maxHeight;
            }
        }
        imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
        MethodsUtil.setImageViewImage(image.getImage(), imageView);
        return imageView;
    }
}
