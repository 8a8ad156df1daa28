/*
 * Lists users who are disabled in a circle, with one row per user that shows the user name and the
 * time the restriction ends.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelCircleDisableUser;

import java.util.List;

public class AdapterCircleDisableUserList extends AdapterBaseList<ModelCircleDisableUser> {

    public AdapterCircleDisableUserList(List<ModelCircleDisableUser> list, Context context) {
        super(list, context);
    }

    @Override
    protected AdapterBaseList<ModelCircleDisableUser>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        // The view looked up as tvDeviceId is used here to show the unban time, not a device.
        viewHolder.tvDeviceId = (TextView) view.findViewById(R.id.tvDeviceId);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        final ModelCircleDisableUser data = mItems.get(position);
        viewHolder.tvTitle.setText(data.getUserName());
        // The label reads "unban time:", and the expire date is appended exactly as the model
        // returns it.
        viewHolder.tvDeviceId.setText("解禁时间:" + data.getExpireDate());
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_circle_disable_user_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvDeviceId;
    }
}
