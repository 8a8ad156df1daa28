package com.soltenor.ytnovel.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.BookUtil;

import java.util.HashMap;
import java.util.List;

/**
 * One row per store channel; each row is the block BookUtil.createRecommendChannelView builds
 * (title, list, grid, scrolling row and "more" links). A channel's block is built once and kept,
 * so its randomly chosen arrangement stays the same while scrolling.
 */
public class AdapterRecommendChannelList extends BaseAdapter {

    private final List<ModelRecommendChannel> mItems;

    private final ActivityFrame mActivityFrame;

    /**
     * Keyed by channel object; a channel replaced after a refresh gets a new block.
     */
    private final HashMap<ModelRecommendChannel, View> mViews = new HashMap<>();

    public AdapterRecommendChannelList(List<ModelRecommendChannel> items, ActivityFrame activityFrame) {
        this.mItems = items;
        this.mActivityFrame = activityFrame;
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
        ModelRecommendChannel channel = mItems.get(position);
        View view = mViews.get(channel);
        if (view == null) {
            view = BookUtil.createRecommendChannelView(channel, mActivityFrame);
            mViews.put(channel, view);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Blocks of channels no longer listed are dropped.
        mViews.keySet().retainAll(mItems);
        super.notifyDataSetChanged();
    }
}
