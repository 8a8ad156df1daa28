package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.util.ConstantsUtil;

/**
 * Posts a reply under a sent gift (the gift record is the topic). Same body and reply as
 * HttpAddTopicReply: JSON encrypted with Cryptor, and "value" decoded into a ModelTopicReply.
 */
public class HttpAddGiftSendReply extends HttpAddTopicReply {

	/**
	 * topicId is the id of the gift record. The task runs as a background request.
	 */
	public static HttpAddGiftSendReply runTask(String content, int replyFloor, String topicId, int replyUserId, String replyUserName, String replyContentSimple,
			OnHttpRequestListener<ModelTopicReply> listener) {
		HttpAddGiftSendReply task = new HttpAddGiftSendReply();
		HttpAddCircleTopicReply.start(task, content, replyFloor, topicId, replyUserId, replyUserName, replyContentSimple, listener);
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/addGiftSendReply.php";
	}
}
