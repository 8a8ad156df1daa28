/*
 * Shows the ".novel" temporary files inside one day folder, which is named by the DAY extra.
 * Tapping a file opens its content, a long press deletes that file, and the right button empties
 * the folder. loadData rebuilds the file-name list on every resume, so the list follows the disk
 * after returning from the detail screen.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterRecycleTempFileList;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看某个文件夹下的临时文件列表
 */
public class ActivityRecycleBinTempFileList extends ActivityFrame {

	// 当前文件夹名
	public static final String DAY = "day";
	/**
	 * The day folder name under TEMP_NOVEL_CONTENT_NEW_DIR. It is used for the title, the delete
	 * paths and the detail path.
	 */
	private String day;

	// 数据
	private LoadMoreListView mListView;
	/**
	 * Holds only the file names. Full paths are built from day when a row is used.
	 */
	private List<String> mItems;
	private AdapterRecycleTempFileList mAdapter;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_recycle_bin);
	}

	@Override
	protected void initValues() {
		day = getIntent().getStringExtra(DAY);
		mItems = new ArrayList<>();
		mAdapter = new AdapterRecycleTempFileList(mItems, mActivityFrame);
	}

	@Override
	protected void initViews() {
		mListView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(day + "");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("清空");

		mListView.getTvEmpty().setText("没有数据");
		mListView.setEmptyViewEmpty();
	}

	@Override
	protected void setListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The path is relative to the temp root. Day "d" and file "a.novel" give
				// "d/a.novel", and ActivityRecycleDetail adds TEMP_NOVEL_CONTENT_NEW_DIR in front
				// of it.
				String filePath = day + "/" + mItems.get(position);
				Intent intent = new Intent(mActivityFrame, ActivityRecycleDetail.class);
				intent.putExtra(ActivityRecycleDetail.FILE, filePath);
				startActivity(intent);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Positions beyond the data rows are not handled, so get() cannot go out of range.
				if (position >= mItems.size()) {
					return false;
				}
				final String fileName = mItems.get(position);
				DialogUtil.showTwoButtonDialog(
						mActivityFrame,
						"提示",
						"\n你确定要删除此临时文件吗?删除后无法恢复\n",
						"取消", null,
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The row is removed by name, then the single file at root + day +
								// "/" + name is deleted.
								mItems.remove(fileName);
								mAdapter.notifyDataSetChanged();
								String filePath = ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR + day + "/" + fileName;
								new File(filePath).delete();
								MethodsUtil.showToast("删除成功");
							}
						}, true);
				// Consuming the long press keeps the tap handler from also opening the file.
				return true;
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showTwoButtonDialog(
						mActivityFrame,
						"提示",
						"\n你确定要清空" + day + "文件夹下的所有临时文件吗?清空后无法恢复\n",
						"取消", null,
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mItems.clear();
								mAdapter.notifyDataSetChanged();
								// This deletes the contents of this day folder only. The other day
								// folders are left alone.
								FileUtil.delFileByRuntime(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR + day + "/");
								MethodsUtil.showToast("清空成功");
							}
						}, true);
			}
		});
	}

	@Override
	protected void setAdapters() {
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {

	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	private void loadData() {
		// The list is cleared first so that repeated resumes do not stack duplicate names.
		mItems.clear();
		// 加载某天文件夹下文件
		File[] files = new File(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR + day + "/").listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Subdirectories are skipped. Only names ending in ".novel" are listed.
				if (file.isDirectory()) {
					return false;
				}
				String end = ".novel";
				if (file.getName().endsWith(end)) {
					return true;
				}
				return false;
			}
		});
		List<File> list = new ArrayList<>();
		// A missing or unreadable folder makes listFiles return null. No rows are added and the
		// empty text is shown.
		if (files != null && files.length > 0) {
			for (File f : files) {
				list.add(f);
			}
			// 按时间排序
			MethodsUtil.sortFileByTime(list);
		}
		for (final File f : list) {
			mItems.add(f.getName());
		}
		mAdapter.notifyDataSetChanged();
	}
}
