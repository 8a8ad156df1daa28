/*
 * Builds a fixed menu of four recycle-bin entries and shows them in a list. Each ModelFunction
 * pairs a label with a click action. The item click listener looks the entry up by position and
 * runs its action. Three entries open another screen directly. The cloud entry first checks for a
 * bound account and shows a login prompt if there is none.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterGuangChangList;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收站主界面
 */
public class ActivityRecycleBinMain extends ActivityFrame
{
	/**
	 * list主列表
	 */
	private LoadMoreListView mRecycleBinMainListView;

	/**
	 * 主list适配器
	 */
	private AdapterGuangChangList mRecycleBinMainAdapter;

	/**
	 * 模块选择
	 */
	private List<ModelFunction> mRecycleBinMainItems;

	@Override
	protected void setMyContentView()
	{
		// Uses the same layout as ActivityRecycleBin; only its listView is used here.
		setContentView(R.layout.yt_activity_recycle_bin);
	}

	@Override
	protected void initValues()
	{
		// The order of the add calls below sets the row order, so position 0 is the temp chapters
		// entry and position 3 the device accounts entry.
		mRecycleBinMainItems = new ArrayList<>();
		ModelFunction item1 = new ModelFunction();
		item1.setName("自动保存的临时章节内容");
		item1.setListener(new ModelFunction.OnClickListener()
		{
			@Override
			public void onClicked() {
				Intent intent = new Intent(mActivityFrame, ActivityRecycleBinTempDayList.class);
				startActivity(intent);
			}

		});
		mRecycleBinMainItems.add(item1);

		ModelFunction item2 = new ModelFunction();
		item2.setName("误删除的章节");
		item2.setListener(new ModelFunction.OnClickListener() {
			@Override
			public void onClicked() {
				Intent intent = new Intent(mActivityFrame, ActivityRecycleBin.class);
				startActivity(intent);
			}
		});
		mRecycleBinMainItems.add(item2);

		ModelFunction item3 = new ModelFunction();
		item3.setName("云端回收站");
		item3.setListener(new ModelFunction.OnClickListener()
		{
			@Override
			public void onClicked() {
				// Without a bound account, only the login prompt appears and the cloud recycle bin
				// is not opened.
				if (! BusinessUtil.isBindAccount())
				{
					AccountManager.promptLogin(mActivityFrame);
				}
				else
				{
					Intent intent = new Intent(mActivityFrame, ActivityRecycleBinServerNovel.class);
					startActivity(intent);
				}

			}
		});
		mRecycleBinMainItems.add(item3);

		ModelFunction item4 = new ModelFunction();
		item4.setName("本手机可能登录过的帐号");
		item4.setListener(new ModelFunction.OnClickListener()
		{

			@Override
			public void onClicked()
			{
				Intent intent = new Intent(mActivityFrame, ActivityDeviceLoginUserList.class);
				startActivity(intent);
			}
		});
		mRecycleBinMainItems.add(item4);

		// The adapter receives the finished menu, so all entries must be added before this line.
		mRecycleBinMainAdapter = new AdapterGuangChangList(mRecycleBinMainItems, mActivityFrame);
	}

	@Override
	protected void initViews()
	{
		mRecycleBinMainListView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("回收站");
		// The right button is hidden; the clear action only belongs to ActivityRecycleBin.
		btnRight.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners()
	{
		mRecycleBinMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions past the four entries, such as a footer row, do nothing.
				if (position >= mRecycleBinMainItems.size())
				{
					return;
				}
				// An entry without a listener is skipped instead of throwing.
				if (mRecycleBinMainItems.get(position).getListener() != null)
				{
					mRecycleBinMainItems.get(position).getListener()
							.onClicked();
				}
			}
		});
	}

	@Override
	protected void setAdapters()
	{
		mRecycleBinMainListView.setAdapter(mRecycleBinMainAdapter);
	}

	@Override
	protected void initOver()
	{

	}

}
