/*
 * Lists novels backed up on the server, showing name, last backup time and, when the all flag is
 * set, whether each novel is normal or deleted. Call setAll before rows are created, because only
 * initViews reads the flag to decide whether tvStatus stays visible.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelServerNovel;

import java.util.List;

public class AdapterServerNovelList extends AdapterBaseList<ModelServerNovel> {

    /**
     * When false, initViews hides tvStatus. It defaults to false, so the status column stays
     * hidden unless setAll(true) is called first.
     */
    private boolean all;

    public AdapterServerNovelList(List<ModelServerNovel> items, Context context) {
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
        // all is checked here and not at bind time, so changing it affects only views initialized
        // afterwards.
        if (!all) {
            viewHolder.tvStatus.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setValuesForViews(View view, int pos) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvTitle.setText(mItems.get(pos).getName());
        viewHolder.tvBackupTime.setText("最后备份时间:"+mItems.get(pos).getUpdateTime());
        // An enable value of exactly 1 reads as normal; 0 or any other value reads as deleted. The
        // text is set even when tvStatus is hidden.
        if (mItems.get(pos).getEnable()==1) {
            viewHolder.tvStatus.setText("状态:正常");
        } else {
            viewHolder.tvStatus.setText("状态:已删除");
        }
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_server_novel_list;
    }
}
