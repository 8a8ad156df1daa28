/*
 * Shows audio books as list rows with title, author, anchor, summary, state and cover. Three extra
 * inputs are set from outside and read on every bind. A search keyword is highlighted in red in
 * the name, author and anchor. One book instance is marked with the tvAd label. Up to six ad views
 * are inserted into the llAd container of rows at fixed positions. Express ad views take priority
 * over the tt views for the same slots. The setters only store their value and do not refresh the
 * list.
 */
package com.soltenor.ytnovel.audios;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public class AdapterAudioBookList extends AdapterBaseList<ModelAudioBook>  {

    /**
     * Each express ad view owns two fixed row positions: 5/65, 25/85 and 45/105.
     */
    private NativeExpressADView nativeExpressADView, nativeExpressADView1, nativeExpressADView2;
    
    /**
     * These fill the same position pairs as the express views, but only when the matching express
     * view is null.
     */
    private View ttAdView, ttAdView1, ttAdView2;
    
    /**
     * Matched by reference, not by id, so only this exact instance from the list shows the tvAd
     * label.
     */
    private ModelAudioBook recommend;
    
    /**
     * A null value turns highlighting off. Any other value is replaced literally and
     * case-sensitively.
     */
    private String searchKeyword;

    public AdapterAudioBookList(List<ModelAudioBook> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_audio_item_book_list;
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder)this.holder;
        holder.tvAuthor = (TextView)view.findViewById(R.id.tvAuthor);
        holder.tvAnchor = (TextView)view.findViewById(R.id.tvAnchor);
        holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        holder.tvAd = (TextView)view.findViewById(R.id.tvAd);
        holder.tvBrief = (TextView)view.findViewById(R.id.tvBrief);
        holder.tvState = (TextView)view.findViewById(R.id.tvState);
        holder.ivBookCover = (ImageView)view.findViewById(R.id.ivBookCover);
        holder.ivVipNovelFlag = (ImageView)view.findViewById(R.id.ivVipNovelFlag);

        holder.llAd = (LinearLayout)view.findViewById(R.id.llAd);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder)this.holder;
        final ModelAudioBook bookInfo = mItems.get(position);

        String name = bookInfo.getName();
        String author = bookInfo.getAuthor();
        String anchor = bookInfo.getAnchor();
        // Every match is wrapped in a red font tag. For example, keyword "龙" in "龙王" becomes <font
        // color="#ff0000">龙</font>王, which Html.fromHtml below renders in red.
        if (searchKeyword != null) {
            name = name.replace(searchKeyword, "<font color=\"#ff0000\">" + searchKeyword + "</font>");
            author = author.replace(searchKeyword, "<font color=\"#ff0000\">" + searchKeyword + "</font>");
            anchor = anchor.replace(searchKeyword, "<font color=\"#ff0000\">" + searchKeyword + "</font>");
        }

        // The text is parsed as HTML so the font tags added above show as colour. The "作者：" and
        // "主播：" prefixes stay outside any highlight.
        holder.tvTitle.setText(Html.fromHtml(name));
        holder.tvAuthor.setText(Html.fromHtml("作者：" + author));
        holder.tvAnchor.setText(Html.fromHtml("主播：" + anchor));

        holder.tvBrief.setText(bookInfo.getOverView());

        String endContent = (bookInfo.getEnd() == 1) ? "完本" : "连载";
        holder.tvState.setText(endContent + "　" + bookInfo.getChapterCount() + "章");

        MethodsUtil.setBookCoverImage(bookInfo.getName(), bookInfo.getCoverImage(), holder.ivBookCover);

        // This is the same rule as the grid adapter. The flag shows only when "vipIcon" is "1" and
        // vipFree is 1, and every other path hides it.
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance,
                "vipIcon").equals("1")) {
            if (bookInfo.getVipFree() == 1) {
                holder.ivVipNovelFlag.setVisibility(View.VISIBLE);
            } else {
                holder.ivVipNovelFlag.setVisibility(View.GONE);
            }
        } else {
            holder.ivVipNovelFlag.setVisibility(View.GONE);
        }

        // Slots are tried in order: express 0/1/2 first, then tt 0/1/2. For example, at position
        // 25 ttAdView1 appears only if nativeExpressADView1 is null. A view can have only one
        // parent, so an ad still attached to another row's llAd is removed from that container
        // first. Otherwise addView would throw IllegalStateException.
        if (nativeExpressADView != null && (position == 5 || position == 65)) {
            if (nativeExpressADView.getParent() != null) {
                ((LinearLayout) nativeExpressADView.getParent()).removeAllViews();
            }
            holder.llAd.setVisibility(View.VISIBLE);
            holder.llAd.addView(nativeExpressADView);
        } else if (nativeExpressADView1 != null && (position == 25 || position == 85)) {
            if (nativeExpressADView1.getParent() != null) {
                ((LinearLayout) nativeExpressADView1.getParent()).removeAllViews();
            }
            holder.llAd.setVisibility(View.VISIBLE);
            holder.llAd.addView(nativeExpressADView1);
        } else if (nativeExpressADView2 != null && (position == 45 || position == 105)) {
            if (nativeExpressADView2.getParent() != null) {
                ((LinearLayout) nativeExpressADView2.getParent()).removeAllViews();
            }
            holder.llAd.setVisibility(View.VISIBLE);
            holder.llAd.addView(nativeExpressADView2);
        } else if (ttAdView != null && (position == 5 || position == 65)) {
            if (ttAdView.getParent() != null) {
                ((LinearLayout) ttAdView.getParent()).removeAllViews();
            }
            holder.llAd.setVisibility(View.VISIBLE);
            holder.llAd.addView(ttAdView);
        } else if (ttAdView1 != null && (position == 25 || position == 85)) {
            if (ttAdView1.getParent() != null) {
                ((LinearLayout) ttAdView1.getParent()).removeAllViews();
            }
            holder.llAd.setVisibility(View.VISIBLE);
            holder.llAd.addView(ttAdView1);
        } else if (ttAdView2 != null && (position == 45 || position == 105)) {
            if (ttAdView2.getParent() != null) {
                ((LinearLayout) ttAdView2.getParent()).removeAllViews();
            }
            holder.llAd.setVisibility(View.VISIBLE);
            holder.llAd.addView(ttAdView2);
        } else {
            // Rows with no ad slot clear and hide the container, so a recycled row loses any ad it
            // held.
            holder.llAd.removeAllViews();
            holder.llAd.setVisibility(View.GONE);
        }

        // The equality check is by reference. Only the stored recommend instance gets the label,
        // and a null recommend matches no row.
        if (bookInfo == recommend) {
            holder.tvAd.setVisibility(View.VISIBLE);
        } else {
            holder.tvAd.setVisibility(View.GONE);
        }
    }

    public NativeExpressADView getNativeExpressADView() {
        return nativeExpressADView;
    }

    /**
     * Only stores the view. It appears on a row when that row is next bound, so callers must
     * refresh the list themselves.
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

    /**
     * Same as the express setters: the tt view appears on the next bind of rows 5 and 65.
     */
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

    public ModelAudioBook getRecommend() {
        return recommend;
    }

    /**
     * Takes effect on the next bind. Pass the same instance that sits in the list, because the
     * match is by reference.
     */
    public void setRecommend(ModelAudioBook recommend) {
        this.recommend = recommend;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    /**
     * Pass null to stop highlighting. Rows already on screen keep their old text until they are
     * bound again.
     */
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    /**
     * Holds the row's views between initViews and setValuesForViews, including the llAd container
     * for ads.
     */
    class MyViewHolder extends ViewHolder {
        TextView tvTitle, tvAuthor, tvAnchor, tvState, tvBrief, tvAd;

        ImageView ivBookCover, ivVipNovelFlag;

        LinearLayout llAd;
    }
}
