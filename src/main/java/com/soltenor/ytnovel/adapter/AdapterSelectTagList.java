/*
 * Lists tag groups, each with a title and a tag grid whose cells toggle a tag in one selectedTags
 * list shared by every group's grid. setSelectedTags must be called before binding, and the host
 * must be an ActivitySelectTags, which is told to refresh its selected tags view after each
 * change. At most five tags can be selected in total, and tapping a sixth shows a dialog instead.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivitySelectTags;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.model.ModelNovelTag;
import com.soltenor.ytnovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterSelectTagList extends AdapterBaseList<ModelNovelTag>{

    private List<String> selectedTags;

    public AdapterSelectTagList(List<ModelNovelTag> items, Context context) {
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
        holder.gridView=(MyGridView) v.findViewById(R.id.gridView);
    }

    @Override
    protected void setValuesForViews(View v, final int position) {
        final MyViewHolder holder = (MyViewHolder)super.holder;

        final ModelNovelTag model= mItems.get(position);
        holder.tvTitle.setText(model.getTitle());
        // An empty tags string still yields one empty tag, because split returns a single empty
        // element for it.
        String [] tagsArray=model.getTags().split(",");//以逗号分隔的标签
        final List<String> tags=new ArrayList<>();
        for(String str:tagsArray){
            tags.add(str);
        }
        //补足空位，使每行凑满3个
        if(tags.size()%3==1){
            // Pads with nulls to a multiple of three: 4 tags give 4%3==1 and get two nulls, making
            // 6 cells, 5 tags get one null, and 6 get none.
            tags.add(null);
            tags.add(null);
        }else if(tags.size()%3==2){
            tags.add(null);
        }
        // A new grid adapter is built on every bind, and it shares this adapter's selectedTags
        // list rather than holding a copy.
        final AdapterSelectTagGrid gridAdapter=new AdapterSelectTagGrid(tags,mContext);
        gridAdapter.setSelectedTags(selectedTags);
        holder.gridView.setAdapter(gridAdapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Padding cells ignore taps.
                if(tags.get(position)==null){
                    return;
                }
                if(!selectedTags.contains(tags.get(position))){
                    // The limit of five counts tags across all groups, since every grid uses the
                    // same list.
                    if(selectedTags.size()>=5){
                        DialogUtil.showOneButtonDialog((ActivityFrame)mContext,
                                "提示",
                                "最多能选择5个系统标签",
                                "知道了",null,true);
                        return;
                    }
                    selectedTags.add(tags.get(position));
                    // Only this row's grid is notified; the host activity is updated separately
                    // right after.
                    gridAdapter.notifyDataSetChanged();
                    ((ActivitySelectTags)mContext).updateSelectedTagsView();
                }else{
                    selectedTags.remove(tags.get(position));
                    gridAdapter.notifyDataSetChanged();
                    ((ActivitySelectTags)mContext).updateSelectedTagsView();
                }
            }
        });
    }

    public List<String> getSelectedTags() {
        return selectedTags;
    }

    public void setSelectedTags(List<String> selectedTags) {
        this.selectedTags = selectedTags;
    }

    class MyViewHolder extends ViewHolder{
        TextView tvTitle;
        MyGridView gridView;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_select_tag_list;
    }
}
