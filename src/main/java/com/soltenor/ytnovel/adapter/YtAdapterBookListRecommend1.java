/*
 * Binds each book into a cell with cover, name, plain-text brief and author, and reports it as an
 * impression of the channel's recommend position. Views come from getLayResId and initViews.
 * setValuesForViews fills them for each position and ends by calling the shared
 * YtAdapterBookListRecommend.addRecommendDataShow with this adapter's own set of shown ids, so
 * setChannel has to be called before binding for impressions to count.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Two-column cells of a store channel holding exactly two grid books: a cover with the name, a
 * short brief and the author beside it. Books are reported once as shown.
 */
public class YtAdapterBookListRecommend1 extends AdapterBaseList<ModelBook> {

    /**
     * Null until setChannel; binds made while it is null report nothing and do not mark the book
     * as shown.
     */
    private ModelRecommendChannel channel;

    /**
     * Record of the book ids this adapter has reported; each book is reported at most once for the
     * adapter's life.
     */
    private final Set<Integer> mShownBookIds = new HashSet<>();

    public YtAdapterBookListRecommend1(List<ModelBook> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_book_list_recommend1;
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
        holder.ivVipNovelFlag = (ImageView) view.findViewById(R.id.ivVipNovelFlag);
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.tvBrief = (TextView) view.findViewById(R.id.tvBrief);
        holder.tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelBook book = mItems.get(position);
        holder.tvTitle.setText(book.getBookName());
        // The intro is flattened to one line with the list adapter's rules and then parsed as
        // HTML, so any markup left after flattening is rendered rather than shown raw.
        holder.tvBrief.setText(Html.fromHtml(YtAdapterBookList.flattenBrief(book.getAllInfo())));
        holder.tvAuthor.setText(book.getAuthor());
        MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), holder.ivImage);
        // Both branches set visibility, so a recycled cell never keeps the flag of an earlier
        // book.
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "vipIcon").equals("1") && book.getVipFree() == 1) {
            holder.ivVipNovelFlag.setVisibility(View.VISIBLE);
        } else {
            holder.ivVipNovelFlag.setVisibility(View.GONE);
        }
        YtAdapterBookListRecommend.addRecommendDataShow(channel, book, mShownBookIds);
    }

    public void setChannel(ModelRecommendChannel channel) {
        this.channel = channel;
    }

    class MyViewHolder extends ViewHolder {
        ImageView ivImage, ivVipNovelFlag;
        TextView tvTitle, tvBrief, tvAuthor;
    }
}
