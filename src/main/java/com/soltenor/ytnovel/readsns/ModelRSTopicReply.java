package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.writesns.ModelSnsTopicReply;

/**
 * A read-sns reply: the common reply has all its fields.
 */
public class ModelRSTopicReply extends ModelSnsTopicReply {
}
