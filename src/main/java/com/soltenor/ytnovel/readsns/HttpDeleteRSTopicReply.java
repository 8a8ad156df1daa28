package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.writesns.HttpDeleteWSTopicReply;

/**
 * Deletes a readers' community reply: the request of HttpDeleteWSTopicReply sent to the read-sns URL.
 */
public class HttpDeleteRSTopicReply extends HttpDeleteWSTopicReply {

	public static HttpDeleteRSTopicReply runTask(int replyId,OnHttpRequestListener<String> listener) {
		HttpDeleteRSTopicReply task = new HttpDeleteRSTopicReply();
		task.setReplyId(replyId);
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/readsns/deleteRSTopicReply.php";
	}
}
