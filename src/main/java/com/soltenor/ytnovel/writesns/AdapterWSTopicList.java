package com.soltenor.ytnovel.writesns;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the write-sns (写作讨论区) topic lists (see AdapterSnsTopicList): the 经验/求助 label,
 * pinned and essence marks, and the text, HTML when the topic was published as HTML.
 */
public class AdapterWSTopicList extends AdapterSnsTopicList<ModelWSTopic> {

    public AdapterWSTopicList(List<ModelWSTopic> items, Context context) {
        super(items, context);
    }

    @Override
    protected void setTopicText(ModelWSTopic topic, TextView tvType, TextView tvTitle, TextView tvComment) {
        tvType.setText(topic.getType() == 1 ? "求助" : "经验");
        String marks = (topic.getIsTop() == 1 ? "[置顶]" : "") + (topic.getEssence() == 1 ? "[精华]" : "");
        tvTitle.setVisibility(marks.length() > 0 ? View.VISIBLE : View.GONE);
        tvTitle.setText(marks);
        if (topic.getIsHtml() == 1) {
            tvComment.setText(Html.fromHtml(topic.getContent()));
        } else {
            tvComment.setText(topic.getContent());
        }
    }

    @Override
    protected String getRecommendFrom() {
        return "写作讨论区";
    }
}
