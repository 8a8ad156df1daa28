package com.soltenor.ytnovel.manager;

import android.graphics.Paint;
import android.widget.TextView;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.model.ModelParagraph;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages a memory-mapped text file by byte offset into a TextView and reads its pages aloud a
 * paragraph at a time, the way OnlineReadContentManager pages online chapters. Shared by the
 * local book reader (LocalReadContentMananger) and the author's preview (NovelPreviewMananger);
 * they open the file, say what comes before the first and after the last page, and speak
 * through their own player engine.
 */
public abstract class BaseReadContentManager {

	public enum LocalBookReadState {
		IDLE,
		LOADING,//正在打开书籍或章节
		LOAD_SUCCESS,//加载内容完成
		LOAD_FAILED,//文件打不开
	}

	protected LocalBookReadState readState = LocalBookReadState.IDLE;

	protected TextView mTvContent = null;
	private int mTvWidth = 0;
	private int mTvHeight = 0;
	private int mTvLineHeight = 0;
	private int mLineCount;// 每页可以显示的行数
	private Paint mPaint;

	protected MappedByteBuffer mBuf = null;
	protected int mBufLen = 0;
	/**
	 * Where the text starts (after a byte order mark).
	 */
	protected int mTextStart = 0;
	protected int mBufBegin = 0; // 当前页的开始
	protected int mBufEnd = 0; // 当前页的结尾
	protected String mCharsetName = "GBK"; // 预览章节文件都以GBK保存,本地书籍按检测到的编码

	private final List<String> mLines = new ArrayList<>();
	private final List<ModelParagraph> mParagraphPosList = new ArrayList<>();
	protected final List<String> mParagraphList = new ArrayList<>();
	private int mCurPlayParagraph;

	/**
	 * Whether the manager's player engine is speaking.
	 */
	protected abstract boolean isSpeaking();

	/**
	 * Makes this manager the listener of its player engine before it speaks.
	 */
	protected abstract void takePlayer();

	protected abstract void speakParagraph(String text);

	protected abstract void notifyReadStateChanged();

	/**
	 * After a page is laid out from begin; nothing by default.
	 */
	protected void onPageLoaded(int begin) {
	}

	/**
	 * Next page asked for on the last page.
	 */
	protected void afterLastPage() {
		GlobalManager.getInstance().releaseBgMusic();
		MethodsUtil.showToast("没有了");
	}

	/**
	 * Previous page asked for on the first page.
	 */
	protected void beforeFirstPage() {
		MethodsUtil.showToast("没有了");
	}

	public LocalBookReadState getReadState() {
		return readState;
	}

	public int getCurPostionBeg() {
		return mBufBegin;
	}

	public int getBufLen() {
		return mBufLen;
	}

	public int getTextViewHeight() {
		return mTvHeight;
	}

	public void setTextView(TextView tvContent) {
		try {
			mTvContent = tvContent;
			mPaint = mTvContent.getPaint();
			mTvWidth = (int) (mTvContent.getWidth() - (2 * MethodsUtil.getScreenDensity()));
			mTvHeight = mTvContent.getHeight();
			updateLineCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Line height is the larger of the stored "calLineHeight" and the TextView's own.
	 */
	public void updateLineCount() {
		int height = PreferencesUtil.getInstance(MyApp.mInstance).getInt("calLineHeight");
		mTvLineHeight = Math.max(height, mTvContent.getLineHeight());
		mLineCount = mTvLineHeight > 0 ? mTvHeight / mTvLineHeight : 0;
		if (mLineCount <= 0) {
			mLineCount = 1;
		}
	}

	/**
	 * The page as HTML lines; the paragraph being spoken is coloured when highlighting is on.
	 */
	public String getDisplayStr() {
		ModelParagraph paragraph = null;
		if (mCurPlayParagraph < mParagraphPosList.size()) {
			paragraph = mParagraphPosList.get(mCurPlayParagraph);
		}
		boolean highlight = GlobalManager.getInstance().isReadingHighlight() && isSpeaking();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < mLines.size(); i++) {
			if (highlight && paragraph != null && i == paragraph.getStartLine()) {
				text.append("<font color=\"").append(BusinessUtil.getHighlightTextColor()).append("\">");
			}
			String s = mLines.get(i);
			text.append(s.length() == 0 ? " " : s);
			if (i < mLines.size() - 1) {
				text.append("<br>");
			}
			if (highlight && paragraph != null && i == paragraph.getEndLine()) {
				text.append("</font>");
			}
		}
		return text.toString();
	}

	protected void reset() {
		mBufBegin = 0;
		mBufEnd = 0;
		mBufLen = 0;
		mTextStart = 0;
		mLines.clear();
		mParagraphPosList.clear();
		mParagraphList.clear();
		mCurPlayParagraph = 0;
		if (mBuf != null) {
			mBuf.clear();
		}
		mBuf = null;
	}

	/**
	 * Maps the file; false when there is none or it cannot be read.
	 */
	protected boolean openbook(String path) {
		if (path == null) {
			return false;
		}
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(new File(path), "r");
			mBufLen = (int) file.length();
			mBuf = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, mBufLen);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	private byte[] readParagraphBack(int curEnd) {
		int begin = mTextStart;
		if (mCharsetName.equals("UTF-16LE")) {
			for (int i = curEnd - 2; i > mTextStart; i--) {
				if (mBuf.get(i) == 0x0a && mBuf.get(i + 1) == 0x00 && i != curEnd - 2) {
					begin = i + 2;
					break;
				}
			}
		} else if (mCharsetName.equals("UTF-16BE")) {
			for (int i = curEnd - 2; i > mTextStart; i--) {
				if (mBuf.get(i) == 0x00 && mBuf.get(i + 1) == 0x0a && i != curEnd - 2) {
					begin = i + 2;
					break;
				}
			}
		} else {
			for (int i = curEnd - 1; i > mTextStart; i--) {
				if (mBuf.get(i) == 0x0a && i != curEnd - 1) {
					begin = i + 1;
					break;
				}
			}
		}
		byte[] buf = new byte[Math.max(0, curEnd - begin)];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = mBuf.get(begin + i);
		}
		return buf;
	}

	private byte[] readParagraphForward(int curBegin) {
		int i = curBegin;
		if (mCharsetName.equals("UTF-16LE")) {
			while (i < mBufLen - 1) {
				byte b0 = mBuf.get(i++);
				byte b1 = mBuf.get(i++);
				if (b0 == 0x0a && b1 == 0x00) {
					break;
				}
			}
		} else if (mCharsetName.equals("UTF-16BE")) {
			while (i < mBufLen - 1) {
				byte b0 = mBuf.get(i++);
				byte b1 = mBuf.get(i++);
				if (b0 == 0x00 && b1 == 0x0a) {
					break;
				}
			}
		} else {
			while (i < mBufLen) {
				if (mBuf.get(i++) == 0x0a) {
					break;
				}
			}
		}
		if (i == curBegin) {
			// A lone byte left at the end of a UTF-16 file.
			i = mBufLen;
		}
		byte[] buf = new byte[i - curBegin];
		for (int j = 0; j < buf.length; j++) {
			buf[j] = mBuf.get(curBegin + j);
		}
		return buf;
	}

	/**
	 * Lays out the page that starts at mBufEnd, leaving mBufEnd at its end.
	 */
	protected void loadCurPage() {
		int oldEnd = mBufEnd;
		List<ModelParagraph> posList = new ArrayList<>();
		List<String> curParagraphList = new ArrayList<>();
		List<String> lines = new ArrayList<>();
		while (lines.size() < mLineCount && mBufEnd < mBufLen) {
			byte[] paraBuf = readParagraphForward(mBufEnd);
			mBufEnd += paraBuf.length;
			String paragraphStr = "";
			try {
				paragraphStr = new String(paraBuf, mCharsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String strReturn = "";
			if (paragraphStr.contains("\r\n")) {
				strReturn = "\r\n";
				paragraphStr = paragraphStr.replaceAll("\r\n", "");
			} else if (paragraphStr.contains("\n")) {
				strReturn = "\n";
				paragraphStr = paragraphStr.replaceAll("\n", "");
			}
			ModelParagraph pos = new ModelParagraph();
			posList.add(pos);
			pos.setStartLine(lines.size());
			if (paragraphStr.length() == 0) {
				lines.add(paragraphStr);
			}
			String remainStr = paragraphStr;
			while (remainStr.length() > 0) {
				int nSize = Math.min(mPaint.breakText(remainStr, true, mTvWidth, null), remainStr.length());
				if (nSize <= 0) {
					nSize = 1;
				}
				lines.add(remainStr.substring(0, nSize));
				remainStr = remainStr.substring(nSize);
				if (lines.size() >= mLineCount) {
					break;
				}
			}
			pos.setEndLine(lines.size() - 1);
			curParagraphList.add(paragraphStr.substring(0, paragraphStr.length() - remainStr.length()));
			if (remainStr.length() != 0) {
				// The rest of the paragraph goes to the next page.
				try {
					mBufEnd -= (remainStr + strReturn).getBytes(mCharsetName).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		mLines.clear();
		mLines.addAll(lines);
		mParagraphPosList.clear();
		mParagraphPosList.addAll(posList);
		mParagraphList.clear();
		mParagraphList.addAll(curParagraphList);
		onPageLoaded(oldEnd);
	}

	/**
	 * Moves mBufBegin back by one page from where it is.
	 */
	private void pageUp() {
		if (mBufBegin < mTextStart) {
			mBufBegin = mTextStart;
		}
		List<String> lines = new ArrayList<>();
		while (lines.size() < mLineCount && mBufBegin > mTextStart) {
			List<String> paraLines = new ArrayList<>();
			byte[] paraBuf = readParagraphBack(mBufBegin);
			if (paraBuf.length == 0) {
				break;
			}
			mBufBegin -= paraBuf.length;
			String str = "";
			try {
				str = new String(paraBuf, mCharsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String strReturn = str.contains("\r\n") ? "\r\n" : (str.contains("\n") ? "\n" : "");
			str = str.replaceAll("\r\n", "").replaceAll("\n", "");
			if (str.length() == 0) {
				paraLines.add(str);
			}
			while (str.length() > 0) {
				int nSize = Math.min(mPaint.breakText(str, true, mTvWidth, null), str.length());
				if (nSize <= 0) {
					nSize = 1;
				}
				paraLines.add(str.substring(0, nSize));
				str = str.substring(nSize);
			}
			paraLines.set(paraLines.size() - 1, paraLines.get(paraLines.size() - 1) + strReturn);
			lines.addAll(0, paraLines);
		}
		while (lines.size() > mLineCount) {
			try {
				mBufBegin += lines.get(0).getBytes(mCharsetName).length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			lines.remove(0);
		}
		mBufEnd = mBufBegin;
	}

	/**
	 * Shows the page at a byte offset (a chapter start, a bookmark, a percentage jump). With
	 * speakFlag (or at the start) the page starts there; otherwise the page is laid out as
	 * backward paging would, so page breaks stay the same. Reading aloud restarts at the page.
	 */
	public void curPage(int begin, boolean speakFlag) {
		if (mBuf == null) {
			return;
		}
		if (begin <= mTextStart) {
			begin = mTextStart;
			speakFlag = true;
		}
		mBufBegin = begin;
		mBufEnd = begin;
		if (speakFlag) {
			loadCurPage();
		} else {
			pageUp();
			loadCurPage();
			if (begin >= mBufEnd) {
				mBufBegin = mBufEnd;
				loadCurPage();
			}
		}
		readState = LocalBookReadState.LOAD_SUCCESS;
		startSpeakCurPage();
		notifyReadStateChanged();
	}

	public void nextPage(boolean speakFlag) {
		if (mBufEnd >= mBufLen) {
			afterLastPage();
			return;
		}
		mBufBegin = mBufEnd;
		loadCurPage();
		showTurnedPage(speakFlag);
	}

	public void prePage(boolean speakFlag) {
		if (mBufBegin <= mTextStart) {
			beforeFirstPage();
			return;
		}
		pageUp();
		loadCurPage();
		showTurnedPage(speakFlag);
	}

	private void showTurnedPage(boolean speakFlag) {
		if (speakFlag) {
			startSpeakCurPage();
		}
		readState = LocalBookReadState.LOAD_SUCCESS;
		notifyReadStateChanged();
	}

	/**
	 * Speaks the page from its first paragraph (only when speaking is not stopped by hand).
	 */
	protected void startSpeakCurPage() {
		mCurPlayParagraph = 0;
		takePlayer();
		speakParagraph(mParagraphList.size() > 0 ? mParagraphList.get(0) : "");
	}

	/**
	 * Speaks again from the paragraph that was being spoken.
	 */
	public void resumeSpeak() {
		AudioPlayerManager.getInstance().pause();
		takePlayer();
		if (mCurPlayParagraph >= mParagraphList.size()) {
			mCurPlayParagraph = 0;
		}
		speakParagraph(mCurPlayParagraph < mParagraphList.size() ? mParagraphList.get(mCurPlayParagraph) : "");
	}

	/**
	 * After a paragraph the next one is spoken; after the page's last, the page turns.
	 */
	protected void paragraphSpoken() {
		mCurPlayParagraph++;
		if (mCurPlayParagraph < mParagraphList.size()) {
			speakParagraph(mParagraphList.get(mCurPlayParagraph));
			notifyReadStateChanged();
		} else {
			nextPage(true);
		}
	}
}
