/*
 * Lists the chapters of the book held by NovelPreviewMananger and returns the picked chapter to
 * the calling screen as a result. The chapters are copied once into mChapters, which the adapter
 * shares. Nothing is fetched here, so load-more does nothing. A tap finishes the screen with
 * RESULT_OK and puts the chapter's index in the chapterIndex extra.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPreviewChapterList;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.NovelPreviewMananger;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelOnlineChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 试读书籍的章节列表界面
 */
public class ActivityPreviewChapterList extends ActivityFrame{
	private LoadMoreListView listView;
	private List<ModelOnlineChapter> mChapters;
	private AdapterPreviewChapterList mAdapter;
	private ModelBook mBook;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_online_chapter_list);
	}

	@Override
	protected void initValues() {
		mChapters = new ArrayList<ModelOnlineChapter>();
		// Copies the manager's current chapters into a new list, so later additions to or removals
		// from the manager's list do not change these rows.
		mChapters.addAll(NovelPreviewMananger.getInstance().getChapters());
		// 适配器构造
		mAdapter = new AdapterPreviewChapterList(mChapters, mActivityFrame);
		// The manager must already hold a book when this screen opens, because setValuesForViews
		// reads its name for the title.
		mBook = NovelPreviewMananger.getInstance().getBook();
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(mBook.getBookName() + "的目录");
		btnBack.setVisibility(View.VISIBLE);
		listView.getTvEmpty().setText("此书没有目录");
	}

	@Override
	protected void setListeners() {
		// 选中目录回到上级界面，并返回所选章节序号
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 排除点击列表尾部视图
				if(position >= mChapters.size()) return;
				// 回到上级界面
				Intent intent = new Intent();
				// The list position is sent as the index into mChapters; tapping the third row
				// returns 2.
				intent.putExtra("chapterIndex", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			
			// Left empty because the full chapter list is already in memory.
			@Override
			public void doLoadData() {}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows each time the screen returns to the foreground, so adapter output that
		// depends on state outside mChapters is refreshed.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initOver() {
		
	}


}
