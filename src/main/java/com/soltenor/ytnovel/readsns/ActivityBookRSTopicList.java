/*
 * Lists the topics recommending one book by reusing the attended-topic screen. The book comes from
 * the intent, and its name and id fill the title and the paged request.
 */
package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelBook;

import java.util.List;

/**
 * The read-sns topics that recommend one book ("book"), 20 per request.
 */
public class ActivityBookRSTopicList extends ActivityAttendRSTopicList {

    private ModelBook mBook;

    @Override
    protected void initValues() {
        // Set before super.initValues() so mBook exists before the parent's setup runs; without a
        // "book" extra, the later mBook calls fail.
        mBook = (ModelBook) getIntent().getSerializableExtra("book");
        super.initValues();
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("《" + mBook.getBookName() + "》的推书帖");
        mListView.getTvEmpty().setText("还没有人推荐这本书");
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelRSTopic>> listener) {
        HttpGetBookRSTopicList.runTask(mIndex, 20, mBook.getBookId(), listener);
    }
}
