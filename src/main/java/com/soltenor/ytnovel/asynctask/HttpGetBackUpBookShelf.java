/*
 * Restores a backed-up bookshelf from the server into the local databases. runTask sends the
 * openId when a user is logged in, marks the request as a background one and starts it, and
 * retryRequest is overridden to return true. parseJson walks two JSON arrays, "value" for text
 * books and "audioBooks" for audio books, and merges each entry into BookDao and PlayHistoryDao.
 * It reports a fixed success message to the listener only after both arrays are processed.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.audios.db.PlayHistoryDao;
import com.soltenor.ytnovel.audios.model.ModelPlayHistory;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBackUpBookShelf extends HttpRequestBaseTask<String> {
	/**
	 * 获取备份的书架信息并恢复到本地
	 */
	public static void runTask(
			HttpRequestBaseTask.OnHttpRequestListener<String> listener) {
		HttpGetBackUpBookShelf task = new HttpGetBackUpBookShelf();
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId",
					AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/vv/getBackUpBookShelf.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		// A missing key or a malformed entry throws JSONException out of parseJson, but the books
		// already written stay saved, because each book is stored as soon as it is read.
		String bookShelves = jo.getString("value");
		// 存储txtbook到本地数据库
		JSONArray jsonArrays = new JSONArray(bookShelves);
		for (int i = 0; i < jsonArrays.length(); i++) {
			JSONObject jbook = jsonArrays.getJSONObject(i);
			String bookName = jbook.getString("name");
			String author = jbook.getString("author");
			String cover = jbook.getString("cover");
			int bookId = jbook.getInt("bookId");
			int lastReadChapter = jbook.getInt("lastReadChapter");
			int startPos = jbook.getInt("startPos");
			long lastReadTime = jbook.getLong("lastReadTime");
			ModelBook book = BookDao.getInstance().getBook(bookId);
			if (book != null) {
				// For a book already on the device the backup's position wins. A different chapter
				// clears the cached chapter name, and a different chapter or start position clears
				// the cached start text. Example: local chapter 5 at position 100 against backup
				// chapter 5 at position 300 keeps the chapter name but clears the start content.
				if (book.getLastReadChapter() != lastReadChapter) {
					book.setLastChapterName("");
				}
				if (book.getLastReadChapter() != lastReadChapter
						|| book.getStartPos() != startPos) {
					book.setStartContent("");
				}
				book.setLastReadChapter(lastReadChapter);
				book.setStartPos(startPos);
				book.setLastReadTime(lastReadTime);
				BookDao.getInstance().updateBook(book);
			} else {
				// A book not on the device is created as an online, non-local book with the
				// backed-up name, author, cover and reading position.
				book = new ModelBook();
				book.setBookId(bookId);
				book.setLocalBook(false);
				book.setBookName(bookName);
				book.setAuthor(author);
				book.setBookCover(cover);
				book.setLastReadChapter(lastReadChapter);
				book.setStartPos(startPos);
				book.setLastReadTime(lastReadTime);
				BookDao.getInstance().addBook(book);
			}
		}
		String audioBoos = jo.getString("audioBooks");
		jsonArrays = new JSONArray(audioBoos);
		for (int i = 0; i < jsonArrays.length(); i++) {
			JSONObject jbook = jsonArrays.getJSONObject(i);
			String bookName = jbook.getString("name");
			String author = jbook.getString("author");
			String anchor = jbook.getString("anchor");
			String cover = jbook.getString("cover");
			int bookId = jbook.getInt("bookId");
			int lastReadChapter = jbook.getInt("lastReadChapter");
			int startPos = jbook.getInt("startPos");
			long lastReadTime = jbook.getLong("lastReadTime");
			ModelPlayHistory playHistory = PlayHistoryDao.getInstance()
					.getHistory(bookId);
			// Both branches end in updateHistory, so a new history is also saved through
			// updateHistory rather than through an add method.
			if (playHistory != null) {
				playHistory.setLastPlayChapterId(lastReadChapter);
				playHistory.setLastPlayPos(startPos);
				playHistory.setLastPlayTime(lastReadTime);
				PlayHistoryDao.getInstance().updateHistory(playHistory);
			} else {
				playHistory = new ModelPlayHistory();
				playHistory.setBookId(bookId);
				playHistory.setLastPlayChapterId(lastReadChapter);
				playHistory.setLastPlayPos(startPos);
				playHistory.setLastPlayTime(lastReadTime);
				PlayHistoryDao.getInstance().updateHistory(playHistory);
			}
			// 有声书在书架中以负的bookId存储
			int audioId = 0 - bookId;
			ModelBook book = BookDao.getInstance().getBook(audioId);
			// For an audio book already on the shelf, only the read time and the anchor, kept in
			// ext, are refreshed; the stored name, author and cover are left as they are.
			if (book != null) {
				book.setLastReadTime(lastReadTime);
				book.setExt(anchor);
				BookDao.getInstance().updateBook(book);
			} else {
				book = new ModelBook();
				book.setIsAudioBook(1);
				book.setBookId(audioId);
				book.setLocalBook(false);
				book.setBookName(bookName);
				book.setAuthor(author);
				book.setExt(anchor);
				book.setBookCover(cover);
				book.setLastReadTime(lastReadTime);
				BookDao.getInstance().addBook(book);
			}
		}
		if (mListener != null) {
			mListener.responseSuccess("恢复成功", this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected boolean retryRequest() {
		return true;
	}
}
