/*
 * Fills the shared brief book row for each purchased audio book with its title, an
 * author-and-narrator line, a state-and-chapter-count line and its cover. initViews stores the
 * four views in the holder, and setValuesForViews fills them from mItems at the given position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * Audio books the user has bought chapters of: cover, name, author and narrator. A row opens the
 * book's purchased chapters.
 */
public class AdapterPurchaseAudioBookList extends AdapterBaseList<ModelAudioBook> {

    public AdapterPurchaseAudioBookList(List<ModelAudioBook> mItems, Context mContext) {
        super(mItems, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        // This local named holder hides the inherited field, which it casts to the type
        // getViewHolder returns.
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.ivBookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
        holder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelAudioBook book = mItems.get(position);
        holder.tvTitle.setText(book.getName());
        // A full-width space separates the author from the narrator.
        holder.tvAuthor.setText("作者: " + book.getAuthor() + "　主播: " + book.getAnchor());
        String state = book.getEnd() == 1 ? "完本" : "连载";
        holder.tvDetail.setText(state + "　" + book.getChapterCount() + "章");
        // The book name is passed to the cover helper along with the cover image.
        MethodsUtil.setBookCoverImage(book.getName(), book.getCoverImage(), holder.ivBookCover);
    }

    @Override
    protected int getLayResId() {
        // Uses the same row layout as the text book purchase list.
        return R.layout.yt_item_book_brief_row;
    }

    class MyViewHolder extends ViewHolder {
        ImageView ivBookCover;
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvDetail;
    }
}
