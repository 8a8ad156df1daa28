/*
 * Runs the app's settings screen. It turns stored preferences, account state and two flags fetched
 * from the server into checkbox icons and visible rows. Taps either flip a local preference, open
 * another screen, or send an HTTP request whose success callback updates a field and redraws the
 * matching icon. The display-city and hide-circle flags live only in the displayCity and
 * hideCircle fields, while the close-topic flag lives in the "closeTopic" preference. Choosing a
 * home background image goes through the document picker, a cache copy, the crop screen and a copy
 * into the app's private "temp" directory, and the final path is stored under "playerBgImagePath".
 * The activity adds itself to AccountManager's bind listeners in setListeners and removes itself
 * in onDestroy.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.passwords.ActivityGestureEdit;
import com.soltenor.passwords.ActivityGestureVerify;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSpeakerList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetDisplayCityState;
import com.soltenor.ytnovel.asynctask.HttpQueryTopicCloseState;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.HttpUnBindAccount;
import com.soltenor.ytnovel.asynctask.HttpUpdateDisplayCityState;
import com.soltenor.ytnovel.asynctask.HttpUpdateHideCircleState;
import com.soltenor.ytnovel.asynctask.HttpUpdateTopicCloseState;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.compcodes.CompCodeManager;
import com.soltenor.ytnovel.cropimage.CropImageActivity;
import com.soltenor.ytnovel.dbs.LocalUserDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.push.PushManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.GdtUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesRemarkUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AccountManager.OnBindListener so that bindSuccess can redraw the screen when an
 * account gets bound while this activity is alive.
 */
public class ActivitySetting extends ActivityFrame implements AccountManager.OnBindListener {

    /**
     * Request code for the image document picker started by selectPicFromLocal; onActivityResult
     * answers it by starting the crop screen.
     */
    public static final int REQUEST_CODE_LOCAL = 19;
    /**
     * Request code for CropImageActivity; onActivityResult answers it by copying the cropped file
     * and saving its path.
     */
    public static final int CROP_IMAGE = 5023;
    public static final int RC_PERMISSION_IMPORT = 1024;

    private View llTopic, llServer, llPassword, llDisplayCity, llHideCircle, llBg, llChangeReadMode, llChangeWriteMode;
    private TextView tvDisplayCity, tvHideCircle;
    private View llReplySort;
    private TextView tvReplySort;
    /**
     * Server-side flags, where 0 means off and any non-zero value means on. Both stay 0 until
     * requestDisplayCity succeeds, so an unbound user always sees both boxes unchecked.
     */
    private int displayCity, hideCircle;
    private View llCloseTopic;
    private TextView tvCloseTopic;
    private View llFloatCheckIn;
    private TextView tvFloatCheckIn;
    private View llNightMode;
    private TextView tvNightMode;
    private View llPushSetting;
    private View llPlayerBg;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_setting);
    }

    @Override
    protected void initViews() {
        // Looks up every view field that setValuesForViews and setListeners use later;
        // findViewById returns null for an id that is not in the layout, and the later calls on
        // that field would then fail.
        llPushSetting = findViewById(R.id.llPushSetting);
        llTopic = findViewById(R.id.llTopic);
        llServer = findViewById(R.id.llServer);
        llPassword = findViewById(R.id.llPassword);
        llDisplayCity = findViewById(R.id.llDisplayCity);
        tvDisplayCity = (TextView) findViewById(R.id.tvDisplayCity);
        llHideCircle = findViewById(R.id.llHideCircle);
        tvHideCircle = (TextView) findViewById(R.id.tvHideCircle);
        llReplySort = findViewById(R.id.llReplySort);
        tvReplySort = (TextView) findViewById(R.id.tvReplySort);
        llNightMode = findViewById(R.id.llNightMode);
        tvNightMode = (TextView) findViewById(R.id.tvNightMode);
        llCloseTopic = findViewById(R.id.llCloseTopic);
        tvCloseTopic = (TextView) findViewById(R.id.tvCloseTopic);
        llFloatCheckIn = findViewById(R.id.llFloatCheckIn);
        tvFloatCheckIn = (TextView) findViewById(R.id.tvFloatCheckIn);
        llBg = findViewById(R.id.llBg);
        llPlayerBg = findViewById(R.id.llPlayerBg);
        llChangeReadMode = findViewById(R.id.llChangeReadMode);
        llChangeWriteMode = findViewById(R.id.llChangeWriteMode);
    }

    @Override
    protected void setValuesForViews() {
        // Only redraws from current state and writes nothing, so repeated calls give the same
        // result. It runs from onResume (twice), from bindSuccess and after a logout succeeds.
        tvTitle.setText("设置");
        // Only a stored value of exactly 1 counts as checked; any other value, including the
        // util's own default for a missing key, shows the unchecked icon.
        int replySort = PreferencesUtil.getInstance(mActivityFrame).getInt("ReplySort");
        if (replySort == 1) {
            tvReplySort.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
        } else {
            tvReplySort.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
        // The default of -1 marks "state not known yet", which is different from 0 (open).
        // queryCloseTopicState relies on this to decide whether to ask the server, and the icon
        // treats -1 like 0.
        int closeTopic = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
        if (closeTopic == 1) {
            tvCloseTopic.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
        } else {
            tvCloseTopic.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
        // The default is 1, so floating check-in shows as on until the user turns it off once.
        int floatCheckIn = PreferencesUtil.getInstance(mActivityFrame).getInt("floatCheckIn", 1);
        if (floatCheckIn == 1) {
            tvFloatCheckIn.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
        } else {
            tvFloatCheckIn.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
        if (BusinessUtil.isNightMode()) {
            tvNightMode.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
        } else {
            tvNightMode.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }

        // These two boxes read the in-memory fields rather than preferences, because their values
        // exist only on the server.
        if (displayCity == 0) {
            tvDisplayCity.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        } else {
            tvDisplayCity.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
        }
        if (hideCircle == 0) {
            tvHideCircle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        } else {
            tvHideCircle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
        }

        // The logout button follows whether user info is present. After startUnbindRequest clears
        // the user info and calls this method again, the button disappears.
        if (AccountManager.getInstance().getUserInfo() == null) {
            findViewById(R.id.btn1).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn1).setVisibility(View.VISIBLE);
        }
        // Runs for all three buttons whatever their visibility, so a hidden button is already
        // styled when it is shown again.
        BusinessUtil.setButtonBackground(findViewById(R.id.btn1));
        BusinessUtil.setButtonBackground(findViewById(R.id.btn2));
        BusinessUtil.setButtonBackground(findViewById(R.id.btn3));

        // When GdtUtil.isPardon() is true, both mode switches and the push settings row are
        // hidden. Otherwise exactly one switch is visible: read mode is offered when there is no
        // book or write mode is on, and write mode is offered in every other case.
        if (GdtUtil.isPardon()) {
            llChangeReadMode.setVisibility(View.GONE);
            llChangeWriteMode.setVisibility(View.GONE);
            llPushSetting.setVisibility(View.GONE);
        } else {
            if (BusinessUtil.noBook() || BusinessUtil.isWriteMode()) {
                llChangeReadMode.setVisibility(View.VISIBLE);
                llChangeWriteMode.setVisibility(View.GONE);
            } else {
                llChangeReadMode.setVisibility(View.GONE);
                llChangeWriteMode.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void setListeners() {

        llPushSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Push settings need a bound account; without one the user gets the login prompt
                // and the screen is not opened.
                if (BusinessUtil.isBindAccount() == false) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }
                Intent intent = new Intent(mActivityFrame, ActivityPushSetting.class);
                startActivity(intent);
            }
        });

        llBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBgDialog();
            }
        });
        llPlayerBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayerBgDialog();
            }
        });

        llTopic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSkinDialog();
            }
        });

        llServer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showServerDialog();
            }
        });

        llPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty stored gesture password is verified first, with "fromSetting" set so
                // the verify screen knows where it came from. That check is skipped when the named
                // package is installed, and with no password the edit screen opens directly.
                String password = BusinessUtil.getPassword();
                if (password.length() > 0 && MethodsUtil.checkAppInstalled("com.wyfc.passwordclear") == false) {
                    Intent intent = new Intent(mActivityFrame, ActivityGestureVerify.class);
                    intent.putExtra("fromSetting", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivityFrame, ActivityGestureEdit.class);
                    startActivity(intent);
                }
            }
        });

        llDisplayCity.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Changing the flag is a server call, so an unbound user is sent to login instead.
                if (BusinessUtil.isBindAccount() == false) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                // The question shown depends on the current field value. Confirming calls
                // startUpdateDisplayCityRequest, which sends the opposite value.
                String message = "你确定要开启显示自己城市的功能吗?";
                if (displayCity != 0) {
                    message = "你确定要关闭显示自己城市的功能吗?";
                }
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        startUpdateDisplayCityRequest();
                    }
                }, "取消", null, true);
            }
        });

        llHideCircle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BusinessUtil.isBindAccount() == false) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                // Works like the display-city row. Confirming calls startUpdateHideCircleRequest,
                // which sends the inverse of hideCircle.
                String message = "你确定要开启在个人主页隐藏自己的圈子的功能吗?";
                if (hideCircle != 0) {
                    message = "你确定要关闭在个人主页隐藏自己的圈子的功能吗?";
                }
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        startUpdateHideCircleRequest();
                    }
                }, "取消", null, true);
            }
        });

        llReplySort.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads, flips and writes the preference in one step, with no network call. For
                // example, a stored 1 becomes 0 and the box is drawn unchecked.
                int replySort = PreferencesUtil.getInstance(mActivityFrame).getInt("ReplySort");
                if (replySort == 1) {
                    tvReplySort.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                    replySort = 0;
                } else {
                    tvReplySort.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                    replySort = 1;
                }
                PreferencesUtil.getInstance(mActivityFrame).putInt("ReplySort", replySort);
            }
        });

        llCloseTopic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When topics are closed (1), tapping asks to reopen and passes 0 hours. When the
                // state is 0 or still unknown (-1), the user first picks how long to close them.
                int closeTopic = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
                if (closeTopic == 1) {
                    onCloseTopicClicked(0);
                } else {
                    showSelectCloseTopicTimeDialog();
                }
            }

        });

        llFloatCheckIn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same read-flip-write pattern as reply sort, but a missing key counts as 1 (on),
                // so the first tap turns it off.
                int floatCheckIn = PreferencesUtil.getInstance(mActivityFrame).getInt("floatCheckIn", 1);
                if (floatCheckIn == 1) {
                    tvFloatCheckIn.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                    floatCheckIn = 0;
                } else {
                    tvFloatCheckIn.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                    floatCheckIn = 1;
                }
                PreferencesUtil.getInstance(mActivityFrame).putInt("floatCheckIn", floatCheckIn);
            }
        });

        llNightMode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips night mode and then reads it back to choose a branch. Entering night mode
                // zeroes the custom RGB background values and stores SkinBg 1, the "custom colour"
                // row of the background dialog. Leaving it stores SkinBg 0, the default row. Both
                // branches clear the cached background drawable so it is rebuilt from the new
                // settings.
                boolean isNightMode = !BusinessUtil.isNightMode();
                BusinessUtil.setNightMode(isNightMode);
                if (BusinessUtil.isNightMode()) {
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorBgR", 0);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorBgG", 0);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorBgB", 0);

                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("SkinBg", 1);
                    GlobalManager.getInstance().setBgDrawable(null);
                } else {
                    GlobalManager.getInstance().setBgDrawable(null);
                    PreferencesUtil.getInstance(mActivityFrame).putInt("SkinBg", 0);
                }
                // Calling onResume directly re-runs setValuesForViews and the status bar colour,
                // so the night-mode icon and colours update at once.
                onResume();
            }
        });

        findViewById(R.id.btn1).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked again on tap even though setValuesForViews hides the button when user
                // info is null.
                if (AccountManager.getInstance().getUserInfo() == null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "当前处于未登录状态", "知道了", null, true);
                    return;
                }
                // Confirming calls startUnbindRequest, which does the server logout and all the
                // local clean-up.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n您确定要退出登录当前帐号吗?\n", "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        startUnbindRequest();
                    }
                }, "取消", null, true);
            }
        });

        findViewById(R.id.btn2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityManageAccounts.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn3).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancelling an account needs a bound account. The login prompt appears only if
                // the user presses the first button of this dialog.
                if (BusinessUtil.isBindAccount() == false) {
                    String message = "当前处于未登录状态，请先登录您要注销的帐号";
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, "去登录", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            AccountManager.promptLogin(mActivityFrame);
                        }
                    }, "取消", null, true);
                    return;
                }

                Intent intent = new Intent(mActivityFrame, ActivityCancelAccount.class);
                // Started for a result with ActivityBindedHomePage's request code.
                // onActivityResult here acts only on CROP_IMAGE and REQUEST_CODE_LOCAL, so other
                // codes pass through after the super call.
                startActivityForResult(intent, ActivityBindedHomePage.CODE_APPLY_CANCEL_ACCOUNT);
            }
        });

        findViewById(R.id.llAbout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityAbout.class);
                startActivity(intent);
            }
        });

        llChangeReadMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both mode switches follow the same steps: set the mode, set "forceBook" to true,
                // start the main tab with the "changeMode" extra, then finish this screen so Back
                // does not return to it.
                BusinessUtil.setWriteMode(false);
                PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("forceBook", true);
                Intent intent = new Intent(mActivityFrame, ActivityMainTab.class);
                intent.putExtra("changeMode", "true");// 告诉首页要进入哪个页面
                startActivity(intent);
                finish();
            }
        });

        llChangeWriteMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the read-mode switch above, with write mode set to true.
                BusinessUtil.setWriteMode(true);
                PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("forceBook", true);
                Intent intent = new Intent(mActivityFrame, ActivityMainTab.class);
                intent.putExtra("changeMode", "true");// 告诉首页要进入哪个页面
                startActivity(intent);
                finish();
            }
        });

        // Registration that lets bindSuccess run. It must be matched by the removal in onDestroy,
        // or the manager keeps a reference to this destroyed activity.
        AccountManager.getInstance().getBindListeners().add(this);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {
        // Each request checks for itself whether it is needed: requestDisplayCity returns when no
        // account is bound, and queryCloseTopicState returns once a close-topic state other than
        // -1 is cached.
        requestDisplayCity();
        queryCloseTopicState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws at once and then again 200 ms later through the frame's mHandler. The posted
        // runnable is not removed, so it also runs if the activity finishes within that delay.
        setValuesForViews();
        BusinessUtil.setStatusBarColor(this);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setValuesForViews();
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the add at the end of setListeners.
        AccountManager.getInstance().getBindListeners().remove(this);
    }

    /**
     * 请求露脸城市
     */
    private void requestDisplayCity() {
        // Without a bound account there is nothing to fetch; displayCity and hideCircle keep their
        // current values, 0 on a fresh screen.
        if (BusinessUtil.isBindAccount() == false) {
            return;
        }
        showProgressDialog("正在获取配置...", null);
        // Only the two-argument success callback is filled in, because the task object is needed
        // to read hideCircle. The one-argument overload is left empty.
        HttpGetDisplayCityState.runTask(new OnHttpRequestListener<Integer>() {

            @Override
            public void responseSuccess(Integer value) {

            }

            @Override
            public void responseSuccess(Integer state, HttpRequestBaseTask<Integer> task) {
                // Each callback returns early if the activity is finishing, so no view or progress
                // dialog of a closing screen is touched.
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                displayCity = state;
                if (state == 0) {
                    tvDisplayCity.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                } else {
                    tvDisplayCity.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                }
                // One response carries both flags. The cast holds because this listener was handed
                // to HttpGetDisplayCityState.runTask.
                HttpGetDisplayCityState curTask = (HttpGetDisplayCityState) task;
                hideCircle = curTask.getHideCircle();
                if (hideCircle == 0) {
                    tvHideCircle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                } else {
                    tvHideCircle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                }
            }

            // On failure or exception only the progress dialog closes, and both boxes keep their
            // previous icons.
            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * 显示服务器对话框
     */
    private void showServerDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_select_server, null);
        // The dialog is as wide as the screen minus 40 dp of margin. For example, 1080 px at
        // density 3.0 gives 1080 − 120 = 960 px.
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTitle.setText("设置服务器");
        ListView listView = (ListView) view.findViewById(R.id.listView);
        ArrayList<ModelFunction> list = new ArrayList<ModelFunction>();
        ModelFunction model = new ModelFunction();
        model.setName("使用服务器1");
        list.add(model);
        model = new ModelFunction();
        model.setName("使用服务器2");
        list.add(model);
        model = new ModelFunction();
        model.setName("使用服务器3");
        list.add(model);
        model = new ModelFunction();
        model.setName("使用服务器4");
        list.add(model);
        // The stored "Server" value indexes the four-row list directly, so it must be between 0
        // and 3 or list.get throws.
        int server = PreferencesUtil.getInstance(mActivityFrame).getInt("Server", 0);
        AdapterSpeakerList adapter = new AdapterSpeakerList(list, mActivityFrame);
        adapter.setCurSpeaker(list.get(server));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示主页皮肤对话框
     */
    private void showSkinDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_select_page_mode, null);
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTitle.setText("设置主题皮肤");
        ListView listView = (ListView) view.findViewById(R.id.listView);
        ArrayList<ModelFunction> list = new ArrayList<ModelFunction>();
        ModelFunction model = new ModelFunction();
        model.setName("浅紫色");
        list.add(model);
        model = new ModelFunction();
        model.setName("深紫色");
        list.add(model);
        model = new ModelFunction();
        model.setName("淡蓝色");
        list.add(model);
        model = new ModelFunction();
        model.setName("深蓝色");
        list.add(model);
        model = new ModelFunction();
        model.setName("粉色");
        list.add(model);
        model = new ModelFunction();
        model.setName("自定义");
        list.add(model);
        // Stored skin values do not follow row order. Value 0 marks row 0, 1 marks row 3, 2 marks
        // row 2, 3 marks row 5 (custom), 4 marks row 1 and 5 marks row 4. The default of 5 marks
        // the pink row, and any other value marks no row.
        int skin = PreferencesUtil.getInstance(mActivityFrame).getInt("Skin", 5);
        AdapterSpeakerList adapter = new AdapterSpeakerList(list, mActivityFrame);
        if (skin == 0) {
            adapter.setCurSpeaker(list.get(0));
        } else if (skin == 1) {
            adapter.setCurSpeaker(list.get(3));
        } else if (skin == 2) {
            adapter.setCurSpeaker(list.get(2));
        } else if (skin == 3) {
            adapter.setCurSpeaker(list.get(5));
        } else if (skin == 4) {
            adapter.setCurSpeaker(list.get(1));
        } else if (skin == 5) {
            adapter.setCurSpeaker(list.get(4));
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
                dialog.dismiss();
                // The reverse mapping turns a tapped row into the stored value. For example,
                // tapping row 3 stores 1 and tapping row 1 stores 4.
                if (index == 0) {
                    MethodsUtil.showToast("已切换为浅紫色");
                    PreferencesUtil.getInstance(mActivityFrame).putInt("Skin", 0);
                    // Re-applies the theme on this screen, and updates the status bar of
                    // ActivityMainTab's static instance when one exists.
                    mActivityFrame.onResume();
                    if (ActivityMainTab.mInstance != null) {
                        ActivityMainTab.mInstance.updateStatusBarColor();
                    }
                } else if (index == 3) {
                    MethodsUtil.showToast("已切换为深蓝色");
                    PreferencesUtil.getInstance(mActivityFrame).putInt("Skin", 1);
                    mActivityFrame.onResume();
                    if (ActivityMainTab.mInstance != null) {
                        ActivityMainTab.mInstance.updateStatusBarColor();
                    }
                } else if (index == 2) {
                    MethodsUtil.showToast("已切换为淡蓝色");
                    PreferencesUtil.getInstance(mActivityFrame).putInt("Skin", 2);
                    mActivityFrame.onResume();
                    if (ActivityMainTab.mInstance != null) {
                        ActivityMainTab.mInstance.updateStatusBarColor();
                    }
                } else if (index == 1) {
                    MethodsUtil.showToast("已切换为深紫色");
                    PreferencesUtil.getInstance(mActivityFrame).putInt("Skin", 4);
                    mActivityFrame.onResume();
                    if (ActivityMainTab.mInstance != null) {
                        ActivityMainTab.mInstance.updateStatusBarColor();
                    }
                } else if (index == 4) {
                    MethodsUtil.showToast("已切换为粉色");
                    PreferencesUtil.getInstance(mActivityFrame).putInt("Skin", 5);
                    mActivityFrame.onResume();
                    if (ActivityMainTab.mInstance != null) {
                        ActivityMainTab.mInstance.updateStatusBarColor();
                    }
                } else {
                    // Row 5 writes no "Skin" value here and opens the custom colour screen
                    // instead.
                    Intent intent = new Intent(mActivityFrame, ActivitySelfDefineColor.class);
                    startActivity(intent);
                }
                // Runs after every branch, including the custom-colour one.
                onResume();
            }
        });
        dialog.show();
    }

    /**
     * 显示背景对话框
     */
    private void showBgDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_select_page_mode, null);
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTitle.setText("设置背景颜色");
        ListView listView = (ListView) view.findViewById(R.id.listView);
        ArrayList<ModelFunction> list = new ArrayList<ModelFunction>();
        ModelFunction model = new ModelFunction();
        model.setName("默认");
        list.add(model);
        model = new ModelFunction();
        model.setName("自定义颜色");
        list.add(model);
        model = new ModelFunction();
        model.setName("自定义图片");
        list.add(model);
        // "SkinBg" indexes the three rows, so it must be 0, 1 or 2. Night mode writes 1 and
        // leaving night mode writes 0.
        int skinBg = PreferencesUtil.getInstance(mActivityFrame).getInt("SkinBg", 0);
        AdapterSpeakerList adapter = new AdapterSpeakerList(list, mActivityFrame);
        adapter.setCurSpeaker(list.get(skinBg));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
                dialog.dismiss();
                // Only the default row is applied here, by clearing the cached drawable and
                // storing 0. Rows 1 and 2 open their own screens and store nothing in this
                // listener.
                if (index == 0) {
                    MethodsUtil.showToast("已切换为默认背景");
                    GlobalManager.getInstance().setBgDrawable(null);
                    PreferencesUtil.getInstance(mActivityFrame).putInt("SkinBg", index);
                    mActivityFrame.onResume();
                } else if (index == 1) {
                    Intent intent = new Intent(mActivityFrame, ActivitySelfDefineBgColor.class);
                    startActivity(intent);
                } else if (index == 2) {
                    Intent intent = new Intent(mActivityFrame, ActivitySelfDefineBgImage.class);
                    startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示主页背景图片对话框
     */
    private void showPlayerBgDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_select_page_mode, null);
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTitle.setText("设置主页背景图片");
        ListView listView = (ListView) view.findViewById(R.id.listView);
        ArrayList<ModelFunction> list = new ArrayList<ModelFunction>();
        ModelFunction model = new ModelFunction();
        model.setName("默认图片");
        list.add(model);
        model = new ModelFunction();
        model.setName("从相册选取");
        list.add(model);
        AdapterSpeakerList adapter = new AdapterSpeakerList(list, mActivityFrame);

        // An empty stored path marks "default image" and any non-empty path marks "from album".
        // The file at that path is not checked.
        String imagePath = PreferencesUtil.getInstance(mActivityFrame).getString("playerBgImagePath", "");
        if (imagePath.length() == 0) {
            adapter.setCurSpeaker(list.get(0));
        } else {
            adapter.setCurSpeaker(list.get(1));
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
                dialog.dismiss();
                if (index == 0) {
                    MethodsUtil.showToast("已切换为默认图片");
                    // Resetting clears both the cached drawable and the stored path, so the next
                    // check of the path finds it empty.
                    GlobalManager.getInstance().setPlayerBgDrawable(null);
                    PreferencesUtil.getInstance(mActivityFrame).putString("playerBgImagePath", "");
                } else if (index == 1) {
                    // Starts the picker, crop and save chain that ends in onActivityResult.
                    selectPicFromLocal();
                }
            }
        });
        dialog.show();
    }

    /**
     * 点击关闭/打开动态
     */
    private void onCloseTopicClicked(int time) {
        // Reads the state when the dialog is shown, and the confirm callback uses this value. When
        // topics are closed (1) the reopen question is shown and hour is 0. Otherwise the close
        // question includes the chosen hours.
        final int closeTopic = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
        final int hour = time;
        String message = "你确定要关闭社区动态/兴趣圈子吗?\n关闭后不能进入动态和圈子,且" + hour + "小时后才能再次打开";
        if (closeTopic == 1) {
            message = "你确定要打开社区动态/兴趣圈子吗?";
        }
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, "确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Passes the current state, not the target one, with force 0; the request maps -1
                // and 0 both to 0.
                startUpdateTopicCloseStateRequest(closeTopic, hour, 0);
            }
        }, "取消", null, true);

    }

    /**
     * 显示选择关闭动态的时长
     */
    private void showSelectCloseTopicTimeDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_close_topic_time, null);
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        // Tapping outside does not close the dialog; only the two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

        View ll1 = view.findViewById(R.id.ll1);
        View ll2 = view.findViewById(R.id.ll2);
        View ll3 = view.findViewById(R.id.ll3);
        View ll4 = view.findViewById(R.id.ll4);

        final ImageView ivState1 = (ImageView) view.findViewById(R.id.ivState1);
        final ImageView ivState2 = (ImageView) view.findViewById(R.id.ivState2);
        final ImageView ivState3 = (ImageView) view.findViewById(R.id.ivState3);
        final ImageView ivState4 = (ImageView) view.findViewById(R.id.ivState4);
        // Each icon uses the selector drawable, so setSelected alone switches between the checked
        // and unchecked images.
        ivState1.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
        ivState2.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
        ivState3.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
        ivState4.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());

        // The four rows act as a radio group: each click selects its own icon and clears the other
        // three.
        ll1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivState1.setSelected(true);
                ivState2.setSelected(false);
                ivState3.setSelected(false);
                ivState4.setSelected(false);
            }
        });

        ll2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivState1.setSelected(false);
                ivState2.setSelected(true);
                ivState3.setSelected(false);
                ivState4.setSelected(false);
            }
        });

        ll3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivState1.setSelected(false);
                ivState2.setSelected(false);
                ivState3.setSelected(true);
                ivState4.setSelected(false);
            }
        });

        ll4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivState1.setSelected(false);
                ivState2.setSelected(false);
                ivState3.setSelected(false);
                ivState4.setSelected(true);
            }
        });

        Button btn1 = (Button) view.findViewById(R.id.buttonOne);
        Button btn2 = (Button) view.findViewById(R.id.buttonTwo);
        btn2.setTextColor(BusinessUtil.getButtonTextColor());
        btn1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 如果1 2 3 4都未选中
                if (ivState1.isSelected() == false && ivState2.isSelected() == false && ivState3.isSelected() == false && ivState4.isSelected() == false) {
                    // Nothing is sent until one duration is chosen, and the dialog stays open.
                    MethodsUtil.showToast("请选择关闭动态的时长");
                    return;
                }
                dialog.dismiss();

                // Each row maps to a number of hours: row 1 is 1, row 2 is 24 (one day), row 3 is
                // 240 (ten days) and row 4 is 720 (thirty days). For example, choosing row 3 asks
                // to close topics for 240 hours.
                int hour = 1;
                if (ivState1.isSelected()) {
                    hour = 1;
                } else if (ivState2.isSelected()) {
                    hour = 24;
                } else if (ivState3.isSelected()) {
                    hour = 240;
                } else if (ivState4.isSelected()) {
                    hour = 720;
                }
                onCloseTopicClicked(hour);
            }
        });
        dialog.show();
    }

    /**
     * 请求关闭动态状态
     */
    private void queryCloseTopicState() {
        // Asks the server only when the cached state is still -1. Once any other value is stored,
        // the preference is taken as the answer.
        int closeTopic = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
        if (closeTopic != -1) {
            return;
        }
        HttpQueryTopicCloseState.runTask(new OnHttpRequestListener<Integer>() {

            @Override
            public void responseSuccess(Integer value) {

            }

            @Override
            public void responseSuccess(Integer value, HttpRequestBaseTask<Integer> task) {
                if (isFinishing()) {
                    return;
                }

                // Ignores the value passed in and reads the preference again to draw the icon.
                int closeTopic = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
                if (closeTopic == 1) {
                    tvCloseTopic.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                } else {
                    tvCloseTopic.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                }
            }

            // Failures and exceptions do nothing, so the preference stays -1 and the next visit to
            // this screen queries again.
            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {

            }

            @Override
            public void responseException(Exception e, Object tag) {

            }
        });
    }

    /**
     * 发送请求
     */
    private void startUpdateDisplayCityRequest() {
        // The target is the inverse of the field: 0 becomes 1 and any non-zero value becomes 0. It
        // is sent as a decimal string.
        int state = 0;
        if (displayCity == 0) {
            state = 1;
        }
        final int tempState = state;
        showProgressDialog("正在发送请求...", null);
        HttpUpdateDisplayCityState.runTask(state + "", new OnHttpRequestListener<String>() {

            @Override
            public void responseSuccess(String value) {
                if (isFinishing()) {
                    return;
                }
                // On success the toast shows the server's reply text, and only then are the field
                // and icon moved to the target. A failure leaves both as they were.
                dismissProgressDialog();
                MethodsUtil.showToast("" + value);
                displayCity = tempState;
                if (displayCity == 0) {
                    tvDisplayCity.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                } else {
                    tvDisplayCity.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                }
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
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * 发送请求
     */
    private void startUpdateHideCircleRequest() {
        // Same inversion as for display city: hideCircle 0 sends "1", and any other value sends
        // "0".
        int state = 0;
        if (hideCircle == 0) {
            state = 1;
        }
        final int tempState = state;
        showProgressDialog("正在发送请求...", null);
        HttpUpdateHideCircleState.runTask(state + "", new OnHttpRequestListener<String>() {

            @Override
            public void responseSuccess(String value) {
                if (isFinishing()) {
                    return;
                }
                // On success hideCircle takes the target value and the icon is redrawn; on failure
                // or exception only the progress dialog closes.
                dismissProgressDialog();
                MethodsUtil.showToast("" + value);
                hideCircle = tempState;
                if (hideCircle == 0) {
                    tvHideCircle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                } else {
                    tvHideCircle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                }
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
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Holds the newest close-state task. Callbacks from any other task are ignored, and cancelling
     * the progress dialog sets this to null so even the current task's callbacks are ignored.
     */
    private HttpUpdateTopicCloseState mHttpUpdateTopicCloseState;// 设置动态关闭状态请求任务

    /**
     * 发送设置动态关闭状态请求
     */
    private void startUpdateTopicCloseStateRequest(final int closeTopic, final int time, final int force) {
        // Only a stored 1 is sent as 1; both 0 and -1 are sent as 0.
        int state = 0;
        if (closeTopic == 1) {
            state = 1;
        }
        // Cancelling this progress dialog sets the task field to null, so a late reply no longer
        // matches and is dropped.
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpUpdateTopicCloseState = null;
            }
        });
        mHttpUpdateTopicCloseState = HttpUpdateTopicCloseState.runTask(state, time, force, new OnHttpRequestListener<Integer>() {

            @Override
            public void responseSuccess(Integer value) {

            }

            @Override
            public void responseSuccess(Integer value, HttpRequestBaseTask<Integer> task) {
                if (isFinishing()) {
                    return;
                }
                // A reply from a task that has been replaced or cancelled is dropped without
                // closing the dialog.
                if (task != mHttpUpdateTopicCloseState) {
                    return;
                }

                dismissProgressDialog();
                // Redraws from the preference rather than from the value passed in.
                int closeTopic = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
                if (closeTopic == 1) {
                    tvCloseTopic.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                } else {
                    tvCloseTopic.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (isFinishing()) {
                    return;
                }
                // Here the tag argument is compared with the field. If they are not the same
                // object, the failure is ignored.
                if (tag != mHttpUpdateTopicCloseState) {
                    return;
                }
                dismissProgressDialog();

                // A failure message containing the force-open phrase offers a retry. Any other
                // non-empty message is only shown, and a null or empty message shows nothing.
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0 && failed.getValue().contains("强制打开")) {
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", failed.getValue(), "强制打开", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                            // The retry keeps the same state and hours and sets force to 1. It
                            // starts a new task, which replaces the field, so only the retry's
                            // callbacks are handled from then on.
                            startUpdateTopicCloseStateRequest(closeTopic, time, 1);
                        }
                    }, "取 消", null, true);
                } else if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (isFinishing()) {
                    return;
                }
                if (tag != mHttpUpdateTopicCloseState) {
                    return;
                }
                dismissProgressDialog();
                if (e != null) {
                    // The dialog shows the exception's class, not its message.
                    String message = "设置失败," + e.getClass();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                }
            }
        });
    }

    /**
     * 从相册选取图片
     */
    public void selectPicFromLocal() {
        try {
            // Asks the system document picker for any openable image. If no app can handle this
            // intent, the exception is caught and a toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_CODE_LOCAL);
        } catch (Exception e) {
            e.printStackTrace();
            MethodsUtil.showToast("无法打开图片选择器");
        }
    }

    /**
     * 发送登出请求
     */
    private void startUnbindRequest() {
        showProgressDialog("正在发送请求...", null);
        HttpUnBindAccount.runTask(new OnHttpRequestListener<String>() {

            @Override
            public void responseSuccess(String value) {

            }

            @Override
            public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
                // The local user record is deleted by openId before user info is set to null,
                // because that id is read from the user info.
                if (AccountManager.getInstance().getUserInfo() != null) {
                    LocalUserDao.getInstance().deleteUser(AccountManager.getInstance().getUserInfo().getOpenId());
                }
                // 登出的时候也登出IM
                UserManager.getInstance().logout();
                // After the server logout the local state is cleared step by step: IM and push
                // sessions, the current room, the topic blacklist, remark preferences and the
                // in-memory remark users.
                PushManager.getInstance().logout();
                CompCodeManager.getInstance().resetRoom(null);
                GlobalManager.getInstance().setTopicBlackListArray(null);
                // 重置备注
                PreferencesRemarkUtil.getInstance(MyApp.mInstance).clear();
                GlobalManager.getInstance().getRemarkUsers().clear();
                // 登出的时候重置
                AccountManager.getInstance().setUserInfo(null);

                // 登出的时候重置
                PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", "");
                // The remaining account fields are reset to empty strings, null, 0 or false, so
                // later reads see a logged-out user.
                PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId", "");
                PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId", "");
                PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", null);
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone", 0);
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", 0);
                PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isVip", false);
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight", 0);
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", 0);
                PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", "");

                // This handler has no isFinishing check. setValuesForViews then hides the logout
                // button, because user info is now null.
                dismissProgressDialog();
                MethodsUtil.showToast("退出登录成功");
                setValuesForViews();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // Unlike the other handlers, the dialog closes before the isFinishing check. A
                // null failure closes the dialog and shows nothing else.
                dismissProgressDialog();
                if (isFinishing() || failed == null) {
                    return;
                }
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + failed.getValue(), "知道了", null, true);
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
                if (isFinishing() || e == null) {
                    return;
                }
                // A null exception message is shown as the text "null", because of the string
                // concatenation.
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + e.getMessage(), "知道了", null, true);
            }
        });
    }

    @Override
    public void bindSuccess() {
        // Redraws only from local state. displayCity and hideCircle are not fetched again and keep
        // whatever values they had before the bind.
        setValuesForViews();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop output is copied to a fixed file, playerBg.jpg in the private "temp" directory,
        // so each new image overwrites the last. If the copy throws, the error is only printed and
        // the path is still saved.
        if (resultCode == RESULT_OK && requestCode == CROP_IMAGE) {
            // 裁剪完毕并保存成功后回调
            String path = data.getStringExtra("output_path");
            String localPath = MyApp.mInstance.getDir("temp", Context.MODE_PRIVATE) + File.separator + "playerBg.jpg";
            try {
                FileUtil.copyFile(path, localPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the cached drawable makes the next use load the image from the newly saved
            // path.
            GlobalManager.getInstance().setPlayerBgDrawable(null);
            PreferencesUtil.getInstance(mActivityFrame).putString("playerBgImagePath", localPath);
            MethodsUtil.showToast("设置成功");
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOCAL) {
            // A null intent returns silently, while a null URI shows a toast.
            if (data == null) {
                return;
            }
            // 用户从图库选择图片返回
            // 获取到用户所选图片的Uri
            Uri uri = data.getData();
            if (uri == null) {
                MethodsUtil.showToast("没有获取到图片");
                return;
            }

            // 对选择照片做临时副本
            String originImagePath = ConstantsUtil.IMAGE_CACHE_DIR + System.currentTimeMillis() + "_image.jpg";
            FileUtil.writeUriToPrivateFile(uri, originImagePath);
            String targetPath = ConstantsUtil.IMAGE_CACHE_DIR + System.currentTimeMillis() + "_cropImage.jpg";
            // Crops at a fixed 17:10 ratio with a 680 × 400 output, which keeps that ratio (680 /
            // 400 = 1.7). The result comes back under CROP_IMAGE.
            Intent cropIntent = CropImageActivity.createIntentWithFixedRatio(mActivityFrame, originImagePath, targetPath, 17, 10, 680, 400);
            // 将本地图片路径传入剪切Activity，进行裁剪图片
            startActivityForResult(cropIntent, CROP_IMAGE);
        }
    }
}
