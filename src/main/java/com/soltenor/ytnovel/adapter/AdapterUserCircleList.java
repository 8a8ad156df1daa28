/*
 * Binds one user's circles into a single list whose rows fall into three consecutive blocks:
 * created, managed, then joined. The first row of each block shows a heading above the circle's
 * details. The caller must fill the list in that order and call setManageStartIndex and
 * setAttendStartIndex before rows are drawn. setValuesForViews compares each position with those
 * two indexes to pick the block and to decide whether the heading and divider show.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterUserCircleList extends AdapterBaseList<ModelCircle> {

    /**
     * Position of the first managed circle; rows before it are created circles. It defaults to 0,
     * so if the setter is never called no row counts as created.
     */
    private int manageStartIndex;
    /**
     * Position of the first joined circle; rows from manageStartIndex up to here are managed
     * circles. If it is not larger than manageStartIndex the managed block is empty. Left at 0,
     * every row falls into the joined block.
     */
    private int attendStartIndex;

    public AdapterUserCircleList(List<ModelCircle> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<ModelCircle>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvTitle = view.findViewById(R.id.tvTitle);
        myViewHolder.tvGroupName = view.findViewById(R.id.tvGroupName);
        myViewHolder.tvCreatorName = view.findViewById(R.id.tvCreatorName);
        myViewHolder.tvBrief = view.findViewById(R.id.tvBrief);
        myViewHolder.tvUserCount = view.findViewById(R.id.tvUserCount);
        myViewHolder.tvCreateTime = view.findViewById(R.id.tvCreateTime);
        myViewHolder.headLine = view.findViewById(R.id.headLine);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        // The holder is cast to MyViewHolder, which only works because getViewHolder builds that
        // type.
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ModelCircle model = mItems.get(position);

        myViewHolder.tvTitle.setText(model.getName());
        myViewHolder.tvCreatorName.setText("圈主: " + model.getCreatorUserName());
        myViewHolder.tvBrief.setText("简介: " + model.getBrief());
        myViewHolder.tvUserCount.setText("成员: " + model.getUserCount() + "人");
        myViewHolder.tvCreateTime.setText("创建时间: " + MethodsUtil.formatTimeToString(model.getCreateTime()));

        // Example: 2 created, 3 managed and 4 joined circles give manageStartIndex 2 and
        // attendStartIndex 5. Positions 0, 2 and 5 then show the created, managed and joined
        // headings, and all other rows hide them. An empty block has no heading: with
        // manageStartIndex 0, position 0 goes to the managed or joined branch.
        if (position < manageStartIndex) {
            //创建的圈子
            if (position == 0) {
                myViewHolder.tvGroupName.setText("TA创建的圈子");
                myViewHolder.tvGroupName.setVisibility(View.VISIBLE);
                myViewHolder.headLine.setVisibility(View.VISIBLE);
            } else {
                // Heading and divider are hidden on every row that is not first in its block, so a
                // view that showed a heading on an earlier bind does not keep it.
                myViewHolder.tvGroupName.setVisibility(View.GONE);
                myViewHolder.headLine.setVisibility(View.GONE);
            }
        } else if (position < attendStartIndex) {
            //管理的圈子
            if (position == manageStartIndex) {
                myViewHolder.tvGroupName.setText("TA管理的圈子");
                myViewHolder.tvGroupName.setVisibility(View.VISIBLE);
                myViewHolder.headLine.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.tvGroupName.setVisibility(View.GONE);
                myViewHolder.headLine.setVisibility(View.GONE);
            }
        } else {
            //加入的圈子
            if (position == attendStartIndex) {
                myViewHolder.tvGroupName.setText("TA加入的圈子");
                myViewHolder.tvGroupName.setVisibility(View.VISIBLE);
                myViewHolder.headLine.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.tvGroupName.setVisibility(View.GONE);
                myViewHolder.headLine.setVisibility(View.GONE);
            }
        }
    }

    public int getManageStartIndex() {
        return manageStartIndex;
    }

    /**
     * Only stores the value; rows already drawn keep their old headings until they are bound
     * again.
     */
    public void setManageStartIndex(int manageStartIndex) {
        this.manageStartIndex = manageStartIndex;
    }

    public int getAttendStartIndex() {
        return attendStartIndex;
    }

    public void setAttendStartIndex(int attendStartIndex) {
        this.attendStartIndex = attendStartIndex;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_user_circle_list;
    }

    class MyViewHolder extends AdapterBaseList<ModelCircle>.ViewHolder {
        private TextView tvGroupName;
        private TextView tvTitle;
        private TextView tvCreatorName;
        private TextView tvBrief;
        private TextView tvUserCount;
        private TextView tvCreateTime;

        private View headLine;
    }
}
