/*
 * Binds each reply of a conversation to a row: avatar, user flag, nickname with VIP colour and sex
 * icon, city, floor, publish time, content, and up to nine images in a grid. The grid's column
 * count and widths depend on how many images there are. Tapping the reply count returns that reply
 * to the hosting activity as its result and closes it. Tapping the avatar requests that user's
 * info, and tapping an image opens a full-screen preview. Grid adapters are cached per reply in
 * mImageAdapterHash, and mTopicArray keeps their insertion order so that only the five most
 * recently created are kept.
 */
package com.soltenor.ytnovel.liteNovel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.adapter.AdapterSNSTopicImageGrid;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.imageselects.ActivityRemoteBigImagePreview;
import com.soltenor.ytnovel.model.ModelTopicImage;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帖子内容的对话列表
 *
 */
public class AdapterLiteNovelConversationList extends
        AdapterBaseList<ModelLiteNovelReply> {

    /**
     * Cache of image-grid adapters keyed by reply, so rebinding a row reuses its adapter instead
     * of rebuilding it.
     */
    private HashMap<ModelLiteNovelReply, AdapterSNSTopicImageGrid> mImageAdapterHash = new HashMap<>();
    /**
     * Holds the cache keys in insertion order. Its first element is the one evicted when a sixth
     * adapter is added.
     */
    private List<ModelLiteNovelReply> mTopicArray = new ArrayList<>();

    public AdapterLiteNovelConversationList(List<ModelLiteNovelReply> mList,
            Context mContext) {
        super(mList, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.imageGridView = (MyGridView) view
                .findViewById(R.id.imageGridView);
        holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
        holder.ivUserFlag = (ImageView) view.findViewById(R.id.ivUserFlag);
        holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
        holder.tvPublishTime = (TextView) view.findViewById(R.id.tvPublishTime);
        holder.tvFloor = (TextView) view.findViewById(R.id.tvFloor);
        holder.tvNickName = (TextView) view.findViewById(R.id.tvDevice);
        holder.tvCity = (TextView) view.findViewById(R.id.tvCity);
        holder.tvReplyCount = (TextView) view.findViewById(R.id.tvReplyCount);
        holder.ivLine = (View) view.findViewById(R.id.ivLine);
        holder.ivLine1 = (View) view.findViewById(R.id.ivLine1);

        // Caps the nickname width at the screen width minus 135 times the screen density. For
        // example, a 1080-pixel screen at density 3 gives 1080 - 405 = 675.
        holder.tvNickName
                .setMaxWidth((int) (MethodsUtil.getScreenWidth() - 135 * MethodsUtil
                        .getScreenDensity()));
    }

    @Override
    protected void setValuesForViews(View view, final int i) {
        final MyViewHolder holder = (MyViewHolder) this.holder;
        final ModelLiteNovelReply reply = mItems.get(i);

        MethodsUtil.setImageViewImageRound(reply.getUserHead(), holder.ivHead);

        // 帖子评论内容,可能包含表情
        holder.tvComment.setText(reply.getContent().trim());
        // 发表时间
        holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(reply
                .getPublishTime()));

        // 用户旗子身份
        BusinessUtil.setUserFlagView(reply.getUserIsSigned(),
                reply.getUserSignLevel(), reply.isUserIsVip(),
                reply.isUserIsYVip(), reply.isUserIsTVip(), holder.ivUserFlag);

        // Each branch sets the colour explicitly, so a recycled row does not keep another user's
        // VIP colour.
        if (mItems.get(i).isUserIsVip()) {
            holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            holder.tvNickName.setTextColor(Color.parseColor("#888888"));
        }
        holder.tvNickName.setText(BusinessUtil.getUserRemarkName(
                reply.getUserId(), reply.getUserName()));

        // Sex 0 shows the male icon at the right of the nickname and 1 shows the female icon. Any
        // other value clears the drawable.
        if (reply.getUserSex() == 0) {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_male, 0);
        } else if (reply.getUserSex() == 1) {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.wn_icon_female, 0);
        } else {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    0);
        }

        // The city is hidden when it is null or empty. Otherwise its commas are removed and the
        // text is bracketed, so "a,b" becomes "[ab]".
        if (reply.getUserCity() == null || reply.getUserCity().length() <= 0) {
            holder.tvCity.setVisibility(View.GONE);
        } else {
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity.setText("[" + reply.getUserCity().replace(",", "")
                    + "]");
        }

        // 楼层
        holder.tvFloor.setText(reply.getFloor() + "楼");

        holder.tvReplyCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Instead of opening a new screen, this hands the reply back to the activity that
                // started this one through setResult, then closes this screen. mContext must be an
                // ActivityFrame, or the cast fails.
                ActivityFrame activity = (ActivityFrame) mContext;
                Intent intent = new Intent();
                intent.putExtra("reply", reply);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

        // 第一个对话(详细信息),最上面有一个横线
        if (i == 0) {
            holder.ivLine.setVisibility(View.VISIBLE);
        } else {
            holder.ivLine.setVisibility(View.GONE);
        }
        // 最下面有一个横线
        if (i == mItems.size() - 1) {
            holder.ivLine1.setVisibility(View.VISIBLE);
        } else {
            holder.ivLine1.setVisibility(View.GONE);
        }

        holder.ivHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BusinessUtil.requestPlayerInfo(
                        (ActivityFrame) mContext, reply.getUserId());
            }
        });

        // Optional "width,height" pairs separated by semicolons, matched to the images by
        // position.
        String imageSizes = reply.getImageSize();
        String[] imageSizeArray = null;
        if (imageSizes != null && imageSizes.length() > 0) {
            imageSizeArray = imageSizes.split(";");
        }

        String images = reply.getImages();
        List<ModelTopicImage> imageItems = null;
        if (images != null && images.length() > 0) {
            imageItems = new ArrayList<>();
            // Images are semicolon-separated URLs, and each one is rewritten according to the
            // substrings it contains before it is shown.
            String[] imageArray = images.split(";");
            int imgCount = 0;
            for (String img : imageArray) {
                // For URLs that contain one of three host strings and have no query yet, a fixed
                // query suffix is appended. The contains("?") check means a URL that already has a
                // query is left alone.
                if ((img.contains("images-a.cdn.example") || img.contains("images-b.cdn.example") || img.contains("images-c.cdn.example"))
                        && !img.contains("?")) {
                    img += "?imageView2/2/w/200/q/75";
                } else if (img.contains("tximage") && !img.contains("!cdyt8200")) {
                    img += "!cdyt8200";
                } else if (img.contains("bdimg")) {
                    img = img.replace("w_720,h_1280", "w_360,h_640");
                }

                ModelTopicImage item = new ModelTopicImage();
                item.setImage(img);

                // Sizes are looked up by imgCount, so the third URL uses the third size pair. A
                // missing entry leaves the item's default width and height.
                if (imageSizeArray != null && imageSizeArray.length > imgCount) {
                    String msg = imageSizeArray[imgCount];
                    // A malformed pair such as "300" (no comma) or "a,b" throws, and the exception
                    // is caught. That image is left without a size but is still added.
                    try {
                        String[] width_height = msg.split(",");
                        item.setWidth(Integer.valueOf(width_height[0]));
                        item.setHeight(Integer.valueOf(width_height[1]));
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                }

                imageItems.add(item);
                // The loop stops once nine items are collected, so only the first nine URLs are
                // shown.
                if (imageItems.size() >= 9) {
                    break;
                }
                imgCount++;
            }
        }
        if (imageItems == null || imageItems.size() <= 0) {
            holder.imageGridView.setVisibility(View.GONE);
        } else {
            final int size = imageItems.size();
            // Column count by image count: 1 image gets 1 column, 2 or 4 get 2 columns, and 3 or 5
            // to 9 get 3 columns. For 4 images the outer test is true (4 < 5 and not 3), and the
            // inner test sends it to 2 columns.
            if (size == 1 || size < 5 && size != 3) {
                if (size != 2 && size != 4) {
                    holder.imageGridView.setNumColumns(1);
                } else {
                    holder.imageGridView.setNumColumns(2);
                }
            } else {
                holder.imageGridView.setNumColumns(3);
            }

            // Reuses the cached adapter for this reply if there is one; otherwise a new one is
            // created and cached.
            AdapterSNSTopicImageGrid adapter = mImageAdapterHash.get(reply);
            if (adapter == null) {
                adapter = new AdapterSNSTopicImageGrid(imageItems, mContext);
                mImageAdapterHash.put(reply, adapter);
                mTopicArray.add(reply);
                // Keeps at most five adapters. Adding a sixth evicts the oldest-inserted reply,
                // whose adapter is rebuilt if that row is shown again.
                if (mTopicArray.size() > 5) {
                    mImageAdapterHash.remove(mTopicArray.get(0));
                    mTopicArray.remove(0);
                }
            }
            // The adapter is only set when it differs, so rebinding the same reply does not reset
            // the grid.
            if (holder.imageGridView.getAdapter() != adapter) {
                holder.imageGridView.setAdapter(adapter);
            }

            // 设置grid的列宽,高宽
            int colWidth = 0;
            if (size != 1) {
                if (size == 2) {
                    // With two images, each column is half the width left after subtracting 95
                    // times the density, capped at 100 times the density. For example, at width
                    // 1080 and density 3: (1080 - 285) / 2 = 397, capped at 300.
                    colWidth = (int) ((MethodsUtil.getScreenWidth() - 95 * MethodsUtil
                            .getScreenDensity()) / 2.0f);
                    int maxWidth = (int) (100 * MethodsUtil.getScreenDensity());
                    if (colWidth > maxWidth) {
                        colWidth = (int) (100 * MethodsUtil.getScreenDensity());
                    }
                } else if (size == 4) {
                    // Four images use the same half-width rule but a larger cap of 120 times the
                    // density.
                    colWidth = (int) ((MethodsUtil.getScreenWidth() - 95 * MethodsUtil
                            .getScreenDensity()) / 2.0f);
                    int maxWidth = (int) (120 * MethodsUtil.getScreenDensity());
                    if (colWidth > maxWidth) {
                        colWidth = (int) (120 * MethodsUtil.getScreenDensity());
                    }
                } else if (size == 3 || size >= 5) {
                    // With three columns, each is one third of the width left after subtracting
                    // 105 times the density. For example, (1080 - 315) / 3 = 255 at width 1080 and
                    // density 3.
                    colWidth = (int) ((MethodsUtil.getScreenWidth() - 15 * 7 * MethodsUtil
                            .getScreenDensity()) / 3.0f);
                }
            } else {
                // A single image gets a fixed column width of 120 times the density.
                colWidth = (int) (120 * MethodsUtil.getScreenDensity());
            }
            adapter.setWidth(colWidth);
            adapter.setMaxHeight();

            // 设置gridview的宽度
            int gridViewWidth = 0;
            if (size != 1) {
                if (size == 2 || size == 4) {
                    // The grid width is the columns plus spacing: 10 times the density for two
                    // columns and 20 times for three. At density 3 that gives 300 * 2 + 30 = 630,
                    // or 255 * 3 + 60 = 825.
                    gridViewWidth = colWidth * 2 + (int) (10 * MethodsUtil
                            .getScreenDensity());
                } else if (size == 3 || size >= 5) {
                    gridViewWidth = colWidth * 3 + (int) (20 * MethodsUtil
                            .getScreenDensity());
                }
            } else {
                gridViewWidth = colWidth;
            }
            // The cast requires the grid's parent in the row layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageGridView
                    .getLayoutParams();
            params.width = gridViewWidth;
            holder.imageGridView.setLayoutParams(params);

            adapter.setImageCount(size);
            holder.imageGridView.setVisibility(View.VISIBLE);
            holder.imageGridView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v,
                                int pos, long id) {
                            Intent intent = new Intent(mContext,
                                    ActivityRemoteBigImagePreview.class);
                            List<String> list = new ArrayList<>();
                            // The preview gets every URL from the raw images string, not the
                            // rewritten, nine-item list. curIndex is the tapped grid position.
                            String[] ss = reply.getImages().split(";");
                            for (String string : ss) {
                                list.add(string);
                            }
                            intent.putExtra("images", (Serializable) list);
                            intent.putExtra("curIndex", pos);
                            mContext.startActivity(intent);
                        }
                    });
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_comment_conversation_list;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivHead;
        private ImageView ivUserFlag;

        private TextView tvComment;
        private TextView tvPublishTime;
        private TextView tvReplyCount;
        private TextView tvFloor;
        private TextView tvNickName;
        private TextView tvCity;
        private View ivLine;
        private View ivLine1;
        private MyGridView imageGridView;
    }
}
