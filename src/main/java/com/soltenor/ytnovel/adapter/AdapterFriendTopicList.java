/*
 * Binds each topic of a social feed to a reused row view: the base list class inflates the row
 * layout, initViews caches its child views in a MyViewHolder, and setValuesForViews fills them for
 * one position. Topic text becomes clickable book and user links. Attached images are rewritten to
 * smaller variants and laid out in a grid whose column count and width depend on the image count.
 * Clicks open reply, favorite, praise, profile or image preview screens. In every block of 20
 * rows, fixed offsets can also show recommended books, a flow ad and a lite-novel card when the
 * matching data was set, and praise taps change a local mark and the count at once, reverting both
 * if the request fails.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityCircleAttendTopicList;
import com.soltenor.ytnovel.activity.ActivityCircleFavoriteTopicList;
import com.soltenor.ytnovel.activity.ActivityCircleReplyTopic;
import com.soltenor.ytnovel.activity.ActivityCircleTopicFavoriteList;
import com.soltenor.ytnovel.activity.ActivityCircleTopicList;
import com.soltenor.ytnovel.activity.ActivityCircleTopicList1;
import com.soltenor.ytnovel.activity.ActivityCircleTopicPraiseList;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityReplyTopic;
import com.soltenor.ytnovel.activity.ActivityTopicFavoriteList;
import com.soltenor.ytnovel.activity.ActivityTopicPraiseList;
import com.soltenor.ytnovel.activity.YtActivityBookDetail;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpCancelPraiseTopic;
import com.soltenor.ytnovel.asynctask.HttpPraiseCircleTopic;
import com.soltenor.ytnovel.asynctask.HttpPraiseTopic;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.imageselects.ActivityRemoteBigImagePreview;
import com.soltenor.ytnovel.jingjia.FlowAdCoManager;
import com.soltenor.ytnovel.liteNovel.ActivityLiteNovelDetail;
import com.soltenor.ytnovel.liteNovel.ModelLiteNovel;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelTopicImage;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilPraiseTopic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Which reply, praise and favorite screens open depends on whether mContext is one of the four
 * circle topic list activities. Any other context must be an ActivityFrame, because several click
 * handlers cast it to that type.
 */
public class AdapterFriendTopicList extends AdapterBaseList<ModelTopic> {
    /**
     * Caches one image grid adapter per topic, so rebinding a row for the same topic reuses its
     * adapter instead of building a new one. Lookups go through ModelTopic's equals and hashCode,
     * and together with mTopicArray the cache holds at most five entries.
     */
    private HashMap<ModelTopic, AdapterSNSTopicImageGrid> mImageAdapterHash = new HashMap<ModelTopic, AdapterSNSTopicImageGrid>();
    /**
     * Insertion order of the keys in mImageAdapterHash. When a sixth topic is added, the oldest is
     * dropped from both collections, so the two always hold the same topics.
     */
    private List<ModelTopic> mTopicArray = new ArrayList<ModelTopic>();

    /**
     * Set through setCircle. When present it is passed to the circle reply screen, and it switches
     * the recommendation label from the community label to the circle label.
     */
    private ModelCircle mCircle;

    /**
     * Pool from which four random books are drawn for the recommendation strip at offset 10 of
     * every 20 rows; null or empty hides the strip.
     */
    private List<ModelBook> mBooks;

    /**
     * Single lite-novel card shown at offset 7 of every 20 rows; null hides the card.
     */
    private ModelLiteNovel mLiteNovel;

    public AdapterFriendTopicList(List<ModelTopic> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<ModelTopic>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_friend_topic_list;
    }

    /**
     * Looks up every child view of a freshly inflated row once and stores it in the current
     * holder, so setValuesForViews can fill them without repeated lookups. It relies on the base
     * class having set this.holder to the object made by getViewHolder, which is why the cast to
     * MyViewHolder holds.
     */
    @Override
    protected void initViews(View convertView) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.imageGridView = (MyGridView) convertView.findViewById(R.id.imageGridView);
        holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
        holder.tvPublishTime = (TextView) convertView.findViewById(R.id.tvPublishTime);
        holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
        holder.tvPraiseCount = (TextView) convertView.findViewById(R.id.tvPraiseCount);
        holder.tvReplyCount = (TextView) convertView.findViewById(R.id.tvReplyCount);
        holder.tvFavoriteCount = (TextView) convertView.findViewById(R.id.tvFavoriteCount);

        holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
        holder.ivUserFlag = (ImageView) convertView.findViewById(R.id.ivUserFlag);
        holder.ivPVipFlag = (ImageView) convertView.findViewById(R.id.ivPVipFlag);
        holder.ivYVipFlag = (ImageView) convertView.findViewById(R.id.ivYVipFlag);
        holder.ivTVipFlag = (ImageView) convertView.findViewById(R.id.ivTVipFlag);

        holder.tvDevice = (TextView) convertView.findViewById(R.id.tvDevice);
        holder.tvCity = (TextView) convertView.findViewById(R.id.tvCity);

        holder.scBooks = convertView.findViewById(R.id.scBooks);
        holder.llBooks = (LinearLayout) convertView.findViewById(R.id.llBooks);
        holder.viewBookLine = convertView.findViewById(R.id.viewBookLine);

        holder.llAd = (LinearLayout) convertView.findViewById(R.id.llAd);
        holder.viewAdLine = convertView.findViewById(R.id.viewAdLine);

        holder.rlLiteNovel = convertView.findViewById(R.id.rlLiteNovel);
        holder.tvDeviceLiteNovel = (TextView) convertView.findViewById(R.id.tvDeviceLiteNovel);
        holder.tvCityLiteNovel = (TextView) convertView.findViewById(R.id.tvCityLiteNovel);
        holder.ivHeadLiteNovel = (ImageView) convertView.findViewById(R.id.ivHeadLiteNovel);
        holder.tvCommentLiteNovel = (TextView) convertView.findViewById(R.id.tvCommentLiteNovel);
        holder.ivUserFlagLiteNovel = (ImageView) convertView.findViewById(R.id.ivUserFlagLiteNovel);
    }

    public void setCircle(ModelCircle circle) {
        mCircle = circle;
    }

    /**
     * Fills every view of the row for the topic at position and rebinds all listeners. A recycled
     * row still carries the previous topic's content and handlers, so each optional block sets
     * both its shown and its hidden state.
     */
    @Override
    protected void setValuesForViews(View convertView, final int position) {
        final MyViewHolder holder = (MyViewHolder) this.holder;
        final ModelTopic topic = mItems.get(position);
        String content = topic.getContent();
        // Only topics with an attached book or user go through HTML parsing; plain topics are
        // shown as raw text with link handling switched off.
        if (topic.getAdditionalBook() != null || topic.getAdditionalUser() != null) {
            if (topic.getAdditionalBook() != null) {
                content = BusinessUtil.addTopicContentBookLink(content, topic.getAdditionalBook());
            }
            if (topic.getAdditionalUser() != null) {
                content = BusinessUtil.addTopicContentUserLink(content, topic.getAdditionalUser());
            }
            // Line breaks become br tags because HTML parsing would otherwise fold them into
            // spaces.
            Spannable spStr = (Spannable) Html.fromHtml(content.replaceAll("[\n\r]", "<br>"));
            URLSpan[] urlItem = spStr.getSpans(0, spStr.length(), URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(spStr);
            style.clearSpans();//should clear old spans
            // Each parsed link is replaced by a MyURLSpan over the same range plus a 16 dip text
            // size. All other HTML formatting was dropped by clearSpans, so only link styling
            // survives. The span gets the holder so that its click can set mIsBeClick.
            for (URLSpan url : urlItem) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                myURLSpan.mMyViewHolder = holder;
                int start = spStr.getSpanStart(url);
                int end = spStr.getSpanEnd(url);
                style.setSpan(myURLSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan(16, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.tvComment.setText(style);
            // LinkMovementMethod is what routes taps on the link ranges to MyURLSpan.onClick.
            holder.tvComment.setMovementMethod(LinkMovementMethod.getInstance());

            holder.tvComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on a link sets mIsBeClick first. This listener then consumes the flag
                    // instead of opening the reply screen, so one link tap does not trigger both
                    // actions.
                    if(holder.mIsBeClick) {
                        holder.mIsBeClick = false;
                    } else {
                        // The four circle list activities open the circle reply screen with the
                        // circle attached; any other context opens the general reply screen. Both
                        // start for a result with the same request code and pass the row position,
                        // so the caller can update that topic afterwards.
                        if (mContext instanceof ActivityCircleTopicList
                                || mContext instanceof ActivityCircleTopicList1
                                || mContext instanceof ActivityCircleAttendTopicList
                                || mContext instanceof ActivityCircleFavoriteTopicList) {
                            Intent intent = new Intent(mContext, ActivityCircleReplyTopic.class);
                            intent.putExtra("topic", topic);
                            intent.putExtra("topicPos", position);
                            if (mCircle != null) {
                                intent.putExtra("circle", mCircle);
                            }
                            ((ActivityFrame) mContext).startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
                        } else {
                            Intent intent = new Intent(mContext, ActivityReplyTopic.class);
                            intent.putExtra("topicPos", position);
                            intent.putExtra("topic", topic);
                            ((ActivityFrame) mContext).startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
                        }
                    }
                }
            });
        } else {
            holder.tvComment.setText(topic.getContent());

            // Clears a movement method left over from a recycled row that showed links.
            holder.tvComment.setMovementMethod(null);

            holder.tvComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mContext instanceof ActivityCircleTopicList
                            || mContext instanceof ActivityCircleTopicList1
                            || mContext instanceof ActivityCircleAttendTopicList
                            || mContext instanceof ActivityCircleFavoriteTopicList) {
                        Intent intent = new Intent(mContext, ActivityCircleReplyTopic.class);
                        intent.putExtra("topicPos", position);
                        intent.putExtra("topic", topic);
                        if (mCircle != null) {
                            intent.putExtra("circle", mCircle);
                        }
                        ((ActivityFrame) mContext).startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
                    } else {
                        Intent intent = new Intent(mContext, ActivityReplyTopic.class);
                        intent.putExtra("topicPos", position);
                        intent.putExtra("topic", topic);
                        ((ActivityFrame) mContext).startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
                    }
                }
            });
        }

        MethodsUtil.setImageViewImageRound(topic.getUserHead(), holder.ivHead);

        // Sign state, sign level and the three VIP states drive the flag icons; each VIP flag has
        // its own view.
        BusinessUtil.setUserFlagView(topic.getUserIsSigned(),
                topic.getUserSignLevel(),
                topic.isUserIsVip(),
                topic.isUserIsYVip(),
                topic.isUserIsTVip(),
                holder.ivUserFlag,
                holder.ivPVipFlag, holder.ivYVipFlag, holder.ivTVipFlag);
        // VIP users get the highlighted name colour, all others grey.
        if(topic.isUserIsVip()) {
            holder.tvDevice.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            holder.tvDevice.setTextColor(Color.parseColor("#888888"));
        }
        holder.tvDevice.setText(BusinessUtil.getUserRemarkName(topic.getUserId(), topic.getUserName()));
        // A sex value of 0 gets the male icon; any other value gets the female icon.
        if(topic.getUserSex() == 0) {
            holder.tvDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else {
            holder.tvDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        }

        // Commas are removed before bracketing, so "A,B" shows as "[AB]"; a null or empty city
        // hides the view.
        if(topic.getUserCity() != null && topic.getUserCity().length() > 0) {
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity.setText("[" + topic.getUserCity().replace(",", "") + "]");
        } else {
            holder.tvCity.setVisibility(View.GONE);
        }

        holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(topic.getCreatetime()));
        // Counts of 10000 or more are shown in units of 万 with one decimal: 12345 / 10000.0 =
        // 1.2345 shows as "1.2万". Smaller counts are shown as they are, and the same rule applies
        // to reply and favorite counts.
        if(topic.getPraiseCount() >= 10000) {
            holder.tvPraiseCount.setText(String.format("%.1f万", topic.getPraiseCount() / 10000.0));
        } else {
            holder.tvPraiseCount.setText("" + topic.getPraiseCount());
        }
        if(topic.getReplyCount() >= 10000) {
            holder.tvReplyCount.setText(String.format("%.1f万", topic.getReplyCount() / 10000.0));
        } else {
            holder.tvReplyCount.setText("" + topic.getReplyCount());
        }
        if(topic.getFavoriteCount() >= 10000) {
            holder.tvFavoriteCount.setText(String.format("%.1f万", topic.getFavoriteCount() / 10000.0));
        } else {
            holder.tvFavoriteCount.setText("" + topic.getFavoriteCount());
        }

        // Sizes are a semicolon list of "width,height" pairs in the same order as the image URLs.
        // Null or empty leaves every image without a size.
        String[] imageSizes = null;
        if(topic.getImageSize() != null && topic.getImageSize().length() > 0) {
            imageSizes = topic.getImageSize().split(";");
        }

        List<ModelTopicImage> images = null;
        if(topic.getImages() != null && topic.getImages().length() > 0) {
            images = new ArrayList<ModelTopicImage>();
            String[] imagesArr = topic.getImages().split(";");
            int index = 0;
            // The first matching rule wins. URLs from the three listed hosts that have no query
            // get a query suffix, tximage URLs get their suffix appended once, and bdimg URLs have
            // their size segment swapped for the smaller one. Other URLs pass through unchanged.
            for(String img : imagesArr) {
                if((img.contains("image-a.cdn.example") || img.contains("image-b.cdn.example") || img.contains("image-c.cdn.example")) && !img.contains("?")) {
                    img += "?imageView2/2/w/200/q/75";
                } else if(img.contains("tximage") && !img.contains("!cdyt8200")) {
                    img += "!cdyt8200";
                } else if(img.contains("bdimg")) {
                    img = img.replace("w_720,h_1280", "w_360,h_640");
                }
                ModelTopicImage image = new ModelTopicImage();
                image.setImage(img);
                // A missing, short or malformed size entry leaves the image at its default size.
                // Parse errors are swallowed, so one bad entry does not stop the row from binding.
                if(imageSizes != null && imageSizes.length > index) {
                    try {
                        String[] tmps = imageSizes[index].split(",");
                        image.setWidth(Integer.valueOf(tmps[0]));
                        image.setHeight(Integer.valueOf(tmps[1]));
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                }
                images.add(image);
                // At most nine images are kept. The loop stops right after the ninth is added,
                // which keeps index matched to the image being sized.
                if(images.size() >= 9) {
                    break;
                }
                ++index;
            }
        }

        AdapterSNSTopicImageGrid gridAdapter;
        // Column rule: one image gives one column, two or four give two columns, and three or five
        // to nine give three.
        if(images != null && images.size() > 0) {
            int count = images.size();
            if (count < 5 && count != 3) {
                if (count == 2 || count == 4) {
                    holder.imageGridView.setNumColumns(2);
                } else if (count == 1) {
                    holder.imageGridView.setNumColumns(1);
                } else {
                    holder.imageGridView.setNumColumns(3);
                }
            } else {
                holder.imageGridView.setNumColumns(3);
            }

            // Reuses the cached grid adapter for this topic if there is one; otherwise a new one
            // is built from the freshly parsed list. A cached adapter keeps the images it was
            // built with.
            gridAdapter = mImageAdapterHash.get(topic);
            if (gridAdapter == null) {
                gridAdapter = new AdapterSNSTopicImageGrid(images, mContext);
                mImageAdapterHash.put(topic, gridAdapter);
                mTopicArray.add(topic);
                // Evicts the oldest cached topic once more than five are held.
                if (mTopicArray.size() > 5) {
                    mImageAdapterHash.remove(mTopicArray.get(0));
                    mTopicArray.remove(0);
                }
            }
            // setAdapter is only called when the grid shows a different adapter, so rebinding the
            // same row does not reload the grid.
            if (holder.imageGridView.getAdapter() != gridAdapter) {
                holder.imageGridView.setAdapter(gridAdapter);
            }

            // Cell width in pixels comes from screen width and density. With a 1080 px screen at
            // density 3, one image is 120 × 3 = 360. Two images give (1080 − 225) / 2 = 427,
            // capped at 300, and four give 427, capped at 360. Three or more give (1080 − 255) / 3
            // = 275.
            int width = 0;

            if (count == 1) {
                width = (int) (120 * MethodsUtil.getScreenDensity());
            } else if (count == 2) {
                width = (int) ((MethodsUtil.getScreenWidth() - 75 * MethodsUtil.getScreenDensity()) / 2.0f);
                if (width > (int) (100 * MethodsUtil.getScreenDensity())) {
                    width = (int) (100 * MethodsUtil.getScreenDensity());
                }
            } else if (count == 4) {
                width = (int) ((MethodsUtil.getScreenWidth() - 75 * MethodsUtil.getScreenDensity()) / 2.0f);
                if (width > (int) (120 * MethodsUtil.getScreenDensity())) {
                    width = (int) (120 * MethodsUtil.getScreenDensity());
                }
            } else if (count == 3 || count >= 5) {
                width = (int) ((MethodsUtil.getScreenWidth() - 85 * MethodsUtil.getScreenDensity()) / 3.0f);
            }
            gridAdapter.setWidth(width);
            gridAdapter.setMaxHeight();

            // Grid width is the cells plus 10 dip gaps between them. With the figures above, two
            // images give 300 × 2 + 30 = 630 px, four give 360 × 2 + 30 = 750 px, and three or
            // more give 275 × 3 + 60 = 885 px.
            int gridWidth = 0;
            if (count == 1) {
                gridWidth = width;
            } else if (count == 2 || count == 4) {
                gridWidth = (int) (width * 2 + 10 * MethodsUtil.getScreenDensity());
            } else if (count == 3 || count >= 5) {
                gridWidth = (int) (width * 3 + 20 * MethodsUtil.getScreenDensity());
            }

            LinearLayout.LayoutParams gridLP = (LinearLayout.LayoutParams) holder.imageGridView.getLayoutParams();
            gridLP.width = gridWidth;
            holder.imageGridView.setLayoutParams(gridLP);

            gridAdapter.setImageCount(count);
            holder.imageGridView.setVisibility(View.VISIBLE);
            // The preview gets every URL, split again from the topic without the size rewrites and
            // without the nine-image limit, and the tapped cell index as the start. The inner
            // position parameter shadows the row position.
            holder.imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, ActivityRemoteBigImagePreview.class);
                    List<String> images = new ArrayList<String>();
                    String[] imagesArr = topic.getImages().split(";");
                    for(String img : imagesArr) {
                        images.add(img);
                    }
                    intent.putExtra("images", (Serializable) images);
                    intent.putExtra("curIndex", position);
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.imageGridView.setVisibility(View.GONE);
        }

        // The praise count view doubles as the praise button; onPraiseClicked decides between
        // praising, cancelling and listing praisers.
        holder.tvPraiseCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onPraiseClicked(topic, (TextView) view);
            }
        });

        // Circle list activities handle the avatar tap themselves; any other context requests the
        // user's info.
        holder.ivHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof ActivityCircleTopicList) {
                    ((ActivityCircleTopicList) mContext).onUserHeadClicked(topic);
                } else if (mContext instanceof ActivityCircleTopicList1) {
                    ((ActivityCircleTopicList1) mContext).onUserHeadClicked(topic);
                } else if (mContext instanceof ActivityCircleAttendTopicList) {
                    ((ActivityCircleAttendTopicList) mContext).onUserHeadClicked(topic);
                } else if (mContext instanceof ActivityCircleFavoriteTopicList) {
                    ((ActivityCircleFavoriteTopicList) mContext).onUserHeadClicked(topic);
                } else {
                    BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, topic.getUserId());
                }
            }
        });

        // Opens the list of users who favorited the topic, using the circle variant for circle
        // list activities.
        holder.tvFavoriteCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof ActivityCircleTopicList
                        || mContext instanceof ActivityCircleTopicList1
                        || mContext instanceof ActivityCircleAttendTopicList
                        || mContext instanceof ActivityCircleFavoriteTopicList) {
                    Intent intent = new Intent(mContext, ActivityCircleTopicFavoriteList.class);
                    intent.putExtra("topicId", topic.getId());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ActivityTopicFavoriteList.class);
                    intent.putExtra("topicId", topic.getId());
                    mContext.startActivity(intent);
                }
            }
        });

        // The type label is hidden when there is no type name or when it equals the literal 其它.
        if(topic.getTypeName() != null && !topic.getTypeName().equals("其它")) {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvType.setText(topic.getTypeName());
        } else {
            holder.tvType.setVisibility(View.GONE);
        }

        // Rows are grouped in blocks of 20. Within each block, offset 5 can show the ad, 7 the
        // lite novel and 10 the book strip, so position 25 gives 5 and position 30 gives 10.
        int pos = position % 20;

        if(pos == 10 && mBooks != null && mBooks.size() > 0) {
            holder.scBooks.setVisibility(View.VISIBLE);
            // Old book views are removed first, because a recycled row may already hold a strip.
            holder.llBooks.removeAllViews();
            holder.viewBookLine.setVisibility(View.VISIBLE);

            // Four covers share the screen width minus 31 dip. At 1080 px and density 3 that is
            // (1080 − 93) / 4 = 246 px wide and 246 × 4 / 3 = 328 px high, a 3:4 cover.
            int bookWidth = (MethodsUtil.getScreenWidth() - (int)(31 * MethodsUtil.getScreenDensity())) / 4;

            List<ModelBook> recommendBooks = BusinessUtil.getRandBooks(mBooks, 4);
            for(int i = 0;i < recommendBooks.size();i++) {
                final ModelBook book = recommendBooks.get(i);
                View childView = LayoutInflater.from(MyApp.mInstance).inflate(R.layout.yt_item_book_grid, null);
                TextView tvTitle = (TextView) childView.findViewById(R.id.tvTitle);
                TextView tvType = (TextView) childView.findViewById(R.id.tvType);
                FrameLayout flCover = (FrameLayout) childView.findViewById(R.id.flCover);
                ImageView ivImage = (ImageView) childView.findViewById(R.id.ivImage);
                ImageView ivVipNovelFlag = (ImageView) childView.findViewById(R.id.ivVipNovelFlag);

                // Each shown book is recorded as an impression, under the circle label when a
                // circle is set and under the community label otherwise; the click handler below
                // uses the same label.
                if (mCircle != null) {
                    RecommendDataManager.getInstance().addRecommendDataShow(book.getBookId(), "兴趣圈子");
                } else {
                    RecommendDataManager.getInstance().addRecommendDataShow(book.getBookId(), "社区动态");
                }

                tvTitle.getLayoutParams().width = bookWidth;
                tvType.getLayoutParams().width = bookWidth;
                flCover.getLayoutParams().width = bookWidth;
                flCover.getLayoutParams().height = bookWidth * 4 / 3;
                ivImage.getLayoutParams().width = bookWidth;
                ivImage.getLayoutParams().height = bookWidth * 4 / 3;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 5 dip gap goes before every book except the first.
                if(i != 0) {
                    lp.leftMargin = (int) (5 * MethodsUtil.getScreenDensity());
                }
                holder.llBooks.addView(childView, lp);

                tvTitle.setText(book.getBookName());
                tvType.setText(book.getTypeName());

                MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), ivImage);

                // The VIP marker needs both the online config value vipIcon equal to "1" and the
                // book's vipFree value 1.
                if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "vipIcon").equals("1") && book.getVipFree() == 1) {
                    ivVipNovelFlag.setVisibility(View.VISIBLE);
                } else {
                    ivVipNovelFlag.setVisibility(View.GONE);
                }

                childView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, YtActivityBookDetail.class);
                        intent.putExtra(YtActivityBookDetail.BOOK, book);
                        if (mCircle != null) {
                            intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, "兴趣圈子");
                            RecommendDataManager.getInstance().addRecommendData(book.getBookId(), "兴趣圈子", 1, 0, 0);
                        } else {
                            intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, "社区动态");
                            RecommendDataManager.getInstance().addRecommendData(book.getBookId(), "社区动态", 1, 0, 0);
                        }
                        mContext.startActivity(intent);
                    }
                });
            }
        } else {
            holder.scBooks.setVisibility(View.GONE);
            holder.viewBookLine.setVisibility(View.GONE);
            holder.llBooks.removeAllViews();
        }

        // The ad slot shows only when more than FLOW_SHOW_TIME has passed since the last
        // successful show. The timestamp is static, so the limit holds across all adapter
        // instances, not per list.
        if(pos == 5 && System.currentTimeMillis() - lastShowFlowAdTime > FLOW_SHOW_TIME) {
            holder.llAd.setVisibility(View.VISIBLE);
            holder.llAd.removeAllViews();
            holder.viewAdLine.setVisibility(View.VISIBLE);

            // The timestamp moves only when doShow returns 1, so a failed attempt lets the next
            // row at this offset try again.
            int result = FlowAdCoManager.getInstance().doShow(holder.llAd);
            if(result == 1) {
                lastShowFlowAdTime = System.currentTimeMillis();
            }
        } else {
            holder.llAd.setVisibility(View.GONE);
            holder.viewAdLine.setVisibility(View.GONE);
        }

        // The lite-novel card uses the same author rules as the topic header: name colour, remark
        // name, sex icon and bracketed city.
        if(pos == 7 && mLiteNovel != null) {
            holder.rlLiteNovel.setVisibility(View.VISIBLE);

            holder.tvCommentLiteNovel.setText(mLiteNovel.getSimpleInfo());

            MethodsUtil.setImageViewImageRound(mLiteNovel.getUserHead(), holder.ivHeadLiteNovel);
            // Only the sign flag view is passed here; the three VIP flag views are null.
            BusinessUtil.setUserFlagView(mLiteNovel.getUserIsSigned(),
                    mLiteNovel.getUserSignLevel(),
                    mLiteNovel.isUserIsVip(),
                    mLiteNovel.isUserIsYVip(),
                    mLiteNovel.isUserIsTVip(),
                    holder.ivUserFlagLiteNovel,
                    null, null, null);
            if(mLiteNovel.isUserIsVip()) {
                holder.tvDeviceLiteNovel.setTextColor(Color.parseColor("#eb3d00"));
            } else {
                holder.tvDeviceLiteNovel.setTextColor(Color.parseColor("#888888"));
            }
            holder.tvDeviceLiteNovel.setText(BusinessUtil.getUserRemarkName(mLiteNovel.getUserId(), mLiteNovel.getUserName()));
            if(mLiteNovel.getUserSex() == 0) {
                holder.tvDeviceLiteNovel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
            } else {
                holder.tvDeviceLiteNovel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
            }

            if(mLiteNovel.getUserCity() != null && mLiteNovel.getUserCity().length() > 0) {
                holder.tvCityLiteNovel.setVisibility(View.VISIBLE);
                holder.tvCityLiteNovel.setText("[" + mLiteNovel.getUserCity().replace(",", "") + "]");
            } else {
                holder.tvCityLiteNovel.setVisibility(View.GONE);
            }

            holder.ivHeadLiteNovel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, mLiteNovel.getUserId());
                }
            });
            // Tapping the card opens its detail screen with the lite novel in the intent.
            holder.rlLiteNovel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ActivityLiteNovelDetail.class);
                    intent.putExtra("liteNovel", mLiteNovel);
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.rlLiteNovel.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a tap on the praise count. Unbound accounts are sent to login, and an author tapping
     * their own topic opens the list of praisers instead. In circle lists praise only goes one way
     * and is stored under "circle_" plus the id; elsewhere the tap toggles and is stored under the
     * bare id, so topic 42 uses "circle_42" or "42".
     */
    private void onPraiseClicked(final ModelTopic topic, final TextView tvPraiseCount) {
        if (!BusinessUtil.isBindAccount()) {
            AccountManager.promptLogin((ActivityFrame) mContext);
            return;
        }
        // The own-topic check needs the logged-in user info; without it the tap falls through to
        // praising.
        if (AccountManager.getInstance().getUserInfo() != null
                && topic.getUserId() == AccountManager.getInstance().getUserInfo().getId()) {
            if (mContext instanceof ActivityCircleTopicList
                    || mContext instanceof ActivityCircleTopicList1
                    || mContext instanceof ActivityCircleAttendTopicList
                    || mContext instanceof ActivityCircleFavoriteTopicList) {
                Intent intent = new Intent(mContext, ActivityCircleTopicPraiseList.class);
                intent.putExtra("topicId", topic.getId());
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, ActivityTopicPraiseList.class);
                intent.putExtra("topicId", topic.getId());
                mContext.startActivity(intent);
            }
        } else if (mContext instanceof ActivityCircleTopicList
                || mContext instanceof ActivityCircleTopicList1
                || mContext instanceof ActivityCircleAttendTopicList
                || mContext instanceof ActivityCircleFavoriteTopicList) {
            // A circle topic already marked as praised only shows a toast, because circle topics
            // have no cancel path.
            if (PreferencesUtilPraiseTopic.getInstance(mContext).getInt("circle_" + topic.getId()) == 1) {
                MethodsUtil.showToast("已经赞过了");
                return;
            }
            // The mark and count are updated before the request is sent. On failure or exception
            // both are undone, so the user can try again.
            PreferencesUtilPraiseTopic.getInstance(mContext).putInt("circle_" + topic.getId(), 1);
            topic.setPraiseCount(topic.getPraiseCount() + 1);
            tvPraiseCount.setText("" + topic.getPraiseCount());

            // Success needs no action since the local state is already applied. The failure and
            // exception paths call notifyDataSetChanged because the TextView was written directly
            // and must be redrawn from the model.
            HttpPraiseCircleTopic.runTask(topic.getId(), new OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String o, HttpRequestBaseTask<String> task) {
                }

                @Override
                public void responseSuccess(String o) {
                }

                @Override
                public void responseFailed(ModelHttpFailed failedObj, Object o) {
                    PreferencesUtilPraiseTopic.getInstance(mContext).remove("circle_" + topic.getId());
                    topic.setPraiseCount(topic.getPraiseCount() - 1);
                    notifyDataSetChanged();
                }

                @Override
                public void responseException(Exception e, Object o) {
                    PreferencesUtilPraiseTopic.getInstance(mContext).remove("circle_" + topic.getId());
                    topic.setPraiseCount(topic.getPraiseCount() - 1);
                    notifyDataSetChanged();
                }
            });
        } else {
            // A stored mark of 1 means this user already praised the topic, so this tap cancels
            // it.
            if (PreferencesUtilPraiseTopic.getInstance(mContext).getInt("" + topic.getId()) == 1) {
                PreferencesUtilPraiseTopic.getInstance(mContext).remove("" + topic.getId());
                // The count is only lowered when above zero, and the failure paths only restore it
                // when it was lowered, so a count of 0 stays at 0 rather than going to −1 and
                // back.
                final boolean decreased = topic.getPraiseCount() > 0;
                if(decreased) {
                    topic.setPraiseCount(topic.getPraiseCount() - 1);
                    notifyDataSetChanged();
                }
                HttpCancelPraiseTopic.runTask(topic.getId(), new OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String o, HttpRequestBaseTask<String> task) {
                    }

                    @Override
                    public void responseSuccess(String o) {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failedObj, Object o) {
                        // The cancel failed, so the mark is restored and the topic still shows as
                        // praised locally.
                        PreferencesUtilPraiseTopic.getInstance(mContext).putInt("" + topic.getId(), 1);
                        if (decreased) {
                            topic.setPraiseCount(topic.getPraiseCount() + 1);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object o) {
                        PreferencesUtilPraiseTopic.getInstance(mContext).putInt("" + topic.getId(), 1);
                        if (decreased) {
                            topic.setPraiseCount(topic.getPraiseCount() + 1);
                            notifyDataSetChanged();
                        }
                    }
                });
                // Returning here keeps the cancel path from falling through to a new praise.
                return;
            }

            // Praise is applied locally before the request, in the same way as the circle branch.
            PreferencesUtilPraiseTopic.getInstance(mContext).putInt("" + topic.getId(), 1);
            topic.setPraiseCount(topic.getPraiseCount() + 1);
            tvPraiseCount.setText("" + topic.getPraiseCount());

            HttpPraiseTopic.runTask(topic.getId(), new OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String o, HttpRequestBaseTask<String> task) {
                }

                @Override
                public void responseSuccess(String o) {
                }

                @Override
                public void responseFailed(ModelHttpFailed failedObj, Object o) {
                    // Failure removes the mark and the increment, so the next tap sends a fresh
                    // praise.
                    PreferencesUtilPraiseTopic.getInstance(mContext).remove("" + topic.getId());
                    topic.setPraiseCount(topic.getPraiseCount() - 1);
                    notifyDataSetChanged();
                }

                @Override
                public void responseException(Exception e, Object o) {
                    PreferencesUtilPraiseTopic.getInstance(mContext).remove("" + topic.getId());
                    topic.setPraiseCount(topic.getPraiseCount() - 1);
                    notifyDataSetChanged();
                }
            });
        }
    }

    public List<ModelBook> getBooks() {
        return mBooks;
    }

    /**
     * Takes effect the next time a row at offset 10 is bound.
     */
    public void setBooks(List<ModelBook> books) {
        mBooks = books;
    }

    /**
     * Minimum gap in milliseconds between ad shows, 30 000 ms. It is public and static, so a
     * change applies to every adapter.
     */
    public static long FLOW_SHOW_TIME = 1000 * 30;
    /**
     * Time of the last successful ad show in epoch milliseconds; the starting 0 lets the first
     * eligible row show an ad.
     */
    public static long lastShowFlowAdTime = 0;

    public ModelLiteNovel getLiteNovel() {
        return mLiteNovel;
    }

    /**
     * Takes effect the next time a row at offset 7 is bound.
     */
    public void setLiteNovel(ModelLiteNovel liteNovel) {
        mLiteNovel = liteNovel;
    }

    /**
     * Link span for book and user links in topic text. It draws links in a fixed blue without
     * underline and resolves "book:" and "user:" URLs to in-app screens.
     */
    private class MyURLSpan extends URLSpan {
        public MyViewHolder mMyViewHolder = null;

        public MyURLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {  // 改变链接文字的样式
            ds.setColor(Color.parseColor("#22acec"));
            ds.setUnderlineText(false); //去掉下划线
        }

        @Override
        public void onClick(View view) {
            // Set before anything else, so the comment view's own click listener skips its reply
            // action. For "book:123" the prefix is stripped and 123 parsed; a non-numeric id is
            // ignored silently, and other URL schemes do nothing.
            mMyViewHolder.mIsBeClick = true;
            String url = getURL();
            if(url.startsWith("book:")) {
                String bookId = url.replace("book:", "");
                try{
                    int bookIdInt = Integer.valueOf(bookId);
                    BusinessUtil.requestBookInfo((ActivityFrame)mContext, bookIdInt);
                }catch(Exception e){
                }
            } else if(url.startsWith("user:")) {
                String userId = url.replace("user:", "");
                try{
                    int userIdInt = Integer.valueOf(userId);
                    BusinessUtil.requestPlayerInfo((ActivityFrame)mContext, userIdInt);
                }catch(Exception e){
                }
            }
        }
    }

    /**
     * Row view cache filled by initViews, with one instance per recycled row.
     */
    class MyViewHolder extends AdapterBaseList<ModelTopic>.ViewHolder {
        private ImageView ivHead;
        private ImageView ivPVipFlag;
        private ImageView ivYVipFlag;
        private ImageView ivTVipFlag;
        private TextView tvComment;
        private TextView tvPublishTime;
        private TextView tvType;
        private TextView tvPraiseCount;
        private TextView tvReplyCount;
        private TextView tvFavoriteCount;
        private ImageView ivUserFlag;
        private MyGridView imageGridView;
        private TextView tvDevice;
        private TextView tvCity;

        private View scBooks;
        private LinearLayout llBooks;
        private View viewBookLine;

        private LinearLayout llAd;
        private View viewAdLine;

        private View rlLiteNovel;
        private TextView tvDeviceLiteNovel;
        private TextView tvCityLiteNovel;
        private ImageView ivHeadLiteNovel;
        private TextView tvCommentLiteNovel;
        private ImageView ivUserFlagLiteNovel;

        /**
         * Set by MyURLSpan when a link is tapped and cleared by the comment click listener, which
         * lets the two click paths tell one tap apart from the other.
         */
        private boolean mIsBeClick = false;
    }
}
