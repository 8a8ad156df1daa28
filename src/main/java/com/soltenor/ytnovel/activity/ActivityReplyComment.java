/*
 * Fills in the comment-reply screen of ActivityCommentReplyBase for book comments: it supplies the
 * reply adapter, loads replies 20 per page for mCommentId, reads the comment itself from the list
 * task, and posts new replies under the book in mBook. It adds a long-press menu whose entries
 * depend on the reply and on who is signed in. Deleting goes through a confirm dialog and then
 * HttpDeleteCommentReply, and a successful delete drops the reply from mReplies.
 */
package com.soltenor.ytnovel.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.adapter.AdapterCommentReplyList;
import com.soltenor.ytnovel.asynctask.HttpAddCommentReply;
import com.soltenor.ytnovel.asynctask.HttpDeleteCommentReply;
import com.soltenor.ytnovel.asynctask.HttpGetCommentReplyList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookComment;
import com.soltenor.ytnovel.model.ModelCommentReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论回复: one book comment with its replies and a reply box (see ActivityCommentReplyBase). A
 * long press on a reply offers the conversation it belongs to, copying, and deleting (own
 * replies, or any for the book's author).
 */
public class ActivityReplyComment extends ActivityCommentReplyBase<ModelCommentReply> {

    /**
     * Intent extra holding the user id of the book's author; that user may delete any reply.
     */
    public static final String BOOK_USER_ID = "bookUserId";

    private ModelBook mBook;
    private int bookUserId;

    @Override
    protected void initValues() {
        mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);
        // Without the extra, bookUserId is 0, which never matches a signed-in user, so only a
        // user's own replies can be deleted.
        bookUserId = getIntent().getIntExtra(BOOK_USER_ID, 0);
        // Both extras are read before the superclass's initValues runs.
        super.initValues();
    }

    @Override
    protected AdapterBaseList<ModelCommentReply> createAdapter(List<ModelCommentReply> replies) {
        return new AdapterCommentReplyList(replies, mActivityFrame);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header views first, so subtracting them gives the index
                // in mReplies; headers and anything past the last reply, such as a footer, open no
                // menu.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < mReplies.size()) {
                    showReplyOpDialog(mReplies.get(index));
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    @Override
    protected void requestReplies(int pageIndex, int needDetail, HttpRequestBaseTask.OnHttpRequestListener<List<ModelCommentReply>> listener) {
        // mCommentId comes from the superclass; needDetail is passed through unchanged.
        HttpGetCommentReplyList.runTask(pageIndex, 20, mCommentId, needDetail, listener);
    }

    @Override
    protected ModelBookComment getComment(HttpRequestBaseTask<List<ModelCommentReply>> task) {
        // The list task carries the comment itself besides the replies.
        return ((HttpGetCommentReplyList) task).getComment();
    }

    @Override
    protected HttpRequestBaseTask<ModelCommentReply> addReply(String content, int replyFloor, String replyUserId, String replyUserName,
                                                              String replyContentSimple, HttpRequestBaseTask.OnHttpRequestListener<ModelCommentReply> listener) {
        // Book and comment ids are sent as strings.
        return HttpAddCommentReply.runTask(mBook.getBookId() + "", content, replyFloor,
                mCommentId + "", replyUserId, replyUserName, replyContentSimple, listener);
    }

    /**
     * Conversation is offered for replies that answer a floor, delete for the reply's author and
     * the book's author, copy always.
     */
    private void showReplyOpDialog(final ModelCommentReply reply) {
        // Stays 0 when no account is bound, which turns deleting off.
        int userId = 0;
        if (BusinessUtil.isBindAccount()) {
            userId = AccountManager.getInstance().getUserInfo().getId();
        }
        // Example: signed in as user 7, a reply by user 7 or any reply under a book whose author
        // is 7 allows deleting; a reply by user 9 under a book by author 4 doesn't.
        final boolean canDelete = userId > 0 && (userId == reply.getUserId() || userId == bookUserId);
        List<String> ops = new ArrayList<>();
        if (reply.getReplyFloor() > 0) {
            ops.add("查看对话");
        }
        ops.add("复制");
        if (canDelete) {
            ops.add("删除此楼");
        }
        // The menu has two or three entries depending on the reply, so positions shift; the click
        // handler goes by the label text rather than by index.
        final String[] items = ops.toArray(new String[0]);
        new android.app.AlertDialog.Builder(mActivityFrame)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String op = items[which];
                        if (op.equals("查看对话")) {
                            Intent intent = new Intent(mActivityFrame, ActivityCommentReplyConversation.class);
                            intent.putExtra(ActivityCommentReplyConversation.COMMENT_REPLY, reply);
                            startActivity(intent);
                        } else if (op.equals("复制")) {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText("content", reply.getContent() + ""));
                            MethodsUtil.showToast("已复制");
                        } else {
                            String prompt = "你确定要将 " + reply.getFloor() + " 楼的回复删除吗?\n\n删除后将无法恢复!";
                            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "取消", null, "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startDeleteReply(reply);
                                        }
                                    }, true);
                        }
                    }
                }).show();
    }

    private void startDeleteReply(final ModelCommentReply reply) {
        // Passing null gives the progress dialog no cancel listener.
        showProgressDialog("正在发送请求...", null);
        HttpDeleteCommentReply.runTask(reply.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                MethodsUtil.showToast("删除成功");
                // List.remove drops the first element equal to the long-pressed reply, so the list
                // updates without reloading.
                mReplies.remove(reply);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (isFinishing()) {
                    return;
                }
                // A failed delete only closes the progress dialog and leaves the list as it is.
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }
        });
    }
}
