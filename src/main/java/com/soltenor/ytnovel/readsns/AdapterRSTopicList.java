/*
 * Fills the readers' community rows of the generic topic list adapter: the type label, a title
 * line with the book name, the content, and the source label the parent adapter asks for.
 */
package com.soltenor.ytnovel.readsns;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.writesns.AdapterSnsTopicList;

import java.util.List;

/**
 * Rows of the read-sns (推书讨论区) topic lists (see AdapterSnsTopicList): the 推书/求书 label and
 * the title with the recommended book.
 */
public class AdapterRSTopicList extends AdapterSnsTopicList<ModelRSTopic> {

    public AdapterRSTopicList(List<ModelRSTopic> items, Context context) {
        super(items, context);
    }

    @Override
    protected void setTopicText(ModelRSTopic topic, TextView tvType, TextView tvTitle, TextView tvComment) {
        tvType.setText(topic.getType() == 1 ? "求书" : "推书");
        String title = topic.getTitle() == null ? "" : topic.getTitle();
        if (topic.getBookName() != null && topic.getBookName().length() > 0) {
            // Unlike the detail screen, the book name follows the title after a space, not a
            // newline. When both are missing the title is "" and its row is set to GONE.
            title = title + " 《" + topic.getBookName() + "》";
        }
        tvTitle.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
        tvTitle.setText(title);
        tvComment.setText(topic.getContent());
    }

    @Override
    protected String getRecommendFrom() {
        return "推书讨论区";
    }
}
