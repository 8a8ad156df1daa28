/*
 * Binds topic rows from a list of ModelTopic. Each bind formats the time, shows the type label
 * unless it is missing or the catch-all one, prints the text and three compacted counts, and
 * rebuilds the image grid from the topic's semicolon-separated image string. Tapping an image
 * opens the full-size preview at that index, while the praise and favorite counts open list
 * screens keyed by topic id. The optional circle set through setCircle is read only when a count
 * is tapped, and it decides between the circle and plain list screens.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityCircleTopicFavoriteList;
import com.soltenor.ytnovel.activity.ActivityCircleTopicPraiseList;
import com.soltenor.ytnovel.activity.ActivityTopicFavoriteList;
import com.soltenor.ytnovel.activity.ActivityTopicPraiseList;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.imageselects.ActivityRemoteBigImagePreview;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelTopicImage;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List-style topic rows (the "mine" pages and a player's topics): time, type, text, up to 9
 * images and the counts. The host handles row taps. The praise and favorite counts open the lists
 * of who praised or favorited the topic; with a circle set, the circle versions.
 */
public class AdapterTopicList extends AdapterBaseList<ModelTopic> {

    /**
     * Null unless setCircle was called; its only use is as the switch between the circle and plain
     * praise and favorite screens.
     */
    private ModelCircle mCircle;

    public AdapterTopicList(List<ModelTopic> items, Context context) {
        super(items, context);
    }

    public void setCircle(ModelCircle circle) {
        mCircle = circle;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvPublishTime = (TextView) view.findViewById(R.id.tvPublishTime);
        holder.tvType = (TextView) view.findViewById(R.id.tvType);
        holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
        holder.imageGridView = (MyGridView) view.findViewById(R.id.imageGridView);
        holder.tvPraiseCount = (TextView) view.findViewById(R.id.tvPraiseCount);
        holder.tvReplyCount = (TextView) view.findViewById(R.id.tvReplyCount);
        holder.tvFavoriteCount = (TextView) view.findViewById(R.id.tvFavoriteCount);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        final ModelTopic topic = mItems.get(position);
        holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(topic.getCreatetime()));
        // A null type or the catch-all "其它" hides the label, so only specific types are shown.
        if (topic.getTypeName() != null && !topic.getTypeName().equals("其它")) {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvType.setText(topic.getTypeName());
        } else {
            holder.tvType.setVisibility(View.GONE);
        }
        holder.tvComment.setText(topic.getContent());
        holder.tvPraiseCount.setText(formatCount(topic.getPraiseCount()));
        holder.tvReplyCount.setText(formatCount(topic.getReplyCount()));
        holder.tvFavoriteCount.setText(formatCount(topic.getFavoriteCount()));

        if (topic.getImages() != null && topic.getImages().length() > 0) {
            final String[] urls = topic.getImages().split(";");
            List<ModelTopicImage> images = new ArrayList<>();
            for (String url : urls) {
                ModelTopicImage image = new ModelTopicImage();
                image.setImage(url);
                images.add(image);
                // The grid stops at nine images, but every URL stays in urls, so a tenth or later
                // image is only reachable from the preview.
                if (images.size() >= 9) break;
            }
            // One image gets a 120 dp cell, more images a three-column grid.
            int width = images.size() == 1 ? (int) (120 * MethodsUtil.getScreenDensity())
                    : (int) ((MethodsUtil.getScreenWidth() - 50 * MethodsUtil.getScreenDensity()) / 3);
            // For the several-image width, a 1080 px screen at density 3 gives (1080 - 150) / 3 =
            // 310 px cells, while a single image gets 120 dp, which is 360 px at that density.
            holder.imageGridView.setNumColumns(images.size() == 1 ? 1 : 3);
            // A fresh grid adapter per bind keeps a recycled row from showing another topic's
            // images. The width must be set before setMaxHeight, which doubles it, and
            // setImageCount comes last because it refreshes the grid.
            AdapterSNSTopicImageGrid gridAdapter = new AdapterSNSTopicImageGrid(images, mContext);
            gridAdapter.setWidth(width);
            gridAdapter.setMaxHeight();
            gridAdapter.setImageCount(images.size());
            holder.imageGridView.setAdapter(gridAdapter);
            holder.imageGridView.setVisibility(View.VISIBLE);
            holder.imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    Intent intent = new Intent(mContext, ActivityRemoteBigImagePreview.class);
                    // The preview gets all URLs and the tapped cell's index. The index matches the
                    // URL list because the cells are built from its start.
                    intent.putExtra("images", (Serializable) new ArrayList<>(Arrays.asList(urls)));
                    intent.putExtra("curIndex", pos);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Hiding the grid keeps a recycled row from showing images left over from another
            // topic.
            holder.imageGridView.setVisibility(View.GONE);
        }

        holder.tvPraiseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCircle is read at tap time, so a circle set after binding still takes effect.
                Intent intent = new Intent(mContext, mCircle != null ? ActivityCircleTopicPraiseList.class : ActivityTopicPraiseList.class);
                intent.putExtra("topicId", topic.getId());
                mContext.startActivity(intent);
            }
        });
        holder.tvFavoriteCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, mCircle != null ? ActivityCircleTopicFavoriteList.class : ActivityTopicFavoriteList.class);
                intent.putExtra("topicId", topic.getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Counts from 10000 up are shown in units of 10000 with one decimal, e.g. 12345 as "1.2万".
     */
    private String formatCount(int count) {
        // The value is rounded to one decimal, so 10000 gives "1.0万" and 19999 gives "2.0万", while
        // 9999 stays "9999".
        if (count >= 10000) {
            return String.format("%.1f万", count / 10000.0);
        }
        return "" + count;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_topic_list;
    }

    class MyViewHolder extends ViewHolder {
        private TextView tvPublishTime;
        private TextView tvType;
        private TextView tvComment;
        private MyGridView imageGridView;
        private TextView tvPraiseCount;
        private TextView tvReplyCount;
        private TextView tvFavoriteCount;
    }
}
