/*
 * Lets the user keep an ordered list of common words for one novel. The words are read from a
 * preferences store under a key built from the novel's local id and shown in a drag-sortable list.
 * Items can be added through a dialog, removed by tapping them, or reordered by dragging. The list
 * `words` is shared with the adapter, so each change edits it in place, calls
 * notifyDataSetChanged, and then writes the whole list back under the same key as one string
 * joined with "#@#".
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterEditCommonWords;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilCommonWords;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 编辑常用词
 */
public class ActivityEditCommonWords extends ActivityFrame {
    /**
     * Intent extra key for the ModelNovel being edited; initValues reads mNovel.getLocalId() with
     * no null check, so the launching intent has to carry it.
     */
    public static final String NOVEL = "novel";
    private ModelNovel mNovel;

    private DragSortListView listView;

    /**
     * Backing list handed to the adapter; its order is both the display order and the stored
     * order.
     */
    private List<String> words;
    private AdapterEditCommonWords adapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_edit_common_words);
    }

    @Override
    protected void initValues() {
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);
        words = new ArrayList<String>();
        // The key is "novelId_" plus the local id, so a local id of 7 gives "novelId_7".
        String string = PreferencesUtilCommonWords.getInstance(mActivityFrame).getString("novelId_" + mNovel.getLocalId());
        // An empty stored value means no words; splitting "" would yield one empty entry, so the
        // length check leaves the list empty instead.
        if (string.length() > 0) {
            // For example, "a#@#b#@#c" splits into a, b and c; the separator has no regex
            // metacharacters, so it matches literally.
            String[] split = string.split("#@#");
            for (int i = 0; i < split.length; i++) {
                words.add(split[i]);
            }
        }

        adapter = new AdapterEditCommonWords(words, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (DragSortListView) findViewById(R.id.listView);
    }

    @Override
    protected void initOver() {

    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("编辑常用词");

        btnRight.setText("添 加");
        btnRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        listView.setDropListener(onDrop);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确认要删除此项吗?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        words.remove(position);
                        adapter.notifyDataSetChanged();

                        // Each word is prefixed with "#@#" and the first separator is dropped
                        // afterwards, so [a, b] becomes "#@#a#@#b" and then "a#@#b".
                        Iterator<String> stringIterator = words.iterator();
                        String namesString = "";
                        while (stringIterator.hasNext()) {
                            namesString = namesString + "#@#" + stringIterator.next();
                        }
                        // After the last word is deleted the joined string is empty, so substring
                        // is skipped and "" is stored, which initValues reads back as no words.
                        if (namesString.length() >= 3) {
                            namesString = namesString.substring(3);
                        }
                        PreferencesUtilCommonWords.getInstance(mActivityFrame).putString("novelId_" + mNovel.getLocalId(), namesString);
                    }
                }, "取消", null, true);
            }
        });
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop onto its own position changes nothing, so nothing is rewritten.
            if (from == to) {
                return;
            }
            // The dragged word is read before the list changes, e.g. [a, b, c] with from 0 and to
            // 2 becomes [b, c] and then [b, c, a].
            String wordsName = (String) adapter.getItem(from);
            // remove(int) takes out the dragged entry by its index, then the word is inserted at the
            // target index.
            words.remove(from);
            words.add(to, wordsName);
            adapter.notifyDataSetChanged();

            Iterator<String> stringIterator = words.iterator();
            String namesString = "";
            while (stringIterator.hasNext()) {
                namesString = namesString + "#@#" + stringIterator.next();
            }
            // A drag needs at least one item, so the joined string always starts with the
            // three-character separator that substring(3) drops.
            String str = namesString.substring(3);
            PreferencesUtilCommonWords.getInstance(mActivityFrame).putString("novelId_" + mNovel.getLocalId(), str);
        }
    };


    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    private void showAddDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_add_common_words, null);
        // The dialog is the screen width minus 40 density-independent pixels, e.g. 1080 px at
        // density 3 gives 1080 - 120 = 960 px.
        int dialogWidth = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

        final EditText etTitle = (EditText) view.findViewById(R.id.etTitle);
        etTitle.setBackgroundResource(BusinessUtil.getInputBg());

        Button buttonTwo = (Button) view.findViewById(R.id.buttonTwo);
        buttonTwo.setTextColor(BusinessUtil.getButtonTextColor());
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or whitespace-only input is rejected, but accepted text is stored
                // untrimmed.
                if (etTitle.getText().toString().trim().length() == 0) {
                    MethodsUtil.showToast("常用词不能为空");
                    return;
                }
                String s = etTitle.getText().toString();
                words.add(s);
                adapter.notifyDataSetChanged();
                Iterator<String> stringIterator = words.iterator();
                String namesString = "";
                while (stringIterator.hasNext()) {
                    namesString = namesString + "#@#" + stringIterator.next();
                }
                // The list now holds at least the word just added, so the joined string always
                // begins with a separator to strip.
                String str = namesString.substring(3);
                PreferencesUtilCommonWords.getInstance(mActivityFrame).putString("novelId_" + mNovel.getLocalId(), str);
                MethodsUtil.showToast("添加成功");
                dialog.dismiss();
            }
        });
        Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
