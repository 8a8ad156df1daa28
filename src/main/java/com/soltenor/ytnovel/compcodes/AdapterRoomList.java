/*
 * Grid adapter for the room list. Each cell shows the room number, target minutes and word count,
 * description and a lock icon for password rooms, styled by room state. initViews sets the
 * per-cell colours, icons and image size once when a cell is created. setValuesForViews then
 * applies the state-dependent text, colours, alpha and mask for each room.
 */
package com.soltenor.ytnovel.compcodes;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.compcodes.model.ModelRoom;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterRoomList extends AdapterBaseList<ModelRoom> {

    public AdapterRoomList(List<ModelRoom> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {

        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvName = (TextView) v.findViewById(R.id.tvName);
        holder.ivPassword = (ImageView) v.findViewById(R.id.ivPassword);
        holder.tvTargetWord = (TextView) v.findViewById(R.id.tvTargetWord);
        holder.tvTargetMinute = (TextView) v.findViewById(R.id.tvTargetMinute);
        holder.tvState = (TextView) v.findViewById(R.id.tvState);
        holder.tvDescp = (TextView) v.findViewById(R.id.tvDescp);
        holder.ivImage = (ImageView) v.findViewById(R.id.ivImage);
        holder.ivMask = (ImageView) v.findViewById(R.id.ivMask);

        // State, target-word and target-minute texts share the selected colour and their icons,
        // which do not depend on the room, so they are set only once here.
        holder.tvState.setTextColor(BusinessUtil.getSelectedColor());
        holder.tvTargetWord.setTextColor(BusinessUtil.getSelectedColor());
        holder.tvTargetMinute.setTextColor(BusinessUtil.getSelectedColor());

        holder.tvTargetWord.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCCWordIcon(), 0, 0, 0);
        holder.tvTargetMinute.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCCShiJianIcon(), 0, 0, 0);
        holder.ivPassword.setImageResource(BusinessUtil.getCCSuoIcon());

        // The image takes half the screen width minus 4 dp, with a height of 0.6 times that width.
        // For example, at 1080 px and density 3 this gives (1080 - 12) / 2 = 534 wide and 320
        // high.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.ivImage.getLayoutParams();

        int width = (int) ((MethodsUtil.getScreenWidth() - 4 * MethodsUtil.getScreenDensity()) / 2);
        lp.width = width;
        lp.height = (int) (lp.width * 0.6);
        holder.ivImage.setLayoutParams(lp);
    }

    @Override
    protected void setValuesForViews(View contentView, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        ModelRoom room = mItems.get(position);
        holder.tvName.setText(room.getRoomNumber());

        /*状态0：未开始，1：比拼中，其余：已结束*/
        if (room.getState() == 0) {

            holder.tvState.setText("未开始");
            holder.ivMask.setVisibility(View.GONE);

            holder.tvName.setTextColor(BusinessUtil.getRoomNumberTextColor());

            holder.tvTargetWord.setAlpha(1);
            holder.tvTargetMinute.setAlpha(1);
            holder.tvState.setAlpha(1);
            holder.ivPassword.setAlpha(1);

            holder.tvDescp.setTextColor(Color.parseColor("#d1d1d1"));
            holder.tvDescp.setTextColor(MyApp.mInstance.getResources().getColor(R.color.detail_text_color));

        } else if (room.getState() == 1) {

            holder.tvState.setText("比拼中");
            holder.ivMask.setVisibility(View.VISIBLE);

            holder.tvName.setTextColor(BusinessUtil.getSelectedColor());

            holder.tvTargetWord.setAlpha(1);
            holder.tvTargetMinute.setAlpha(1);
            holder.tvState.setAlpha(1);
            holder.ivPassword.setAlpha(1);

            holder.tvDescp.setTextColor(MyApp.mInstance.getResources().getColor(R.color.detail_text_color));

        } else {
            holder.tvState.setText("已结束");

            holder.ivMask.setVisibility(View.GONE);
            holder.tvName.setTextColor(Color.parseColor("#d1d1d1"));

            holder.tvTargetWord.setAlpha((float) 0.5);
            holder.tvTargetMinute.setAlpha((float) 0.5);
            holder.tvState.setAlpha((float) 0.5);
            holder.ivPassword.setAlpha((float) 0.5);

            holder.tvDescp.setTextColor(Color.parseColor("#d1d1d1"));
        }


        // The lock icon appears only when the password string is non-empty.
        if (room.getPassword().length() == 0)
            holder.ivPassword.setVisibility(View.GONE);
        else
            holder.ivPassword.setVisibility(View.VISIBLE);

        holder.tvTargetMinute.setText(room.getTargetMinute() + "分钟");
        holder.tvTargetWord.setText(room.getTargetWordCount() + "字");
        // Appending "" makes a null description display as the text "null" instead of failing
        // setText.
        holder.tvDescp.setText(room.getDescp() + "");
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_compcode_item_room_grid;
    }

    public class MyViewHolder extends ViewHolder {
        TextView tvName;
        TextView tvTargetWord;
        TextView tvTargetMinute;
        TextView tvState;

        TextView tvDescp;

        ImageView ivPassword;
        ImageView ivImage;
        ImageView ivMask;
    }
}
