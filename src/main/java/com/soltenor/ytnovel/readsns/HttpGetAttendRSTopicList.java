/*
 * Requests one page of topics from the attend-list endpoint and sends openId only when a user is
 * logged in. The "value" text goes through BusinessUtil.decodeKeyForObject, then to deliver, which
 * parses it with Gson and tells the listener.
 */
package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAttendRSTopicList extends HttpGetRSTopicListTask {

	public static void runTask(int page, int size,OnHttpRequestListener<List<ModelRSTopic>> listener) {
		HttpGetAttendRSTopicList task = new HttpGetAttendRSTopicList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		// With no user info, the openId parameter is left out rather than sent empty.
		if(AccountManager.getInstance().getUserInfo()!=null){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/readsns/getAttendRSTopicListV1.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		deliver(BusinessUtil.decodeKeyForObject(jo.getString("value")));
	}
}
