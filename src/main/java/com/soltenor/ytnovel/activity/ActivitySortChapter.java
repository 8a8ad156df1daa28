/*
 * Shows a novel's locally stored chapters in a drag-sort list and lets the user reorder them. The
 * chapters list is shared by the adapter and the drop listener. refresh fills it from
 * LocalNovelChapterDao by the novel's localId. Each drop rewrites the orderId values across the
 * moved range, saves the list, and then moves the item in the list.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSortChapterList;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class ActivitySortChapter extends ActivityFrame{
	
	public static final String NOVEL = "novel";
	public static final String SORT_CHANGED = "sortChanged";
	
	private ModelNovel mNovel;
	private DragSortListView listView;
	private AdapterSortChapterList adapter;
	private List<ModelNovelChapter> chapters;
	private boolean sortChanged ;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_sort_chapter_list);
	}

	@Override
	protected void initValues() {
		chapters = new ArrayList<ModelNovelChapter>();
		adapter = new AdapterSortChapterList(chapters, mActivityFrame);
		// The novel must arrive as a Serializable extra under NOVEL, because refresh reads its
		// localId.
		mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);
	}

	@Override
	protected void initViews() {
		listView = (DragSortListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("章节排序");
	}

	@Override
	protected void setListeners() {
		listView.setDropListener(onDrop);
		/**
		 * 返回按钮
		 */
		btnBack.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	//排序其实就是修改章节的orderId。所以应该修改章节所有值
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			
			if (from == to) {
				return;
			}
			
			//保存移动的那个章节
			ModelNovelChapter tempChapter = (ModelNovelChapter) adapter.getItem(from);
			int position = 0 ;  
			int orderId = 0 ;
			
			//向下
			if (from < to) {
				//获取要更新chapters列表中的元素用于更新本地数据库中由from到to的每个元素的orderId
				position = to ; 
				// Moving down, e.g. orderIds 1,2,3,4 with from=0 and to=2: id 3 is saved, items 2
				// and 1 take ids 2 and 1 from their upper neighbours, and the dragged item gets 3,
				// so after the list move the ids read 1,2,3,4.
				orderId = chapters.get(position).getOrderId();
				
				for (int i = position; i >  from; i--) {
					chapters.get(i).setOrderId(chapters.get(i-1).getOrderId());
				}
				chapters.get(from).setOrderId(orderId);
			}
			//向上
			else {
				//获取要更新list中的元素用于更新本地数据库中由from到to的每个元素的orderId
				position = to; 
				// Moving up mirrors this: with from=3 and to=1, id 2 is saved, items 1 and 2 take
				// 3 and 4 from the items below them, and the dragged item gets 2.
				orderId = chapters.get(position).getOrderId();
				for (int i = position; i < from; i++) {
					chapters.get(i).setOrderId(chapters.get(i+1).getOrderId());
				}
				chapters.get(from).setOrderId(orderId);
			}
			
			//保存章节的新orderId，并更新章节在列表中的位置
			LocalNovelChapterDao.getInstance().update(chapters, "localId");
			// The item captured before the ids changed is removed by object and reinserted at the
			// drop position.
			chapters.remove(tempChapter);
			chapters.add(to, tempChapter);
			adapter.notifyDataSetChanged();
			sortChanged = true ;
		}
	};

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		refresh();
	}
	
	private void refresh(){
		chapters.clear();
		chapters.addAll(LocalNovelChapterDao.getInstance().loadAllChapters(mNovel.getLocalId()));
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent() ;
		// RESULT_OK is returned whether or not anything moved, so callers read the SORT_CHANGED
		// boolean; the back button routes here too.
		intent.putExtra(SORT_CHANGED, sortChanged);
		setResult(RESULT_OK, intent);
		finish();
	}
}
