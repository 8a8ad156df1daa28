/*
 * Lists device identifiers, marks the row that equals this device's own id, and shows an unbind
 * icon on every other row. A click hands the identifier to whichever of the two device-management
 * activities hosts the list. With any other host nothing happens.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityLoggedInDeviceList;
import com.soltenor.ytnovel.activity.ActivityManageDevice;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterManageDevice extends AdapterBaseList<String> {

    public AdapterManageDevice(List<String> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<String>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        holder.ivDel = (ImageView) convertView.findViewById(R.id.ivDel);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.tvSelf = (TextView) convertView.findViewById(R.id.tvSelf);
    }

    @Override
    protected void setValuesForViews(View convertView, final int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        holder.tvTitle.setText("手机标识:" + mItems.get(position));

        // The rows are compared by string equality with MethodsUtil.getDeviceID(), so the current
        // device hides its delete icon and can't be unbound here.
        if (mItems.get(position).equals(MethodsUtil.getDeviceID())) {
            holder.tvSelf.setVisibility(View.VISIBLE);
            holder.ivDel.setVisibility(View.GONE);
        } else {
            holder.tvSelf.setVisibility(View.GONE);
            holder.ivDel.setVisibility(View.VISIBLE);
        }

        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time. This bound check prevents an
                // IndexOutOfBoundsException if the list has shrunk since then, e.g. a row bound at
                // position 3 clicked after the list drops to 3 items. The item is read at click
                // time, so it is whatever now sits at that index.
                if (position < mItems.size()) {
                    if (mContext instanceof ActivityManageDevice) {
                        ((ActivityManageDevice) mContext).unbindDevice(mItems.get(position));
                    } else if (mContext instanceof ActivityLoggedInDeviceList) {
                        ((ActivityLoggedInDeviceList) mContext).unbindDevice(mItems.get(position));
                    }
                }
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_manage_device;
    }

    class MyViewHolder extends AdapterBaseList<String>.ViewHolder {
        ImageView ivDel;
        TextView tvTitle;
        TextView tvSelf;
    }
}
