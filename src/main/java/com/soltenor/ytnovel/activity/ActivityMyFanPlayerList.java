/*
 * Lists the user's fans through ActivityPagedPlayerList, supplying the adapter, title, empty text
 * and a request for page pageIndex of 20 fans. The adapter's rows call the two public dialog
 * methods. Following back succeeds with a full reload, so the relationship values are fetched
 * again. Removing a fan drops only that row from mItems locally and shows the server's reply text.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.widget.BaseAdapter;

import com.soltenor.ytnovel.adapter.AdapterMyFanPlayerList;
import com.soltenor.ytnovel.asynctask.HttpFollowPlayer;
import com.soltenor.ytnovel.asynctask.HttpGetMyFanPlayerList;
import com.soltenor.ytnovel.asynctask.HttpRemoveFan;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelPlayerShip;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * 我的粉丝: the user's fans, 20 per request. Each row offers following back (or unfollowing a
 * mutual fan) and removing the fan.
 */
public class ActivityMyFanPlayerList extends ActivityPagedPlayerList<ModelPlayerShip> {

    @Override
    protected BaseAdapter createAdapter() {
        return new AdapterMyFanPlayerList(mItems, mActivityFrame);
    }

    @Override
    protected String getScreenTitle() {
        return "我的粉丝";
    }

    @Override
    protected String getEmptyText() {
        return "您还没有粉丝哦";
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayerShip>> listener) {
        // pageIndex belongs to the base class and selects which page of 20 is fetched.
        HttpGetMyFanPlayerList.runTask(pageIndex, 20, listener);
    }

    /**
     * Ship 2 (mutual) offers to stop following the fan; any other ship offers to follow back.
     */
    public void showFanMoreOpDialog(final ModelPlayerShip fan) {
        // Unfollowing a mutual fan asks for confirmation first; following back is sent at once
        // with no dialog.
        if (fan.getShip() == 2) {
            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "确定不再关注\"" + fan.getPlayer().getNickName() + "\"吗?",
                    "取消", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Handled by the base class, which is given the player rather than the
                            // relationship.
                            startCancelFollowRequest(fan.getPlayer());
                        }
                    }, true);
        } else {
            startFollowRequest(fan);
        }
    }

    public void showRemoveFanDialog(final ModelPlayerShip fan) {
        // Removal always asks for confirmation; the cancel button has no listener and just closes
        // the dialog.
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "确定移除粉丝\"" + fan.getPlayer().getNickName() + "\"吗?",
                "取消", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRemoveFanRequest(fan);
                    }
                }, true);
    }

    private void startFollowRequest(final ModelPlayerShip fan) {
        // The progress dialog is dismissed in each callback this listener handles, including
        // failure and exception.
        showProgressDialog("正在发送请求...", null);
        HttpFollowPlayer.runTask(fan.getPlayer().getId(), new HttpRequestBaseTask.OnHttpRequestListener<JSONObject>() {
            @Override
            public void responseSuccess(JSONObject result) {
                // This request reacts in the one-argument success callback; its two-argument
                // variant does nothing.
                dismissProgressDialog();
                MethodsUtil.showToast("关注成功");
                // Reloads all pages so the fan's ship value, and therefore the dialog offered next
                // time, comes from the server.
                reload();
            }

            @Override
            public void responseSuccess(JSONObject result, HttpRequestBaseTask<JSONObject> task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        });
    }

    private void startRemoveFanRequest(final ModelPlayerShip fan) {
        showProgressDialog("正在发送请求...", null);
        HttpRemoveFan.runTask(fan.getPlayer().getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                // This request reacts in the two-argument success callback, unlike the follow
                // request above.
                dismissProgressDialog();
                // Removes the row by object identity from the loaded items, without fetching the
                // list again.
                mItems.remove(fan);
                adapter.notifyDataSetChanged();
                // The server's reply text is shown as the toast; concatenating with an empty
                // string turns even a null result into text.
                MethodsUtil.showToast("" + result);
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        });
    }
}
