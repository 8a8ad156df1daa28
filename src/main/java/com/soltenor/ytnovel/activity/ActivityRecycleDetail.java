/*
 * Shows one chapter's text from one of three sources, chosen by the intent extras: a recycle-bin
 * record, a temporary file path, or a server chapter. The text view is selectable. The right
 * button copies the displayed text to the clipboard, and the more button passes the same text to
 * the share dialog.
 */
package com.soltenor.ytnovel.activity;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelRecycle;
import com.soltenor.ytnovel.model.ModelServerNovelChapter;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.FileUtil;

/**
 * 查看回收站详情
 */
public class ActivityRecycleDetail extends ActivityFrame {

	// 服务器保存的章节内容
	public static final String CHAPTER = "chapter";
	private ModelServerNovelChapter chapter;
	// 本地回收站保存的章节内容
	public static final String RECYCLE = "recycle";
	private ModelRecycle recycle;
	// 本地临时文件保存的章节内容
	public static final String FILE = "file";
	private String fileName;
	// UI组件
	private TextView tvDetail;
	private Button btnMore;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_recyle_detail);
	}

	@Override
	protected void initValues() {
		// Each extra is null when the caller did not send it. Which one is non-null decides what
		// setValuesForViews shows.
		chapter = (ModelServerNovelChapter) getIntent().getSerializableExtra(CHAPTER);
		fileName = getIntent().getStringExtra(FILE);
		recycle = (ModelRecycle) getIntent().getSerializableExtra(RECYCLE);
	}

	@Override
	protected void initViews() {
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		btnMore = (Button) findViewById(R.id.btnMore);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("详细内容");
		// If several extras are present, recycle wins, then the file, then the chapter. If none is
		// present, the text view keeps whatever its layout sets.
		if (recycle != null) {
			tvDetail.setText(recycle.getTitle() + "\n\n" + recycle.getContent());
		} else if(fileName != null){
			// fileName is relative, such as "day/name.novel", so it is joined to the temp root and
			// read as UTF-8.
			String content = FileUtil.readFile(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR + fileName, "utf-8");
			// Concatenating with "" gives a String even when readFile returns null, in which case
			// the text shown is "null".
			tvDetail.setText(content + "");
		}else if (chapter != null) {
			String content = chapter.getTitle() + "\n\n" + chapter.getContent();
			tvDetail.setText(content);
		}

		// 详情支持复制文字
		tvDetail.setTextIsSelectable(true);
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 复制粘贴板
				ClipboardManager cbb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// This copies exactly what is displayed, including the title and the two blank
				// lines in front of the content.
				cbb.setText(tvDetail.getText().toString());
				Toast.makeText(mActivityFrame, "已经复制到粘贴板", Toast.LENGTH_LONG).show();
			}
		});

		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = tvDetail.getText().toString();
				// 分享对象实体类
				ModelShareContent shareContent = new ModelShareContent();
				// Both share fields get the same full displayed text.
				shareContent.setWeiBoContent(text);
				shareContent.setContent(text);
				BusinessUtil.showShareDialog(mActivityFrame, shareContent);
			}
		});
	}

	@Override
	protected void initOver() {

	}

	@Override
	protected void setAdapters() {

	}
}
