/*
 * Shows bookshelf books as a three-column grid of covers with titles, an update badge and an audio
 * play badge. A static column width is computed once when the class loads. initViews uses it to
 * size the title, the cover frame and the cover image at a 3:4 ratio. setValuesForViews fills in
 * the title and cover for each book. It compares the book's stored old and new chapter counts,
 * read from two preference stores keyed by book id, to decide whether to show the update badge.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilNewChapterCount;
import com.soltenor.ytnovel.util.PreferencesUtilOldChapterCount;

import java.util.List;

public class YtAdapterBookShelfGrid extends AdapterBaseList<ModelBook> {

	//宽度自适应,三列
	private static int width = MethodsUtil.getScreenWidth()-(int)(20*MethodsUtil.getScreenDensity());
	static{
		// The static initializer runs right after the field is set, so width ends up as (screen
		// width − 20dp) / 3. For 1080px at density 3 that is (1080 − 60) / 3 = 340. Being static,
		// it is not recomputed if the screen width later changes.
		width/=3;
	}

	public YtAdapterBookShelfGrid(List<ModelBook> mItems, Context context) {
		super(mItems, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View v) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.flImage = v.findViewById(R.id.flImage);
		holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		holder.tvTitle.getLayoutParams().width = width;
		holder.ivUpdateFlag = (ImageView) v.findViewById(R.id.ivUpdateFlag);
		holder.ivPlay = (ImageView) v.findViewById(R.id.ivPlay);
		holder.ivImage = (ImageView) v.findViewById(R.id.ivImage);
		//控制封面图片显示尺寸
		holder.flImage.getLayoutParams().width = width;
		// The cover is 10dp narrower than the column and is made 4:3 tall in integer maths. With a
		// 340px column at density 3 this gives 310px wide and 310 * 4 / 3 = 413px tall, and the
		// frame takes the same height.
		int coverWidth = (int) (width - 10 * MethodsUtil.getScreenDensity());
		holder.ivImage.getLayoutParams().width = coverWidth;
		holder.ivImage.getLayoutParams().height = coverWidth * 4 / 3;
		holder.flImage.getLayoutParams().height = coverWidth * 4 / 3;

	}

	@Override
	protected void setValuesForViews(View v, int position) {
			MyViewHolder holder = (MyViewHolder) this.holder;
			ModelBook book = mItems.get(position);
			holder.tvTitle.setText(book.getBookName());
			MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), holder.ivImage);
			// Both counts are read under the book id as a string key, from separate preference
			// stores.
			int oldCount = PreferencesUtilOldChapterCount.getInstance(MyApp.mInstance).getInt(book.getBookId() + "");
			int newCount = PreferencesUtilNewChapterCount.getInstance(MyApp.mInstance).getInt(book.getBookId() + "");
			// The badge shows only when both counts are positive and the new count is higher, for
			// example old 100 and new 103. The non-short-circuit & gives the same result here
			// because every operand is a plain comparison.
			if (oldCount > 0 & newCount > 0 & newCount > oldCount) {
				holder.ivUpdateFlag.setVisibility(View.VISIBLE);
			} else {
				holder.ivUpdateFlag.setVisibility(View.GONE);
			}
			if (book.getIsAudioBook() == 1) {
				holder.ivPlay.setVisibility(View.VISIBLE);
			} else {
				holder.ivPlay.setVisibility(View.GONE);
			}
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_book_shelf_grid;
	}

	class MyViewHolder extends ViewHolder {
		View flImage;
		ImageView ivImage;
		TextView tvTitle;
		ImageView ivUpdateFlag;
		ImageView ivPlay;
	}
}
