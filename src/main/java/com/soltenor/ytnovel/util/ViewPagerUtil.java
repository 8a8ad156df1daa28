/*
 * The constructor stores the pager and the view list, installs an inner adapter that reads that
 * same list on every call, and adds the listener only when it is not null. Each page's key object
 * is the page view itself, so isViewFromObject compares by identity and destroyItem casts the key
 * back to a View.
 */
package com.soltenor.ytnovel.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Binds a list of ready-made page views to a ViewPager: it sets an adapter showing one view per
 * page and registers the page change listener.
 */
public class ViewPagerUtil {
    private ViewPager mViewPager;
    private List<View> mViews;

    public ViewPagerUtil(ViewPager viewPager, List<View> views, ViewPager.OnPageChangeListener listener) {
        mViewPager = viewPager;
        mViews = views;
        mViewPager.setAdapter(new ViewsPagerAdapter());
        if (listener != null) {
            mViewPager.addOnPageChangeListener(listener);
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    private class ViewsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews == null ? 0 : mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            // A view can have only one parent, and addView throws if it still has one, so a view
            // still held by another container is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
