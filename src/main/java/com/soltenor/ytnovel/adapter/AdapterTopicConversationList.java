/*
 * Binds each reply of a topic conversation to a list row: avatar, user flag, nickname, city,
 * floor, time, text and an optional grid of up to nine images. setValuesForViews does all the
 * per-row work. It parses the semicolon-separated image URLs and sizes into ModelTopicImage
 * objects and picks the grid's column count and pixel width from the image count and the screen
 * metrics. It reuses grid adapters through a small first-in-first-out cache shared by all rows.
 * Tapping the reply count hands the reply back to the calling activity, and tapping an image opens
 * a full-screen preview.
 */
package com.soltenor.ytnovel.adapter;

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
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.imageselects.ActivityRemoteBigImagePreview;
import com.soltenor.ytnovel.model.ModelTopicImage;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterTopicConversationList extends AdapterBaseList<ModelTopicReply> {
    /**
     * Cache of image-grid adapters keyed by reply, so a row scrolled back into view reuses its
     * adapter instead of building a new one; together with mTopicArray it holds at most five
     * entries.
     */
    private HashMap<ModelTopicReply, AdapterSNSTopicImageGrid> mImageAdapterHash = new HashMap<>();
    /**
     * Insertion order of the cached replies; index 0 is the oldest entry and is evicted first.
     */
    private List<ModelTopicReply> mTopicArray = new ArrayList<>();

    public AdapterTopicConversationList(List<ModelTopicReply> mItems, Context mContext) {
        super(mItems, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.imageGridView = (MyGridView) view.findViewById(R.id.imageGridView);
        holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
        holder.ivUserFlag = (ImageView) view.findViewById(R.id.ivUserFlag);
        holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
        holder.tvPublishTime = (TextView) view.findViewById(R.id.tvPublishTime);
        holder.tvFloor = (TextView) view.findViewById(R.id.tvFloor);
        holder.tvNickName = (TextView) view.findViewById(R.id.tvDevice);
        holder.tvCity = (TextView) view.findViewById(R.id.tvCity);
        holder.tvReplyCount = (TextView) view.findViewById(R.id.tvReplyCount);
        holder.ivLine = view.findViewById(R.id.ivLine);
        holder.ivLine1 = view.findViewById(R.id.ivLine1);
        // Caps the nickname width so the flag, city and other header views keep their space; for
        // example, a 1080 px wide screen at density 2 gives 1080 - 270 = 810 px.
        holder.tvNickName.setMaxWidth((int) (MethodsUtil.getScreenWidth() - MethodsUtil.getScreenDensity() * 135));
    }

    @Override
    protected void setValuesForViews(View view, final int pos) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        // Captured as final so the click listeners below act on this row's reply, not on whatever
        // reply the recycled view shows later.
        final ModelTopicReply reply = mItems.get(pos);
        MethodsUtil.setImageViewImageRound(reply.getUserHead(), holder.ivHead);
        holder.tvComment.setText(reply.getContent().trim());
        holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(reply.getPublishTime()));
        BusinessUtil.setUserFlagView(reply.getUserIsSigned(), reply.getUserSignLevel(), reply.isUserIsVip(), reply.isUserIsYVip(), reply.isUserIsTVip(), holder.ivUserFlag);
        if (mItems.get(pos).isUserIsVip()) {
            holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            holder.tvNickName.setTextColor(Color.parseColor("#888888"));
        }
        String remarkName = BusinessUtil.getUserRemarkName(reply.getUserId(), reply.getUserName());
        holder.tvNickName.setText(remarkName);
        // Sex 0 gets the male icon and 1 the female icon on the right of the nickname; any other
        // value clears the drawable, which matters because the row view is recycled.
        if (reply.getUserSex() == 0) {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else if (reply.getUserSex() == 1) {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        } else {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // An empty or null city hides the view; otherwise commas are stripped and the text is
        // wrapped in brackets.
        if (reply.getUserCity() != null && reply.getUserCity().length() > 0) {
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity.setText("[" + reply.getUserCity().replace(",", "") + "]");
        } else {
            holder.tvCity.setVisibility(View.GONE);
        }
        holder.tvFloor.setText(reply.getFloor() + "楼");
        // Requires the context to be an ActivityFrame; the tapped reply is returned as the
        // RESULT_OK data under "reply" and the screen closes.
        holder.tvReplyCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityFrame mContext = (ActivityFrame) AdapterTopicConversationList.this.mContext;
                Intent data = new Intent();
                data.putExtra("reply", reply);
                mContext.setResult(Activity.RESULT_OK, data);
                mContext.finish();
            }
        });
        // The top divider shows only on the first row and the bottom divider only on the last, so
        // a single-item list shows both.
        if (pos == 0) {
            holder.ivLine.setVisibility(View.VISIBLE);
        } else {
            holder.ivLine.setVisibility(View.GONE);
        }
        if (pos == mItems.size() - 1) {
            holder.ivLine1.setVisibility(View.VISIBLE);
        } else {
            holder.ivLine1.setVisibility(View.GONE);
        }
        holder.ivHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击头像请求用户信息
                BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, reply.getUserId());
            }
        });
        // Sizes are "width,height" pairs separated by ';' and matched to the URLs by position.
        String imageSize = reply.getImageSize();
        String[] sizeArray = null;
        if (imageSize != null && imageSize.length() > 0) {
            sizeArray = imageSize.split(";");
        }

        String images = reply.getImages();
        List<ModelTopicImage> imageList = null;
        if (images != null && images.length() > 0) {
            imageList = new ArrayList<>();
            String[] urls = images.split(";");
            int index = 0;
            // Each URL may get a host-specific suffix or a rewrite before it is displayed; URLs
            // matching none of the checks are used unchanged.
            for (String url : urls) {
                if ((url.contains("img-a.host.example") || url.contains("img-b.host.example") || url.contains("img-c.host.example")) && !url.contains("?")) {
                    url += "?imageView2/2/w/200/q/75";
                } else if (url.contains("tximage") && !url.contains("!cdyt8200")) {
                    url += "!cdyt8200";
                } else if (url.contains("bdimg")) {
                    url = url.replace("w_720,h_1280", "w_360,h_640");
                }
                ModelTopicImage image = new ModelTopicImage();
                image.setImage(url);

                // A missing, short or unparsable size entry leaves that image without width and
                // height, and the image is still added.
                if (sizeArray != null && sizeArray.length > index) {
                    String tempStr = sizeArray[index];
                    try {
                        String[] tempArray = tempStr.split(",");
                        image.setWidth(Integer.valueOf(tempArray[0]));
                        image.setHeight(Integer.valueOf(tempArray[1]));
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                }
                imageList.add(image);
                // Stops after nine images, so the grid never holds more than nine even when the
                // reply lists more URLs.
                if (imageList.size() >= 9) {
                    break;
                }
                index++;
            }
        }
        // Column choice: 1 image gives 1 column, 2 or 4 give 2 columns (a 2x2 square for four),
        // and 3 or 5 to 9 give 3 columns.
        if (imageList != null && imageList.size() > 0) {
            int numColumns;
            int imgSize = imageList.size();
            if (imgSize >= 5 || imgSize == 3) {
                numColumns = 3;
                holder.imageGridView.setNumColumns(numColumns);
            } else if (imgSize == 2 || imgSize == 4) {
                numColumns = 2;
                holder.imageGridView.setNumColumns(numColumns);
            } else {
                numColumns = 1;
                holder.imageGridView.setNumColumns(numColumns);
            }


            //处理adapter，最多缓存5个
            AdapterSNSTopicImageGrid imageAdapter = mImageAdapterHash.get(reply);
            // On a cache miss a new adapter is built from this list and recorded; once a sixth
            // reply is added, the oldest reply's adapter is dropped. On a hit the adapter keeps
            // the list it was built with.
            if (imageAdapter == null) {
                imageAdapter = new AdapterSNSTopicImageGrid(imageList, mContext);
                mImageAdapterHash.put(reply, imageAdapter);
                mTopicArray.add(reply);
                if (mTopicArray.size() > 5) {
                    mImageAdapterHash.remove(mTopicArray.get(0));
                    mTopicArray.remove(0);
                }
            }
            // Setting the adapter again only when it differs avoids resetting the grid when the
            // same row is bound twice.
            if (holder.imageGridView.getAdapter() != imageAdapter) {
                holder.imageGridView.setAdapter(imageAdapter);
            }

            // Each image's width is worked out from the screen width minus fixed dp margins, then
            // divided by the column count.
            int imageWidth = 0;
            int allWidth = 0;
            if (imgSize == 1) {
                imageWidth = (int) (MethodsUtil.getScreenDensity() * 120);
            } else {
                if (imgSize == 2) {
                    // For two images each tile is capped at 100 dp, for four at 120 dp. For
                    // example, at 1080 px width and density 2, (1080 - 190) / 2 = 445 px is capped
                    // to 200 px for two images and to 240 px for four.
                    imageWidth = (int) ((MethodsUtil.getScreenWidth() - MethodsUtil.getScreenDensity() * 95) / 2);
                    if (imageWidth > (int) (MethodsUtil.getScreenDensity() * 100)) {
                        imageWidth = (int) (MethodsUtil.getScreenDensity() * 100);
                    }
                } else if (imgSize == 4) {
                    imageWidth = (int) ((MethodsUtil.getScreenWidth() - MethodsUtil.getScreenDensity() * 95) / 2);
                    if (imageWidth > (int) (MethodsUtil.getScreenDensity() * 120)) {
                        imageWidth = (int) (MethodsUtil.getScreenDensity() * 120);
                    }
                } else if (imgSize == 3 || imgSize >= 5) {
                    // Three or more images are not capped; at 1080 px width and density 2 each
                    // tile is (1080 - 210) / 3 = 290 px.
                    imageWidth = (int) ((MethodsUtil.getScreenWidth() - MethodsUtil.getScreenDensity() * 105) / 3);
                }
            }
            imageAdapter.setWidth(imageWidth);
            imageAdapter.setMaxHeight();
            // The grid width is the tile widths plus 10 dp per gap between columns. For example,
            // three 290 px tiles at density 2 give 870 + 40 = 910 px.
            if (imgSize == 1) {
                allWidth = imageWidth;
            } else {
                if (imgSize == 2 || imgSize == 4) {
                    allWidth = imageWidth * 2 + (int) (10.0F * MethodsUtil.getScreenDensity());
                } else if (imgSize == 3 || imgSize >= 5) {
                    allWidth = imageWidth * 3 + (int) (20.0F * MethodsUtil.getScreenDensity());
                }
            }
            // Assumes the grid's parent is a LinearLayout, since the cast fails otherwise.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageGridView.getLayoutParams();
            layoutParams.width = allWidth;
            holder.imageGridView.setLayoutParams(layoutParams);
            imageAdapter.setImageCount(imgSize);
            holder.imageGridView.setVisibility(View.VISIBLE);
            // The preview receives every URL in the reply's raw images string, without the size
            // suffixes or rewrites and without the nine-image limit, together with the tapped
            // position.
            holder.imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent imageIntent = new Intent(mContext, ActivityRemoteBigImagePreview.class);
                    List<String> imageList = new ArrayList<>();
                    String images = reply.getImages();
                    String[] urls = images.split(";");
                    for (String url : urls) {
                        imageList.add(url);
                    }
                    imageIntent.putExtra("images", (Serializable) imageList);
                    imageIntent.putExtra("curIndex", position);
                    mContext.startActivity(imageIntent);
                }
            });
        } else {
            // Hidden when the reply has no images, so a recycled row does not keep the previous
            // reply's grid.
            holder.imageGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row views found once in initViews and reused on each bind.
     */
    class MyViewHolder extends ViewHolder {
        private ImageView ivHead, ivUserFlag;
        private TextView tvNickName, tvCity, tvComment, tvPublishTime, tvFloor, tvReplyCount;
        private View ivLine, ivLine1;
        private MyGridView imageGridView;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_comment_conversation_list;
    }

}
