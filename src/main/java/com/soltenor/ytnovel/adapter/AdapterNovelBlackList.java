/*
 * Shows blacklist entries, each as a nickname line and a device-identifier line in the
 * yt_item_novel_black_list layout. initViews looks up both text views into the inherited holder.
 * setValuesForViews then fills them from the item at the position, using the same cast to
 * MyViewHolder.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelNovelBlackList;

import java.util.List;

public class AdapterNovelBlackList extends AdapterBaseList<ModelNovelBlackList> {
    public AdapterNovelBlackList(List<ModelNovelBlackList> data, Context context) {
        super(data, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        myViewHolder.tvDeviceId = (TextView) view.findViewById(R.id.tvDeviceId);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ModelNovelBlackList modelNovelBlackList = mItems.get(position);
        // A null nickname shows a fixed label for a user who is not logged in instead of the
        // prefixed name. Both branches set text, so the view never keeps whatever it showed
        // before.
        if (modelNovelBlackList.getNickName() != null) {
            myViewHolder.tvTitle.setText("昵称:" + modelNovelBlackList.getNickName());
        } else {
            myViewHolder.tvTitle.setText("未登录用户");
        }
        // A null device id still gets the device-identifier prefix, followed by a fixed
        // placeholder meaning none.
        if (modelNovelBlackList.getDeviceId() != null) {
            myViewHolder.tvDeviceId.setText("手机标识:" + modelNovelBlackList.getDeviceId());
        } else {
            myViewHolder.tvDeviceId.setText("手机标识:无");
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_novel_black_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvDeviceId;

        MyViewHolder() {
        }
    }
}
