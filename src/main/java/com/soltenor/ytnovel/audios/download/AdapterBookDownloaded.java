/*
 * Binds each audio book to a row with its name, author, anchor, cover and how many of its chapters
 * have finished downloading. getViewHolder supplies the MyViewHolder, initViews fills it with the
 * row's views, and setValuesForViews casts holder back to it to write values.
 */
package com.soltenor.ytnovel.audios.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterBookDownloaded extends AdapterBaseList<ModelAudioBook> {

	public AdapterBookDownloaded(List<ModelAudioBook> list,
                                 Context context) {
		super(list, context);
	}

	class MyViewHolder extends AdapterBaseList<ModelAudioBook>.ViewHolder {
		TextView tvName;
		TextView tvAnchor;
		TextView tvAuthor;
		TextView tvDetail;
        ImageView ivBookCover;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View v) {
		MyViewHolder m=(MyViewHolder)holder;
		m.tvName = (TextView) v.findViewById(R.id.tvName);
		m.tvAnchor = (TextView) v.findViewById(R.id.tvAnchor);
		m.tvAuthor = (TextView) v.findViewById(R.id.tvAuthor);
		m.tvDetail = (TextView) v.findViewById(R.id.tvDetail);
        m.ivBookCover=(ImageView) v.findViewById(R.id.ivBookCover);
	}

	@Override
	protected void setValuesForViews(View v, int position) {
		MyViewHolder m=(MyViewHolder)holder;
		ModelAudioBook book=mItems.get(position);
		m.tvName.setText(book.getName());
		m.tvAuthor.setText("作者："+book.getAuthor());
		m.tvAnchor.setText("主播："+book.getAnchor());
		// The finished count is asked of DownloadManager on every bind, so each redraw shows the
		// current count. For example, 5 finished out of 20 chapters reads "已下载5章/共20章".
		int finishedChapters=DownloadManager.getInstance().getBookFinishFileCount(book.getId());
		m.tvDetail.setText("已下载"+finishedChapters+"章/共"+mItems.get(position).getChapterCount()+"章");
        MethodsUtil.setBookCoverImage(book.getName(),book.getCoverImage(),m.ivBookCover);
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_audio_item_book_downloaded;
	}

}
