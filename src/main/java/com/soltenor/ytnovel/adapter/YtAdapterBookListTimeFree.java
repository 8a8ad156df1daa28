/*
 * Binds each time-limited free novel to a list row, showing the wrapped book's details and the
 * item's own free-reading period. initViews looks up the row's views once and stores them in the
 * holder from getViewHolder. setValuesForViews casts the same holder back and fills it from mItems
 * at the given position. The brief is cleaned of HTML wrapper tags, and the tag line is capped at
 * four entries. The tag line's presence also decides how many lines the brief may use.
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
import com.soltenor.ytnovel.model.ModelTimeFreeNovel;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class YtAdapterBookListTimeFree extends AdapterBaseList<ModelTimeFreeNovel> {

    public YtAdapterBookListTimeFree(List<ModelTimeFreeNovel> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvDetail = (TextView) v.findViewById(R.id.tvDetail);
        holder.tvTags = (TextView) v.findViewById(R.id.tvTags);
        holder.tvAuthor = (TextView) v.findViewById(R.id.tvAuthor);
        holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        holder.tvExt = (TextView) v.findViewById(R.id.tvExt);
        holder.tvBrief = (TextView) v.findViewById(R.id.tvBrief);
        holder.tvState = (TextView) v.findViewById(R.id.tvState);
        holder.ivBookCover = (ImageView) v.findViewById(R.id.ivBookCover);
        holder.ivVipNovelFlag = (ImageView) v.findViewById(R.id.ivVipNovelFlag);
        holder.tvTimeFree = (TextView) v.findViewById(R.id.tvTimeFree);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        // Book fields come from the nested ModelBook, while the free period below comes from the
        // ModelTimeFreeNovel item itself.
        ModelBook book = mItems.get(position).getNovel();
        String name = book.getBookName();
        String author = book.getAuthor();
        holder.tvTitle.setText(Html.fromHtml(name));
        holder.tvAuthor.setText(Html.fromHtml(author + " 著"));
        String brief = book.getAllInfo();
        // "amp;" is stripped before unescaping, so a double-escaped "&amp;lt;p&amp;gt;" first
        // becomes "&lt;p&gt;", then "<p>", and the tag replacements below turn it into a space.
        // Swapping these steps would leave "&lt;" in the text.
        brief = brief.replace("amp;", "");
        brief = brief.replace("&lt;", "<");
        brief = brief.replace("&gt;", ">");
        brief = brief.replace("<div>", " ");
        brief = brief.replace("</div>", " ");
        brief = brief.replace("<p>", " ");
        brief = brief.replace("</p>", " ");
        brief = brief.replace("<br>", " ");
        brief = brief.replace("</br>", " ");
        brief = brief.replace("<br/>", " ");
        // The full-width space is turned into an ASCII space before trim, because trim only strips
        // characters up to U+0020 and would otherwise leave the full-width padding in place.
        brief = brief.replace("　", " ");
        brief = brief.trim();
        holder.tvBrief.setText(Html.fromHtml(brief));
        String bookType = book.getTypeName();
        if (bookType == null) {
            bookType = "";
        }
        float score = book.getAverageScore();

        String str = String.format("%.1f分　%s", score * 2, bookType);
        holder.tvDetail.setText(str);
        String tags = "";
        if (book.getTags() != null) {
            String[] tagBuffer = book.getTags().split(",");
            int idx = 0;
            for (String tmpTag : tagBuffer) {
                if (idx >= 4) {
                    break;
                }
                if (tmpTag.trim().length() == 0) {
                    continue;
                }
                if (tags.length() > 0) {
                    tags += "　";
                }
                tags += "[" + tmpTag + "]";
                idx++;
            }
        }

        // A visible tag line takes room, so the brief drops to two lines. Without tags it gets
        // three.
        if (tags.length() > 0) {
            holder.tvTags.setText(tags);
            holder.tvTags.setVisibility(View.VISIBLE);
            holder.tvBrief.setMaxLines(2);
        } else {
            holder.tvTags.setVisibility(View.GONE);
            holder.tvBrief.setMaxLines(3);
        }

        String state = "";
        if (book.getEnd() == 1) {
            state = "完本";
        } else {
            state = "连载";
        }
        holder.tvState.setText(state + "　" + book.getChapterCount() + "章");

        MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), holder.ivBookCover);
        // The VIP badge needs both the remote "vipIcon" setting to be exactly "1" and the book's
        // vipFree flag to be 1. Otherwise it is hidden, which also resets a recycled row.
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "vipIcon")
                .equals("1") && book.getVipFree() == 1) {
            holder.ivVipNovelFlag.setVisibility(View.VISIBLE);
        } else {
            holder.ivVipNovelFlag.setVisibility(View.GONE);
        }
        holder.tvTimeFree.setText("免费阅读时间: " + mItems.get(position).getStartDate() + " 到 " + mItems.get(position).getEndDate());

    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_online_book_list_time_free;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvDetail;
        TextView tvBrief;
        TextView tvTags;
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvState;
        TextView tvExt;
        ImageView ivBookCover;
        ImageView ivVipNovelFlag;
        TextView tvTimeFree;
    }

}
