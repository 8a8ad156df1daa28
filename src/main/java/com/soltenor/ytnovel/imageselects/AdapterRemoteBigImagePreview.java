/*
 * Supplies a ViewPager with one new PhotoView per position, sized to fill the pager, and starts
 * loading the image at that position into it. The page view itself serves as the page key. That is
 * why isViewFromObject compares identity and destroyItem removes that same object from the
 * container.
 */
package com.soltenor.ytnovel.imageselects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages of zoomable remote images. Each page is a PhotoView filled through
 * RemoteBigImageLoadManager, which downloads and caches the image.
 */
public class AdapterRemoteBigImagePreview extends PagerAdapter {

    private final Context mContext;
    private final List<String> mImages;

    public AdapterRemoteBigImagePreview(Context context, List<String> images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        // Read from the list given to the constructor at every call, so the page count follows
        // that list as it is now.
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mContext);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RemoteBigImageLoadManager.getInstance().setImageViewImage(mImages.get(position), photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
