/*
 * Lists idea backups stored on the server, showing each ModelServerNovelIdea's title and last
 * backup time. It inflates the same yt_item_server_novel_list layout as AdapterServerNovelList but
 * hides that layout's status view. It binds through the AdapterBaseList hooks getViewHolder,
 * initViews and setValuesForViews, and the last two cast the inherited holder to MyViewHolder.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelServerNovelIdea;

import java.util.List;

public class AdapterServerIdeaList extends AdapterBaseList<ModelServerNovelIdea> {

    public AdapterServerIdeaList(List<ModelServerNovelIdea> items, Context context) {
        super(items, context);
    }

    public class MyViewHolder extends ViewHolder {
        private TextView tvTitle;
        private TextView tvBackupTime;
        private TextView tvStatus;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        viewHolder.tvBackupTime = (TextView) view.findViewById(R.id.tvBackupTime);
        viewHolder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        // Ideas carry no status in this list, so tvStatus is hidden once when the views are looked
        // up and is never filled.
        viewHolder.tvStatus.setVisibility(View.GONE);
    }

    @Override
    protected void setValuesForViews(View view, int pos) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvTitle.setText(mItems.get(pos).getTitle());
        viewHolder.tvBackupTime.setText("最后备份时间："+mItems.get(pos).getUpdateTime());
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_server_novel_list;
    }
}
