/*
 * Shows every unfinished download in a list where the user ticks rows and deletes them as a batch.
 * During initValues, refreshDownloadingFile fills mFiles from DownloadManager, and that same list
 * object is passed to AdapterChapterDownloadingEditor. The select-all, row-click and delete
 * handlers read and change the adapter's checked collection. Each handler then calls
 * notifyDataSetChanged so the rows redraw.
 */
package com.soltenor.ytnovel.audios.download;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.audios.model.ModelDownloadFile;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量删除界面/下载管理
 *
 */
public class ActivityDownloadingChapterEditor extends ActivityFrame {
    private LoadMoreListView listView;
    private Button btnDelete, btnSelectAll;
    private AdapterChapterDownloadingEditor mAdapter;
    public List<ModelDownloadFile> mFiles;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_audio_activity_downloading_chapter_edidtor);
    }

    @Override
    protected void initValues() {
        mFiles = new ArrayList<>();
        // The adapter is created before refreshDownloadingFile runs. The list is refilled in place
        // rather than reassigned, so the object handed to the constructor stays the one being
        // edited.
        mAdapter = new AdapterChapterDownloadingEditor(mFiles, mActivityFrame);
        refreshDownloadingFile();
    }
    private void refreshDownloadingFile(){
        // Matching files are gathered first and mFiles is cleared only afterwards. For example,
        // files in states DOWNLOADING, PAUSED and DONE leave two rows.
        List<ModelDownloadFile>files=new ArrayList<>();
        for (ModelDownloadFile file: DownloadManager.getInstance().getDownloadFiles()) {
            if (file.getDownloadState()!=DownloadManager.STATE_DONE){// 3: 下载完成，不列出
                files.add(file);
            }
        }
        mFiles.clear();
        mFiles.addAll(files);
    }
    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("批量删除");
        btnBack.setVisibility(View.VISIBLE);
        listView.getTvEmpty().setText("没有正在下载的内容");
        listView.setEmptyViewEmpty();
        BusinessUtil.setButtonBackground(btnDelete);
        BusinessUtil.setButtonBackground(btnSelectAll);

    }

    @Override
    protected void initOver() {

    }

    @Override
    protected void setListeners() {
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The button text doubles as the toggle state. "反选" means every row is ticked, so
                // pressing it empties the selection; any other text ticks every row in mFiles.
                if (btnSelectAll.getText().toString().equals("反选")){//选定状态改变成全选
                    btnSelectAll.setText("全选");
                    mAdapter.getCheckedFiles().clear();
                    mAdapter.notifyDataSetChanged();
                }else {//没有全选完，改反选
                    btnSelectAll.setText("反选");
                    mAdapter.getCheckedFiles().addAll(mFiles);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mFiles directly, and a tap flips that file's membership in
                // the checked collection.
                if (mAdapter.getCheckedFiles().contains(mFiles.get(position))){
                    mAdapter.getCheckedFiles().remove(mFiles.get(position));
                }else {
                    mAdapter.getCheckedFiles().add(mFiles.get(position));
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An empty selection only shows a prompt and leaves the list untouched.
                if (mAdapter.getCheckedFiles().size()==0){
                    MethodsUtil.showToast("请选择要删除的文件");
                    return;
                }
                // DownloadManager gets its own copy, because the checked collection is cleared a
                // few steps later.
                List<ModelDownloadFile>files=new ArrayList<>();
                files.addAll(mAdapter.getCheckedFiles());
                DownloadManager.getInstance().deleteDownloadFiles(files);
                MethodsUtil.showToast("删除成功");
                // Deleted rows leave mFiles, then the selection is emptied so no removed file
                // stays ticked.
                mFiles.removeAll(mAdapter.getCheckedFiles());
                mAdapter.getCheckedFiles().clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);

    }
}
