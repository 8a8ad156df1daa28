/*
 * Binds the picture cells of a publish screen from a list of local paths, where a null entry
 * stands for the add cell. initViews sizes each image cell once when its row view is set up.
 * setValuesForViews either shows the add icon or loads the thumbnail and wires the delete button
 * back to whichever publish activity owns the context. This adapter never changes the list itself;
 * it only passes on the path to remove.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityAddReport;
import com.soltenor.ytnovel.activity.ActivityCirclePublishTopic;
import com.soltenor.ytnovel.activity.ActivityPublishTopic;
import com.soltenor.ytnovel.imageselects.LocalSmallImageLoadManager;
import com.soltenor.ytnovel.readsns.ActivityPublishRSTopic;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.writesns.ActivityPublishWSTopic;

import java.util.List;

/**
 * Picture grid of the publish screens. Each local path shows its thumbnail with a delete button
 * that hands the path to the host's deleteImage; a null entry (kept last while fewer than 9
 * images are chosen) shows the add cell, whose tap the host handles.
 */
public class AdapterSnsAddImageList extends AdapterBaseList<String> {

    public AdapterSnsAddImageList(List<String> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
        holder.ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
        // Four cells per row.
        ViewGroup.LayoutParams params = holder.ivImage.getLayoutParams();
        // Only the height is set: the screen width less 50 dp, split by four. For example, 1080 px
        // at density 3 gives (1080 - 150) / 4 = 232 px. The inflated layout must already give
        // ivImage layout params.
        params.height = (int) ((MethodsUtil.getScreenWidth() - 50 * MethodsUtil.getScreenDensity()) / 4);
        holder.ivImage.setLayoutParams(params);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        final String path = mItems.get(position);
        // The add cell clears any tag left on a recycled image view, hides the delete button and
        // returns before a listener is set, so its taps reach only the host's item handling.
        if (path == null) {
            holder.ivImage.setTag(null);
            holder.ivImage.setImageResource(BusinessUtil.getAddIcon());
            holder.ivDelete.setVisibility(View.GONE);
            return;
        }
        LocalSmallImageLoadManager.getInstance().setImageViewImage(path, holder.ivImage);
        holder.ivDelete.setVisibility(View.VISIBLE);
        // The path is captured at each bind, so after recycling the button deletes the path now
        // shown. A context that is none of the five publish activities makes the tap do nothing.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof ActivityPublishTopic) {
                    ((ActivityPublishTopic) mContext).deleteImage(path);
                } else if (mContext instanceof ActivityCirclePublishTopic) {
                    ((ActivityCirclePublishTopic) mContext).deleteImage(path);
                } else if (mContext instanceof ActivityPublishWSTopic) {
                    ((ActivityPublishWSTopic) mContext).deleteImage(path);
                } else if (mContext instanceof ActivityPublishRSTopic) {
                    ((ActivityPublishRSTopic) mContext).deleteImage(path);
                } else if (mContext instanceof ActivityAddReport) {
                    ((ActivityAddReport) mContext).deleteImage(path);
                }
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_sns_add_image;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivImage;
        private ImageView ivDelete;
    }
}
