/*
 * Shows a paged list of the user's books that are off the shelf and, when a row is tapped, offers
 * a dialog to ask for the book to be put back on the shelf or to restore it from backup. initOver
 * starts the first page request and, separately, fetches an id string into deleteNovelIds;
 * showOpDialog searches that string to decide whether the restore option appears. Page requests go
 * through requestRecommendBooks, whose isRecommendRequesting flag stops them from overlapping. A
 * successful reshelve removes the book from the list and sets hasBookEnable, which makes back
 * navigation finish with RESULT_OK.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookList;
import com.soltenor.ytnovel.asynctask.HttpApplyEnableBook;
import com.soltenor.ytnovel.asynctask.HttpEnableBackupBook;
import com.soltenor.ytnovel.asynctask.HttpGetUserDeleteNovelIds;
import com.soltenor.ytnovel.asynctask.HttpGetUserDisableNovels;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityUserDisableNovels extends ActivityFrame {

    private LoadMoreListView listViewRecommend;
    private YtAdapterBookList bookListAdapterRecommend;
    /**
     * Backing list shared by reference with the adapter; pages are appended to it and reshelved
     * books are removed from it, each change followed by notifyDataSetChanged.
     */
    private List<ModelBook> mBooksRecommend;
    /**
     * Starts at 0 and advances only after a page loads, so a failed page is requested again with
     * the same index.
     */
    private int pageIndexRecommend;

    /**
     * Stays null until the id request succeeds; until then showOpDialog hides the restore option
     * for every book.
     */
    private String deleteNovelIds;
    /**
     * Set only by a successful reshelve and read by onBackPressed to choose between RESULT_OK and
     * the default back behaviour.
     */
    private boolean hasBookEnable;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_novel_list);
    }

    @Override
    protected void initValues() {
        mBooksRecommend = new ArrayList<>();
        bookListAdapterRecommend = new YtAdapterBookList(mBooksRecommend, mActivityFrame);
        // Puts the shared adapter into its disabled-books mode for this screen.
        bookListAdapterRecommend.setDisableBooks(true);
    }

    @Override
    protected void initViews() {
        listViewRecommend = findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("已下架的小说");
    }

    @Override
    protected void setListeners() {
        listViewRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A click at a position with no book behind it, such as a footer row, is ignored
                // so that get cannot go out of range.
                if (position >= mBooksRecommend.size())
                    return;

                ModelBook book = mBooksRecommend.get(position);
                showOpDialog(book);
            }
        });
        listViewRecommend.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

            @Override
            public void doLoadData() {
                // Load-more requests go through the same method, so its in-flight guard also
                // blocks repeated scroll triggers.
                requestRecommendBooks();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewRecommend.setAdapter(bookListAdapterRecommend);
    }

    @Override
    protected void initOver() {
        // The page request and the id request run independently, so a dialog opened before the ids
        // arrive shows no restore option.
        requestRecommendBooks();

        HttpGetUserDeleteNovelIds.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data) {
                deleteNovelIds = data;
            }

            @Override
            public void responseFailed(ModelHttpFailed failBack, Object t) {

            }

            @Override
            public void responseException(Exception e, Object t) {

            }

            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> task) {

            }
        });
    }

    /**
     * Set before each page request and cleared in the success, failure and exception callbacks, so
     * only one page request is in flight at a time.
     */
    private boolean isRecommendRequesting;

    private void requestRecommendBooks() {
        if (isRecommendRequesting)
            return;

        isRecommendRequesting = true;

        listViewRecommend.setEmptyViewPbLoading();

        HttpGetUserDisableNovels.runTask(
                pageIndexRecommend, 20,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
                    @Override
                    public void responseSuccess(List<ModelBook> data) {
                        listViewRecommend.setVisibility(View.VISIBLE);

                        // A full page of 20 is taken to mean more may follow. For example, 20 rows
                        // add the load-more footer and 7 rows remove it. A last page of exactly 20
                        // leads to one more request that returns fewer rows.
                        if (data.size() >= 20) {
                            listViewRecommend.addFooterLoadMore();
                        } else {
                            listViewRecommend.removeFooterLoadMore();
                        }
                        mBooksRecommend.addAll(data);
                        bookListAdapterRecommend.notifyDataSetChanged();
                        pageIndexRecommend++;

                        listViewRecommend.setEmptyViewEmpty();

                        isRecommendRequesting = false;
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failBack, Object t) {
                        // Failure and exception both switch the empty view to its refresh state
                        // and clear the flag, so the same page can be requested again.
                        listViewRecommend.setEmptyViewRefresh();
                        listViewRecommend.showRefresh();
                        isRecommendRequesting = false;
                    }

                    @Override
                    public void responseException(Exception exception, Object t) {
                        listViewRecommend.setEmptyViewRefresh();
                        listViewRecommend.showRefresh();
                        isRecommendRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelBook> data, HttpRequestBaseTask<List<ModelBook>> task) {

                    }
                }
        );

    }

    public void showOpDialog(final ModelBook book) {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);

        View view = getLayoutInflater().inflate(R.layout.yt_view_dialog_user_novel_op, null);

        // Dialog width is the screen width minus 40 density-scaled units. For example, a 1080 px
        // screen at density 3 gives 1080 - 120 = 960 px; the -2 height is WRAP_CONTENT.
        int screenWidth = (int) (MethodsUtil.getScreenWidth() - 40 * MethodsUtil.getScreenDensity());


        dialog.setContentView(view, new LinearLayout.LayoutParams(screenWidth, -2));
        dialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

        tvTitle.setText("《" + book.getBookName() + "》");

        TextView tv1 = view.findViewById(R.id.tv1);
        tv1.setVisibility(View.GONE);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                intent.putExtra(YtActivityBookDetail.BOOK, book);
                startActivity(intent);
            }
        });

        final TextView tv2 = view.findViewById(R.id.tv2);
        tv2.setText("重新上架");
        // The reshelve option is shown only when the book's ext text contains one of two marker
        // phrases; a null ext hides it.
        String ext = book.getExt();
        if (ext != null) {
            if (ext.contains("已下架,作者申请") || ext.contains("已下架，原因：作者要求")) {
                tv2.setVisibility(View.VISIBLE);
            } else {
                tv2.setVisibility(View.GONE);
            }
        } else {
            tv2.setVisibility(View.GONE);
        }

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                applyEnableBook(book);
            }
        });

        TextView tv3 = view.findViewById(R.id.tv3);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                enableBackupBook(book.getBookId());
            }
        });

        // The id is searched with a trailing comma, matching ids that each end in a comma in the
        // fetched string.
        String searchKey = book.getBookId() + ",";
        if (deleteNovelIds != null && deleteNovelIds.contains(searchKey)) {
            tv3.setVisibility(View.VISIBLE);
        } else {
            tv3.setVisibility(View.GONE);
        }

        // When neither option is visible the dialog is never shown. The dismiss call on the
        // unshown dialog is wrapped so that any exception from it is only printed.
        if (tv2.getVisibility() == View.GONE && tv3.getVisibility() == View.GONE) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dialog.show();
        }

    }

    /**
     * Shows a progress dialog, asks the server to restore the book from backup, and on success
     * shows the server's message. The first argument is passed as 0.
     */
    private void enableBackupBook(final int bookId) {
        showProgressDialog("正在发送请求...", null);
        HttpEnableBackupBook.runTask(0, bookId, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data) {
                dismissProgressDialog();
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", data + "", "知道了", null, true);
                // Removing the id locally hides the restore option the next time this book's
                // dialog opens, without fetching the ids again. The null check covers a success
                // that arrives before the ids were ever loaded.
                if (deleteNovelIds != null) {
                    deleteNovelIds = deleteNovelIds.replace(bookId + ",", "");
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failBack, Object t) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object t) {
                dismissProgressDialog();
            }

            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> task) {

            }
        });
    }

    private void applyEnableBook(final ModelBook book) {

        // Only a bound account may ask for reshelving. Any other user gets the login prompt, and
        // no confirmation or request follows.
        if (BusinessUtil.isBindAccount()) {

            // The request is sent only after the user confirms this dialog; cancelling does
            // nothing.
            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要重新上架吗?\n\n只有作者自己申请下架的小说才能重新上架,被编辑下架的小说无法重新上架", "取消", null, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doApplyEnableBook(book);
                }
            }, true);

        } else {
            AccountManager.promptLogin(mActivityFrame);
        }

    }

    /**
     * Sends the reshelve request with the book id and the current user's openId. It relies on
     * applyEnableBook having checked first that an account is bound.
     */
    private void doApplyEnableBook(final ModelBook book) {
        showProgressDialog("正在发送请求...", null);
        HttpApplyEnableBook.runTask(
                book.getBookId(),
                AccountManager.getInstance().getUserInfo().getOpenId(),
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String data) {
                        dismissProgressDialog();
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", data + "", "知道了", null, true);
                        // The book is taken off the shared list and the adapter refreshed, so the
                        // row disappears without reloading any pages.
                        mBooksRecommend.remove(book);
                        bookListAdapterRecommend.notifyDataSetChanged();
                        hasBookEnable = true;
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failBack, Object t) {
                        dismissProgressDialog();
                        // The server's failure text is shown only when it is non-empty; otherwise
                        // the progress dialog just closes.
                        if (failBack.getValue() != null && failBack.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failBack.getValue() + "", "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object t) {
                        dismissProgressDialog();
                        // The exception message is shown only when there is one, so a null
                        // exception or message closes the progress dialog silently.
                        if (e != null && e.getMessage() != null) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage() + "", "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseSuccess(String data, HttpRequestBaseTask<String> task) {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Once any book has been reshelved, back returns RESULT_OK and finishes; otherwise normal
        // back handling applies.
        if (hasBookEnable) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
