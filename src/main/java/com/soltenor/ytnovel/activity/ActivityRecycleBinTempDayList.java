/*
 * Lists the day folders under the temporary chapter directory, lets the user delete one folder or
 * all of them, and changes how many minutes pass between automatic chapter saves. Each time the
 * screen resumes, loadData rebuilds mItems from the folders on disk and refreshes the shared
 * adapter. Tapping a row runs that row's ModelFunction listener, which opens
 * ActivityRecycleBinTempFileList with the folder name as its DAY extra. The delete and clear
 * handlers first change mItems and the adapter, then remove the files. The interval dialog saves
 * the new value through BusinessUtil and rewrites the prompt text.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterGuangChangList;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看临时内容文件夹列表
 */
public class ActivityRecycleBinTempDayList extends ActivityFrame {

	// UI组件
	private TextView tvPrompt;
	// 数据
	private LoadMoreListView mListView;
	/**
	 * Rows are built by loadData. Each row holds the folder name and a click listener. The adapter
	 * shares this list, so every change here must be followed by notifyDataSetChanged.
	 */
	private List<ModelFunction> mItems;
	private AdapterGuangChangList mAdapter;
	private Button btnMore;
	private ImageView ivLine;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_recycle_bin);
	}

	@Override
	protected void initValues() {
		mItems = new ArrayList<>();
		mAdapter = new AdapterGuangChangList(mItems, mActivityFrame);
	}

	@Override
	protected void initViews() {
		mListView = (LoadMoreListView) findViewById(R.id.listView);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
		btnMore = (Button) findViewById(R.id.btnMore);
		ivLine = (ImageView) findViewById(R.id.ivLine);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("临时章节内容");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("清空");

		mListView.getTvEmpty().setText("没有数据");
		mListView.setEmptyViewEmpty();

		tvPrompt.setVisibility(View.VISIBLE);
		btnMore.setVisibility(View.VISIBLE);
		ivLine.setVisibility(View.VISIBLE);

		String str = "在写小说时,每" + BusinessUtil.getSaveTempChapterMinute()
				+ "分钟会自动保存一次章节内容,为避免临时文件占用过多的空间,请及时手动删除不需要的临时文件";
		tvPrompt.setText(str);
	}

	@Override
	protected void setListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A row without a listener ignores taps. Rows built in loadData always get a
				// listener.
				if (mItems.get(position).getListener() != null) {
					mItems.get(position).getListener().onClicked();
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// A position past the end of mItems is not a data row. Returning false leaves that
				// long press unhandled and avoids an out-of-range get().
				if (position >= mItems.size()) {
					return false;
				}
				final ModelFunction recycle = mItems.get(position);
				DialogUtil.showTwoButtonDialog(
						mActivityFrame,
						"提示",
						"你确定要删除" + recycle.getName() + "\n文件夹下的所有临时文件吗?删除后无法恢复\n",
						"取消", null,
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The row is removed before the files are deleted, so the list
								// updates at once. For a folder named "x", the path is
								// TEMP_NOVEL_CONTENT_NEW_DIR + "x/".
								mItems.remove(recycle);
								mAdapter.notifyDataSetChanged();
								FileUtil.delFileByRuntime(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR + recycle.getName() + "/");
								MethodsUtil.showToast("删除成功");
							}
						}, true);
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showTwoButtonDialog(
						mActivityFrame,
						"提示",
						"\n你确定要清空所有临时文件吗?清空后无法恢复\n",
						"取消", null,
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// This clears every row and deletes the whole temp root, not a
								// single day folder.
								mItems.clear();
								mAdapter.notifyDataSetChanged();
								FileUtil.delFileByRuntime(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR);
								MethodsUtil.showToast("清空成功");
							}
						}, true);
			}
		});

		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetDialog();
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
		// The list reloads on every resume, so files deleted on the file-list screen show up here
		// on return.
		loadData();
	}

	private void loadData() {
		// The list is emptied first so that a reload does not add duplicate rows.
		mItems.clear();
		// 加载文件夹列表
		File[] files = new File(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Only subdirectories become rows. Plain files directly in the temp root are
				// skipped.
				if (file.isDirectory()) {
					return true;
				}
				return false;
			}
		});
		List<File> list = new ArrayList<>();
		// listFiles returns null when the directory is missing or cannot be read. The list then
		// stays empty, and the list view shows its "没有数据" empty text.
		if (files != null && files.length > 0) {
			for (File f : files) {
				list.add(f);
			}
			// 按时间排序
			MethodsUtil.sortFileByTime(list);
		}

		for (final File f : list) {
			// The listener captures this row's object and reads its name when tapped.
			final ModelFunction fun = new ModelFunction();
			fun.setName(f.getName());
			fun.setListener(new ModelFunction.OnClickListener() {
				@Override
				public void onClicked() {
					Intent intent = new Intent(mActivityFrame, ActivityRecycleBinTempFileList.class);
					intent.putExtra(ActivityRecycleBinTempFileList.DAY, fun.getName());
					startActivity(intent);
				}
			});
			mItems.add(fun);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示设置保存的时间间隔
	 */
	private void showSetDialog() {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_set_save_temp_novel_minute, null);
		// 设置对话框的宽
		int width = MethodsUtil.getScreenWidth() - ((int) (40 * MethodsUtil.getScreenDensity()));
		// The dialog width is the screen width minus 40dp. For example, 1080px at density 3 gives
		// 1080 - 120 = 960px.
		dialog.addContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Only the two buttons close the dialog.
		dialog.setCanceledOnTouchOutside(false);

		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

		final EditText etTitle = (EditText) view.findViewById(R.id.etTitle);
		etTitle.setText(""+ BusinessUtil.getSaveTempChapterMinute());
		try {
			// This puts the cursor after the current number so the user can edit it directly.
			etTitle.setSelection(etTitle.getText().toString().length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Button btn1 = (Button) view.findViewById(R.id.buttonOne);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btn2 = (Button) view.findViewById(R.id.buttonTwo);
		btn2.setTextColor(BusinessUtil.getButtonTextColor());
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input is rejected before parsing.
				if (etTitle.getText().toString().length() == 0) {
					MethodsUtil.showToast("请输入1到99之间的数");
					return;
				}
				// If parsing fails (for example "abc"), newName stays 0 and fails the range check
				// below. "100" fails the same check, so only 1 to 99 gets saved.
				int newName = 0;
				try {
					newName = Integer.valueOf(etTitle.getText().toString());
				} catch (Exception e) {

				}

				if (newName < 1 || newName > 99) {
					MethodsUtil.showToast("请输入1到99之间的数");
					return;
				}

				// The prompt is rebuilt with the same wording as setValuesForViews, so the screen
				// shows the new interval without a reload.
				BusinessUtil.setSaveTempChapterMinute(newName);
				String str = "在写小说时,每" + newName
						+ "分钟会自动保存一次章节内容,为避免临时文件占用过多的空间,请及时手动删除不需要的临时文件";
				tvPrompt.setText(str);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
