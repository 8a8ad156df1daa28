/*
 * Screen for editing the list of common notes for income or for pay, chosen by the type extra. The
 * adapter shows the list taken from SettingsManager for that type. The add button appends a new
 * note, and delItem removes one by position. After each change the adapter is refreshed and the
 * matching put method on SettingsManager is called to store the list.
 */
package com.soltenor.ytnovel.cashbook;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class ActivityEditUsuallyNotes extends ActivityFrame {

    public static final String TYPE = "type";

    private TextView mTvTitle;
    private ListView mListView;
    private AdapterUsuallyNotesList mAdapter;
    private Button mBtAdd;
    private EditText mEtNotes;

    // 0 = income, otherwise pay
    private int mType;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_cashbook_activity_edit_usually_notes);
    }

    @Override
    protected void initValues() {
        // A missing extra counts as 0 and opens the income notes.
        mType = getIntent().getIntExtra(TYPE, 0);
        if (mType == 0){
            mAdapter = new AdapterUsuallyNotesList(SettingsManager.getInstance()
                    .getIncomeUsuallyNotes(), this);
        }else{
            mAdapter = new AdapterUsuallyNotesList(SettingsManager.getInstance()
                    .getPayUsuallyNotes(), this);
        }
    }

    @Override
    protected void initViews() {
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mListView = (ListView) findViewById(R.id.listView);
        mBtAdd = (Button) findViewById(R.id.btAdd);
        mEtNotes = (EditText) findViewById(R.id.etNotes);
    }

    @Override
    protected void setAdapters() {
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setValuesForViews() {
        if (mType == 0){
            mTvTitle.setText("编辑收入的常用备注");
        }else{
            mTvTitle.setText("编辑支出的常用备注");
        }
        BusinessUtil.setButtonBackground(mBtAdd);
        mEtNotes.setBackgroundResource(BusinessUtil.getInputBg());
    }

    @Override
    protected void setListeners() {
        mBtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String notes = mEtNotes.getText().toString();
                // Notes are checked in order: empty text first, then a limit of 20 entries, then
                // an exact duplicate.
                if (notes.length() == 0){
                    MethodsUtil.showToast("备注不能为空！");
                    return;
                }
                List<String> list;
                if (mType == 0){
                    list = SettingsManager.getInstance().getIncomeUsuallyNotes();
                }else{
                    list = SettingsManager.getInstance().getPayUsuallyNotes();
                }

                // The check is size >= 20, so with 19 notes one more can be added, and with 20
                // none can.
                if (list.size() >= 20){
                    MethodsUtil.showToast("最多只能添加20条备注！");
                    return;
                }

                for (String n : list){
                    // equals compares exactly, so notes that differ only in case or in surrounding
                    // spaces count as different.
                    if (n.equals(notes)){
                        MethodsUtil.showToast("备注已存在！");
                        return;
                    }
                }

                // The note is added to the list returned by SettingsManager, and the put call
                // below stores that list.
                list.add(notes);
                mAdapter.notifyDataSetChanged();
                MethodsUtil.showToast("添加成功！");
                if (mType == 0){
                    SettingsManager.getInstance().putIncomeUsuallyNotes();
                }else{
                    SettingsManager.getInstance().putPayUsuallyNotes();
                }
            }
        });
    }

    @Override
    protected void initOver() {

    }

    /**
     * Removes the note at position in the list selected by mType, refreshes the view and stores
     * the list; position must be a valid index in that list.
     */
    public void delItem(int position){
        if (mType == 0){
            SettingsManager.getInstance().getIncomeUsuallyNotes().remove(position);
            mAdapter.notifyDataSetChanged();
            SettingsManager.getInstance().putIncomeUsuallyNotes();
        }else{
            SettingsManager.getInstance().getPayUsuallyNotes().remove(position);
            mAdapter.notifyDataSetChanged();
            SettingsManager.getInstance().putPayUsuallyNotes();
        }
    }
}
