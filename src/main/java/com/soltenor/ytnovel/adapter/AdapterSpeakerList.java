package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.List;

/**
 * Single-choice list of ModelFunction entries (speakers, reward amounts, page modes and other
 * options), with a check mark on the current choice.
 */
public class AdapterSpeakerList extends AdapterBaseList<ModelFunction> {

    private ModelFunction curSpeaker;

    public AdapterSpeakerList(List<ModelFunction> mItems, Context mContext) {
        super(mItems, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
        holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
        // The icon is set once; binding only switches its selected state.
        holder.ivState.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelFunction function = mItems.get(position);
        holder.tvName.setText(function.getName());
        // Matched by reference, so curSpeaker must be one of the objects in mItems.
        holder.ivState.setSelected(function == curSpeaker);
    }

    public ModelFunction getCurSpeaker() {
        return curSpeaker;
    }

    public void setCurSpeaker(ModelFunction curSpeaker) {
        this.curSpeaker = curSpeaker;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_single_choice;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvName;
        ImageView ivState;
    }
}
