/*
 * Shows the user's profile as an editable form, filled from a ModelUserInfo passed in the
 * launching intent, and sends it to the server when the right title button is pressed. save copies
 * every form field into mUserInfo and starts the update request. The callbacks dismiss the
 * progress dialog and show the server's message. A failure message containing the prompt about
 * using 100 coins offers a confirm button that resends with onlyOne set to 1. Each successful
 * response sets `updated` and keeps a deep copy in mSavedUserInfo, which onBackPressed returns to
 * the caller with RESULT_OK.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpUpdateUserInfo;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;

/**
 * 编辑个人资料
 */
public class ActivityEditMyInfo extends ActivityFrame {
    /**
     * Extra key used both for the profile received from the caller and for the saved profile sent
     * back in the result.
     */
    public static final String USER_INFO = "userInfo";

    private TextView tvTrueName;
    private EditText etNickName, etSign, etTrueName, etIDS, etPhoneNum, etQQ, etWeiXin, etWeiBo, etAlipayAccout,
            etBankAccount;
    /**
     * Edited in place: save overwrites its fields from the form before each request, and a
     * confirmed retry resends this same instance.
     */
    private ModelUserInfo mUserInfo;

    // 是否有修改成功过
    private boolean updated;

    // 最近一次保存成功的资料
    private ModelUserInfo mSavedUserInfo;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_edit_my_info);
    }

    @Override
    protected void initValues() {
        // mUserInfo is dereferenced throughout setValuesForViews without a null check, so this
        // extra has to be present.
        mUserInfo = (ModelUserInfo) getIntent().getSerializableExtra(USER_INFO);
    }

    @Override
    protected void initViews() {
        etNickName = (EditText) findViewById(R.id.etNickName);
        etSign = (EditText) findViewById(R.id.etSign);
        etTrueName = (EditText) findViewById(R.id.etTrueName);
        tvTrueName = (TextView) findViewById(R.id.tvTrueName);
        etIDS = (EditText) findViewById(R.id.etIDS);
        etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        etQQ = (EditText) findViewById(R.id.etQQ);
        etWeiXin = (EditText) findViewById(R.id.etWeiXin);
        etWeiBo = (EditText) findViewById(R.id.etWeiBo);
        etAlipayAccout = (EditText) findViewById(R.id.etAlipayAccout);
        etBankAccount = (EditText) findViewById(R.id.etBankAccount);
    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("编辑资料");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("保 存");

        etNickName.setBackgroundResource(BusinessUtil.getInputBg());
        etTrueName.setBackgroundResource(BusinessUtil.getInputBg());
        etIDS.setBackgroundResource(BusinessUtil.getInputBg());
        etPhoneNum.setBackgroundResource(BusinessUtil.getInputBg());
        etQQ.setBackgroundResource(BusinessUtil.getInputBg());
        etWeiXin.setBackgroundResource(BusinessUtil.getInputBg());
        etWeiBo.setBackgroundResource(BusinessUtil.getInputBg());
        etAlipayAccout.setBackgroundResource(BusinessUtil.getInputBg());
        etBankAccount.setBackgroundResource(BusinessUtil.getInputBg());
        etSign.setBackgroundResource(BusinessUtil.getInputBg());

        // A field is filled only when its value is non-null, and setSelection puts the cursor
        // after the existing text.
        if (mUserInfo.getNickName() != null) {
            etNickName.setText(mUserInfo.getNickName());
            etNickName.setSelection(etNickName.getText().toString().length());
        }

        if (mUserInfo.getSignature() != null) {
            etSign.setText(mUserInfo.getSignature());
        }

        if (mUserInfo.getTrueName() != null) {
            etTrueName.setText(mUserInfo.getTrueName());
            etTrueName.setSelection(etTrueName.getText().toString().length());
            // Once a true name exists it is shown read-only in tvTrueName, while etTrueName stays
            // INVISIBLE rather than GONE and still holds the name, so save sends the same value
            // back. A null true name leaves both views as the layout defines them.
            if (mUserInfo.getTrueName().length() > 0) {
                etTrueName.setVisibility(View.INVISIBLE);
                tvTrueName.setVisibility(View.VISIBLE);
                tvTrueName.setText(mUserInfo.getTrueName());
            } else {
                etTrueName.setVisibility(View.VISIBLE);
                tvTrueName.setVisibility(View.GONE);
            }
        }

        if (mUserInfo.getIdCard() != null) {
            etIDS.setText(mUserInfo.getIdCard());
            etIDS.setSelection(etIDS.getText().toString().length());
        }

        if (mUserInfo.getPhoneNum() != null) {
            etPhoneNum.setText(mUserInfo.getPhoneNum());
            etPhoneNum.setSelection(etPhoneNum.getText().toString().length());
        }

        if (mUserInfo.getQq() != null) {
            etQQ.setText(mUserInfo.getQq());
            etQQ.setSelection(etQQ.getText().toString().length());
        }

        if (mUserInfo.getWeixin() != null) {
            etWeiXin.setText(mUserInfo.getWeixin());
            etWeiXin.setSelection(etWeiXin.getText().toString().length());
        }

        if (mUserInfo.getWeibo() != null) {
            etWeiBo.setText(mUserInfo.getWeibo());
            etWeiBo.setSelection(etWeiBo.getText().toString().length());
        }

        if (mUserInfo.getAlipayAccount() != null) {
            etAlipayAccout.setText(mUserInfo.getAlipayAccount());
            etAlipayAccout.setSelection(etAlipayAccout.getText().toString().length());
        }

        if (mUserInfo.getBankNum() != null) {
            etBankAccount.setText(mUserInfo.getBankNum());
            etBankAccount.setSelection(etBankAccount.getText().toString().length());
        }

        // The nickname and signature rows and their divider lines are shown only when the online
        // config value "editNickName" equals "1". save still reads and sends both fields either
        // way.
        String enableParms = OnlineConfigManager.getConfigParams(mActivityFrame, "editNickName");
        if (enableParms.equals("1")) {
            findViewById(R.id.llNickName).setVisibility(View.VISIBLE);
            findViewById(R.id.llSign).setVisibility(View.VISIBLE);
            findViewById(R.id.ivLine1).setVisibility(View.VISIBLE);
            findViewById(R.id.ivLine2).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initOver() {

    }

    @Override
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        // The back button goes through onBackPressed so that the saved-result handling applies to
        // it too.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void save() {
        // id and openId come from the current account, not from the object passed in.
        mUserInfo.setId(AccountManager.getInstance().getUserInfo().getId());
        mUserInfo.setOpenId(AccountManager.getInstance().getUserInfo().getOpenId());

        // Every field is copied, including hidden ones; an empty field becomes an empty string,
        // not null.
        mUserInfo.setAlipayAccount(etAlipayAccout.getText().toString());
        mUserInfo.setBankNum(etBankAccount.getText().toString());
        mUserInfo.setIdCard(etIDS.getText().toString());
        mUserInfo.setNickName(etNickName.getText().toString());
        mUserInfo.setPhoneNum(etPhoneNum.getText().toString());
        mUserInfo.setQq(etQQ.getText().toString());
        mUserInfo.setWeixin(etWeiXin.getText().toString());
        mUserInfo.setWeibo(etWeiBo.getText().toString());
        mUserInfo.setTrueName(etTrueName.getText().toString());
        mUserInfo.setSignature(etSign.getText().toString());
        startUpdateRequest(0);
    }

    /**
     * onlyOne is 0 when called from save and 1 from the confirm button of the coin prompt; it is
     * passed unchanged to HttpUpdateUserInfo.runTask.
     */
    private void startUpdateRequest(int onlyOne) {
        showProgressDialog("正在保存,请稍后...", null);
        HttpUpdateUserInfo.runTask(mUserInfo, onlyOne, new
                HttpRequestBaseTask.OnHttpRequestListener<String>() {

                    @Override
                    public void responseFailed(ModelHttpFailed modelHttpFailed, Object tag) {
                        // Each callback returns early when the activity is finishing, so no dialog
                        // is opened over a closing window.
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        // A failure with no message only dismisses the progress dialog and shows
                        // nothing else.
                        if (modelHttpFailed != null && modelHttpFailed.getValue() != null) {
                            // The retry uses mUserInfo exactly as save filled it and does not read
                            // the form again.
                            if (modelHttpFailed.getValue().contains("确定要使用100阅币")) {
                                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", modelHttpFailed
                                        .getValue(), "确定修改", new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        startUpdateRequest(1);
                                    }
                                }, "暂不修改", null, true);
                            } else {
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                        modelHttpFailed.getValue(), "知道了", null, true);
                            }
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        if (isFinishing()) {
                            return;
                        }

                        dismissProgressDialog();
                        if (e != null && e.getMessage() != null) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + e
                                            .getMessage(),
                                    "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseSuccess(String o, HttpRequestBaseTask<String> task) {
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        // getTrueName is non-null here because save always sets it from the
                        // EditText.
                        if (mUserInfo.getTrueName().length() > 0) {
                            etTrueName.setVisibility(View.INVISIBLE);
                            tvTrueName.setVisibility(View.VISIBLE);
                            tvTrueName.setText(mUserInfo.getTrueName());
                        } else {
                            etTrueName.setVisibility(View.VISIBLE);
                            tvTrueName.setVisibility(View.GONE);
                        }
                        updated = true;
                        // A deep copy keeps the returned profile fixed even though a later save
                        // overwrites mUserInfo's fields.
                        mSavedUserInfo = copyOf(mUserInfo);
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", o,
                                "知道了", null, true);
                    }

                    @Override
                    public void responseSuccess(String o) {
                    }
                });
    }

    @Override
    protected void setAdapters() {

    }

    /**
     * Makes an independent copy by serializing the object to a byte array and reading it back,
     * which requires ModelUserInfo and everything it references to be Serializable. Either checked
     * exception is rethrown wrapped in a RuntimeException.
     */
    private static ModelUserInfo copyOf(ModelUserInfo info) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(info);
            // Closing flushes the object stream, so the bytes are complete before toByteArray is
            // read.
            oos.close();
            return (ModelUserInfo) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * After any successful save, the last saved user info is returned with RESULT_OK. Otherwise back
     * behaves as usual and no data is returned.
     */
    @Override
    public void onBackPressed() {
        if (updated) {
            Intent data = new Intent();
            // This is the last successfully saved profile, not the current form contents, so edits
            // from a later failed save are not returned.
            data.putExtra(ActivityEditMyInfo.USER_INFO, mSavedUserInfo);
            setResult(Activity.RESULT_OK, data);

            finish();
        } else {
            super.onBackPressed();
        }
    }
}
