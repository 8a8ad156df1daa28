/*
 * Fills the shared brief book row for each purchased text book. A missing name falls back to the
 * book id, and a missing author leaves the author line blank. initViews stores the four views in
 * the holder, and setValuesForViews fills them for one position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * Text books the user has bought chapters of: cover, name, author and state. A row opens the
 * book's purchased chapters.
 */
public class AdapterPurchaseBookList extends AdapterBaseList<ModelBook> {

    public AdapterPurchaseBookList(List<ModelBook> mItems, Context mContext) {
        super(mItems, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.ivBookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
        holder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        // The inherited holder is cast to the type getViewHolder returns.
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelBook book = mItems.get(position);
        // A missing name falls back to the book id, as in the auto-buy list.
        if (book.getBookName() != null) {
            holder.tvTitle.setText(book.getBookName());
        } else {
            // Concatenating with "" turns the numeric id into text; for example, id 1024 shows
            // "1024".
            holder.tvTitle.setText("" + book.getBookId());
        }
        // A null author gives an empty line rather than the text "作者: null".
        holder.tvAuthor.setText(book.getAuthor() != null ? "作者: " + book.getAuthor() : "");
        // Only end == 1 counts as finished.
        String state = book.getEnd() == 1 ? "完本" : "连载";
        holder.tvDetail.setText(state + "　" + book.getChapterCount() + "章");
        // The cover helper gets getBookName even when it is null, not the id fallback shown in the
        // title.
        MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), holder.ivBookCover);
    }

    @Override
    protected int getLayResId() {
        // Same layout as the audio book purchase list, so the holder finds the same view ids.
        return R.layout.yt_item_book_brief_row;
    }

    class MyViewHolder extends ViewHolder {
        ImageView ivBookCover;
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvDetail;
    }
}
