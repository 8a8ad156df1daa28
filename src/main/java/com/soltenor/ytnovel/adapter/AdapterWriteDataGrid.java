/*
 * Fills a calendar-style grid of daily writing records. Each cell shows the day of the month, the
 * minutes written and the word count. The numbers are highlighted when any words were written, and
 * today's cell is shaded. Null entries in the list draw blank cells, so the caller can pad the
 * grid with them.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelWriteData;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.Calendar;
import java.util.List;

public class AdapterWriteDataGrid extends AdapterBaseList<ModelWriteData> {

    public AdapterWriteDataGrid(List<ModelWriteData> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<ModelWriteData>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvTime = view.findViewById(R.id.tvTime);
        myViewHolder.tvDate = view.findViewById(R.id.tvDate);
        myViewHolder.tvWordCount = view.findViewById(R.id.tvWordCount);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ModelWriteData writeData = mItems.get(position);
        // A null item draws an empty cell: all three texts are hidden and the background is
        // cleared.
        if (writeData == null) {
            v.setBackgroundColor(Color.TRANSPARENT);
            myViewHolder.tvTime.setVisibility(View.GONE);
            myViewHolder.tvDate.setVisibility(View.GONE);
            myViewHolder.tvWordCount.setVisibility(View.GONE);
        } else {
            // Visibility is restored here because a null item may have hidden these texts in the
            // same view on an earlier bind.
            myViewHolder.tvTime.setVisibility(View.VISIBLE);
            myViewHolder.tvDate.setVisibility(View.VISIBLE);
            myViewHolder.tvWordCount.setVisibility(View.VISIBLE);

            // The date must be in yyyy-MM-dd form; the day is the third dash-separated part, kept
            // with any leading zero. A date with fewer than two dashes throws
            // ArrayIndexOutOfBoundsException, and a null date throws NullPointerException.
            String date = writeData.getDate();
            String[] dateArr = date.split("-");
            myViewHolder.tvDate.setText(dateArr[2] + "");
            // Seconds become whole minutes by integer division: 150 gives "2分钟" and 59 gives
            // "0分钟".
            myViewHolder.tvTime.setText(writeData.getSecond() / 60 + "分钟");
            myViewHolder.tvWordCount.setText(writeData.getWordCount() + "字");
            // Any positive word count uses the selected color and zero or less uses the detail
            // color. Both branches set the color, so no cell keeps a color from a previous bind.
            if (writeData.getWordCount() > 0) {
                myViewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.selected_color));
                myViewHolder.tvWordCount.setTextColor(mContext.getResources().getColor(R.color.selected_color));
            } else {
                myViewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.detail_text_color));
                myViewHolder.tvWordCount.setTextColor(mContext.getResources().getColor(R.color.detail_text_color));
            }

            // Today is found by exact string comparison with the current date formatted as
            // yyyy-MM-dd, so a stored date without zero padding never matches.
            if (MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd").equals(date)) {
                v.setBackgroundColor(Color.parseColor("#eeeeee"));
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_write_data_grid;
    }

    class MyViewHolder extends AdapterBaseList<ModelWriteData>.ViewHolder {
        TextView tvTime;
        TextView tvDate;
        TextView tvWordCount;
    }
}
