/*
 * Lists the chapter records kept by RecycleDao and lets the user open, delete or clear them.
 * initValues loads the records and builds the adapter, and setAdapters attaches that adapter to
 * the list view found in initViews. Deleting one record or clearing all of them first shows a
 * confirm dialog. The change is then applied to the database, then to mItems, and the adapter is
 * then notified.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterRecycleList;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.RecycleDao;
import com.soltenor.ytnovel.model.ModelRecycle;
import com.soltenor.ytnovel.util.DialogUtil;

import java.util.List;

/**
 * 误删除章节回收站
 */
public class ActivityRecycleBin extends ActivityFrame
{

	/**
	 * listView
	 */
	private LoadMoreListView mListView;

	/**
	 * adapter
	 */
	private AdapterRecycleList mAdapter;

	/**
	 * 章节列表
	 */
	private List<ModelRecycle> mItems;

	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_recycle_bin);
	}

	@Override
	protected void initValues()
	{
		// The loaded records back the adapter; later deletes edit mItems and notify the adapter
		// rather than reloading from RecycleDao.
		mItems = RecycleDao.getInstance().loadAll();
		mAdapter = new AdapterRecycleList(mItems, mActivityFrame);
	}

	@Override
	protected void initViews()
	{
		mListView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("误删除的章节");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("清空");
		mListView.getTvEmpty().setText("没有数据");
		mListView.setEmptyViewEmpty();
	}

	@Override
	protected void setListeners()
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The record itself travels in the Intent under the key "recycle", so ModelRecycle
				// has to be accepted by putExtra as a Serializable or Parcelable.
				ModelRecycle mrc = mItems.get(position);
				Intent intent = new Intent(mActivityFrame, ActivityRecycleDetail.class);
				intent.putExtra("recycle", mrc);
				startActivity(intent);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rows at or past the record count, such as a list footer, return false, which
				// leaves the long press unconsumed.
				if (position >= mItems.size())
				{
					return false;
				}
				final ModelRecycle mrc = mItems.get(position);
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你确定要删除此"
						+ "项吗?" + "删除后无法恢复\n",
						"取消", null, "确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Deletes by id in the store, then removes the same object from
								// mItems, so the screen and the database stay in step.
								RecycleDao.getInstance().delete(mrc.getId());
								mItems.remove(mrc);
								mAdapter.notifyDataSetChanged();
							}
						}, true);
				// Returning true marks the long press as handled.
				return true;
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你确定要清空回收站吗?" + "清空后无法恢复\n",
						"取消", null, "确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Clears the database and the in-memory list together; the adapter
								// then redraws an empty list.
								RecycleDao.getInstance().deleteAllData();
								mItems.clear();
								mAdapter.notifyDataSetChanged();
							}
						}, true);
			}
		});
	}

	@Override
	protected void setAdapters()
	{
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver()
	{

	}

}
