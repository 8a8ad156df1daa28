/*
 * Requests one page of the VIP gifts the current user sent, choosing the endpoint by type. runTask
 * fills page, size and openId, stores the type through setType and starts the task. getUrl reads
 * that type back to pick one of three endpoints, while parsing is inherited unchanged.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBuyVipHistory;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

/**
 * 获取赠送VIP记录: the VIP gifts the current user sent. Same parameters and reply as
 * HttpGetReceiveVipHistory; only the endpoints differ.
 */
public class HttpGetSendVipHistory extends HttpGetReceiveVipHistory {

	public static void runTask(int page,
							   int size,
							   int type,
							   OnHttpRequestListener<List<ModelBuyVipHistory>> listener) {
		HttpGetSendVipHistory task = new HttpGetSendVipHistory();
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + size);
		// getUrl reads this type later to choose the endpoint, so it must be set before the task
		// starts.
		task.setType(type);
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		// Types 1, 2 and 3 map to the three send-history endpoints, so type 2 gives
		// getSendYVipHistory.php. Any other type yields an empty URL.
		if (getType() == 1) {
			return ConstantsUtil.URL_BASE + "/BestNovel/v3/getSendVipHistory.php";
		} else if (getType() == 2) {
			return ConstantsUtil.URL_BASE + "/BestNovel/v3/getSendYVipHistory.php";
		} else if (getType() == 3) {
			return ConstantsUtil.URL_BASE + "/BestNovel/v3/getSendTVipHistory.php";
		} else {
			return "";
		}
	}
}
