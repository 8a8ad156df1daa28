/*
 * Shows, on two ViewPager pages, the text books and the audio books that are set to buy paid
 * chapters automatically. It lets the user turn that setting off for any of them. The lists are
 * built once in initOver from two preference stores whose keys are book ids. The text store's
 * values may be a true/false flag or a book name, and refreshTxtBook handles both. The audio
 * store's values are read as names. Tapping a row shows a confirm dialog; accepting it clears the
 * setting through BusinessUtil and removes the row. An indicator bar half the screen wide follows
 * the page scroll, and setTextColor highlights the tab that matches currIndex.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterAutoBuyBookList;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilAutoBuy;
import com.soltenor.ytnovel.util.PreferencesUtilAutoBuyAudio;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动购买的本章节都收费的书列表,分为txt和有声书
 */

public class ActivityAutoBuyBooks extends ActivityFrame {

    /**
     * Text-book page at ViewPager index 0.
     */
    private LoadMoreListView listView;
    private AdapterAutoBuyBookList mAdapter;
    private List<ModelBook> mItems;

    /**
     * Audio-book page at ViewPager index 1; it uses the same row adapter class as the text page.
     */
    private LoadMoreListView audioListView;
    private AdapterAutoBuyBookList mAudioAdapter;
    private List<ModelBook> mAudioItems;

    private ViewPager vpPager;
    private ViewPagerUtil viewPagerUtil;
    /**
     * Page views in ViewPager order: index 0 is text books and index 1 is audio books. The tab
     * clicks and setTextColor depend on this order.
     */
    private List<View> views;
    private View ivIndicator;
    private TextView tvTxtBook;
    private TextView tvAudioBook;
    /**
     * Index of the selected page, kept up to date by onPageSelected.
     */
    private int currIndex = 0;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_auto_buy_book_list);
    }

    @Override
    protected void initValues() {
        views = new ArrayList<>();
        mItems = new ArrayList<>();
        mAdapter = new AdapterAutoBuyBookList(mItems, mActivityFrame);

        mAudioItems = new ArrayList<>();
        mAudioAdapter = new AdapterAutoBuyBookList(mAudioItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        ivIndicator = findViewById(R.id.ivIndicator);
        llTitleBar = findViewById(R.id.llTitleBar);
        tvTxtBook = (TextView) findViewById(R.id.tvTxtBook);
        tvAudioBook = (TextView) findViewById(R.id.tvAudioBook);
        // Both pages inflate the same layout, and each keeps its own LoadMoreListView.
        View pageLayout = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_purchased_books, null);
        listView = (LoadMoreListView) pageLayout.findViewById(R.id.listView);
        views.add(pageLayout);
        pageLayout = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_purchased_books, null);
        audioListView = (LoadMoreListView) pageLayout.findViewById(R.id.listView);
        views.add(pageLayout);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("设置为自动购买付费章节的书");
        listView.getTvEmpty().setText("没有设置为自动购买付费章节的书");
        listView.setEmptyViewEmpty();
        audioListView.getTvEmpty().setText("没有设置为自动购买付费章节的有声书");
        audioListView.setEmptyViewEmpty();
        setTextColor();

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
        // One tab per page, so the indicator is half the screen wide.
        params.width = MethodsUtil.getScreenWidth() / 2;
        ivIndicator.setLayoutParams(params);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());
    }

    @Override
    protected void setListeners() {
        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Places the indicator under the page being scrolled; for example, with a width of
                // 1080, position 0 and an offset of 540 pixels give x = 270, and position 1 with
                // no offset gives x = 540.
                int i = MethodsUtil.getScreenWidth(mActivityFrame) * position / 2 + positionOffsetPixels / 2;
                ivIndicator.setX(i);
            }

            @Override
            public void onPageSelected(int position) {
                currIndex = position;
                setTextColor();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tvAudioBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 is the audio page, matching the order of views.
                vpPager.setCurrentItem(1);
            }
        });
        tvTxtBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(0);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps past the end of the data rows, such as on a footer, are ignored.
                if (position >= mItems.size()) {
                    return;
                }
                final ModelBook novelItem = mItems.get(position);
                // Falls back to the book id as text when no name is known; for example, id 123
                // shows as 123.
                String name = "" + novelItem.getBookId();
                if (novelItem.getBookName() != null) {
                    name = novelItem.getBookName();
                }
                final String content = "你确定要取消阅读《"+name+"》时自动购买此书后续付费章节的设置吗?\n\n" +
                        "取消后每次阅读本书未购买的付费章节时都会弹出购买提示框!\n\n" +
                        "取消后全本缓存时无法缓存本书未购买的付费章节!";
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", content,
                        "暂不取消", null, "确定取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The setting is cleared before the row is removed from the list,
                                // and only when the user picks the confirm button.
                                BusinessUtil.setAutoBuy(novelItem, false);
                                mItems.remove(novelItem);
                                mAdapter.notifyDataSetChanged();
                            }
                        }, true);
            }
        });
        audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mAudioItems.size()) {
                    return;
                }
                final ModelBook novelItem = mAudioItems.get(position);
                String name = "" + novelItem.getBookId();
                if (novelItem.getBookName() != null) {
                    name = novelItem.getBookName();
                }
                final String content = "你确定要取消播放《"+name+"》时自动购买此书后续付费章节的设置吗?\n\n" +
                        "取消后每次播放本书未购买的付费章节时都会弹出购买提示框!\n\n";
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", content,
                        "暂不取消", null, "确定取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // setAutoBuyAudio takes an audio-book model, so one is built from
                                // the row's id and name.
                                ModelAudioBook audioBook = new ModelAudioBook();
                                audioBook.setId(novelItem.getBookId());
                                audioBook.setName(novelItem.getBookName());
                                BusinessUtil.setAutoBuyAudio(audioBook, false);
                                mAudioItems.remove(novelItem);
                                mAudioAdapter.notifyDataSetChanged();
                            }
                        }, true);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
        audioListView.setAdapter(mAudioAdapter);
    }

    @Override
    protected void initOver() {
        refreshTxtBook();
        refreshAudioBook();
    }

    private void refreshTxtBook() {
        // Each key is a book id as a string; Integer.valueOf below throws for a key that is not a
        // number.
        List<String> ids = PreferencesUtilAutoBuy.getInstance(mActivityFrame).getAllKey();
        for (String id : ids) {
            boolean isAutoBuy = false;
            try {
                // A false flag is a stale entry, so it is deleted from the store and not listed.
                isAutoBuy = PreferencesUtilAutoBuy.getInstance(mActivityFrame).getBoolean(id);
                if (!isAutoBuy) {
                    PreferencesUtilAutoBuy.getInstance(mActivityFrame).remove(id);
                    continue;
                }
            } catch (Exception e) {
                // value is stored as the book name rather than a flag
            }
            // The row is added to the list before its fields are filled in; it is the same object,
            // so it is complete by the time the adapter is notified.
            ModelBook autoBuyBook = new ModelBook();
            mItems.add(autoBuyBook);
            autoBuyBook.setBookId(Integer.valueOf(id));
            // Reached when reading the flag threw, so the stored value is taken as the book's
            // name.
            if (!isAutoBuy) {
                autoBuyBook.setBookName("" + PreferencesUtilAutoBuy.getInstance(mActivityFrame).getString(id));
                continue;
            }
            // A true flag holds no name, so the name comes from the bookshelf entry with the same
            // id. If no entry matches, the name stays unset and a tap shows the id instead.
            List<ModelBook> bookshelfBooks = BookDao.getInstance().getBookshelfBooks();
            for (ModelBook book : bookshelfBooks) {
                if (book.getBookId() == autoBuyBook.getBookId()) {
                    autoBuyBook.setBookName(book.getBookName());
                    // Runs only when a bookshelf match was found, after the row's name has been
                    // set.
                    BusinessUtil.setAutoBuy(autoBuyBook, true);
                    break;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void refreshAudioBook() {
        List<String> ids = PreferencesUtilAutoBuyAudio.getInstance(mActivityFrame).getAllKey();
        for (String id : ids) {
            ModelBook autoBuyBook = new ModelBook();
            mAudioItems.add(autoBuyBook);
            autoBuyBook.setBookId(Integer.valueOf(id));
            // Audio entries are never checked for a flag value; each stored value is used as the
            // name.
            autoBuyBook.setBookName("" + PreferencesUtilAutoBuyAudio.getInstance(mActivityFrame).getString(id));
        }
        mAudioAdapter.notifyDataSetChanged();
    }

    private void setTextColor() {
        // Only indexes 0 and 1 exist, and any other value leaves both tab colors as they were.
        switch (currIndex) {
            case 0:
                tvTxtBook.setTextColor(BusinessUtil.getSelectedColor());
                tvAudioBook.setTextColor(this.getResources().getColor(R.color.un_selected_color));
                break;
            case 1:
                tvAudioBook.setTextColor(BusinessUtil.getSelectedColor());
                tvTxtBook.setTextColor(this.getResources().getColor(R.color.un_selected_color));
                break;
        }
    }
}
