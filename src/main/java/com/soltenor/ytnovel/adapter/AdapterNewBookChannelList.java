/*
 * Shows recommended new-book channels, each row with a title, a grid of that channel's books, and
 * a more link. Each fill builds a fresh grid adapter over the channel's books. Tapping a book
 * opens its detail page; tapping more opens the recommended novel list for the channel with the
 * newBook flag set.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityRecommendNovelList;
import com.soltenor.ytnovel.activity.YtActivityBookDetail;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.model.ModelRecommendChannel;

import java.io.Serializable;
import java.util.List;

public class AdapterNewBookChannelList extends AdapterBaseList<ModelRecommendChannel> {

	public AdapterNewBookChannelList(List<ModelRecommendChannel> list, Context mContext) {
		super(list, mContext);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder)this.holder;
		holder.tvMore = (TextView)view.findViewById(R.id.tvMore);
		holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		holder.gridView = (MyGridView)view.findViewById(R.id.gridView);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder)this.holder;
		
		final ModelRecommendChannel channel = mItems.get(position);
		holder.tvTitle.setText(channel.getTitle());
		// A new grid adapter is created on every fill, so a recycled row always shows the books of
		// the channel now at this position.
		YtAdapterBookGrid adapter = new YtAdapterBookGrid(channel.getBooks(), mContext);
		holder.gridView.setAdapter(adapter);
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, YtActivityBookDetail.class);
				// The click's position parameter is the grid cell index and shadows the row
				// position, so it indexes channel.getBooks(); the cast selects the Serializable
				// overload of putExtra.
				intent.putExtra(YtActivityBookDetail.BOOK, (Serializable) channel.getBooks().get(position));
				mContext.startActivity(intent);
			}
		});
		holder.tvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ActivityRecommendNovelList.class);
				// The channel id is sent as a String by concatenation, so the receiving activity
				// must read it as a string extra, not a number.
				intent.putExtra("channelId", ""+channel.getId());
				intent.putExtra("channelName", channel.getTitle());
				intent.putExtra("newBook", true);
				mContext.startActivity(intent);
			}
		});
	}

	class MyViewHolder extends ViewHolder {
		TextView tvMore;
		TextView tvTitle;
		MyGridView gridView;
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_new_book_channel_list;
	}
}
