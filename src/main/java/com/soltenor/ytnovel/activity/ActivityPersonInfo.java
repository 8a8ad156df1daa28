/*
 * Shows a list of three personal-data entries: device identifiers, account details and membership
 * purchase records. Each entry is a ModelFunction whose click listener builds a ModelPersonInfo
 * and opens ActivityPersonInfoDetail with it. The device entry builds its text locally. The
 * account and purchase entries first check BusinessUtil.isBindAccount(). When bound, they fetch
 * data behind a progress dialog and open the detail page only from the success callback. The
 * purchase entry may first ask for a membership type through a dialog, unless GdtUtil.isPardon()
 * is true, in which case type 1 is used directly.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterGuangChangList;
import com.soltenor.ytnovel.asynctask.HttpGetBuyVipHistory;
import com.soltenor.ytnovel.asynctask.HttpGetMyInfo;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBuyVipHistory;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelPersonInfo;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.GdtUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityPersonInfo extends ActivityFrame {

    private ListView listView;
    private AdapterGuangChangList adapter;
    /**
     * Backs both the adapter and the item-click handler, so a list row's position is also its
     * index into this list.
     */
    private List<ModelFunction> functions;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_person_info);
    }

    @Override
    protected void initValues() {
        // The list and adapter are created here and attached in setAdapters, so this must run
        // before setAdapters. Entries are added after the adapter is built; they are visible
        // because the adapter holds this same list instance.
        functions = new ArrayList<>();
        adapter = new AdapterGuangChangList(functions, mActivityFrame);


        // Entry 1: device identification text, built entirely on the device with no request.
        ModelFunction fun_1 = new ModelFunction();
        fun_1.setName("设备标识信息");
        fun_1.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                ModelPersonInfo info = new ModelPersonInfo();
                info.setName("设备标识信息");

                String s = "使用目的：用户统计分析，账号安全。\n\n信息内容：\n";

                // The label comes from the stored deviceIDType preference, falling back to "oaid"
                // when it is unset, and is followed by the value of MethodsUtil.getDeviceID().
                s = s + PreferencesUtil.getInstance(mActivityFrame).getString("deviceIDType", "oaid") + "：" + MethodsUtil.getDeviceID();
                s += ("\nosVersion：" + Build.VERSION.RELEASE);
                s += ("\nbrand：" + Build.BRAND);
                s += ("\nmodel：" + Build.MODEL);
                s += ("\nproduct：" + Build.PRODUCT);

                info.setDetail(s);


                Intent intent = new Intent(mActivityFrame, ActivityPersonInfoDetail.class);
                // The key "info" must match ActivityPersonInfoDetail.INFO, which the detail page
                // reads.
                intent.putExtra("info", info);
                startActivity(intent);

            }
        });
        functions.add(fun_1);

        // Entry 2: account details; the text depends on whether an account is bound.
        ModelFunction fun_4 = new ModelFunction();
        fun_4.setName("用户帐号相关信息");
        fun_4.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                final ModelPersonInfo info = new ModelPersonInfo();
                info.setName("用户帐号相关信息");
                StringBuilder detail = new StringBuilder("使用目的：用户注册\n\n信息内容：");
                // With no bound account, no request is sent and the page opens at once with a
                // login hint appended to the purpose header.
                if (!BusinessUtil.isBindAccount()) {
                    detail.append("\n当前未登录，请登录后查看用户帐号相关信息");
                    info.setDetail(detail.toString());
                    Intent intent = new Intent(mActivityFrame, ActivityPersonInfoDetail.class);
                    intent.putExtra("info", info);
                    startActivity(intent);
                } else {
                    // The progress dialog is shown before the request, and each of the three
                    // handled callbacks dismisses it.
                    showProgressDialog("请求数据，请稍候", null);
                    HttpGetMyInfo.runTask(AccountManager.getInstance().getUserInfo().getOpenId(),
                            new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
                                @Override
                                public void responseSuccess(ModelUserInfo result, HttpRequestBaseTask<ModelUserInfo> task) {
                                    dismissProgressDialog();

                                    // Fields are appended after the shared purpose header, each on
                                    // its own line.
                                    detail.append("\n昵称：" + result.getNickName());
                                    detail.append("\n帐号：" + result.getYuetingNumber());
                                    detail.append("\n个性签名：" + result.getSignature());
                                    detail.append("\n性别：");
                                    // A sex code of 0 selects the first label; every other value
                                    // selects the second.
                                    if (result.getSex() == 0) {
                                        detail.append("男");
                                    } else {
                                        detail.append("女");
                                    }
                                    detail.append("\nQQ：" + result.getQq());
                                    detail.append("\n微信：" + result.getWeixin());
                                    detail.append("\n微博：" + result.getWeibo());
                                    detail.append("\n手机号：" + result.getPhoneNum());


                                    info.setDetail(detail.toString());
                                    Intent intent = new Intent(mActivityFrame, ActivityPersonInfoDetail.class);
                                    intent.putExtra("info", info);
                                    // The avatar URL is passed only when non-null; the detail page
                                    // also ignores an empty string.
                                    if (result.getHeaderUrl() != null) {
                                        intent.putExtra("head", result.getHeaderUrl());
                                    }
                                    startActivity(intent);

                                }

                                // This overload is left empty; the page is opened only from the
                                // two-argument success callback above.
                                @Override
                                public void responseSuccess(ModelUserInfo result) {

                                }

                                // On failure or exception the dialog closes and nothing else
                                // happens: no page opens and no message is shown here.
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
        });
        functions.add(fun_4);

        // Entry 3: membership purchase records. When an account is bound, the page title is set
        // later by showSelectType.
        ModelFunction fun_5 = new ModelFunction();
        fun_5.setName("用户会员购买记录");
        fun_5.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                ModelPersonInfo info = new ModelPersonInfo();
                StringBuilder detail = new StringBuilder("使用目的：记录用户购买信息\n\n信息内容：");
                if (!BusinessUtil.isBindAccount()) {
                    detail.append("\n当前未登录，请登录后查看购买记录");
                    info.setDetail(detail.toString());
                    Intent intent = new Intent(mActivityFrame, ActivityPersonInfoDetail.class);
                    intent.putExtra("info", info);
                    startActivity(intent);
                } else {
                    // The type choice and the request happen in showSelectType and
                    // startVipRequest. Both receive this info and builder so they can append to
                    // the same header.
                    showSelectType(info, detail);
                }
            }
        });
        functions.add(fun_5);

    }
    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("个人信息收集清单");
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose entry has no listener do nothing when tapped.
                if (functions.get(position).getListener() != null) {
                    functions.get(position).getListener().onClicked();
                }
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }
    @Override
    protected void initOver() {
    }

    /**
     * Picks the membership type (1, 2 or 3), sets the matching page title on info, and starts the
     * request. When GdtUtil.isPardon() is true, type 1 is chosen without showing the dialog.
     */
    private void showSelectType(final ModelPersonInfo info, final StringBuilder detail) {
        if (GdtUtil.isPardon()) {
            info.setName("特权会员购买记录");
            startVipRequest(info, detail, 1);
        } else {
            final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.yt_view_dialog_select_vip_type, null);
            // Dialog width is the screen width minus 40 density-scaled units, truncated to an int.
            // For example, 1080 px at density 3 gives 1080 − 120 = 960 px.
            int width = (int) (MethodsUtil.getScreenWidth() - (40 * MethodsUtil.getScreenDensity()));
            dialog.setContentView(view, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Touching outside closes the dialog with no request sent.
            dialog.setCanceledOnTouchOutside(true);//点击空白处弹出框消失
            TextView tv1, tv2, tv3;
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv3 = (TextView) view.findViewById(R.id.tv3);

            // Each option dismisses the dialog first, then names the page and requests its type:
            // tv1 → 1, tv2 → 2, tv3 → 3.
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    info.setName("特权会员购买记录");
                    startVipRequest(info, detail, 1);
                }
            });
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    info.setName("读书会员购买记录");
                    startVipRequest(info, detail, 2);
                }
            });
            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    info.setName("听书会员购买记录");
                    startVipRequest(info, detail, 3);
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the purchase records for the given type and opens the detail page listing them. The
     * first two arguments are fixed at 0 and 10000.
     */
    private void startVipRequest(final ModelPersonInfo info, final StringBuilder detail, int type) {
        showProgressDialog("请求数据，请稍候", null);
        HttpGetBuyVipHistory.runTask(0, 10000, type, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBuyVipHistory>>() {
            @Override
            public void responseSuccess(List<ModelBuyVipHistory> result, HttpRequestBaseTask<List<ModelBuyVipHistory>> task) {
                dismissProgressDialog();

                // Each record becomes one block separated from the previous text by a blank line.
                // An empty result still opens the page, showing only the purpose header.
                for (ModelBuyVipHistory h : result) {
                    String s = "";
                    // Duration uses days when the day count is positive, otherwise months. For
                    // example, day 0 and month 3 shows a duration of 3 months.
                    if (h.getDay() > 0) {
                        s += ("时长: " + h.getDay() + "天");
                    } else {
                        s += ("时长: " + h.getMonth() + "个月");
                    }
                    // Price uses the coin amount when it is positive, otherwise the money amount.
                    // For example, coin 0 and money 30 shows a price of 30 in the money unit.
                    if (h.getCoin() > 0) {
                        s += ("\n价格: " + h.getCoin() + "阅币");
                    } else {
                        s += ("\n价格: " + h.getMoney() + "元");
                    }
                    s += ("\n时间: " + MethodsUtil.formatTimeToString(h.getTime()));
                    detail.append("\n\n").append(s);
                }

                info.setDetail(detail.toString());
                Intent intent = new Intent(mActivityFrame, ActivityPersonInfoDetail.class);
                intent.putExtra("info", info);
                startActivity(intent);
            }

            // Empty overload; results are handled only in the two-argument callback.
            @Override
            public void responseSuccess(List<ModelBuyVipHistory> result) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // Failure only closes the progress dialog, so the user stays on the list.
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();

            }
        });
    }


}
