/*
 * Shows each topic draft as one list row holding only its content text.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelTopicDraft;

import java.util.List;

public class AdapterTopicDraftList extends AdapterBaseList<ModelTopicDraft> {

    public AdapterTopicDraftList(List<ModelTopicDraft> mItems, Context mContext) {
        super(mItems, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvLastUploadTime = (TextView) view.findViewById(R.id.tvLastUploadTime);
    }


    @Override
    protected void setValuesForViews(View view, int pos) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelTopicDraft modelTopicDraft = mItems.get(pos);
        // Concatenating with "" turns a null content into the text "null" instead of throwing.
        holder.tvLastUploadTime.setText("" + modelTopicDraft.getContent());
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_topic_draft_list;
    }

    /**
     * Its single view, despite its name, shows the draft content.
     */
    public class MyViewHolder extends ViewHolder {
        private TextView tvLastUploadTime;
    }
}
