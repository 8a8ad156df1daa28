package com.soltenor.ytnovel.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityLocalBookReader;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.dbs.BookCharsetDao;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.dbs.BookMarkDao;
import com.soltenor.ytnovel.manager.PlayerEngineManager.OnPlayStateListener;
import com.soltenor.ytnovel.manager.PlayerEngineManager.PlayState;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookMark;
import com.soltenor.ytnovel.model.ModelParagraph;
import com.soltenor.ytnovel.receivers.NotificationClickReceiver;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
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
 * Pages and reads aloud a local book (a txt file on the shelf; doc, docx and pdf are turned into
 * txt first with BusinessUtil.readDoc). The file is memory-mapped and paged by byte offset in its
 * detected charset, the way OnlineReadContentManager pages online chapters; speaking goes through
 * PlayerEngineManager. The reading place (startPos, percent, first words) is saved to the shelf as
 * pages turn, and the book's chapters are split out (AnalyseBookChapterManager) for the menu.
 */
public class LocalReadContentMananger implements OnPlayStateListener {
	private static LocalReadContentMananger instance = null;
	private static final int START_PLAY_NOTIFICATION_ID = 1;

	public enum LocalBookReadState {
		IDLE,
		LOADING,//正在打开书籍
		LOAD_SUCCESS,//加载内容完成
		LOAD_FAILED,//书籍文件打不开
	}

	public interface OnLocalBookReadStateListener {
		void readStateChanged(LocalBookReadState readState);

		void playStateChanged(PlayState playState);
	}

	private LocalBookReadState readState = LocalBookReadState.IDLE;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private TextView mTvContent = null;
	private int mTvWidth = 0;
	private int mTvHeight = 0;
	private int mTvLineHeight = 0;
	private int mLineCount;// 每页可以显示的行数
	private Paint mPaint;

	private MappedByteBuffer mBuf = null;
	private int mBufLen = 0;
	/**
	 * Where the text starts (after a byte order mark).
	 */
	private int mTextStart = 0;
	private int mBufBegin = 0; // 当前页的开始
	private int mBufEnd = 0; // 当前页的结尾
	private String mCharsetName = "GBK";

	private final List<String> mLines = new ArrayList<>();
	private final List<ModelParagraph> mParagraphPosList = new ArrayList<>();
	private final List<String> mParagraphList = new ArrayList<>();
	private int mCurPlayParagraph;

	private ModelBook mBook;
	/**
	 * Counts the books opened, so a slow conversion of an earlier book is dropped.
	 */
	private int mOpenIndex;

	private final List<OnLocalBookReadStateListener> mListeners = new ArrayList<>();

	private Notification notification;

	private LocalReadContentMananger() {
	}

	public static LocalReadContentMananger getInstance() {
		if (instance == null) {
			synchronized (LocalReadContentMananger.class) {
				if (instance == null) {
					instance = new LocalReadContentMananger();
				}
			}
		}
		return instance;
	}

	public ModelBook getCurBook() {
		return mBook;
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
				&& PlayerEngineManager.getInstance().getPlayState() == PlayState.PLAYING;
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

	/**
	 * Saves the current place as a bookmark; autoCreated 1 marks the automatic reading-history
	 * entry, 0 a bookmark the user made.
	 */
	public void saveBookMark(int autoCreated) {
		if (mBook == null || mBufLen == 0) {
			return;
		}
		ModelBookMark bookMark = new ModelBookMark();
		bookMark.setStartPos(mBufBegin);
		bookMark.setBookId(mBook.getBookId());
		bookMark.setAutoCreate(autoCreated);
		bookMark.setTime(System.currentTimeMillis());
		bookMark.setStartContent(getStartContent());
		bookMark.setPercent(getPercent(mBufBegin));
		BookMarkDao.getInstance().insert(bookMark);
	}

	/**
	 * Closes the book.
	 */
	public void resetAllData() {
		mOpenIndex++;
		mBook = null;
		readState = LocalBookReadState.IDLE;
		reset();
	}

	private void reset() {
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
	 * Opens a shelf book at its saved place. Converting a doc, docx or pdf runs in the background
	 * (LOADING until it is done).
	 */
	public void startReadBook(final ModelBook book) {
		if (book == null || book.getDownloadPath() == null) {
			MethodsUtil.showToast("系统错误,请重启应用再试");
			return;
		}
		if (mBook != null && mBook.getBookId() != book.getBookId()) {
			saveBookMark(1);
		}
		reset();
		mBook = book;
		final int openIndex = ++mOpenIndex;
		readState = LocalBookReadState.LOADING;
		notifyReadStateChanged();
		final String path = book.getDownloadPath();
		new Thread() {
			@Override
			public void run() {
				final String txtPath = toTxt(path);
				final String charset = txtPath == null ? null : BookCharsetDao.getInstance().getCharset(txtPath);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (openIndex != mOpenIndex) {
							return;
						}
						openTxt(book, txtPath, charset);
					}
				});
			}
		}.start();
	}

	/**
	 * The txt file to read: the book itself, or its conversion (made again when the source is
	 * newer). Null when it cannot be had.
	 */
	private static String toTxt(String path) {
		File file = new File(path);
		String lower = path.toLowerCase();
		if (!lower.endsWith(".doc") && !lower.endsWith(".docx") && !lower.endsWith(".pdf")) {
			return file.isFile() ? path : null;
		}
		String name = file.getName().toLowerCase();
		File txt = new File(ConstantsUtil.DOWNLOAD_BOOK_DIR + name.substring(0, name.lastIndexOf('.')) + ".txt");
		if (txt.isFile() && txt.length() > 0 && txt.lastModified() >= file.lastModified()) {
			return txt.getAbsolutePath();
		}
		MethodsUtil.createDir(ConstantsUtil.DOWNLOAD_BOOK_DIR);
		return BusinessUtil.readDoc(file, null);
	}

	private void openTxt(ModelBook book, String txtPath, String charset) {
		if (txtPath == null || !openbook(txtPath, charset) || mTvContent == null) {
			readState = LocalBookReadState.LOAD_FAILED;
			notifyReadStateChanged();
			return;
		}
		// The chapters are split out of the txt, under this book's id.
		ModelBook analysed = new ModelBook();
		analysed.setBookId(book.getBookId());
		analysed.setDownloadPath(txtPath);
		AnalyseBookChapterManager.getInstance().analyseBook(analysed);
		int start = book.getStartPos();
		if (start >= mBufLen) {
			start = 0;
		}
		curPage(start, false);
	}

	private boolean openbook(String path, String charset) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(new File(path), "r");
			mBufLen = (int) file.length();
			mBuf = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, mBufLen);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		mCharsetName = charset == null ? "GBK" : charset;
		mTextStart = 0;
		if (mBufLen >= 3 && (mBuf.get(0) & 0xFF) == 0xEF && (mBuf.get(1) & 0xFF) == 0xBB && (mBuf.get(2) & 0xFF) == 0xBF) {
			mTextStart = 3;
		}
		// Paging needs the byte order of UTF-16: it comes from the byte order mark (big endian
		// without one).
		if (mCharsetName.equals("UTF-16")) {
			if (mBufLen >= 2 && (mBuf.get(0) & 0xFF) == 0xFF && (mBuf.get(1) & 0xFF) == 0xFE) {
				mCharsetName = "UTF-16LE";
				mTextStart = 2;
			} else {
				mCharsetName = "UTF-16BE";
				if (mBufLen >= 2 && (mBuf.get(0) & 0xFF) == 0xFE && (mBuf.get(1) & 0xFF) == 0xFF) {
					mTextStart = 2;
				}
			}
		}
		return true;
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
	 * Lays out the page that starts at mBufEnd, leaving mBufEnd at its end, and saves the place.
	 */
	private void loadCurPage() {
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

		if (mBook != null) {
			mBook.setPercent(getPercent(oldEnd));
			mBook.setStartContent(getStartContent());
			mBook.setStartPos(oldEnd);
			mBook.setLastReadTime(System.currentTimeMillis());
			BookDao.getInstance().updateBook(mBook);
		}
	}

	private String getPercent(int pos) {
		return String.format("%.2f", mBufLen == 0 ? 0 : pos * (100.0 / mBufLen)) + "%";
	}

	/**
	 * The page's first paragraph with text, cut to 60 characters.
	 */
	private String getStartContent() {
		String startContent = "";
		for (String paragraph : mParagraphList) {
			startContent = paragraph.trim();
			if (startContent.length() > 0) {
				break;
			}
		}
		return startContent.length() > 60 ? startContent.substring(0, 60) : startContent;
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
		if (mBuf == null) {
			return;
		}
		if (mBufEnd >= mBufLen) {
			GlobalManager.getInstance().releaseBgMusic();
			MethodsUtil.showToast("没有了");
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

	public void prePage(boolean speakFlag) {
		if (mBuf == null) {
			return;
		}
		if (mBufBegin <= mTextStart) {
			MethodsUtil.showToast("没有了");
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
		PlayerEngineManager.getInstance().setListener(this);
		PlayerEngineManager.getInstance().speakPage(mParagraphList.size() > 0 ? mParagraphList.get(0) : "");
	}

	/**
	 * Speaks again from the paragraph that was being spoken.
	 */
	public void resumeSpeak() {
		AudioPlayerManager.getInstance().pause();
		PlayerEngineManager.getInstance().setListener(this);
		if (mCurPlayParagraph >= mParagraphList.size()) {
			mCurPlayParagraph = 0;
		}
		String s = mCurPlayParagraph < mParagraphList.size() ? mParagraphList.get(mCurPlayParagraph) : "";
		PlayerEngineManager.getInstance().speakPage(s);
	}

	private void notifyReadStateChanged() {
		for (OnLocalBookReadStateListener listener : new ArrayList<>(mListeners)) {
			if (listener != null) {
				listener.readStateChanged(readState);
			}
		}
	}

	/**
	 * The reading-aloud notification, with pause and play buttons (NotificationClickReceiver); it
	 * keeps PlayService in the foreground, as the online reader's does.
	 */
	private void showNotification() {
		if (mBook == null) {
			return;
		}
		if (notification == null) {
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new Notification.Builder(MyApp.mInstance, "txtControl");
			} else {
				builder = new Notification.Builder(MyApp.mInstance);
			}
			builder.setSmallIcon(R.drawable.logo_small);
			notification = builder.build();
		}
		Intent intent = new Intent(MyApp.mInstance, ActivityLocalBookReader.class);
		intent.putExtra(ActivityLocalBookReader.BOOK, mBook);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notification.contentIntent = PendingIntent.getActivity(MyApp.mInstance, R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		RemoteViews contentView = new RemoteViews(MyApp.mInstance.getPackageName(), R.layout.yt_view_notification);
		contentView.setOnClickPendingIntent(R.id.btnPause, clickIntent(NotificationClickReceiver.ACTION_PAUSE));
		contentView.setOnClickPendingIntent(R.id.btnPlay, clickIntent(NotificationClickReceiver.ACTION_PLAY));
		contentView.setTextViewText(R.id.text, "正在阅读:" + mBook.getBookName());
		contentView.setTextViewText(R.id.title, MyApp.mInstance.getString(R.string.app_name));
		contentView.setImageViewResource(R.id.ivImage, R.drawable.logo_small);
		contentView.setImageViewResource(R.id.btnPlay, BusinessUtil.getPlayerPlayIcon());
		contentView.setImageViewResource(R.id.btnPause, BusinessUtil.getPlayerPauseIcon());
		boolean playing = PlayerEngineManager.getInstance().getPlayState() == PlayState.PLAYING;
		contentView.setViewVisibility(R.id.btnPlay, playing ? View.GONE : View.VISIBLE);
		contentView.setViewVisibility(R.id.btnPause, playing ? View.VISIBLE : View.GONE);
		notification.contentView = contentView;
		if (PlayService.mInstance == null || System.currentTimeMillis() - PlayService.lastStartTime > 5000) {
			PlayService.lastStartTime = System.currentTimeMillis();
			MethodsUtil.startPlayService();
		}
		if (PlayService.mInstance != null) {
			PlayService.mInstance.startForeground(START_PLAY_NOTIFICATION_ID, notification);
		}
	}

	private static PendingIntent clickIntent(String action) {
		Intent intent = new Intent(MyApp.mInstance, NotificationClickReceiver.class);
		intent.setAction(action);
		return PendingIntent.getBroadcast(MyApp.mInstance, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void playStateChanged(PlayState playState) {
		showNotification();
		for (OnLocalBookReadStateListener listener : new ArrayList<>(mListeners)) {
			if (listener != null) {
				listener.playStateChanged(playState);
			}
		}
		// After a paragraph the next one is spoken; after the page's last, the page turns.
		if (playState == PlayState.PLAY_OVER) {
			mCurPlayParagraph++;
			if (mCurPlayParagraph < mParagraphList.size()) {
				PlayerEngineManager.getInstance().speakPage(mParagraphList.get(mCurPlayParagraph));
				notifyReadStateChanged();
			} else {
				nextPage(true);
			}
		}
	}
}
