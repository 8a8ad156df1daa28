/*
 * Keeps one OnlineBookChapterDao per book id in a lazily created shared instance, so repeated
 * calls for the same book reuse one DAO and its database helper. removeChapterDb drops a book from
 * that cache and deletes its database file, which is named with the same "book_chapter_" plus id
 * pattern that OnlineBookDBHelper uses.
 */
package com.soltenor.ytnovel.dbs;

import com.soltenor.ytnovel.app.MyApp;

import java.util.HashMap;

public class OnlineBookChapterManager {
	private static OnlineBookChapterManager instance;
	private HashMap<Integer, OnlineBookChapterDao> mHashMap;

	public static OnlineBookChapterManager getInstance() {
		synchronized (OnlineBookChapterManager.class) {
			if (instance == null) {
				synchronized (OnlineBookChapterManager.class) {
					instance = new OnlineBookChapterManager();
				}
			}
		}
		return instance;
	}

	public OnlineBookChapterManager() {
		mHashMap = new HashMap<Integer, OnlineBookChapterDao>();
	}

	public HashMap<Integer, OnlineBookChapterDao> getHashMap() {
		return mHashMap;
	}

	public void setHashMap(HashMap<Integer, OnlineBookChapterDao> mHashMap) {
		this.mHashMap = mHashMap;
	}

	public OnlineBookChapterDao getBookChapterDao(int book_id) {
		OnlineBookChapterDao dao = mHashMap.get(book_id);
		if (dao == null) {
			dao = new OnlineBookChapterDao(book_id);
			mHashMap.put(book_id, dao);
		}
		return dao;
	}

	/**
	 * 将章节数据从缓存中移出并删除章节数据库
	 */
	public void removeChapterDb(int book_id) {
		// Removing from the cache first means a later getBookChapterDao builds a fresh DAO instead
		// of reusing one for the deleted file.
		mHashMap.remove(book_id);
		MyApp.mInstance.deleteDatabase("book_chapter_" + book_id);
	}
}
