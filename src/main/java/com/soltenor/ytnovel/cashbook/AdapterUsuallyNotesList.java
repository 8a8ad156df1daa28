/*
 * Lists plain text notes. Each row shows its text and a delete icon, and tapping the icon asks the
 * hosting ActivityEditUsuallyNotes to remove that position.
 */
package com.soltenor.ytnovel.cashbook;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;

import java.util.List;

public class AdapterUsuallyNotesList extends AdapterBaseList<String> {

    public AdapterUsuallyNotesList(List<String> mItems, Context mContext) {
        super(mItems, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    public class MyViewHolder extends ViewHolder {
        private TextView tvTitle;
        private ImageView iv; 
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder vh = (MyViewHolder)holder;
        vh.tvTitle = (TextView)convertView.findViewById(R.id.tvText);
        vh.iv = (ImageView) convertView.findViewById(R.id.ivDel);
    }

    @Override
    protected void setValuesForViews(View convertView, final int position) {
        MyViewHolder vh = (MyViewHolder)holder;
        vh.tvTitle.setText(mItems.get(position));
        // The listener is replaced on every bind, so a reused row deletes its current position,
        // not the one it was first created for.
        vh.iv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With any other context the tap does nothing; delItem receives the adapter
                // position, which indexes mItems.
                if (mContext instanceof ActivityEditUsuallyNotes) {
                    ((ActivityEditUsuallyNotes)mContext).delItem(position);
                }
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_cashbook_usually_notes_list_item;
    }

}
