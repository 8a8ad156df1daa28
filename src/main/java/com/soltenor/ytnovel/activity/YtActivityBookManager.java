/*
 * Lets the user select bookshelf books and delete them. historyBooks is filled from BookDao,
 * sorted by read time, and shared with the adapter, whose selected-books collection is changed by
 * item taps and the select-all toggle. btnRight shows the selection count and starts deletion.
 * Deletion first asks for confirmation, listing up to seven titles, then asks whether local files
 * go too. A background thread then unsubscribes push for the selected books that are not local and
 * not audio books, deletes them through BookDao and posts a message. handleMyMessage finishes on
 * the UI thread by dismissing the progress dialog and dropping the selection from the list.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookManagerList;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.push.PushManager;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架管理界面，可以将书籍删除
 */

public class YtActivityBookManager extends ActivityFrame {

    private TextView tvSelectAll;
    private LoadMoreListView listView;
    /**
     * The same list instance is given to the adapter, so removeAll followed by
     * notifyDataSetChanged updates the rows.
     */
    private List<ModelBook> historyBooks;
    private YtAdapterBookManagerList adapterBookManager;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_book_manager);
    }

    @Override
    protected void initValues() {
        historyBooks = new ArrayList<>();
        adapterBookManager=new YtAdapterBookManagerList(historyBooks,mActivityFrame);
        // Filling the list after the adapter is built is fine because the adapter holds this same
        // instance.
        historyBooks.addAll(BookDao.getInstance().getBookshelfBooks());
        MethodsUtil.sortBookByReadTime(historyBooks);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
    }

    @Override
    protected void setValuesForViews() {

    }

    @Override
    protected void setListeners() {

        //全选事件
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text view's selected state is the select-all flag. Selecting replaces the
                // selection with every book; deselecting empties it. Per-item taps leave this flag
                // as it is.
                if (tvSelectAll.isSelected()) {
                    tvSelectAll.setSelected(false);
                    adapterBookManager.getSelectedBooks().clear();
                    adapterBookManager.notifyDataSetChanged();
                } else {
                    tvSelectAll.setSelected(true);
                    adapterBookManager.getSelectedBooks().clear();
                    adapterBookManager.getSelectedBooks().addAll(historyBooks);
                    adapterBookManager.notifyDataSetChanged();
                }
                btnRight.setText("删除(" + adapterBookManager.getSelectedBooks().size() + ")");
            }
        });

        //删除事件
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is selected, so no dialog is shown.
                if (adapterBookManager.getSelectedBooks().size() == 0) {
                    MethodsUtil.showCenterToast("亲,您还没有选择一本书哦!");
                    return;
                }
                String names = "";
                int i = 0;
                for (ModelBook book : adapterBookManager.getSelectedBooks()) {
                    // Lists at most seven titles: for eight or more books the eighth pass appends
                    // 等 and stops. Exactly seven books shows all seven titles without it.
                    if (i > 6) {
                        names += "等";
                        break;
                    }
                    names += "《" + book.getBookName() + "》";
                    i++;
                }
                String msg = "\n您确认删除" + names + "这" + adapterBookManager.getSelectedBooks().size() + "本书吗?\n";
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming only opens the second question; nothing is deleted yet.
                        deleteFile();
                    }
                }, "取消", null, true);
            }
        });

        //条目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tapped position can fall past the data, for example on a footer row, so
                // those taps are ignored.
                if (position >= historyBooks.size()) {// 忽略超出书籍列表的位置
                    return;
                }
                // Each tap toggles membership of that book in the selection, then refreshes the
                // rows and the count on the delete button.
                if (adapterBookManager.getSelectedBooks().contains(historyBooks.get(position))) {
                    adapterBookManager.getSelectedBooks().remove(historyBooks.get(position));
                } else {
                    adapterBookManager.getSelectedBooks().add(historyBooks.get(position));
                }
                adapterBookManager.notifyDataSetChanged();
                btnRight.setText("删除(" + adapterBookManager.getSelectedBooks().size() + ")");
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapterBookManager);
    }

    @Override
    protected void initOver() {

    }
    //询问是否同时删除本地文件
    private void deleteFile() {
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n是否同时删除本地文件?\n", "是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doDelFile(true);
            }
        }, "否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doDelFile(false);
            }
        }, true);
    }

    private void doDelFile(final boolean deleteFiles) {
        // Shown before the worker thread starts and dismissed in handleMyMessage once the thread
        // posts back.
        showProgressDialog("正在删除,请稍候...",false,null);
        new Thread() {
            @Override
            public void run() {
                for(ModelBook book:adapterBookManager.getSelectedBooks()){
                    // Push unsubscribe is skipped for local books and for books whose audio flag
                    // is 1.
                    if(!book.isLocalBook()&&book.getIsAudioBook()!=1) {
                        PushManager.getInstance().unsubscribe(book.getBookId());
                    }
                }
                // Passes the user's answer from the second dialog on whether local files are
                // removed too.
                BookDao.getInstance().deleteHistory( adapterBookManager.getSelectedBooks(), deleteFiles );
                // 删除完成，通知界面刷新
                mHandler.sendEmptyMessage(4369);
            }
        }.start();
    }

    @Override
    protected void handleMyMessage(Message msg) {
        super.handleMyMessage(msg);
        // If the activity is finishing, the list and dialog are left untouched.
        if (isFinishing()) {
            return;
        }
        dismissProgressDialog();

        // Removes the deleted books from the shown list before clearing the selection, since the
        // selection is what identifies them. The button label is then reset to a count of 0.
        historyBooks.removeAll(adapterBookManager.getSelectedBooks());
        adapterBookManager.getSelectedBooks().clear();
        adapterBookManager.notifyDataSetChanged();
        btnRight.setText("删除(0)");
        MethodsUtil.showToast("删除成功");
    }
}
