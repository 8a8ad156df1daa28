/*
 * Lists audio books with a check box on each row so several can be picked at once. The picked
 * books live in checkedBooks, which setValuesForViews reads on every bind to set each box's
 * selected state. Callers change the set through getCheckedBooks, and nothing in this class
 * redraws the list when the set changes.
 */
package com.soltenor.ytnovel.audios.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdapterBookDownloadedEditor extends AdapterBaseList<ModelAudioBook> {

    /**
     * Being a HashSet, membership follows ModelAudioBook's equals and hashCode, and adding the
     * same book twice keeps one entry.
     */
    private Set<ModelAudioBook> checkedBooks=new HashSet<ModelAudioBook>();

    public AdapterBookDownloadedEditor(List<ModelAudioBook> list,
            Context context) {
        super(list, context);

    }

    public class MyViewHolder extends
            AdapterBaseList<ModelAudioBook>.ViewHolder {
        public ImageView ivCheckBox;
        public TextView tvName;
        public TextView tvDetail;
        public ImageView bookCover;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder m=(MyViewHolder)holder;

        m.ivCheckBox=(ImageView) v.findViewById(R.id.ivCheckBox);
        // The icon is set once when the row view is built; each bind only changes its selected
        // state.
        m.ivCheckBox.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
        m.bookCover=(ImageView) v.findViewById(R.id.ivBookCover);
        m.tvName=(TextView) v.findViewById(R.id.tvName);
        m.tvDetail=(TextView) v.findViewById(R.id.tvDetail);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder m=(MyViewHolder)holder;
        ModelAudioBook book=mItems.get(position);
        m.tvName.setText(book.getName());
        // Uses a comma between the counts. For example, 3 of 10 reads "已下载3章，共10章".
        int finishedChapters=DownloadManager.getInstance().getBookFinishFileCount(book.getId());
        m.tvDetail.setText("已下载"+finishedChapters+"章，共"+book.getChapterCount()+"章");
        if (checkedBooks.contains(book)){
            m.ivCheckBox.setSelected(true);
        }else {
            m.ivCheckBox.setSelected(false);
        }
        MethodsUtil.setBookCoverImage(book.getName(),book.getCoverImage(),m.bookCover);
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<ModelAudioBook> getCheckedBooks() {
        return checkedBooks;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_audio_item_book_downloaded_editor;
    }
}
