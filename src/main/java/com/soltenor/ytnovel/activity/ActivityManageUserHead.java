/*
 * Shows a grid of the logged-in account's previously used avatars and lets the user reapply or
 * delete one. HttpGetUserHeads fills one list that the grid adapter also holds. Once initOver
 * confirms a bound account, the fetch fills that list. Tapping a cell opens a two-item menu: the
 * first item resends that image through HttpUpdateUserHead, the second deletes it with
 * HttpDelUserHead after a confirmation. Each non-empty network callback first returns if the
 * activity is finishing, then dismisses the progress dialog and reports through a dialog, a toast
 * or the empty label.
 */
package com.soltenor.ytnovel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterManageUserHead;
import com.soltenor.ytnovel.asynctask.HttpDelUserHead;
import com.soltenor.ytnovel.asynctask.HttpGetUserHeads;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpUpdateUserHead;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelUserHead;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已用头像: the avatars this account has used. Tapping one offers to make it the current avatar
 * again or to delete it. Needs a logged-in user; without one the login prompt opens instead.
 */
public class ActivityManageUserHead extends ActivityFrame {

    private GridView gridView;
    private TextView tvEmpty;
    /**
     * Assigned once in initValues and afterwards only changed in place (clear, addAll, remove),
     * each change followed by notifyDataSetChanged on the adapter built with this same object.
     */
    private List<ModelUserHead> mHeads;
    private AdapterManageUserHead adapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_manage_user_head);
    }

    @Override
    protected void initValues() {
        mHeads = new ArrayList<>();
        adapter = new AdapterManageUserHead(mHeads, mActivityFrame);
    }

    @Override
    protected void initViews() {
        gridView = (GridView) findViewById(R.id.gridView);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("已用头像");
    }

    @Override
    protected void setListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps on positions past the list's end, so the get below cannot throw
                // IndexOutOfBoundsException.
                if (position >= mHeads.size()) {
                    return;
                }
                showHeadOpDialog(mHeads.get(position));
            }
        });
    }

    @Override
    protected void setAdapters() {
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // The adapter and the request both read the logged-in user.
        if (!BusinessUtil.isBindAccount()) {
            AccountManager.promptLogin(mActivityFrame);
            finish();
            return;
        }
        // Reached only with a bound account, since the branch above finishes the activity and
        // returns first.
        requestHeads();
    }

    private void requestHeads() {
        showProgressDialog("正在加载...", null);
        // Only the single-argument responseSuccess has a body in this listener; the overload
        // taking the task is left empty.
        HttpGetUserHeads.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelUserHead>>() {
            @Override
            public void responseSuccess(List<ModelUserHead> result) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // Clearing before addAll makes a repeated load replace the list rather than append
                // duplicates.
                mHeads.clear();
                mHeads.addAll(result);
                adapter.notifyDataSetChanged();
                // The text is always set, but showEmpty makes it visible only when the list is
                // empty; a result of three heads leaves the label hidden.
                showEmpty("还没有用过的头像");
            }

            @Override
            public void responseSuccess(List<ModelUserHead> result, HttpRequestBaseTask<List<ModelUserHead>> task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // The list is left unchanged on failure, so if an earlier load produced items the
                // failure text stays hidden behind them.
                showEmpty("加载失败");
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                showEmpty("加载失败");
            }
        });
    }

    private void showEmpty(String text) {
        tvEmpty.setText(text);
        // Visibility depends only on the list size, not on which message was passed in.
        tvEmpty.setVisibility(mHeads.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void showHeadOpDialog(final ModelUserHead head) {
        String[] items = {"设为当前头像", "删除此头像"};
        new AlertDialog.Builder(mActivityFrame).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the first menu item; the only other item, index 1, goes to the delete
                // branch, which asks again before sending anything. The first request always goes
                // out with force 0.
                if (which == 0) {
                    sendUseHeadRequest(head, 0);
                } else {
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要删除这个头像吗?", "取消", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendDeleteHeadRequest(head);
                        }
                    }, true);
                }
            }
        }).show();
    }

    /**
     * The same request as a fresh upload in ActivityMine, with add 0 because the image is already
     * on the server. A reply asking to confirm the 100-coin charge is offered again with force 1.
     */
    private void sendUseHeadRequest(final ModelUserHead head, int force) {
        showProgressDialog("正在发送请求...", null);
        HttpUpdateUserHead.runTask(0, head.getImageUrl(), force, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            // Here the two-argument success overload carries the body and the single-argument one
            // is empty, the reverse of the load request above.
            @Override
            public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // The cached user is updated in place; the 我的 header reads it on resume.
                AccountManager.getInstance().getUserInfo().setHeaderUrl(head.getImageUrl());
                adapter.notifyDataSetChanged();
                // The server's reply string is shown as the message.
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", value, "知道了", null, true);
            }

            @Override
            public void responseSuccess(String value) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // With a null failure or a null value, only the progress dialog is dismissed and
                // the user sees nothing.
                if (failed != null && failed.getValue() != null) {
                    // A reply containing this phrase is treated as a request to confirm the
                    // charge; "确定修改" reruns the same head with force 1. If that forced request
                    // fails with the same phrase, the prompt appears again.
                    if (failed.getValue().contains("确定要使用100阅币")) {
                        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", failed.getValue(), "确定修改", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendUseHeadRequest(head, 1);
                            }
                        }, "暂不修改", null, true);
                    } else {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                if (e != null) {
                    // The text shows "class " followed by the exception's class name, not its
                    // message.
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "设置失败," + e.getClass(), "知道了", null, true);
                }
            }
        });
    }

    private void sendDeleteHeadRequest(final ModelUserHead head) {
        showProgressDialog("正在发送请求...", null);
        // Both the record id and the image URL are sent to identify the avatar.
        HttpDelUserHead.runTask(head.getId(), head.getImageUrl(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String value) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // head is the very object taken from mHeads in onItemClick, so remove finds it in
                // the list.
                mHeads.remove(head);
                adapter.notifyDataSetChanged();
                // Deleting the last avatar makes the list empty and reveals the "还没有用过的头像" label.
                showEmpty("还没有用过的头像");
                MethodsUtil.showToast("删除成功");
            }

            @Override
            public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // A null or empty failure value shows no dialog; only the progress dialog is
                // dismissed.
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                if (e != null) {
                    // As in the update path, the message carries the exception's class, not its
                    // text.
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "删除失败," + e.getClass(), "知道了", null, true);
                }
            }
        });
    }
}
