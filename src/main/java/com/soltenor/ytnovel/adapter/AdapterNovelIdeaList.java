/*
 * Lists a novel's ideas, each with a title and a backup-status line. The adapter also holds the
 * owning novel, set through setNovel. initViews reads that novel and hides the status line
 * entirely when the novel has no remote id. setValuesForViews still writes the status text from
 * each idea's own remote id and upload time.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterNovelIdeaList extends AdapterBaseList<ModelNovelIdea> {

    public AdapterNovelIdeaList(List<ModelNovelIdea> data, Context context) {
        super(data, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.tvLastUploadTime = (TextView) view.findViewById(R.id.tvLastUploadTime);
        // mNovel must be set before any row view is built, because it is dereferenced here without
        // a null check. A line hidden here is never made visible again by setValuesForViews.
        if (mNovel.getRemoteId() == 0) {
            holder.tvLastUploadTime.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelNovelIdea modelNovelIdea = mItems.get(position);
        holder.tvTitle.setText(modelNovelIdea.getTitle());
        // An idea with remote id 0 is reported as not yet backed up. Any other value shows its
        // formatted last upload time.
        if (modelNovelIdea.getRemoteId() == 0) {
            holder.tvLastUploadTime.setText("还未备份");
        } else {
            holder.tvLastUploadTime.setText("上次备份时间:" + MethodsUtil.formatTimeToString(modelNovelIdea.getLastUploadTime()));
        }
    }

    public class MyViewHolder extends ViewHolder {
        private TextView tvTitle, tvLastUploadTime;

        public MyViewHolder() {

        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_novel_idea_list;
    }

    public ModelNovel getNovel() {
        return mNovel;
    }

    public void setNovel(ModelNovel novel) {
        mNovel = novel;
    }

    private ModelNovel mNovel;

}
