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
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * The standard book row of the store lists: cover, name, author, brief, tags, score and state.
 * Search results mark the keyword, a recommended book gets a badge, new-book lists show the latest
 * chapter, the disabled-books list marks books as taken down, and ranking lists show the book's
 * ranking text.
 */
public class YtAdapterBookList extends AdapterBaseList<ModelBook> {

    private ModelBook recommend;

    private String searchKeyword;

    private boolean newBooks;

    private boolean disableBooks;

    public YtAdapterBookList(List<ModelBook> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        holder.tvAd = (TextView) v.findViewById(R.id.tvAd);
        holder.tvAuthor = (TextView) v.findViewById(R.id.tvAuthor);
        holder.tvBrief = (TextView) v.findViewById(R.id.tvBrief);
        holder.tvTags = (TextView) v.findViewById(R.id.tvTags);
        holder.tvDetail = (TextView) v.findViewById(R.id.tvDetail);
        holder.tvState = (TextView) v.findViewById(R.id.tvState);
        holder.tvExt = (TextView) v.findViewById(R.id.tvExt);
        holder.ivBookCover = (ImageView) v.findViewById(R.id.ivBookCover);
        holder.ivVipNovelFlag = (ImageView) v.findViewById(R.id.ivVipNovelFlag);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelBook book = mItems.get(position);

        String name = book.getBookName() == null ? "" : book.getBookName();
        String author = book.getAuthor() == null ? "" : book.getAuthor();
        // Each literal match of the keyword is wrapped in a red font tag before HTML parsing.
        if (searchKeyword != null && searchKeyword.length() > 0) {
            name = name.replace(searchKeyword, "<font color=\"#ff0000\">" + searchKeyword + "</font>");
            author = author.replace(searchKeyword, "<font color=\"#ff0000\">" + searchKeyword + "</font>");
        }
        holder.tvTitle.setText(Html.fromHtml(name));
        // Audio books name their narrator, which the server sends in ext.
        if (book.getIsAudioBook() == 1) {
            holder.tvAuthor.setText(Html.fromHtml("作者：" + author + "　主播：" + book.getExt()));
        } else {
            holder.tvAuthor.setText(Html.fromHtml(author + " 著"));
        }
        holder.tvBrief.setText(Html.fromHtml(flattenBrief(book.getAllInfo())));

        String typeName = book.getTypeName();
        if (typeName == null) {
            typeName = "";
        }
        // The average score is doubled and shown with one decimal, e.g. 4.3 gives "8.6分".
        holder.tvDetail.setText(String.format("%.1f分　%s", book.getAverageScore() * 2f, typeName));

        String tags = getTags(book);
        // The brief gets 2 lines when the tag line is shown and 3 when it is hidden.
        if (tags.length() > 0) {
            holder.tvTags.setText(tags);
            holder.tvTags.setVisibility(View.VISIBLE);
            holder.tvBrief.setMaxLines(2);
        } else {
            holder.tvTags.setVisibility(View.GONE);
            holder.tvBrief.setMaxLines(3);
        }

        String state = book.getEnd() == 1 ? "完本" : "连载";
        holder.tvState.setText(state + "　" + book.getChapterCount() + "章");

        // One extra line, by priority: taken down, latest chapter of a new book, ranking text.
        String ext = null;
        if (disableBooks) {
            ext = "已下架";
        } else if (newBooks && book.getLastChapterName() != null && book.getLastChapterName().length() > 0) {
            ext = "最新: " + book.getLastChapterName();
            if (book.getUpdateDate() != null && book.getUpdateDate().length() > 0) {
                ext += "　" + book.getUpdateDate();
            }
        } else if (book.getRankingExt() != null && book.getRankingExt().length() > 0) {
            ext = book.getRankingExt();
        }
        if (ext != null) {
            holder.tvExt.setText(ext);
            holder.tvExt.setVisibility(View.VISIBLE);
        } else {
            holder.tvExt.setVisibility(View.GONE);
        }

        MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), holder.ivBookCover);
        // The VIP badge needs the online "vipIcon" switch at "1" and a VIP-free book.
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "vipIcon").equals("1") && book.getVipFree() == 1) {
            holder.ivVipNovelFlag.setVisibility(View.VISIBLE);
        } else {
            holder.ivVipNovelFlag.setVisibility(View.GONE);
        }

        // Identity check: only the exact instance passed to setRecommend gets the badge.
        if (recommend != null && book == recommend) {
            holder.tvAd.setVisibility(View.VISIBLE);
        } else {
            holder.tvAd.setVisibility(View.GONE);
        }
    }

    /**
     * Flattens the HTML-escaped intro to one plain line. "amp;" is dropped first, so a
     * double-escaped "&amp;lt;p&amp;gt;" ends as a space like "<p>".
     */
    static String flattenBrief(String brief) {
        if (brief == null) {
            return "";
        }
        return brief.replace("amp;", "").replace("&lt;", "<").replace("&gt;", ">")
                .replace("<div>", " ").replace("</div>", " ").replace("<p>", " ").replace("</p>", " ")
                .replace("<br>", " ").replace("</br>", " ").replace("<br/>", " ").replace("　", " ").trim();
    }

    /**
     * At most four non-blank tags, each in brackets and separated by full-width spaces.
     */
    static String getTags(ModelBook book) {
        String tags = "";
        if (book.getTags() != null) {
            int index = 0;
            for (String tag : book.getTags().split(",")) {
                if (index >= 4) {
                    break;
                }
                if (tag.trim().length() == 0) {
                    continue;
                }
                if (tags.length() > 0) {
                    tags += "　";
                }
                tags += "[" + tag + "]";
                index++;
            }
        }
        return tags;
    }

    public void setRecommend(ModelBook recommend) {
        this.recommend = recommend;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setNewBooks(boolean newBooks) {
        this.newBooks = newBooks;
    }

    public void setDisableBooks(boolean disableBooks) {
        this.disableBooks = disableBooks;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_store_book_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvAd;
        TextView tvAuthor;
        TextView tvBrief;
        TextView tvTags;
        TextView tvDetail;
        TextView tvState;
        TextView tvExt;
        ImageView ivBookCover;
        ImageView ivVipNovelFlag;
    }
}
