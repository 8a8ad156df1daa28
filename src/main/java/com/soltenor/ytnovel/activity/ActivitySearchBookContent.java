/*
 * Reads a local book file into memory on a background thread, splits it at line feeds and lists
 * every paragraph that contains the keyword from the intent; tapping a row hands that hit back to
 * the caller. initOver starts the worker, which fills a private list through search and then
 * passes it to the UI thread. There it is appended to mResults, the list the adapter shows, and
 * the prompt reports an error, no hits, the cap or the count. The worker never touches mResults,
 * so the adapter's list changes only on the UI thread.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookChapterForPlayerList;
import com.soltenor.ytnovel.dbs.BookCharsetDao;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelChapter;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 全文搜索 in a local book: every paragraph of the book file holding the keyword, in file order.
 * Picking one returns it as a ModelChapter under "chapter" whose startPos is the paragraph's byte
 * offset in the file, the unit the local reader pages by.
 */
public class ActivitySearchBookContent extends ActivityFrame {

    /**
     * Intent extra keys: KEYWORD (a String) and BOOK (a serialized ModelBook) come in, and CHAPTER
     * carries the picked hit back out.
     */
    public static final String KEYWORD = "keyword";
    public static final String BOOK = "book";
    public static final String CHAPTER = "chapter";

    /**
     * The search stops after this many hits.
     */
    private static final int MAX_RESULT = 500;

    private String mKeyword;
    private ModelBook mBook;
    private TextView tvPrompt;
    private ListView listView;
    /**
     * Filled once, on the UI thread, after the search ends; it is the list the adapter was built
     * on, so addAll plus notifyDataSetChanged is enough to show the rows.
     */
    private List<ModelChapter> mResults;
    private YtAdapterBookChapterForPlayerList mAdapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_search_book_content);
    }

    @Override
    protected void initValues() {
        mKeyword = getIntent().getStringExtra(KEYWORD);
        mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);
        mResults = new ArrayList<>();
        mAdapter = new YtAdapterBookChapterForPlayerList(mResults, mActivityFrame);
    }

    @Override
    protected void initViews() {
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("搜索: " + mKeyword);
        tvPrompt.setText("正在搜索,请稍候...");
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores any position past the last result, so only a real hit is ever returned.
                if (position >= mResults.size()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(CHAPTER, mResults.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        // The file is read and scanned off the UI thread. If search throws, whatever hits it had
        // already added to results are still shown, together with the error prompt.
        new Thread() {
            @Override
            public void run() {
                final List<ModelChapter> results = new ArrayList<>();
                String error = null;
                try {
                    search(results);
                } catch (Exception e) {
                    e.printStackTrace();
                    error = "搜索失败";
                }
                final String errorText = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the screen is closing by the time the scan ends, the results are
                        // dropped.
                        if (isFinishing()) {
                            return;
                        }
                        mResults.addAll(results);
                        mAdapter.notifyDataSetChanged();
                        if (errorText != null) {
                            tvPrompt.setText(errorText);
                        } else if (results.size() == 0) {
                            tvPrompt.setText("没有找到\"" + mKeyword + "\"");
                        } else if (results.size() >= MAX_RESULT) {
                            tvPrompt.setText("找到超过" + MAX_RESULT + "处,只列出前" + MAX_RESULT + "处");
                        } else {
                            tvPrompt.setText("共找到" + results.size() + "处");
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Reads the book file in the charset the reader uses and walks it paragraph by paragraph,
     * tracking each paragraph's byte offset. A UTF-16 file is split on two-byte line ends in the
     * byte order of its BOM.
     */
    private void search(List<ModelChapter> results) throws IOException {
        // With an empty or missing keyword, or a book without a download path, nothing is scanned
        // and the empty result is reported as not found.
        if (mKeyword == null || mKeyword.length() == 0 || mBook == null || mBook.getDownloadPath() == null) {
            return;
        }
        File file = new File(mBook.getDownloadPath());
        // A doc, docx or pdf book is read from the txt the reader converted it to (named as
        // BusinessUtil.readDoc names it).
        String name = file.getName().toLowerCase();
        if (name.endsWith(".doc") || name.endsWith(".docx") || name.endsWith(".pdf")) {
            // For example, a book at a path ending in Novel.PDF is read from DOWNLOAD_BOOK_DIR +
            // "novel.txt", lower-cased because name was lower-cased.
            file = new File(ConstantsUtil.DOWNLOAD_BOOK_DIR + name.substring(0, name.lastIndexOf('.')) + ".txt");
        }
        // The whole file is kept as bytes, so each paragraph's position is a byte offset.
        byte[] data = readFile(file);
        String charset = BookCharsetDao.getInstance().getCharset(file.getAbsolutePath());
        boolean utf16 = charset.toUpperCase().startsWith("UTF-16");
        // A UTF-16 charset without an explicit LE is read as big-endian unless the file starts
        // with the bytes FF FE; for example, "UTF-16" with FF FE at the start is decoded as
        // UTF-16LE.
        boolean littleEndian = charset.equalsIgnoreCase("UTF-16LE")
                || (utf16 && data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe);
        // An explicit byte order is needed because each paragraph is decoded on its own and
        // carries no BOM of its own.
        String decodeCharset = utf16 ? (littleEndian ? "UTF-16LE" : "UTF-16BE") : charset;

        int begin = 0;
        // begin always sits at the start of a paragraph. The loop ends at the end of the data or
        // at MAX_RESULT hits.
        while (begin < data.length && results.size() < MAX_RESULT) {
            int end = begin;
            if (utf16) {
                // Steps two bytes at a time, so begin stays even. The line feed U+000A is 0A 00 in
                // little-endian and 00 0A in big-endian, and the terminator stays in the
                // paragraph.
                while (end < data.length - 1) {
                    byte b0 = data[end++];
                    byte b1 = data[end++];
                    if (littleEndian ? (b0 == 0x0a && b1 == 0x00) : (b0 == 0x00 && b1 == 0x0a)) {
                        break;
                    }
                }
                // When only one byte is left, end never moves, and the scan stops there.
                if (end == begin) {
                    break;
                }
            } else {
                // In the other charsets a single 0x0A byte ends a paragraph. The last paragraph
                // may have none.
                while (end < data.length) {
                    if (data[end++] == 0x0a) {
                        break;
                    }
                }
            }
            String paragraph = new String(data, begin, end - begin, decodeCharset);
            // Each paragraph is searched alone, so a keyword that runs across a line break is not
            // found.
            int index = paragraph.indexOf(mKeyword);
            if (index >= 0) {
                ModelChapter chapter = new ModelChapter();
                chapter.setBookId(mBook.getBookId());
                // For example, after a first paragraph of 10 bytes including its line feed, the
                // second one gets startPos 10.
                chapter.setStartPos(begin);
                // The trimmed snippet becomes the row title the adapter shows.
                chapter.setChapterName(snippet(paragraph.trim()));
                results.add(chapter);
            }
            // The next paragraph starts right after this one's line end.
            begin = end;
        }
    }

    /**
     * Long paragraphs are cut to about 60 characters around the first hit.
     */
    private String snippet(String paragraph) {
        // Example with a 100-character paragraph: a hit at 50 gives start 30 and end 90, with
        // "..." on both sides; a hit at 5 gives 0 to 60 with only a trailing "..."; a hit at 95
        // gives 75 to 100 with only a leading "...".
        if (paragraph.length() <= 60) {
            return paragraph;
        }
        int index = paragraph.indexOf(mKeyword);
        int start = Math.max(0, index - 20);
        int end = Math.min(paragraph.length(), start + 60);
        String text = paragraph.substring(start, end);
        if (start > 0) {
            text = "..." + text;
        }
        if (end < paragraph.length()) {
            text = text + "...";
        }
        return text;
    }

    private byte[] readFile(File file) throws IOException {
        // The array is sized from File.length and filled until it is full or read returns no more
        // bytes.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) > 0) {
                offset += read;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
