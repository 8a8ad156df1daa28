/*
 * Lists the login records saved on this device and lets the user switch to one, add a new one
 * (capped at 10) or delete one. Every list change edits mUsers in place and then notifies the
 * adapter, which was built on that same list. Switching with no active session logs straight in
 * with the record's open id. With a session, it first sends an unbind request, clears the
 * messaging, push, cache, preference and TTS state, then logs in 50 ms later. The activity
 * registers itself as a bind listener in setListeners and unregisters in onDestroy; bindSuccess
 * reloads the list after 500 ms.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterManageAccountsList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpLoginByOI;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpUnBindAccount;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.compcodes.CompCodeManager;
import com.soltenor.ytnovel.dbs.LocalUserDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelLocalUser;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.push.PushManager;
import com.soltenor.ytnovel.tts.TtsManager;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesRemarkUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityManageAccounts extends ActivityFrame implements AccountManager.OnBindListener {

    private ListView listView;

    /**
     * Shared with the adapter, so it is only ever cleared, refilled or trimmed, never replaced,
     * and each change must be followed by notifyDataSetChanged.
     */
    private List<ModelLocalUser> mUsers;

    private AdapterManageAccountsList adapter;

    /**
     * The login task whose results still count; callbacks compare their task against it, and
     * cancelling the progress dialog sets it to null so late results are dropped.
     */
    private HttpLoginByOI mHttpLoginByOI;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_manage_accounts);
    }

    @Override
    protected void initValues() {
        mUsers = new ArrayList<ModelLocalUser>();
        adapter = new AdapterManageAccountsList(mUsers, mActivityFrame);
    }


    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);

        if (AccountManager.getInstance().getUserInfo() == null) {
            tvTitle.setText("点击登录帐号");
        } else {
            tvTitle.setText("点击切换登录帐号");
        }

        btnRight.setText("新增帐号");
        btnRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions outside the current list are ignored rather than indexing past its
                // end.
                if (position < 0 || position >= mUsers.size()) {
                    return;
                }

                final ModelLocalUser localUser = mUsers.get(position);
                // Tapping the account that is already signed in does nothing; only a different
                // open id, or having no session at all, brings up the confirm dialog.
                if (AccountManager.getInstance().getUserInfo() == null || !AccountManager.getInstance().getUserInfo().getOpenId().equals(localUser.getOpenId())) {
                    String content = "你确定要切换登录到帐号“" + localUser.getNickName() + "”吗？";
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", content, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // The session is checked again when the button is pressed, so the
                            // branch follows the state at that moment rather than when the row was
                            // tapped.
                            if (AccountManager.getInstance().getUserInfo() == null) {
                                startLogin(localUser);
                            } else {
                                startUnbindRequest(localUser);
                            }
                        }
                    }, "取消", null, true);
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 10 records stored, the limit dialog shows and no login prompt opens; with
                // 9, adding is still allowed.
                if (mUsers.size() >= 10) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "最多支持10个帐号", "知道了", null, true);
                    return;
                }

                AccountManager.promptLoginByPassword(mActivityFrame);
            }
        });

        // Paired with the removal in onDestroy so the manager does not keep calling into a
        // destroyed activity.
        AccountManager.getInstance().getBindListeners().add(this);
    }

    @Override
    protected void initOver() {
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so a record added through the login prompt shows up on return.
        updateUsers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().getBindListeners().remove(this);
    }

    private void updateUsers() {

        mUsers.clear();
        mUsers.addAll(LocalUserDao.getInstance().getLocalUsers());
        adapter.notifyDataSetChanged();
    }

    /**
     * Signs the current account out on the server, then clears its local state and logs in as
     * localUser; on failure the dialog shows the server's message or the exception message, and
     * the current session is left as it was.
     */
    private void startUnbindRequest(final ModelLocalUser localUser) {

        showProgressDialog("正在发送请求...", null);
        // Only the two-argument success callback does any work; the one-argument one is left
        // empty.
        HttpUnBindAccount.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {

            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {

                // 退出消息系统
                UserManager.getInstance().logout();
                // 退出推送系统
                PushManager.getInstance().logout();
                // 重置房间的缓存
                CompCodeManager.getInstance().resetRoom(null);
                // 重置缓存的屏蔽的话题Id集合
                GlobalManager.getInstance().setTopicBlackListArray(null);

                // The stored remarks and the in-memory remark users are cleared together so
                // neither outlives the account they belonged to.
                PreferencesRemarkUtil.getInstance(MyApp.mInstance).clear();
                GlobalManager.getInstance().getRemarkUsers().clear();

                // Cleared before the new login starts, so this screen treats the app as signed out
                // until the login succeeds.
                AccountManager.getInstance().setUserInfo(null);

                PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", "");
                PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId", "");
                PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId", "");
                PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", null);

                PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone", 0);
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", 0);
                PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isVip", false);
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight", 0);
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", 0);

                PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", "");
                PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo", "");

                TtsManager.getInstance().resetTts();

                // All the cleanup above runs even if the activity is finishing; only the UI steps
                // below are skipped.
                if (isFinishing()) return;

                dismissProgressDialog();

                // The login runs 50 ms later through mHandler, after this callback has returned
                // and its progress dialog has been dismissed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLogin(localUser);
                    }
                }, 50);
            }

            @Override
            public void responseFailed(ModelHttpFailed httpFailed, Object task) {
                dismissProgressDialog();

                // The dialog is dismissed before this check, so a finishing activity or a null
                // failure closes it without showing a message.
                if (isFinishing() || httpFailed == null) return;
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + httpFailed.getValue(), "知道了", null, true);
            }

            @Override
            public void responseException(Exception e, Object task) {
                dismissProgressDialog();
                if (isFinishing() || e == null) return;

                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + e.getMessage(), "知道了", null, true);
            }
        });
    }

    /**
     * Logs in with the record's stored open id and closes the screen on success; results from a
     * task that has been cancelled or replaced are ignored.
     */
    private void startLogin(final ModelLocalUser user) {

        if (isFinishing()) {
            return;
        }

        showProgressDialog("正在登录...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpLoginByOI = null;
            }
        });

        mHttpLoginByOI = HttpLoginByOI.runTask(user.getOpenId(), new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
            @Override
            public void responseSuccess(ModelUserInfo result) {

            }

            @Override
            public void responseSuccess(ModelUserInfo result, HttpRequestBaseTask<ModelUserInfo> task) {
                // Drops results from a task that was cancelled or replaced by a newer startLogin
                // call.
                if (mHttpLoginByOI != task || isFinishing()) return;

                MethodsUtil.showToast("登录成功");
                dismissProgressDialog();
                finish();
            }

            @Override
            public void responseFailed(ModelHttpFailed httpFailed, Object task) {
                if (mHttpLoginByOI != task || isFinishing()) return;

                dismissProgressDialog();

                // A failure with no text just closes the progress dialog without showing anything.
                if (httpFailed == null || httpFailed.getValue() == null || httpFailed.getValue().length() <=0) {
                    return;
                }

                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", httpFailed.getValue(), "知道了", null, true);
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (mHttpLoginByOI != task || isFinishing()) return;

                dismissProgressDialog();

                if (e == null) return;
                // Only the exception's class is shown, not its message.
                String content = "登录失败," + String.valueOf(e.getClass());
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", content, "知道了", null, true);
            }
        });
    }

    /**
     * Removes only the local login record after confirmation; the session is not touched, even
     * when the deleted record is the signed-in account.
     */
    public void deleteUser(final ModelLocalUser user) {

        String content = "此处删除只是删除本地登录记录，不会影响帐号可用性，删除记录后需要重新登录。如果您在别人手机上登录了帐号，登录后一定要删除登录记录或者退出登录。\n\n你确定要删除帐号“" + user.getNickName() + "“的记录吗？";
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", content, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LocalUserDao.getInstance().deleteUser(user.getOpenId());
                // The entry is also removed from the in-memory list, so the view updates without
                // reloading from the DAO.
                mUsers.remove(user);
                adapter.notifyDataSetChanged();
            }
        }, "取消", null, true);
    }

    @Override
    public void bindSuccess() {

        // The list is reloaded 500 ms after a bind succeeds rather than at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUsers();
            }
        }, 500);
    }
}
