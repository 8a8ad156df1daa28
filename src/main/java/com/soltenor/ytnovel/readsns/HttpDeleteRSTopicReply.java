package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes a reply with a POST. The body is built by hand in getStringEntryPostData, not from URL
 * parameters.
 */
public class HttpDeleteRSTopicReply extends HttpRequestBaseTask<String> {

	public static HttpDeleteRSTopicReply runTask(int replyId,OnHttpRequestListener<String> listener) {
		HttpDeleteRSTopicReply task = new HttpDeleteRSTopicReply();
		task.setReplyId(replyId);
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
		return task;
	}

	@Override
	public String getStringEntryPostData() {
		// Example: replyId 42 with a logged-in user gives "replyId=42&openId=" followed by the
		// openId text as is.
		String data="replyId=" + replyId;
		if(AccountManager.getInstance().getUserInfo()!=null){
			data+="&openId="+AccountManager.getInstance().getUserInfo().getOpenId();
		}
		return data;
	}
	
	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/readsns/deleteRSTopicReply.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		if(mListener!=null){
			mListener.responseSuccess(jo.getString("value"),this);
		}
	}

	private int replyId;
	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}


}
