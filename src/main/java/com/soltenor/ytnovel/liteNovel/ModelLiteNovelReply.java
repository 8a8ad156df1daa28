package com.soltenor.ytnovel.liteNovel;

import com.soltenor.ytnovel.model.ModelTopicReply;

/**
 * A reply under a lite novel: a topic reply whose server key for the novel is "topictId".
 */
public class ModelLiteNovelReply extends ModelTopicReply {

    private int topictId;

    public int getTopictId() {
        return topictId;
    }
}
