package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;

import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelRecommendChannel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The list part of a store channel block (BookUtil.createRecommendChannelView): standard book
 * rows, each shown book reported once as an impression of the channel's recommend position.
 */
public class YtAdapterBookListRecommend extends YtAdapterBookList {

    private ModelRecommendChannel channel;

    private final Set<Integer> mShownBookIds = new HashSet<>();

    public YtAdapterBookListRecommend(List<ModelBook> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        super.setValuesForViews(v, position);
        addRecommendDataShow(channel, mItems.get(position), mShownBookIds);
    }

    /**
     * Reports a bound book as shown under the channel's recommend position, once per adapter.
     * Channels without a position report nothing.
     */
    static void addRecommendDataShow(ModelRecommendChannel channel, ModelBook book, Set<Integer> shownBookIds) {
        if (channel == null || shownBookIds.contains(book.getBookId())) {
            return;
        }
        String recommendPos = RecommendDataManager.getRecommendPos(channel);
        if (recommendPos != null) {
            shownBookIds.add(book.getBookId());
            RecommendDataManager.getInstance().addRecommendDataShow(book.getBookId(), recommendPos);
        }
    }

    public void setChannel(ModelRecommendChannel channel) {
        this.channel = channel;
    }
}
