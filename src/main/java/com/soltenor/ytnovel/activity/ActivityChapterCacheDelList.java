/*
 * Lists the chapters queued in BookChapterDownloadManager and lets the user select some or all of
 * them and delete them after confirming. The adapter owns the selected set. The select-all toggle
 * and item taps both change that set, refresh the list and write the selected count on the right
 * title button. Deleting hands the selection to the manager, resets the selection and the
 * select-all state, and reloads the list from the manager.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterChapterCacheDelList;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.BookChapterDownloadManager;
import com.soltenor.ytnovel.model.ModelChapterDownload;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityChapterCacheDelList extends ActivityFrame {
    private LoadMoreListView listView;
    private TextView tvSelectAll;

    /**
     * Local copy of the manager's queue that the adapter uses as its data. refreshChapters clears
     * and refills this same list object, so the adapter keeps seeing current contents.
     */
    private List<ModelChapterDownload> cacheChapters;
    private AdapterChapterCacheDelList adapterChapterCache;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_cache_chapter_del_list);
    }

    @Override
    protected void initValues() {
        cacheChapters = new ArrayList<>();
        adapterChapterCache = new AdapterChapterCacheDelList(cacheChapters, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
    }

    @Override
    protected void setValuesForViews() {
        listView.setEmptyViewEmpty();
        listView.getTvEmpty().setText("没有等待下载的章节");
    }

    @Override
    protected void setListeners() {
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all follows the view's selected state. Selecting replaces the selection
                // with every loaded chapter; deselecting empties it.
                if (tvSelectAll.isSelected()) {
                    tvSelectAll.setSelected(false);
                    adapterChapterCache.getSelectedChapters().clear();
                    adapterChapterCache.notifyDataSetChanged();
                } else {
                    tvSelectAll.setSelected(true);
                    adapterChapterCache.getSelectedChapters().clear();
                    adapterChapterCache.getSelectedChapters().addAll(cacheChapters);
                    adapterChapterCache.notifyDataSetChanged();
                }

                // The label counts the selection; for example, three chosen chapters give "删除(3)".
                btnRight.setText("删除(" + adapterChapterCache.getSelectedChapters().size() + ")");
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only shows a toast, so no confirmation dialog or delete call
                // happens.
                if (adapterChapterCache.getSelectedChapters().size() == 0) {
                    MethodsUtil.showCenterToast("亲,您还没有选择要删除的章节哦!");
                    return;
                }

                String s = "\n您确认删除这" + adapterChapterCache.getSelectedChapters().size() + "章节吗?\n";

                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", s, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteChapter();
                    }
                }, "取消", null, true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the end of the loaded data are ignored.
                if (position >= cacheChapters.size())
                    return;

                // A tap toggles membership: a chapter already selected is removed, otherwise it is
                // added.
                if (adapterChapterCache.getSelectedChapters().contains(cacheChapters.get(position)))
                    adapterChapterCache.getSelectedChapters().remove(cacheChapters.get(position));
                else
                    adapterChapterCache.getSelectedChapters().add(cacheChapters.get(position));

                adapterChapterCache.notifyDataSetChanged();

                btnRight.setText("删除(" + adapterChapterCache.getSelectedChapters().size() + ")");
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapterChapterCache);
    }

    @Override
    protected void initOver() {
        refreshChapters();
    }

    private void refreshChapters() {
        cacheChapters.clear();
        cacheChapters.addAll(BookChapterDownloadManager.getInstance().getChapters());
        adapterChapterCache.notifyDataSetChanged();
    }

    private void deleteChapter() {
        // The selection is cleared only after the manager has received it. The list is reloaded
        // last so it shows only the chapters that remain.
        BookChapterDownloadManager.getInstance().deleteChapters(adapterChapterCache.getSelectedChapters());
        adapterChapterCache.getSelectedChapters().clear();
        tvSelectAll.setSelected(false);
        MethodsUtil.showToast("删除成功");
        btnRight.setText("删除(0)");
        refreshChapters();
    }
}
