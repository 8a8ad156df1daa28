package com.soltenor.ytnovel.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityLocalBookReader;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.dbs.BookCharsetDao;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.dbs.BookMarkDao;
import com.soltenor.ytnovel.manager.PlayerEngineManager.OnPlayStateListener;
import com.soltenor.ytnovel.manager.PlayerEngineManager.PlayState;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookMark;
import com.soltenor.ytnovel.receivers.NotificationClickReceiver;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages and reads aloud a local book (a txt file on the shelf; doc, docx and pdf are turned into
 * txt first with BusinessUtil.readDoc). The file is memory-mapped and paged by byte offset in its
 * detected charset (BaseReadContentManager); speaking goes through
 * PlayerEngineManager. The reading place (startPos, percent, first words) is saved to the shelf as
 * pages turn, and the book's chapters are split out (AnalyseBookChapterManager) for the menu.
 */
public class LocalReadContentMananger extends BaseReadContentManager implements OnPlayStateListener {
	private static LocalReadContentMananger instance = null;
	private static final int START_PLAY_NOTIFICATION_ID = 1;

	public interface OnLocalBookReadStateListener {
		void readStateChanged(LocalBookReadState readState);

		void playStateChanged(PlayState playState);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());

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
		if (!openbook(path)) {
			return false;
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

	/**
	 * Saves the place of the page laid out from begin to the shelf.
	 */
	@Override
	protected void onPageLoaded(int begin) {
		if (mBook != null) {
			mBook.setPercent(getPercent(begin));
			mBook.setStartContent(getStartContent());
			mBook.setStartPos(begin);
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

	@Override
	public void nextPage(boolean speakFlag) {
		if (mBuf != null) {
			super.nextPage(speakFlag);
		}
	}

	@Override
	public void prePage(boolean speakFlag) {
		if (mBuf != null) {
			super.prePage(speakFlag);
		}
	}

	@Override
	protected boolean isSpeaking() {
		return PlayerEngineManager.getInstance().getPlayState() == PlayState.PLAYING;
	}

	@Override
	protected void takePlayer() {
		PlayerEngineManager.getInstance().setListener(this);
	}

	@Override
	protected void speakParagraph(String text) {
		PlayerEngineManager.getInstance().speakPage(text);
	}

	@Override
	protected void notifyReadStateChanged() {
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
		boolean playing = isSpeaking();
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
		if (playState == PlayState.PLAY_OVER) {
			paragraphSpoken();
		}
	}
}
