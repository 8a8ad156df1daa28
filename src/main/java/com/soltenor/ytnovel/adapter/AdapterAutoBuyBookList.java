/*
 * Shows a list of books by title, one text view per row, using the base adapter's inflate-once,
 * reuse-by-tag flow.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelBook;

import java.util.List;

public class AdapterAutoBuyBookList extends AdapterBaseList<ModelBook>{


	public AdapterAutoBuyBookList(List<ModelBook> mItems, Context mContext) {
		super(mItems, mContext);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {

		MyViewHolder holder = (MyViewHolder)this.holder;

		holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {

		MyViewHolder holder = (MyViewHolder)this.holder;

		// Falls back to the book id when the name is null, e.g. no name and id 1024 shows "1024".
		// An empty but non-null name is shown as empty text.
		if(mItems.get(position).getBookName() != null){
			holder.tvTitle.setText(""+mItems.get(position).getBookName());
		}else {
			holder.tvTitle.setText(""+mItems.get(position).getBookId());
		}
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_guangchang_list;
	}
	
	
	
	public class MyViewHolder extends ViewHolder {

		public TextView tvTitle/*书名*/;
		
	}

}
