/*
 * Deletes a chapter on the server. The chapter is identified by whichever of its remote and
 * publish ids are positive, plus its sequence and the two book ids. Every value travels in the URL
 * parameter map, and getStringEntryPostData returns null. The result string reaches the listener
 * through responseSuccess without the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDeleteBPChapter extends HttpRequestBaseTask<String> {

	public static void runTask(ModelNovelChapter chapter,
			int publishBookId, int remoteBookId,
			OnHttpRequestListener<String> listener){
		HttpDeleteBPChapter task = new HttpDeleteBPChapter();
		// Ids of zero or below count as absent and are not sent; a chapter with remoteId 0 and
		// publishId 5 sends only publishId=5.
		if(chapter.getRemoteId() > 0) {
			task.getUrlParameters().put("remoteId", chapter.getRemoteId() + "");
		}
		if (chapter.getPublishId() > 0) {
			task.getUrlParameters().put("publishId", chapter.getPublishId() + "");
		}
		// sequence and both book ids are always sent, even when they are zero.
		task.getUrlParameters().put("sequence", chapter.getSequence() + "");
		task.getUrlParameters().put("publishBookId", publishBookId + "");
		task.getUrlParameters().put("remoteBookId", remoteBookId + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/deleteBPChapter.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		if(mListener != null) {
			String value = jo.getString("value");
			mListener.responseSuccess(value);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
