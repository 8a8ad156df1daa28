/*
 * Binds book comments to rows: avatar, text or a hidden notice, time, score, user badges, name,
 * sex icon, city, chapter title, and praise and reply counts. Tapping the praise count opens the
 * praise list when the signed-in user wrote the comment. Otherwise it praises the comment once: a
 * preference keyed by comment id marks it, the count rises at once, and an HTTP request is sent
 * that undoes both on failure. Up to six ad views set from outside go into a row's ad container at
 * fixed positions, and every other row clears and hides that container. The book and bookUserId
 * are set by callers and only passed on to the reply screen.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityCommentPraiseList;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityReplyComment;
import com.soltenor.ytnovel.asynctask.HttpPraiseComment;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.RateControl;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookComment;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilPraiseComment;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

/**
 * 功能: 书籍评论 适配器
 */
public class YtAdapterBookCommentsList extends AdapterBaseList<ModelBookComment> {
    /**
     * Passed to the reply screen with each comment; null until setBook is called.
     */
    private ModelBook mBook;
    /**
     * Passed to the reply screen as "bookUserId"; stays 0 until setBookUserId is called.
     */
    private int bookUserId;

    /**
     * These three native express ad views show at positions 5 or 65, 25 or 85, and 45 or 105
     * respectively; null means that slot has no ad.
     */
    private NativeExpressADView nativeExpressADView;
    private NativeExpressADView nativeExpressADView1;
    private NativeExpressADView nativeExpressADView2;

    /**
     * Further ad views for the same three position pairs, checked only after the native express
     * views, so where both are set the native express view wins.
     */
    private View ttAdView;
    private View ttAdView1;
    private View ttAdView2;

    public YtAdapterBookCommentsList(List<ModelBookComment> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
        holder.tvPublishTime = (TextView) view.findViewById(R.id.tvPublishTime);
        holder.rateControl = (RateControl) view.findViewById(R.id.rateControl);
        holder.tvDevice = (TextView) view.findViewById(R.id.tvDevice);
        holder.tvCity = (TextView) view.findViewById(R.id.tvCity);
        holder.tvChapterTitle = (TextView) view.findViewById(R.id.tvChapterTitle);
        holder.tvPraiseCount = (TextView) view.findViewById(R.id.tvPraiseCount);
        holder.tvReplyCount = (TextView) view.findViewById(R.id.tvReplyCount);
        holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
        holder.ivUserFlag = (ImageView) view.findViewById(R.id.ivUserFlag);
        holder.ivPVipFlag = (ImageView) view.findViewById(R.id.ivPVipFlag);
        holder.ivYVipFlag = (ImageView) view.findViewById(R.id.ivYVipFlag);
        holder.ivTVipFlag = (ImageView) view.findViewById(R.id.ivTVipFlag);

        // Container that receives an ad view at the ad positions and is hidden at all others.
        holder.llAd = (LinearLayout) view.findViewById(R.id.llAd);

    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        final ModelBookComment comment = mItems.get(position);

        // 头像
        MethodsUtil.setImageViewImageRound(comment.getUserHead(), holder.ivHead);
        // 内容
        if (comment.getHide() == 1) {
            holder.tvComment.setText("此评论内容已被本书作者隐藏");
        } else {
            holder.tvComment.setText(comment.getComment().trim());
        }
        holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(comment.getPublishTime()));
        // Scores are doubled for the rate control, e.g. a score of 4 is set as 8.
        holder.rateControl.setScore(comment.getScore() * 2);
        // 设置用户的签到等级框
        BusinessUtil.setUserFlagView(comment.getUserIsSigned(), comment.getUserSignLevel(), comment.isUserIsVip(), comment.isUserIsYVip(), comment.isUserIsTVip(),
                holder.ivUserFlag, holder.ivPVipFlag, holder.ivYVipFlag, holder.ivTVipFlag);

        // VIP users' names are drawn orange-red and all others grey.
        if (comment.isUserIsVip()) {
            holder.tvDevice.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            holder.tvDevice.setTextColor(Color.parseColor("#888888"));
        }

        holder.tvDevice.setText(BusinessUtil.getUserRemarkName(comment.getUserId(), comment.getDevice()));

        // Sex 0 puts the male icon and 1 the female icon to the right of the name; any other value
        // clears the drawables.
        if (comment.getUserSex() == 0) {
            holder.tvDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else if (comment.getUserSex() == 1) {
            holder.tvDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        } else {
            holder.tvDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Commas are removed and the city is wrapped in brackets, e.g. "A,B" shows as "[AB]"; a
        // null or empty city hides the view.
        if (comment.getUserCity() != null && comment.getUserCity().length() > 0) {
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity.setText("[" + comment.getUserCity().replace(",", "") + "]");
        } else {
            holder.tvCity.setVisibility(View.GONE);
        }

        // Only null hides the chapter title; an empty string still leaves the view visible.
        if (comment.getChapterTitle() != null) {
            holder.tvChapterTitle.setVisibility(View.VISIBLE);
            holder.tvChapterTitle.setText(comment.getChapterTitle());
        } else {
            holder.tvChapterTitle.setVisibility(View.GONE);
        }
        holder.tvPraiseCount.setText(comment.getPraiseCount() + "");
        holder.tvReplyCount.setText(comment.getReplyCount() + "");

        holder.tvPraiseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When the signed-in user wrote this comment, the tap opens that comment's praise
                // list instead of praising it; with no signed-in user this branch is skipped.
                if (AccountManager.getInstance().getUserInfo() != null && comment.getUserId() == AccountManager.getInstance().getUserInfo().getId()) {
                    Intent intent = new Intent(mContext, ActivityCommentPraiseList.class);
                    intent.putExtra("commentId", comment.getId());
                    mContext.startActivity(intent);
                    return;
                }

                // A stored value of 1 under the comment id means the comment was already praised
                // here, so a second tap only shows a toast.
                if (PreferencesUtilPraiseComment.getInstance(mContext).getInt("" + comment.getId()) == 1) {
                    MethodsUtil.showToast("已经赞过了");
                    return;
                }
                // The mark and the raised count are applied before the request is sent so the tap
                // shows at once; the failure callbacks below undo both.
                PreferencesUtilPraiseComment.getInstance(mContext).putInt("" + comment.getId(), 1);
                comment.setPraiseCount(comment.getPraiseCount() + 1);
                ((TextView) v).setText(comment.getPraiseCount() + "");

                // The request carries only the comment id; the success callbacks have nothing to
                // do because the count was already raised.
                HttpPraiseComment.runTask(comment.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String data) {

                    }

                    @Override
                    public void responseSuccess(String data, HttpRequestBaseTask<String> task) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed modelFailed, Object tag) {
                        // On failure or exception the mark is removed, so the comment can be
                        // praised again, and the raised count is taken back.
                        PreferencesUtilPraiseComment.getInstance(mContext).remove("" + comment.getId());
                        comment.setPraiseCount(comment.getPraiseCount() - 1);
                        ((TextView) v).setText(comment.getPraiseCount() + "");
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        PreferencesUtilPraiseComment.getInstance(mContext).remove("" + comment.getId());
                        comment.setPraiseCount(comment.getPraiseCount() - 1);
                        ((TextView) v).setText(comment.getPraiseCount() + "");
                    }
                });
            }
        });

        holder.tvReplyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityReplyComment.class);
                // The reply screen gets the book, the comment and bookUserId as extras; the book
                // is null if setBook was never called.
                intent.putExtra("book", mBook);
                intent.putExtra("comment", comment);
                intent.putExtra("bookUserId", bookUserId);
                mContext.startActivity(intent);
            }
        });

        holder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar requests the commenter's player info; the context must be an
                // ActivityFrame for this cast.
                BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, comment.getUserId());
            }
        });

        // Ad views are checked in a fixed order, and the first one set for this position is placed
        // and ends the bind; e.g. position 25 takes nativeExpressADView1 if it is set, otherwise
        // ttAdView1.
        if (nativeExpressADView != null) {
            if (position == 5 || position == 65) {
                // A view can have only one parent and addView fails on a view that already has
                // one, so the ad is first detached from whichever container held it.
                if (nativeExpressADView.getParent() != null) {
                    ((LinearLayout) nativeExpressADView.getParent()).removeAllViews();
                }

                // Clearing the container first drops any other ad it held before this one is
                // added.
                holder.llAd.removeAllViews();
                holder.llAd.setVisibility(View.VISIBLE);
                holder.llAd.addView(nativeExpressADView);
                return;
            }

        }

        if (nativeExpressADView1 != null) {
            if (position == 25 || position == 85) {
                if (nativeExpressADView1.getParent() != null) {
                    ((LinearLayout) nativeExpressADView1.getParent()).removeAllViews();
                }

                holder.llAd.removeAllViews();
                holder.llAd.setVisibility(View.VISIBLE);
                holder.llAd.addView(nativeExpressADView1);
                return;
            }
        }

        if (nativeExpressADView2 != null) {
            if (position == 45 || position == 105) {
                if (nativeExpressADView2.getParent() != null) {
                    ((LinearLayout) nativeExpressADView2.getParent()).removeAllViews();
                }

                holder.llAd.removeAllViews();
                holder.llAd.setVisibility(View.VISIBLE);
                holder.llAd.addView(nativeExpressADView2);
                return;
            }
        }

        if (ttAdView != null) {
            if (position == 5 || position == 65) {
                if (ttAdView.getParent() != null) {
                    ((LinearLayout) ttAdView.getParent()).removeAllViews();
                }

                holder.llAd.removeAllViews();
                holder.llAd.setVisibility(View.VISIBLE);
                holder.llAd.addView(ttAdView);
                return;
            }

        }

        if (ttAdView1 != null) {
            if (position == 25 || position == 85) {
                if (ttAdView1.getParent() != null) {
                    ((LinearLayout) ttAdView1.getParent()).removeAllViews();
                }

                holder.llAd.removeAllViews();
                holder.llAd.setVisibility(View.VISIBLE);
                holder.llAd.addView(ttAdView1);
                return;
            }
        }

        if (ttAdView2 != null) {
            if (position == 45 || position == 105) {
                if (ttAdView2.getParent() != null) {
                    ((LinearLayout) ttAdView2.getParent()).removeAllViews();
                }

                holder.llAd.removeAllViews();
                holder.llAd.setVisibility(View.VISIBLE);
                holder.llAd.addView(ttAdView2);
                return;
            }
        }

        // No ad belongs at this position, so the container is emptied and hidden; otherwise an ad
        // placed in it on an earlier bind would still show.
        holder.llAd.removeAllViews();
        holder.llAd.setVisibility(View.GONE);

    }

    public ModelBook getBook() {
        return mBook;
    }

    public void setBook(ModelBook book) {
        mBook = book;
    }

    public int getBookUserId() {
        return bookUserId;
    }

    public void setBookUserId(int bookUserId) {
        this.bookUserId = bookUserId;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_book_comment_list;
    }

    public NativeExpressADView getNativeExpressADView() {
        return nativeExpressADView;
    }

    /**
     * Ad setters only store the view; rows already bound show it only when they are bound again.
     */
    public void setNativeExpressADView(NativeExpressADView nativeExpressADView) {
        this.nativeExpressADView = nativeExpressADView;
    }

    public NativeExpressADView getNativeExpressADView1() {
        return nativeExpressADView1;
    }

    public void setNativeExpressADView1(NativeExpressADView nativeExpressADView1) {
        this.nativeExpressADView1 = nativeExpressADView1;
    }

    public NativeExpressADView getNativeExpressADView2() {
        return nativeExpressADView2;
    }

    public void setNativeExpressADView2(NativeExpressADView nativeExpressADView2) {
        this.nativeExpressADView2 = nativeExpressADView2;
    }

    public View getTtAdView() {
        return ttAdView;
    }

    public void setTtAdView(View ttAdView) {
        this.ttAdView = ttAdView;
    }

    public View getTtAdView1() {
        return ttAdView1;
    }

    public void setTtAdView1(View ttAdView1) {
        this.ttAdView1 = ttAdView1;
    }

    public View getTtAdView2() {
        return ttAdView2;
    }

    public void setTtAdView2(View ttAdView2) {
        this.ttAdView2 = ttAdView2;
    }

    /**
     * Row view references are looked up once in initViews and read on each bind.
     */
    class MyViewHolder extends ViewHolder {
        private TextView tvComment;
        private ImageView ivHead;
        private ImageView ivUserFlag;
        private ImageView ivPVipFlag;
        private ImageView ivYVipFlag;
        private ImageView ivTVipFlag;
        private TextView tvPublishTime;
        private RateControl rateControl;
        private TextView tvDevice;
        private TextView tvCity;
        private TextView tvChapterTitle;
        private TextView tvPraiseCount;
        private TextView tvReplyCount;

        private LinearLayout llAd;
    }
}
