package com.soltenor.ytnovel.audios.download;

import android.content.Context;

import com.soltenor.ytnovel.audios.model.ModelDownloadFile;

import java.util.List;

/**
 * Check list of the chapters still downloading, for batch delete. The rows are those of the
 * downloaded-chapter editor (title, check box, state); the checked files are the same live list.
 */
public class AdapterChapterDownloadingEditor extends AdapterChapterDownloadedEditor {

    public AdapterChapterDownloadingEditor(List<ModelDownloadFile> list, Context context) {
        super(list, context);
    }

    /**
     * The live list of checked files; callers edit it and then call notifyDataSetChanged.
     */
    public List<ModelDownloadFile> getCheckedFiles() {
        return getCheckedChapters();
    }
}
