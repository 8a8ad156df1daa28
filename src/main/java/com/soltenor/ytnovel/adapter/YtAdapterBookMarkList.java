/*
 * Binds bookmarks to a list row showing the saved text start, the save time and the reading
 * progress. initViews caches the two text views, and setValuesForViews fills them from the
 * bookmark at the given position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelBookMark;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class YtAdapterBookMarkList extends AdapterBaseList<ModelBookMark> {
	 public YtAdapterBookMarkList(List<ModelBookMark> mItems, Context context) {
	        super(mItems, context);
	    }

	    @Override
	    protected ViewHolder getViewHolder() {
	        return new MyViewHolder();
	    }

	    @Override
	    protected void initViews(View v) {
	        MyViewHolder holder = (MyViewHolder) this.holder;
	        holder.tvDetail = (TextView) v.findViewById(R.id.tvDetail);
	        holder.tvTime = (TextView) v.findViewById(R.id.tvTime);
	    }

	    @Override
	    protected void setValuesForViews(View v, int position) {
	        MyViewHolder holder = (MyViewHolder) this.holder;
	        ModelBookMark note = mItems.get(position);
	        holder.tvDetail.setText(note.getStartContent());
	        // The Date from the Calendar is only a container, because setTime then overwrites it
	        // with the bookmark's stored millisecond timestamp.
	        Calendar cal = Calendar.getInstance();
	        Date date = cal.getTime();
	        date.setTime(note.getTime());
	        // A non-zero chapter number is shown as "进度:第N章". When it is 0, the bookmark's percent
	        // string is shown instead. In both cases the time is formatted as "yyyy-MM-dd HH:mm".
	        if(note.getLastReadChapter()!=0){
	        	 holder.tvTime.setText("时间:" + MethodsUtil.formatTime(date, "yyyy-MM-dd HH:mm")+"　　进度:第"+
	        			 mItems.get(position).getLastReadChapter()+"章");
	        }else{
        		 holder.tvTime.setText("时间:" + MethodsUtil.formatTime(date, "yyyy-MM-dd HH:mm")+"　　进度:"+
	        			 mItems.get(position).getPercent());
	        }
	       
	    }

	    @Override
	    protected int getLayResId() {
	        return R.layout.yt_item_bookmark_list;
	    }

	    public class MyViewHolder extends ViewHolder {
	        TextView tvDetail;
	        TextView tvTime;
	    }
}
