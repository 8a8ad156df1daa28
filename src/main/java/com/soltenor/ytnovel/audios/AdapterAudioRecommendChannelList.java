package com.soltenor.ytnovel.audios;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.audios.model.ModelAudioRecommendChannel;
import com.soltenor.ytnovel.control.MyGridView;

import java.util.List;

/**
 * Recommended audio channels: one row per channel, its title over a cover grid of its audio books.
 * A book opens its audio detail page.
 */
public class AdapterAudioRecommendChannelList extends AdapterBaseList<ModelAudioRecommendChannel> {

    public AdapterAudioRecommendChannelList(List<ModelAudioRecommendChannel> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvMore = (TextView) view.findViewById(R.id.tvMore);
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.gridView = (MyGridView) view.findViewById(R.id.gridView);
        // Audio channels have no list of their own to open.
        holder.tvMore.setVisibility(View.GONE);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        final ModelAudioRecommendChannel channel = mItems.get(position);
        holder.tvTitle.setText(channel.getTitle());
        // A new grid adapter on every bind, so a recycled row shows only this channel's books.
        holder.gridView.setAdapter(new AdapterAudioBookGrid(channel.getBooks(), mContext));
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= channel.getBooks().size()) {
                    return;
                }
                Intent intent = new Intent(mContext, ActivityAudioBookDetail.class);
                intent.putExtra(ActivityAudioBookDetail.BOOK, channel.getBooks().get(position));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_new_book_channel_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvMore;
        TextView tvTitle;
        MyGridView gridView;
    }
}
