/*
 * Lets the user change a topic's text under a length cap and save it with one request. initValues
 * takes the cap from the first topic type in GlobalManager whose name matches, keeping 2500 when
 * none matches. setValuesForViews applies the cap as an input filter and a counter. initOver
 * starts HttpGetSexWords; submit refuses text for which BusinessUtil.checkIllegalContent names a
 * keyword, then sends. Only the callback of the latest request, still held in mHttpEditTopic, is
 * acted on.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpEditTopic;
import com.soltenor.ytnovel.asynctask.HttpGetSexWords;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelTopicType;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

/**
 * Edits the text of the user's own topic ("topic"). The length limit is the word count of the
 * topic's type (the type list is loaded before this screen opens). On success the edited topic
 * goes back as "topic" with RESULT_OK.
 */
public class ActivityEditTopic extends ActivityFrame {

    public static final String TOPIC = "topic";

    private ModelTopic mTopic;
    /**
     * The cap kept when no type name matches the topic's.
     */
    private int wordCount = 2500;
    private EditText etContent;
    private TextView tvWordCount;
    private HttpEditTopic mHttpEditTopic;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_edit_topic);
    }

    @Override
    protected void initValues() {
        mTopic = (ModelTopic) getIntent().getSerializableExtra(TOPIC);
        for (ModelTopicType type : GlobalManager.getInstance().getTopicTypes()) {
            // A null type name on the topic matches nothing, so the default cap stays.
            if (type.getName().equals(mTopic.getTypeName())) {
                wordCount = type.getWordCount();
                break;
            }
        }
    }

    @Override
    protected void initViews() {
        etContent = (EditText) findViewById(R.id.etContent);
        tvWordCount = (TextView) findViewById(R.id.tvWordCount);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("编辑动态");
        btnRight.setText("保存");
        btnRight.setVisibility(View.VISIBLE);
        // Set before setText, so loaded content longer than wordCount is cut to that many
        // characters too.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(wordCount)});
        etContent.setText(mTopic.getContent());
        // Puts the cursor at the end of the loaded text.
        etContent.setSelection(etContent.getText().length());
        // Example: 120 characters with a cap of 2500 shows 120/2500.
        tvWordCount.setText(etContent.getText().length() + "/" + wordCount);
    }

    @Override
    protected void setListeners() {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvWordCount.setText(s.length() + "/" + wordCount);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void setAdapters() {
    }

    @Override
    protected void initOver() {
        // Its result is not handled on this screen.
        HttpGetSexWords.runTask();
    }

    private void submit() {
        final String content = etContent.getText().toString();
        // Whitespace-only text is refused; the text is saved untrimmed.
        if (content.trim().length() == 0) {
            MethodsUtil.showToast("请输入内容");
            return;
        }
        // A non-null result names the offending keyword and blocks the request.
        ModelIllegalPos illegalPos = BusinessUtil.checkIllegalContent(content);
        if (illegalPos != null) {
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "你的内容中含有'" + illegalPos.getKeyword() + "'敏感词,无法提交,请修改!",
                    "知道了", null, true);
            return;
        }
        MethodsUtil.hideKeybord(mActivityFrame);
        // Cancelling clears mHttpEditTopic, so the later response fails the identity check and is
        // dropped. The request itself is not stopped here.
        showProgressDialog("正在提交请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpEditTopic = null;
            }
        });
        mHttpEditTopic = HttpEditTopic.runTask(mTopic.getId(), content, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                // The topic is changed locally only after the server confirms the edit.
                if (isFinishing() || mHttpEditTopic != task) return;
                dismissProgressDialog();
                mTopic.setContent(content);
                Intent intent = new Intent();
                intent.putExtra(TOPIC, mTopic);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (isFinishing() || mHttpEditTopic != task) return;
                dismissProgressDialog();
                // A missing or empty server message just closes the progress dialog.
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing() || mHttpEditTopic != task) return;
                dismissProgressDialog();
                if (e != null) {
                    // Example: 修改失败,class java.net.SocketTimeoutException.
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "修改失败," + e.getClass(), "知道了", null, true);
                }
            }
        });
    }
}
