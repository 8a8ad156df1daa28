/*
 * Lets an author request a withdrawal of reading coins and shows their coin balances. `updateCoin`
 * runs on start and from the refresh button, updating the balance labels and the cached coin count
 * in `AccountManager`. The submit button checks the entered amount and account fields against that
 * cache, asks for confirmation, and then `submitRequest` sends the request using the current
 * `payWay`. `mHttpApplWithdrawMoney` marks the submission in flight, and its callbacks drop any
 * response whose task is no longer that field or that arrives while the activity is finishing.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpApplWithdrawMoney;
import com.soltenor.ytnovel.asynctask.HttpGetInviteReward;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;

import org.json.JSONObject;

public class ActivityApplyWithdrawMoney extends ActivityFrame {
    private TextView tvCoinCount;//我的阅币数量

    private TextView tvInviteReward;
    private TextView tvTotalReward;//阅币总收益

    private TextView tvBeforeApplyCoin;//上次申请阅币

    private Button btnSubmit;

    private Button btnRewardDetail;
    private Button btnInviteDetail;
    private Button btnWithdrawRecord;

    private EditText etQQ;
    private EditText etQQName;

    private EditText etApplyCoin;

    private TextView tvMoney;

    private TextView tvQQ;
    private TextView tvWeiXin;

    private TextView tvPayWayPrompt;//支付方式提示信息


    /**
     * Starts at 2 to match WeChat being preselected in `setValuesForViews`. The two option clicks
     * set it to 0 or 2, and `submitRequest` reads it at send time.
     */
    private int payWay = 2;

    /**
     * The submission now in flight; callbacks compare against it to tell a current response from a
     * stale or cancelled one.
     */
    private HttpApplWithdrawMoney mHttpApplWithdrawMoney;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_apply_withdraw_money);
    }

    @Override
    protected void initViews() {
        tvCoinCount = (TextView) findViewById(R.id.tvCoinCount);
        tvInviteReward = (TextView) findViewById(R.id.tvInviteReward);
        tvTotalReward = (TextView) findViewById(R.id.tvTotalReward);
        tvBeforeApplyCoin = (TextView) findViewById(R.id.tvBeforeApplyCoin);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnRewardDetail = (Button) findViewById(R.id.btnRewardDetail);
        btnInviteDetail = (Button) findViewById(R.id.btnInviteDetail);
        btnWithdrawRecord = (Button) findViewById(R.id.btnWithdrawRecord);
        etQQ = (EditText) findViewById(R.id.etQQ);
        etQQName = (EditText) findViewById(R.id.etQQName);
        etApplyCoin = (EditText) findViewById(R.id.etApplyCoin);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvQQ = (TextView) findViewById(R.id.tvQQ);
        tvWeiXin = (TextView) findViewById(R.id.tvWeiXin);
        tvPayWayPrompt = (TextView)findViewById(R.id.tvPayWayPrompt);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("申请提现");
        btnRight.setText("刷 新");
        btnRight.setVisibility(View.VISIBLE);
        // These labels show cached account values until `updateCoin` replaces them with server
        // values.
        tvCoinCount.setText(AccountManager.getInstance().getUserInfo().getCoinStr());
        tvTotalReward.setText(AccountManager.getInstance().getUserInfo().getTotalRewardCoin() + " 阅币");

        etQQ.setBackgroundResource(BusinessUtil.getInputBg());
        etApplyCoin.setBackgroundResource(BusinessUtil.getInputBg());
        etQQName.setBackgroundResource(BusinessUtil.getInputBg());

        BusinessUtil.setButtonBackground(btnSubmit);
        BusinessUtil.setButtonBackground(btnInviteDetail);
        BusinessUtil.setButtonBackground(btnRewardDetail);
        BusinessUtil.setButtonBackground(btnWithdrawRecord);
        // WeChat starts selected, matching `payWay`. The prompt text and field hints are set only
        // when an option is clicked.
        tvWeiXin.setSelected(true);
        tvQQ.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
        tvWeiXin.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
    }

    @Override
    protected void setListeners() {
        etApplyCoin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric input makes `Integer.valueOf` throw, leaving `coin` at 0
                // and showing "0.00 人民币".
                int coin = 0;
                try {
                    coin = Integer.valueOf(etApplyCoin.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The amount shown is `coin` times 0.009, rounded to two decimals; for example,
                // 5000 gives "45.00 人民币".
                double money = coin * 0.009;
                String moneyStr = String.format("%.2f 人民币", money);
                tvMoney.setText(moneyStr);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCoin();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String coinStr = etApplyCoin.getText().toString();
                // A parse failure leaves `coin` at 0, which the minimum check below then rejects.
                int coin = 0;
                try {
                    coin = Integer.valueOf(coinStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The checks run in this order: minimum of 5000, cached balance, account, then
                // nickname. The first one that fails shows its dialog and stops the submit.
                if (coin < 5000) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "提现申请的阅币不能少于5000阅币", "知道了", null, true);
                    return;
                }
                // Compares against the balance cached in `AccountManager`, which `updateCoin`
                // refreshes; this is why the message asks the user to refresh first.
                if (coin > AccountManager.getInstance().getUserInfo().getCoin()) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "提现申请的阅币数不能大于你现有的阅币数,如阅币数量不对,请先刷新.", "知道了", null, true);
                    return;
                }
                final String qq = etQQ.getText().toString();
                if (qq.length() == 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请填写正确的帐号", "知道了", null, true);
                    return;
                }
                final String qqName = etQQName.getText().toString();
                if (qqName.length() == 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请填写正确的帐号对应的昵称,以方便核对", "知道了", null, true);
                    return;
                }
                // Final copy so the confirm listener can capture the parsed amount.
                final int coinTemp = coin;

                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要申请提现吗?\n申请之前请仔细阅读下面的注意事项!", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms; the amount is sent as a string.
                        submitRequest(coinTemp + "", qq, qqName);
                    }
                }, "取消", null, true);
            }
        });
        tvQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both payment ways reuse the same two input fields; only the hints, the prompt
                // and `payWay` change.
                payWay = 0;
                tvQQ.setSelected(true);
                tvWeiXin.setSelected(false);
                tvPayWayPrompt.setVisibility(View.VISIBLE);
                tvPayWayPrompt.setText("使用所填写的QQ号提前加QQ10000000为好友(必须备注申请提现),否则无法发放稿费");
                etQQ.setHint("收款的帐号(QQ号)");
                etQQName.setHint("收款帐号的昵称(QQ昵称)");
            }
        });
        tvWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWay = 2;
                tvQQ.setSelected(false);
                tvWeiXin.setSelected(true);
                tvPayWayPrompt.setVisibility(View.VISIBLE);
                tvPayWayPrompt.setText("使用所填写的微信号提前加微信10000000000为好友(必须备注申请提现),否则无法发放稿费");
                etQQ.setHint("收款的帐号(微信号)");
                etQQName.setHint("收款帐号的昵称(微信昵称)");
            }
        });
        btnRewardDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityAuthorRewardList.class));
            }
        });
        btnInviteDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityInviteUser.class);
                startActivity(intent);
            }
        });
        btnWithdrawRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityWithdrawMoneyList.class));
            }
        });
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {
        updateCoin();
    }

    private void submitRequest(String coin, String qq, String qqName) {
        // Cancelling the progress dialog clears the task field, so any later response fails the
        // identity check and is ignored.
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpApplWithdrawMoney = null;
            }
        });
        // Stores the new task so its callbacks can confirm they belong to the latest submission.
        mHttpApplWithdrawMoney = HttpApplWithdrawMoney.runTask(
                payWay,//支付方式: 0 QQ转账, 2 微信转账
                qq,//收款帐号
                coin,//阅币数量
                qqName,
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String str, HttpRequestBaseTask<String> task) {
                        // Ignores the response if the activity is finishing, or if this task was
                        // cancelled or replaced by a newer submission.
                        if (isFinishing() || mHttpApplWithdrawMoney != task) {
                            return;
                        }
                        dismissProgressDialog();

                        // Reads the previously requested amount from the finished task.
                        String coin = mHttpApplWithdrawMoney.getBeforeApplyCoin() + " 阅币";
                        tvBeforeApplyCoin.setText(coin);
                        // Redisplays the balance from the account cache rather than from the
                        // response string.
                        tvCoinCount.setText(AccountManager.getInstance().getUserInfo().getCoinStr());
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "申请成功,请到提现记录中查看", "知道了", null, true);
                    }

                    @Override
                    public void responseSuccess(String str) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        // Failure callbacks get the task as `tag`, which is compared with the
                        // current task in the same way as on success.
                        if (isFinishing() || mHttpApplWithdrawMoney != tag) {
                            return;
                        }
                        dismissProgressDialog();
                        // A dialog appears only when the failure carries a message; otherwise only
                        // the progress dialog closes.
                        if (failed != null && failed.getValue() != null) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        if (isFinishing() || mHttpApplWithdrawMoney != tag) {
                            return;
                        }
                        dismissProgressDialog();
                        // Shows the exception message when present; otherwise only the progress
                        // dialog closes.
                        if (e != null && e.getMessage() != null) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage(), "知道了", null, true);
                        }
                    }
                });
    }

    private void updateCoin() {
        showProgressDialog("正在刷新阅币...", null);
        HttpGetInviteReward.runTask(new HttpRequestBaseTask.OnHttpRequestListener<JSONObject>() {
            @Override
            public void responseSuccess(JSONObject jsonObject, HttpRequestBaseTask<JSONObject> task) {
                dismissProgressDialog();
                try {
                    // `leftCoin` is read twice: once as label text and once parsed to a double for
                    // the cache that the submit check uses. A missing key or a bad number throws
                    // and is caught, so labels already set keep their new text and the rest keep
                    // their old text.
                    String coin = jsonObject.getString("leftCoin") + " 阅币";
                    double newCoin = Double.valueOf(jsonObject.getString("leftCoin"));
                    // The cache is updated only when user info exists; the label below is set
                    // either way.
                    if (AccountManager.getInstance().getUserInfo() != null) {
                        AccountManager.getInstance().getUserInfo().setCoin(newCoin);
                    }
                    tvCoinCount.setText(coin);

                    String inviteReward = jsonObject.getString("inviteReward") + " 阅币";
                    tvInviteReward.setText(inviteReward);

                    String applyCoin = jsonObject.getString("beforeApplyCoin") + " 阅币";
                    tvBeforeApplyCoin.setText(applyCoin);

                    String totalRewardCoin = jsonObject.getString("totalRewardCoin") + " 阅币";
                    tvTotalReward.setText(totalRewardCoin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void responseSuccess(JSONObject jsonObject) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // On failure only the progress dialog closes, and all labels keep their previous
                // values.
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        });
    }
}
