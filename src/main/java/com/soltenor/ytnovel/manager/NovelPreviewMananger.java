package com.soltenor.ytnovel.manager;

import android.graphics.Paint;
import android.widget.TextView;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.manager.NovelPreviewPlayerEngineManager.OnPlayStateListener;
import com.soltenor.ytnovel.manager.NovelPreviewPlayerEngineManager.PlayState;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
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
 * Pages and reads aloud the author's preview of their own novel (ActivityNovelPreviewReader). The
 * caller sets a book and chapters whose curl is a local GBK text file (title first); paging works
 * on byte offsets of that file the way OnlineReadContentManager does for online chapters, and
 * speaking goes through NovelPreviewPlayerEngineManager. Nothing is saved: a preview is
 * throw-away.
 */
public class NovelPreviewMananger implements OnPlayStateListener {
	private static NovelPreviewMananger instance = null;

	public enum LocalBookReadState {
		IDLE,
		LOADING,//正在加载章节内容
		LOAD_SUCCESS,//加载章节内容完成
		LOAD_FAILED,//章节文件打不开
	}

	public interface OnLocalBookReadStateListener {
		void readStateChanged(LocalBookReadState readState);

		void playStateChanged(PlayState playState);
	}

	private LocalBookReadState readState = LocalBookReadState.IDLE;

	private TextView mTvContent = null;
	private int mTvWidth = 0;
	private int mTvHeight = 0;
	private int mTvLineHeight = 0;
	private int mLineCount;// 每页可以显示的行数
	private Paint mPaint;

	private MappedByteBuffer mBuf = null;
	private int mBufLen = 0;
	private int mBufBegin = 0; // 当前页的开始
	private int mBufEnd = 0; // 当前页的结尾

	private final String mCharsetName = "GBK"; // 预览章节文件都以GBK保存

	private final List<String> mLines = new ArrayList<>();
	private final List<ModelParagraph> mParagraphPosList = new ArrayList<>();
	private final List<String> mParagraphList = new ArrayList<>();
	private int mCurPlayParagraph;

	private ModelBook mBook;
	private final List<ModelOnlineChapter> mChapters = new ArrayList<>();
	private int curChapterIndex;

	private final List<OnLocalBookReadStateListener> mListeners = new ArrayList<>();

	private NovelPreviewMananger() {
	}

	public static NovelPreviewMananger getInstance() {
		if (instance == null) {
			synchronized (NovelPreviewMananger.class) {
				if (instance == null) {
					instance = new NovelPreviewMananger();
				}
			}
		}
		return instance;
	}

	public void setBook(ModelBook book) {
		mBook = book;
	}

	public ModelBook getBook() {
		return mBook;
	}

	/**
	 * The chapters of the preview; callers fill this list.
	 */
	public List<ModelOnlineChapter> getChapters() {
		return mChapters;
	}

	public int getCurChapterIndex() {
		return curChapterIndex;
	}

	public List<OnLocalBookReadStateListener> getListeners() {
		return mListeners;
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
		boolean highlight = GlobalManager.getInstance().isReadingHighlight()
				&& NovelPreviewPlayerEngineManager.getInstance().getPlayState() == PlayState.PLAYING;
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

	private void reset() {
		mBufBegin = 0;
		mBufEnd = 0;
		mBufLen = 0;
		mLines.clear();
		mParagraphPosList.clear();
		mParagraphList.clear();
		mCurPlayParagraph = 0;
		if (mBuf != null) {
			mBuf.clear();
		}
		mBuf = null;
	}

	private boolean openbook(String path) {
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

	/**
	 * Opens a chapter at its first page.
	 */
	public void startReadBook(int chapterIndex) {
		openChapter(chapterIndex, false);
	}

	private void openChapter(int chapterIndex, boolean atLastPage) {
		if (chapterIndex < 0 || chapterIndex >= mChapters.size()) {
			MethodsUtil.showToast("没有了");
			return;
		}
		reset();
		curChapterIndex = chapterIndex;
		readState = LocalBookReadState.LOADING;
		notifyReadStateChanged();
		if (!openbook(mChapters.get(chapterIndex).getCurl()) || mTvContent == null) {
			readState = LocalBookReadState.LOAD_FAILED;
			notifyReadStateChanged();
			return;
		}
		if (atLastPage) {
			while (mBufEnd < mBufLen) {
				mBufBegin = mBufEnd;
				loadCurPage();
			}
			readState = LocalBookReadState.LOAD_SUCCESS;
			startSpeakCurPage();
			notifyReadStateChanged();
		} else {
			curPage(0, true);
		}
	}

	private byte[] readParagraphBack(int curEnd) {
		int begin = 0;
		for (int i = curEnd - 1; i > 0; i--) {
			if (mBuf.get(i) == 0x0a && i != curEnd - 1) {
				begin = i + 1;
				break;
			}
		}
		byte[] buf = new byte[curEnd - begin];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = mBuf.get(begin + i);
		}
		return buf;
	}

	private byte[] readParagraphForward(int curBegin) {
		int i = curBegin;
		while (i < mBufLen) {
			if (mBuf.get(i++) == 0x0a) {
				break;
			}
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
	private void loadCurPage() {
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
	}

	/**
	 * Moves mBufBegin back by one page from where it is.
	 */
	private void pageUp() {
		if (mBufBegin < 0) {
			mBufBegin = 0;
		}
		List<String> lines = new ArrayList<>();
		while (lines.size() < mLineCount && mBufBegin > 0) {
			List<String> paraLines = new ArrayList<>();
			byte[] paraBuf = readParagraphBack(mBufBegin);
			mBufBegin -= paraBuf.length;
			String str = "";
			try {
				str = new String(paraBuf, mCharsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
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
	 * Shows the page at a byte offset. With speakFlag (or at the start) the page starts there;
	 * otherwise the page is laid out as backward paging would, so page breaks stay the same.
	 * Reading aloud restarts at the page.
	 */
	public void curPage(int begin, boolean speakFlag) {
		if (mBuf == null) {
			return;
		}
		if (begin <= 0) {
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

	/**
	 * The next page, or the next chapter's first page after the last one.
	 */
	public void nextPage(boolean speakFlag) {
		if (mBufEnd >= mBufLen) {
			if (curChapterIndex < mChapters.size() - 1) {
				openChapter(curChapterIndex + 1, false);
			} else {
				GlobalManager.getInstance().releaseBgMusic();
				MethodsUtil.showToast("没有了");
			}
			return;
		}
		mBufBegin = mBufEnd;
		loadCurPage();
		if (speakFlag) {
			startSpeakCurPage();
		}
		readState = LocalBookReadState.LOAD_SUCCESS;
		notifyReadStateChanged();
	}

	/**
	 * The previous page, or the previous chapter's last page before the first one.
	 */
	public void prePage(boolean speakFlag) {
		if (mBufBegin <= 0) {
			if (curChapterIndex > 0) {
				openChapter(curChapterIndex - 1, true);
			} else {
				MethodsUtil.showToast("没有了");
			}
			return;
		}
		pageUp();
		loadCurPage();
		if (speakFlag) {
			startSpeakCurPage();
		}
		readState = LocalBookReadState.LOAD_SUCCESS;
		notifyReadStateChanged();
	}

	/**
	 * Speaks the page from its first paragraph (only when speaking is not stopped by hand).
	 */
	private void startSpeakCurPage() {
		mCurPlayParagraph = 0;
		GlobalManager.getInstance().setPlayingSinglePrompt(false);
		NovelPreviewPlayerEngineManager.getInstance().setListener(this);
		NovelPreviewPlayerEngineManager.getInstance().speakPage(mParagraphList.size() > 0 ? mParagraphList.get(0) : "");
	}

	/**
	 * Speaks again from the paragraph that was being spoken.
	 */
	public void resumeSpeak() {
		AudioPlayerManager.getInstance().pause();
		GlobalManager.getInstance().setPlayingSinglePrompt(false);
		NovelPreviewPlayerEngineManager.getInstance().setListener(this);
		if (mCurPlayParagraph >= mParagraphList.size()) {
			mCurPlayParagraph = 0;
		}
		String s = mCurPlayParagraph < mParagraphList.size() ? mParagraphList.get(mCurPlayParagraph) : "";
		NovelPreviewPlayerEngineManager.getInstance().speakPage(s);
	}

	private void notifyReadStateChanged() {
		for (OnLocalBookReadStateListener listener : new ArrayList<>(mListeners)) {
			if (listener != null) {
				listener.readStateChanged(readState);
			}
		}
	}

	@Override
	public void playStateChanged(PlayState playState) {
		for (OnLocalBookReadStateListener listener : new ArrayList<>(mListeners)) {
			if (listener != null) {
				listener.playStateChanged(playState);
			}
		}
		// A single prompt (MethodsUtil.speakSinglePrompt) is not part of the text, so its end does
		// not move on.
		if (playState == PlayState.PLAY_OVER && !GlobalManager.getInstance().isPlayingSinglePrompt()) {
			mCurPlayParagraph++;
			if (mCurPlayParagraph < mParagraphList.size()) {
				NovelPreviewPlayerEngineManager.getInstance().speakPage(mParagraphList.get(mCurPlayParagraph));
				notifyReadStateChanged();
			} else {
				nextPage(true);
			}
		}
	}
}
