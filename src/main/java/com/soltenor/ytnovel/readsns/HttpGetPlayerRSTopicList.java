/*
 * Requests one page of topics tied to a playerId. No openId is sent, and the "value" text goes to
 * deliver as it is, with no decodeKeyForObject step.
 */
package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPlayerRSTopicList extends HttpGetRSTopicListTask {

	/**
	 * page, size and playerId are sent as decimal strings, e.g. page 2 becomes "2".
	 */
	public static void runTask(int page, int size,int playerId, OnHttpRequestListener<List<ModelRSTopic>> listener) {
		HttpGetPlayerRSTopicList task = new HttpGetPlayerRSTopicList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("playerId", playerId+"");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/readsns/getPlayerRSTopicList.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		deliver(jo.getString("value"));
	}
}
