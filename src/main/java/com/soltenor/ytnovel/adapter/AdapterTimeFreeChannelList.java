package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.YtActivityBookDetail;
import com.soltenor.ytnovel.control.MyListView;
import com.soltenor.ytnovel.model.ModelTimeFreeChannel;

import java.util.List;

/**
 * The store's time-free page: one row per channel, its title over the list of its books that are
 * free to read for a limited time. A book opens its detail page.
 */
public class AdapterTimeFreeChannelList extends AdapterBaseList<ModelTimeFreeChannel> {

    public AdapterTimeFreeChannelList(List<ModelTimeFreeChannel> list, Context mContext) {
        super(list, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.listView = (MyListView) view.findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        final ModelTimeFreeChannel channel = mItems.get(position);
        holder.tvTitle.setText(channel.getTitle());
        // A new inner adapter on every bind, so a recycled row shows only this channel's books.
        holder.listView.setAdapter(new YtAdapterBookListTimeFree(channel.getBooks(), mContext));
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= channel.getBooks().size()) {
                    return;
                }
                Intent intent = new Intent(mContext, YtActivityBookDetail.class);
                intent.putExtra(YtActivityBookDetail.BOOK, channel.getBooks().get(position).getNovel());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_time_free_channel_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        MyListView listView;
    }
}
