package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.writesns.HttpDeleteWSTopic;

/**
 * Deletes a readers' community topic: the request of HttpDeleteWSTopic (all inputs in URL
 * parameters, no body) sent to the read-sns URL.
 */
public class HttpDeleteRSTopic extends HttpDeleteWSTopic {

	public static HttpDeleteRSTopic runTask(int topicId, String reason,OnHttpRequestListener<String> listener) {
		HttpDeleteRSTopic task = new HttpDeleteRSTopic();
		task.getUrlParameters().put("topicId", topicId+"");
		task.getUrlParameters().put("reason", reason);
		if(AccountManager.getInstance().getUserInfo()!=null){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/readsns/deleteRSTopic.php";
	}
}
