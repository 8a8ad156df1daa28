/*
 * Supplies the custom menu for text selected in an EditText, and each menu item acts on the
 * substring between the selection start and end. onPrepareActionMode swaps in the custom menu, and
 * onActionItemClicked sends each item to a private helper. Copy and cut put the substring on the
 * clipboard, and word count shows it in a dialog. Preview writes the trimmed, formatted substring
 * to a private file and loads it as the only chapter into the NovelPreviewMananger singleton
 * before it opens the preview reader. "More" widens the selection out to line breaks, and it and
 * select-all leave the mode open, while the other items end it.
 */
package com.soltenor.ytnovel.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityNovelPreviewReader;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.NovelPreviewMananger;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelOnlineChapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyActionModeCallback implements ActionMode.Callback{
	/**
	 * Hosts the count dialog and starts the preview reader.
	 */
	private ActivityFrame mActivity;
	/**
	 * The text every action reads its selection from and, for cut and widen, writes back to.
	 */
	private EditText mEditText;
	
	public MyActionModeCallback(EditText editText,ActivityFrame activity) {
		mEditText=editText;
		mActivity=activity;
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		// Clearing first means that repeated prepare calls replace the menu rather than adding the
		// inflated items again.
		menu.clear();
		inflater.inflate(R.menu.edit_selected_action, menu);
		return true;
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return true;
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.it_copy:
			copy(mode);
			break;
		case R.id.it_cut:
			cut(mode);
			break;
		case R.id.it_wordCount:
			wordCount(mode);
			break;
		case R.id.it_preview:
			speak(mode);
			break;
		case R.id.it_more:
			selectMore();
			break;
		case R.id.it_all:
			mEditText.selectAll();
			break;
		default:
			break;
		}
		// Returns true for every id, unknown ones too, so the click always counts as handled.
		return true;
	}
	
	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}
	
	private void copy(ActionMode mode){
		ClipboardManager copy = (ClipboardManager) MyApp.mInstance.getSystemService(Context.CLIPBOARD_SERVICE); 
		int start=mEditText.getSelectionStart();
		int end=mEditText.getSelectionEnd();
		copy.setPrimaryClip(ClipData.newPlainText(null, mEditText.getText().toString().substring(start, end)));
		MethodsUtil.showToast("已经复制到粘贴板");
		mode.finish();
	}
	
	private void cut(ActionMode mode){
		ClipboardManager cut = (ClipboardManager) MyApp.mInstance.getSystemService(Context.CLIPBOARD_SERVICE); 
		int start=mEditText.getSelectionStart();
		int end=mEditText.getSelectionEnd();
		String content=mEditText.getText().toString();
		cut.setPrimaryClip(ClipData.newPlainText(null, content.substring(start, end)));
		// Rebuilds the text without the selected range, e.g. "abcdef" with start 2 and end 4 puts
		// "cd" on the clipboard and leaves "abef".
		content=content.substring(0,start)+content.substring(end, content.length());
		mEditText.setText(content);
		// setText moves the cursor, so it is put back at the start of the removed range.
		mEditText.setSelection(start);
		mode.finish();
	}
	
	private void wordCount(ActionMode mode){
		int start=mEditText.getSelectionStart();
		int end=mEditText.getSelectionEnd();
		String content=mEditText.getText().toString();
		int count=BusinessUtil.getWordCount(content.substring(start, end));
		DialogUtil.showOneButtonDialog(mActivity, "提示", "\n你一共选中"+count+"字\n", "知道了", null, true);
		mode.finish();
	}
	
	private void speak(ActionMode mode){
		int start=mEditText.getSelectionStart();
		int end=mEditText.getSelectionEnd();
		String txt=mEditText.getText().toString().substring(start, end);
		txt=txt.trim();
		// A selection of only whitespace counts as empty and ends here without finishing the mode.
		if (txt.length() == 0) {
			MethodsUtil.showToast("没有选择文字");
			return;
		}
		String dirPath=MyApp.mInstance.getDir("readingChapterContent1", Context.MODE_PRIVATE).getAbsolutePath();
		File dir=new File(dirPath);
		// The chapter always goes to 0.txt in this private directory, so each preview reuses the
		// same path.
		dir.delete();
		dir.mkdir();
		List<ModelOnlineChapter> chapters=new ArrayList<ModelOnlineChapter>();
		String content =  BusinessUtil.autoFormat(txt);
		// Doubles each line break so that the reader shows a blank line between paragraphs.
		content = content.replace("\n", "\n\n");
		// Counts the formatted text, which is the text actually written to the file.
		int wordCount = BusinessUtil.getWordCount(content);
		String filePath=dirPath+File.separator+"0.txt";
		try {
			// A failed write is only printed, and the chapter is still set up and the reader still
			// opened.
			FileUtil.writeToFile(filePath, content, false,"GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ModelOnlineChapter chapter=new ModelOnlineChapter();
		chapter.setChapter_name("");
		chapter.setCurl(filePath);
		chapter.setPublishTime(System.currentTimeMillis());
		chapter.setWordCount(wordCount);
		chapters.add(chapter);
		ModelBook book=new ModelBook();
		book.setBookName("");
		NovelPreviewMananger.getInstance().setBook(book);
		// Clears the shared chapter list rather than appending to it, so the reader sees just this
		// one chapter, and this must happen before startActivity.
		NovelPreviewMananger.getInstance().getChapters().clear();
		NovelPreviewMananger.getInstance().getChapters().addAll(chapters);
		Intent intent=new Intent(mActivity,ActivityNovelPreviewReader.class);
		mActivity.startActivity(intent);
		mode.finish();
	}
	
	/**
	 * Grows the selection outward to the line breaks around it. With "ab\ncdXYef\ngh" and "XY"
	 * selected (5 to 7), the head's last break is at 2 and the foot's first break is 2 chars past
	 * the end, so the selection becomes 2 to 9 and includes the leading break.
	 */
	private void selectMore(){
		int start=mEditText.getSelectionStart();
		int end=mEditText.getSelectionEnd();
		String content=mEditText.getText().toString();
		int totalLength=content.length();
		int removeStart=0;
		int removeEnd=0;
		String contentHead=content.substring(0, start);
		String contentFoot=content.substring(end,content.length());
		int headIndex=contentHead.lastIndexOf("\n");
		if (headIndex != -1) {
			// If the head has no line break, removeStart stays 0 and the selection runs back to
			// the start of the text.
			removeStart=headIndex;
		}
		int footIndex=contentFoot.indexOf("\n");
		if (footIndex == -1) removeEnd=totalLength-end;
		else removeEnd=footIndex;
		// If the selection already ends right before a break, that break is skipped and the search
		// goes on to the next one, adding 1 back. So pressing again takes in one more line, or
		// runs to the end of the text if no break follows.
		if (removeEnd == 0 && contentFoot.length() > 1){
			contentFoot = contentFoot.substring(1);
			footIndex = contentFoot.indexOf("\n");
			if (footIndex == -1) removeEnd=totalLength-end;
			else removeEnd=footIndex+1;
		}
		mEditText.setSelection(removeStart, end+removeEnd);
	}
}
