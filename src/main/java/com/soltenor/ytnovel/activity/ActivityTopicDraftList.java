/*
 * Lists the saved topic drafts from TopicDraftDao and lets the user copy or delete each one.
 * initOver loads every draft once into mDrafts, which the adapter shares. Tapping a row opens a
 * two-button dialog that shows the draft text. Delete removes the draft from the database and from
 * the in-memory list, and copy puts the text on the clipboard. Nothing is reloaded from the
 * database afterwards.
 */
package com.soltenor.ytnovel.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterTopicDraftList;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.TopicDraftDao;
import com.soltenor.ytnovel.model.ModelTopicDraft;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱: the texts the publish screens saved as drafts when left unpublished, newest first. A
 * draft can be copied, to paste it into the publish screen, or deleted.
 */
public class ActivityTopicDraftList extends ActivityFrame {

    private LoadMoreListView listView;
    /**
     * This list is shared with the adapter, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<ModelTopicDraft> mDrafts;
    private AdapterTopicDraftList adapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_common_list);
    }

    @Override
    protected void initValues() {
        mDrafts = new ArrayList<>();
        adapter = new AdapterTopicDraftList(mDrafts, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("草稿箱");
        listView.getTvEmpty().setText("草稿箱是空的");
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on positions past the last draft are ignored.
                if (position >= mDrafts.size()) return;
                // Declared final so both dialog callbacks act on the tapped draft.
                final ModelTopicDraft draft = mDrafts.get(position);
                DialogUtil.showTwoButtonDialog(mActivityFrame, "草稿", draft.getContent(), "删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The draft is deleted by id from the database first.
                        // mDrafts.remove(draft) then removes the first element equal to it from
                        // the list.
                        TopicDraftDao.getInstance().delete(draft.getId());
                        mDrafts.remove(draft);
                        adapter.notifyDataSetChanged();
                    }
                }, "复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // "content" is only the clip's label; the clip holds the draft text as
                        // plain text.
                        cmb.setPrimaryClip(ClipData.newPlainText("content", draft.getContent()));
                        MethodsUtil.showToast("已复制到粘贴板");
                    }
                }, true);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // All drafts are loaded at once with no paging, in the order loadAll returns them.
        mDrafts.addAll(TopicDraftDao.getInstance().loadAll());
        adapter.notifyDataSetChanged();
        // Switches the empty view to the empty text set in setValuesForViews once loading is done.
        listView.setEmptyViewEmpty();
    }
}
