/*
 * Scans a downloaded text book in the background for chapter headings and stores them in the
 * database. doInBackground maps the file into memory with openbook, then startAnalyse walks it
 * line by line and records every line that isChapterTitle accepts as a chapter starting at that
 * line's byte offset. Afterwards it replaces the book's stored chapters and saves the file's
 * modified time in the analyse history. Progress goes to the manager's listeners about once a
 * second at most, and the book id leaves the manager's analysing list when the task ends,
 * successful or not.
 */
package com.soltenor.ytnovel.manager;

import android.os.AsyncTask;

import com.soltenor.ytnovel.dbs.BookChapterAnalyseHistoryDao;
import com.soltenor.ytnovel.dbs.BookCharsetDao;
import com.soltenor.ytnovel.dbs.ChapterDao;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookChapterAnalyseHistory;
import com.soltenor.ytnovel.model.ModelChapter;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AnalyseBookChapterTask extends AsyncTask<Object, Object, Object> {

    //分析本地下载小说的章节，并保存到数据库

    // 缓冲区
    private MappedByteBuffer mBuf = null;
    // 缓冲区长度
    private int mBufLen = 0;
    // 当前缓冲区开始的位置
    private int mBufBegin = 0;
    // 要加载的书籍文件
    private File mBookFile = null;
    // 要加载的书籍
    private ModelBook mBook;

    /**
     * Starts at 0, so the first title found is always published.
     */
    private long mLastNotifyTime;

    /**
     * Record passed in by the manager, or null; decides between insert and update in
     * doInBackground.
     */
    private ModelBookChapterAnalyseHistory history;

    public AnalyseBookChapterTask(ModelBook book) {
        mBook = book;
    }

    /**
     * Charset stored for this file path; it decides whether a newline is one byte or a two-byte
     * UTF-16 unit, and it decodes each line.
     */
    private String mCharsetName;

    /**
     * Maps the whole file read-only in one piece and sets mBufLen to the file length cast to int.
     * A mapping stays valid after its channel is closed, so raf can be closed in finally. On an
     * IOException the error is only printed.
     */
    public void openbook(final String strFilePath) {
        try {
            mCharsetName = BookCharsetDao.getInstance().getCharset(strFilePath);
            mBookFile = new File(strFilePath);
            long lLen = mBookFile.length();
            mBufLen = (int) lLen;
            RandomAccessFile raf = new RandomAccessFile(mBookFile, "r");
            try {
                FileChannel fc = raf.getChannel();
                mBuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, lLen);
            } finally {
                raf.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //从缓冲区读取指定位置之前的一段文字
    protected byte[] readParagraphBack(int nFromPos) {
        // Walks back from before nFromPos to the previous newline, ignoring a newline directly
        // before nFromPos, and returns the bytes after that newline up to nFromPos. For
        // single-byte "ab\ncd\n" and nFromPos 6, the newline at 5 is ignored, the scan stops at 2
        // and bytes 3 to 5, "cd\n", are returned; with no earlier newline it returns from offset
        // 0.
        int i;
        byte b0, b1;
        // In UTF-16LE a newline is the byte pair 0x0a 0x00, and in UTF-16BE it is 0x00 0x0a.
        if (mCharsetName.equals("UTF-16LE")) {
            i = nFromPos - 2;

            while (i > 0) {
                b0 = mBuf.get(i);
                b1 = mBuf.get(i + 1);
                if (b0 == 0x0a && b1 == 0x00 && i != nFromPos - 2) {
                    i += 2;
                    break;
                }
                i--;
            }
        } else if (mCharsetName.equals("UTF-16BE")) {
            i = nFromPos - 2;
            while (i > 0) {
                b0 = mBuf.get(i);
                b1 = mBuf.get(i + 1);
                if (b0 == 0x00 && b1 == 0x0a && i != nFromPos - 2) {
                    i += 2;
                    break;
                }
                i--;
            }
        } else {
            i = nFromPos - 1;
            while (i > 0) {
                b0 = mBuf.get(i);
                if (b0 == 0x0a && i != nFromPos - 1) {
                    i++;
                    break;
                }
                i--;
            }
        }
        if (i < 0)
            i = 0;
        int nParaSize = nFromPos - i;
        byte[] buf = new byte[nParaSize];
        for (int j = 0; j < nParaSize; j++) {
            buf[j] = mBuf.get(i + j);
        }
        return buf;
    }

    //从缓冲区读取指定位置开始的一段文字（含换行符）
    protected byte[] readParagraphForward(int nFromPos) {
        // Returns the bytes from nFromPos through the next newline inclusive, so successive calls
        // cover the file with no gaps. For "ab\ncd", offset 0 gives "ab\n" (3 bytes) and offset 3
        // runs to the end and gives "cd". The UTF-16 branches read two bytes per step, so nFromPos
        // must lie on a unit boundary.
        int i = nFromPos;
        byte b0, b1;
        // 根据编码格式判断换行
        if (mCharsetName.equals("UTF-16LE")) {
            while (i < mBufLen - 1) {
                b0 = mBuf.get(i++);
                b1 = mBuf.get(i++);
                if (b0 == 0x0a && b1 == 0x00) {
                    break;
                }
            }
        } else if (mCharsetName.equals("UTF-16BE")) {
            while (i < mBufLen - 1) {
                b0 = mBuf.get(i++);
                b1 = mBuf.get(i++);
                if (b0 == 0x00 && b1 == 0x0a) {
                    break;
                }
            }
        } else {
            while (i < mBufLen) {
                b0 = mBuf.get(i++);
                if (b0 == 0x0a) {
                    break;
                }
            }
        }
        // i equals nFromPos only when the loop never ran, so the size becomes mBufLen - nFromPos;
        // a single trailing byte in UTF-16 is still returned.
        if (i == nFromPos)
            i = mBufLen;
        int nParaSize = i - nFromPos;
        byte[] buf = new byte[nParaSize];
        for (i = 0; i < nParaSize; i++) {
            buf[i] = mBuf.get(nFromPos + i);
        }
        return buf;
    }

    /**
     * Each line's start offset becomes the chapter's startPos, then mBufBegin advances by that
     * line's byte length, so offsets are exact byte positions. Every read below mBufLen returns at
     * least one byte, so the loop ends; an empty file gives one empty line and no chapters.
     */
    public void startAnalyse() throws UnsupportedEncodingException {
        List<ModelChapter> resultChapters = new ArrayList<>();
        do {
            byte[] paraBuf = readParagraphForward(mBufBegin);  //读取一段文字
            String text = new String(paraBuf, mCharsetName);
            if (isChapterTitle(text)) {
                ModelChapter chapter = new ModelChapter();
                chapter.setStartPos(mBufBegin);
                chapter.setChapterName(text.trim());
                chapter.setBookId(mBook.getBookId());
                resultChapters.add(chapter);
                long tm = System.currentTimeMillis();
                if(tm -  mLastNotifyTime > 1000) {
                    mLastNotifyTime = tm;
                    // The list passed is resultChapters itself, not a copy, so listeners see it
                    // keep growing.
                    publishProgress(mBufBegin, mBufLen, resultChapters);
                }
            }
            mBufBegin += paraBuf.length;
        } while (mBufBegin < mBufLen);
        // Old chapters are deleted first, so a re-analysis replaces rather than appends; with no
        // titles found, the book is left with no stored chapters.
        ChapterDao.getInstance().deleteBookAllChapters(mBook.getBookId());
        if(resultChapters.size() > 0) {
            ChapterDao.getInstance().insert(resultChapters);
        }
    }

    /**
     * A trimmed line is a title when it has at least 3 characters, "第" appears within its first
     * 10, at most 26 characters run from that "第" to the end, and the up to 10 characters starting
     * at "第" include 章, 卷, 集, 回, 节 or 部. For "第十二章 重逢", "第" is at 0, 7 characters remain and the
     * window holds 章.
     */
    private boolean isChapterTitle(final String p) {
        final String paragraph = p.trim();
        if (paragraph.length() < 3) {
            return false;
        }

        final int maxDistance = 10;
        final String prefix = paragraph.substring(0, (paragraph.length() > maxDistance) ? maxDistance : paragraph.length());
        final int predictIndex = prefix.indexOf("第");
        if (predictIndex < 0) {
            return false;
        }
        // A line where more than 26 characters run from "第" to the end is treated as prose.
        if (paragraph.length() - predictIndex > 26) {
            return false;
        }
        final String trueParagraph = paragraph.substring(predictIndex, predictIndex + ((paragraph.length() - predictIndex > maxDistance) ? maxDistance : (paragraph.length() - predictIndex)));
        if (trueParagraph.contains("章") ||
                trueParagraph.contains("卷") ||
                trueParagraph.contains("集") ||
                trueParagraph.contains("回") ||
                trueParagraph.contains("节") ||
                trueParagraph.contains("部")) {
            return true;
        }
        return false;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        try {
            if (new File(mBook.getDownloadPath()).exists()) {
                openbook(mBook.getDownloadPath());
                startAnalyse();
                // No earlier record means a first analysis, so a new row is inserted; otherwise
                // the manager's record gets the new modified time and timestamp.
                if(history == null) {
                    history = new ModelBookChapterAnalyseHistory();
                    history.setBookId(mBook.getBookId());
                    history.setLastAnalyseChapterFileModifiedTime(mBookFile.lastModified());
                    history.setLastAnalyseTime(MethodsUtil.formatTime(Calendar.getInstance().getTime(),"yyyy-MM-dd HH:mm:ss"));
                    BookChapterAnalyseHistoryDao.getInstance().insert(history);
                }else{
                    history.setBookId(mBook.getBookId());
                    history.setLastAnalyseChapterFileModifiedTime(mBookFile.lastModified());
                    history.setLastAnalyseTime(MethodsUtil.formatTime(Calendar.getInstance().getTime(),"yyyy-MM-dd HH:mm:ss"));
                    BookChapterAnalyseHistoryDao.getInstance().update(history);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // clear only resets the buffer's position and limit; dropping the reference leaves the
        // mapping to the garbage collector.
        if (mBuf != null) {
            mBuf.clear();
            mBuf = null;
        }
        AnalyseBookChapterManager.getInstance().getAnalysingBooks().remove(mBook.getBookId()+"");
        return null;
    }

    /**
     * Runs on the shared thread pool instead of AsyncTask's serial default, so several books can
     * be analysed at the same time.
     */
    public void executeMyExecutor(Object... params){
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onPostExecute(Object o) {

    }

    @Override
    protected void onProgressUpdate(Object... values){
        // Runs on the main thread; the values come in the order given to publishProgress: offset,
        // total length, chapter list. The listener list is fetched again for every update, so a
        // listener added mid-scan gets the later ones.
        Integer begin = (Integer) values[0];
        Integer bufLen = (Integer) values[1];
        List<ModelChapter> chapters = (List<ModelChapter>) values[2];
        for(AnalyseBookChapterManager.OnBookChapterAnalyseListener listener : AnalyseBookChapterManager.getInstance().getListeners()){
            listener.update(mBook,begin,bufLen,chapters);
        }
    }

    public ModelBookChapterAnalyseHistory getHistory() {
        return history;
    }

    public void setHistory(ModelBookChapterAnalyseHistory history) {
        this.history = history;
    }
}
