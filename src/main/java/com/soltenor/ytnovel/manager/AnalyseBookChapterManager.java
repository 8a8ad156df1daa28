/*
 * Shares one instance that decides when a downloaded book needs its chapters analysed again and
 * starts an AnalyseBookChapterTask for it. analysingBooks holds the ids, as strings, of books with
 * a task in flight. analyseBook adds an id before starting the task, and the task removes it when
 * finished, so another call for the same book in the meantime does nothing. Listeners in
 * getListeners() receive the task's progress updates.
 */
package com.soltenor.ytnovel.manager;

import com.soltenor.ytnovel.dbs.BookChapterAnalyseHistoryDao;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookChapterAnalyseHistory;
import com.soltenor.ytnovel.model.ModelChapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalyseBookChapterManager {

    /**
     * Called with the book, the byte offset reached, the file's total byte length and the chapters
     * found so far.
     */
    public interface OnBookChapterAnalyseListener{
        void update(ModelBook book,int begin,int bufLen,List<ModelChapter> chapters);
    }

    /**
     * Wrapped with Collections.synchronizedList because the task removes ids from its background
     * thread.
     */
    private List<String> analysingBooks;

    /**
     * Iterated by the task in onProgressUpdate to forward each progress report.
     */
    private List<OnBookChapterAnalyseListener> mListeners;

    private static AnalyseBookChapterManager instance;

    private AnalyseBookChapterManager(){
        setAnalysingBooks(Collections.synchronizedList(new ArrayList<String>()));
        mListeners = new ArrayList<>();
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null.
     */
    public static AnalyseBookChapterManager getInstance(){
        if(instance == null){
            synchronized (AnalyseBookChapterManager.class){
                if(instance == null){
                    instance = new AnalyseBookChapterManager();
                }
            }
        }
        return instance;
    }

    public void analyseBook(ModelBook book){
        if(book.getDownloadPath() != null){
            File file = new File(book.getDownloadPath());
            if(file.exists()) {
                ModelBookChapterAnalyseHistory history = BookChapterAnalyseHistoryDao.getInstance()
                        .getAnalyseHistory(book.getBookId());
                // Analysis runs when the book has no history, or when the file's lastModified
                // differs from the one recorded by the last analysis; an unchanged file is
                // skipped.
                if(history == null || (history.getLastAnalyseChapterFileModifiedTime() != file.lastModified())){
                    // Ids are compared as strings, matching the string the task removes when it
                    // finishes.
                    if(!analysingBooks.contains(book.getBookId()+"")){
                        analysingBooks.add(book.getBookId() + "");
                        AnalyseBookChapterTask task = new AnalyseBookChapterTask(book);
                        // The existing record, possibly null, is handed over so the task updates
                        // it instead of inserting a second row.
                        task.setHistory(history);
                        task.executeMyExecutor();
                    }
                }
            }
        }
    }

    public List<String> getAnalysingBooks() {
        return analysingBooks;
    }

    public void setAnalysingBooks(List<String> analysingBooks) {
        this.analysingBooks = analysingBooks;
    }

    public List<OnBookChapterAnalyseListener> getListeners() {
        return mListeners;
    }

    public void setListeners(List<OnBookChapterAnalyseListener> mListeners) {
        this.mListeners = mListeners;
    }
}
