/*
 * List adapter for choosing which system message title to filter by, with a check icon on the
 * current choice. curTitle holds the choice, and null stands for the 全部通知 row, so that row is
 * marked when curTitle is null; otherwise the row whose text equals curTitle is marked.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.List;

public class AdapterSelectSystemMsgTitleList extends AdapterBaseList<String> {

    private String curTitle;//当前所选择的标题，为null时表示全部通知

    public AdapterSelectSystemMsgTitleList(List<String> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder holder = (MyViewHolder)super.holder;

        holder.tvTitle=(TextView)v.findViewById(R.id.tvTitle);
        holder.ivRight=(ImageView)v.findViewById(R.id.ivRight);
        // The icon is the same for every row, so it is set once when the row's views are created,
        // and each bind changes only its visibility.
        holder.ivRight.setImageResource(BusinessUtil.getRightIcon());
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder holder = (MyViewHolder)super.holder;
        String title=mItems.get(position);
        holder.tvTitle.setText(title);

        if(curTitle==null){
            if(title.equals("全部通知")){
                holder.ivRight.setVisibility(View.VISIBLE);
            }else{
                holder.ivRight.setVisibility(View.GONE);
            }
        }else{
            if(title.equals(curTitle)){
                holder.ivRight.setVisibility(View.VISIBLE);
            }else{
                holder.ivRight.setVisibility(View.GONE);
            }
        }
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
        public ImageView ivRight;
    }

    public String getCurTitle() {
        return curTitle;
    }

    /**
     * Does not refresh the list; callers need notifyDataSetChanged before the icon moves to the
     * new row.
     */
    public void setCurTitle(String curTitle) {
        this.curTitle = curTitle;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_select_system_msg_title_list;
    }
}
