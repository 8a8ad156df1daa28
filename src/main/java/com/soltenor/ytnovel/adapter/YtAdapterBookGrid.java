/*
 * Binds store-channel books into fixed-width grid cells: initViews sizes the title, type line and
 * 3:4 cover to getCellWidth once per created view, and setValuesForViews fills them for each
 * position. The setters for channel, hideType and displayAuthor hold state read on each bind, so
 * they take effect on rows bound afterwards. Each bind also hands the book to
 * YtAdapterBookListRecommend.addRecommendDataShow together with this adapter's own set of shown
 * ids.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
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
 * Four-column cover grid of the store channels: cover, name and one line below it, the type by
 * default or the author when asked. Books of a channel are reported once as shown.
 */
public class YtAdapterBookGrid extends AdapterBaseList<ModelBook> {

    /**
     * Cell width, the same as the channel's scrolling row: the screen width less 31dp, split in
     * four. Computed once when the class loads.
     */
    private static int width = (MethodsUtil.getScreenWidth() - (int) (31 * MethodsUtil.getScreenDensity())) / 4;

    /**
     * Channel whose recommend position the impressions count under; while it is null, binds report
     * nothing.
     */
    private ModelRecommendChannel channel;

    /**
     * Takes precedence over displayAuthor: when set, the line below the name is hidden whatever
     * displayAuthor says.
     */
    private boolean hideType;

    private boolean displayAuthor;

    /**
     * Book ids this adapter has already reported, so rebinding a row while scrolling does not
     * report the same book twice.
     */
    private final Set<Integer> mShownBookIds = new HashSet<>();

    public YtAdapterBookGrid(List<ModelBook> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_book_grid;
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.tvType = (TextView) view.findViewById(R.id.tvType);
        holder.flCover = (FrameLayout) view.findViewById(R.id.flCover);
        holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
        holder.ivVipNovelFlag = (ImageView) view.findViewById(R.id.ivVipNovelFlag);

        // Goes through getCellWidth rather than the static field, so a subclass can size its cells
        // differently.
        int width = getCellWidth();
        holder.tvTitle.getLayoutParams().width = width;
        holder.tvType.getLayoutParams().width = width;
        // Covers keep a 3:4 width-to-height ratio.
        holder.flCover.getLayoutParams().width = width;
        // Integer arithmetic rounds down, e.g. a 250px cell gets a 333px cover.
        holder.flCover.getLayoutParams().height = width * 4 / 3;
        holder.ivImage.getLayoutParams().width = width;
        holder.ivImage.getLayoutParams().height = width * 4 / 3;
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelBook book = mItems.get(position);
        holder.tvTitle.setText(book.getBookName());
        if (hideType) {
            holder.tvType.setVisibility(View.GONE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvType.setText(displayAuthor ? book.getAuthor() : book.getTypeName());
        }
        MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), holder.ivImage);
        // The VIP corner flag shows only when the online vipIcon switch reads exactly "1" and the
        // book is VIP-free; the else branch hides it, which recycled views need.
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "vipIcon").equals("1") && book.getVipFree() == 1) {
            holder.ivVipNovelFlag.setVisibility(View.VISIBLE);
        } else {
            holder.ivVipNovelFlag.setVisibility(View.GONE);
        }
        // Runs on every bind; because of the shared set, later calls for the same book do nothing.
        YtAdapterBookListRecommend.addRecommendDataShow(channel, book, mShownBookIds);
    }

    protected int getCellWidth() {
        return width;
    }

    public void setChannel(ModelRecommendChannel channel) {
        this.channel = channel;
    }

    public void setHideType(boolean hideType) {
        this.hideType = hideType;
    }

    public void setDisplayAuthor(boolean displayAuthor) {
        this.displayAuthor = displayAuthor;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle, tvType;
        ImageView ivImage, ivVipNovelFlag;
        FrameLayout flCover;
    }
}
