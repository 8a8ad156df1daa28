package com.soltenor.ytnovel.manager;

import com.soltenor.ytnovel.manager.NovelPreviewPlayerEngineManager.OnPlayStateListener;
import com.soltenor.ytnovel.manager.NovelPreviewPlayerEngineManager.PlayState;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages and reads aloud the author's preview of their own novel (ActivityNovelPreviewReader). The
 * caller sets a book and chapters whose curl is a local GBK text file (title first); paging works
 * on byte offsets of that file (BaseReadContentManager), and speaking goes through
 * NovelPreviewPlayerEngineManager. Nothing is saved: a preview is throw-away.
 */
public class NovelPreviewMananger extends BaseReadContentManager implements OnPlayStateListener {
	private static NovelPreviewMananger instance = null;

	public interface OnLocalBookReadStateListener {
		void readStateChanged(LocalBookReadState readState);

		void playStateChanged(PlayState playState);
	}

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

	/**
	 * After the last page comes the next chapter's first page.
	 */
	@Override
	protected void afterLastPage() {
		if (curChapterIndex < mChapters.size() - 1) {
			openChapter(curChapterIndex + 1, false);
		} else {
			super.afterLastPage();
		}
	}

	/**
	 * Before the first page comes the previous chapter's last page.
	 */
	@Override
	protected void beforeFirstPage() {
		if (curChapterIndex > 0) {
			openChapter(curChapterIndex - 1, true);
		} else {
			super.beforeFirstPage();
		}
	}

	@Override
	protected boolean isSpeaking() {
		return NovelPreviewPlayerEngineManager.getInstance().getPlayState() == PlayState.PLAYING;
	}

	@Override
	protected void takePlayer() {
		GlobalManager.getInstance().setPlayingSinglePrompt(false);
		NovelPreviewPlayerEngineManager.getInstance().setListener(this);
	}

	@Override
	protected void speakParagraph(String text) {
		NovelPreviewPlayerEngineManager.getInstance().speakPage(text);
	}

	@Override
	protected void notifyReadStateChanged() {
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
			paragraphSpoken();
		}
	}
}
