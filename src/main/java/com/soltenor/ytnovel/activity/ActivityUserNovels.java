/*
 * Shows the signed-in user's published novels as a paged list and offers actions on each one.
 * requestBooks fills mBooks page by page and appends the page's audio books to it; mBooks is the
 * list the adapter shows. Tapping an audio book opens its detail screen. Tapping a text book opens
 * an action dialog: view details, apply to take the book down (a reason plus two confirmations),
 * re-enable it when its id is in deleteNovelIds, or open the topic blacklist. pageIndex,
 * isRequesting and requestGeneration are shared between the paging calls, and a return from the
 * disabled-books screen resets all three before reloading.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterMixBookList;
import com.soltenor.ytnovel.asynctask.HttpApplyDisableBook;
import com.soltenor.ytnovel.asynctask.HttpEnableBackupBook;
import com.soltenor.ytnovel.asynctask.HttpGetUserDeleteNovelIds;
import com.soltenor.ytnovel.asynctask.HttpGetUserNovels;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityAudioBookDetail;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityUserNovels extends ActivityFrame {
    private LoadMoreListView listView;
    /**
     * Zero-based page number sent with each list request. It is advanced only after a current
     * successful response and set back to 0 when the list is reset.
     */
    private int pageIndex;
    /**
     * The same list instance is handed to the adapter in initValues, so every change here must be
     * followed by notifyDataSetChanged for the list to redraw.
     */
    private List<ModelBook> mBooks;
    private AdapterMixBookList bookListAdapter;
    /**
     * Comma-separated ids of books that can be re-enabled. It stays null until the request in
     * initOver succeeds, and enableBackupBook edits it in place.
     */
    private String deleteNovelIds;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_novel_list);
    }

    @Override
    protected void initValues() {
        mBooks = new ArrayList<>();
        // The adapter holds mBooks itself, so mBooks must not be replaced by a new list later or
        // the adapter would keep showing the old one.
        bookListAdapter = new AdapterMixBookList(mBooks, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("我发布的小说");
        btnRight.setText("已下架的小说");
        btnRight.setVisibility(View.VISIBLE);
        try {
            // The cast assumes the right button sits in a LinearLayout. If it does not, the
            // exception is caught and the button keeps its layout width.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnRight.getLayoutParams();
            // Sets the width to 100 density-independent pixels in physical pixels; for example, a
            // density of 3 gives 300.
            lp.width = (int) (100 * MethodsUtil.getScreenDensity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the end of mBooks, such as an extra footer row, do not map to a
                // book and are ignored.
                if (position >= mBooks.size())
                    return;
                ModelBook book = mBooks.get(position);
                // A value of 1 marks an audio book, which goes to the audio detail screen. Every
                // other value is treated as a text book and gets the action dialog.
                if (book.getIsAudioBook() != 1) {
                    showOpDialog(book);
                } else {
                    ModelAudioBook audioBook = book.toAudioBook();
                    Intent intent = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
                    intent.putExtra(ActivityAudioBookDetail.BOOK, audioBook);
                    startActivity(intent);
                }
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                // Called by the list when it wants the next page. The isRequesting guard in
                // requestBooks drops repeat calls while a page is still loading.
                requestBooks();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityUserDisableNovels.class);
                // The result is handled in onActivityResult; only RESULT_OK with this code reloads
                // the list.
                startActivityForResult(intent, REQUEST_CODE_DISABLE_BOOKS);

            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(bookListAdapter);
    }

    @Override
    protected void initOver() {
        // The page request and the deleted-id request run independently. Until the id request
        // succeeds, the re-enable action stays hidden in the dialog.
        this.requestBooks();
        HttpGetUserDeleteNovelIds.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {

            }

            @Override
            public void responseSuccess(String result) {
                // Only this single-argument success form stores the ids; failures leave
                // deleteNovelIds as it was.
                deleteNovelIds = result;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object errorInfo) {

            }

            @Override
            public void responseException(Exception e, Object errorInfo) {

            }
        });
    }

    /**
     * True while a page request is in flight. It is cleared only by a current response or by the
     * reset in onActivityResult.
     */
    private boolean isRequesting;
    /**
     * Incremented on each reset so that responses to requests made before the reset can be
     * recognised and discarded.
     */
    private int requestGeneration;

    private void requestBooks() {
        if (isRequesting)
            return;
        isRequesting = true;
        // Captures the generation at request time; the callbacks compare it with the field to
        // detect a reset that happened meanwhile.
        final int generation = requestGeneration;
        listView.setEmptyViewPbLoading();

        // An empty open id is sent when no user info is available.
        String userOpenUid = "";
        if (AccountManager.getInstance().getUserInfo() != null)
            userOpenUid = AccountManager.getInstance().getUserInfo().getOpenId();
        // Requests page pageIndex with a page size of 20; the same 20 is the threshold used below
        // to decide whether more pages exist.
        HttpGetUserNovels.runTask(pageIndex, 20, 0, userOpenUid, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
            @Override
            public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
                // A stale response returns without touching isRequesting, because the reset
                // already cleared it and a newer request may now own it.
                if (generation != requestGeneration)
                    return;
                listView.setVisibility(View.VISIBLE);
                // A full page suggests more data: 20 results keep the load-more footer, while 7
                // results remove it and end paging.
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mBooks.addAll(result);
                // Audio books come back on the task rather than in result. They are wrapped as
                // ModelBook and appended after the page's text books so one adapter can show both
                // kinds.
                List<ModelAudioBook> audioBooks = ((HttpGetUserNovels) task).getAudioBooks();
                if (audioBooks != null && audioBooks.size() > 0) {
                    for (ModelAudioBook book : audioBooks) {
                        ModelBook rBook = new ModelBook(book);
                        mBooks.add(rBook);
                    }
                }
                bookListAdapter.notifyDataSetChanged();
                // Advanced only on success, so a failed request is retried for the same page.
                pageIndex++;
                listView.setEmptyViewEmpty();
                isRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelBook> result) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object errorInfo) {
                if (generation != requestGeneration)
                    return;
                // On failure the page index is unchanged, and clearing isRequesting lets the
                // refresh prompt start the same request again.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object errorInfo) {
                if (generation != requestGeneration)
                    return;
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
            }
        });
    }

    public void showOpDialog(final ModelBook book) {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View v = getLayoutInflater().inflate(R.layout.yt_view_dialog_user_novel_op, null);
        // Dialog width is the screen width minus 40 dp; for example, 1080 px at density 3 gives
        // 1080 − 120 = 960 px.
        int width = (int) (MethodsUtil.getScreenWidth() - MethodsUtil.getScreenDensity() * 40);
        dialog.setContentView(v, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTitle.setText("《" + book.getBookName() + "》");
        TextView tv1 = (TextView) v.findViewById(R.id.tv1);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                intent.putExtra(YtActivityBookDetail.BOOK, book);
                startActivity(intent);
            }
        });
        TextView tv2 = (TextView) v.findViewById(R.id.tv2);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The action dialog is dismissed before the reason dialog opens, so only one
                // dialog is shown at a time.
                showApplyDisableBookDialog(book);
            }
        });
        final TextView tv3 = (TextView) v.findViewById(R.id.tv3);
        final View line3 = v.findViewById(R.id.line3);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                enableBackupBook(book.getBookId());
            }
        });
        String searchKey = book.getBookId() + ",";
        // Prefixing a comma and searching for ",id," matches whole ids only: with "12,34," the
        // string becomes ",12,34,", which contains ",34," but not ",4,". An id matches only when a
        // comma follows it in the string.
        if (deleteNovelIds != null && ("," + deleteNovelIds).contains("," + searchKey)) {
            tv3.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
        } else {
            tv3.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
        }


        final TextView tv4 = (TextView) v.findViewById(R.id.tv4);
        final View line4 = v.findViewById(R.id.line4);
        // The blacklist entry is shown for every text book, unlike the re-enable entry above.
        tv4.setVisibility(View.VISIBLE);
        line4.setVisibility(View.VISIBLE);
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mActivityFrame, ActivityTopicBlackList.class);
                startActivity(intent);
            }
        });

        dialog.show();
    }

    private void showApplyDisableBookDialog(final ModelBook book) {
        // The user is read once, when the dialog opens, and passed down the confirmation chain.
        final ModelUserInfo user = AccountManager.getInstance().getUserInfo();
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_disable_book_ext, null);
        int width = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 40);
        dialog.addContentView(v, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touches outside do not close this dialog, so a typed reason is not lost by a stray tap.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        final EditText etContent = (EditText) v.findViewById(R.id.etContent);
        etContent.setBackgroundResource(BusinessUtil.getInputBg());
        Button buttonOne = (Button) v.findViewById(R.id.buttonOne);
        Button buttonTwo = (Button) v.findViewById(R.id.buttonTwo);
        buttonTwo.setTextColor(BusinessUtil.getButtonTextColor());
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty reason is rejected; text made only of spaces has a non-zero length
                // and passes.
                if (etContent.getText().toString().length() == 0) {
                    MethodsUtil.showToast("请输入原因");
                    return;
                }
                // The reason dialog stays open and is passed along as pDialog. It is closed only
                // after a successful take-down reply.
                showConfirmDisableDialog(book, etContent.getText().toString(), user, dialog);
            }
        });
        dialog.show();
    }

    /**
     * 二次确认申请下架
     */
    private void showConfirmDisableDialog(
            final ModelBook book, final String content, final ModelUserInfo user, final Dialog pDialog) {
        // Two warnings are shown in sequence, and the request is sent only after the confirm
        // button of the second one. Either cancel button has no listener, so nothing is sent.
        DialogUtil.showTwoButtonDialog(mActivityFrame, "警告", "你确认要申请下架吗?\n\n警告:下架成功后三天之内无法重新上架."
                        + "\n\n请不要随意发布小说到书城后再随意申请下架!",
                "取 消", null,
                "申请下架",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtil.showTwoButtonDialog(mActivityFrame, "警告",
                                "再次确认要申请下架吗?\n" +
                                        "\n再次警告:\n下架成功后3天之内无法重新上架,3天后方可重新上架,请仔细考虑清楚.",
                                "取 消", null,
                                "确认申请", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doDisableBook(book, content, user, pDialog);
                                    }
                                }, true);
                    }
                },
                true);
    }

    private void doDisableBook(final ModelBook book, String content, ModelUserInfo user, final Dialog pDialog) {
        // Each callback below dismisses this progress dialog, so it does not stay up after a
        // failure or exception.
        showProgressDialog("正在发送请求...", null);
        HttpApplyDisableBook.runTask(content, book.getBookId(),
                book.getBookName(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void responseSuccess(String result) {
                        dismissProgressDialog();
                        // The reason dialog is closed only here. After a failure it remains open,
                        // so the user can resubmit without retyping.
                        pDialog.dismiss();
                        // The server's message is shown as-is; prefixing "" makes a null result
                        // display as the text "null" rather than failing.
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + result, "知道了", null, true);

                        // The book leaves the list only when the reply contains the taken-down
                        // text; any other reply just shows the message.
                        if (result != null && result.contains("已下架")) {
                            // book is the same instance taken from mBooks in the click handler, so
                            // remove finds it even without a custom equals.
                            mBooks.remove(book);//移除此书
                            bookListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object errorInfo) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void responseException(Exception e, Object errorInfo) {
                        dismissProgressDialog();
                    }
                }
        );
    }

    /**
     * 重新上架小说方法
     */
    private void enableBackupBook(final int bookId) {
        showProgressDialog("正在发送请求...", null);
        HttpEnableBackupBook.runTask(0, bookId, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {

            }

            @Override
            public void responseSuccess(String result) {
                dismissProgressDialog();
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + result, "知道了", null, true);
                if (deleteNovelIds != null) {
                    // Removes this id so the re-enable action is hidden next time. For example,
                    // with bookId 12: "12,34," becomes ",12,34,", then ",34,", and substring(1)
                    // gives "34,".
                    deleteNovelIds = ("," + deleteNovelIds).replace("," + bookId + ",", ",").substring(1);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object errorInfo) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object errorInfo) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Ties the result from the disabled-books screen to the reload in onActivityResult.
     */
    public static final int REQUEST_CODE_DISABLE_BOOKS = 0x11111;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_DISABLE_BOOKS) {
                // The generation is bumped before anything else, so an in-flight page response is
                // discarded instead of being appended to the cleared list.
                requestGeneration++;
                pageIndex = 0;
                // The list is cleared and the adapter notified before the reload, so old rows do
                // not stay visible while the first page loads.
                mBooks.clear();
                bookListAdapter.notifyDataSetChanged();
                // Cleared by hand because a discarded in-flight request would otherwise keep the
                // guard set and block the reload below.
                isRequesting = false;
                requestBooks();
            }
        }
    }
}
