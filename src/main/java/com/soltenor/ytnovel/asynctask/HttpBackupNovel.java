/*
 * Backs up a novel's metadata by POST. runTask stores the remote id, name, author, brief info and
 * sequence, then starts the task in background mode. getStringEntryPostData sends openId, remoteId
 * and sequence every time, and appends each text field URL-encoded only when it is not null.
 * parseJson takes the server's integer "value" as the novel id, stores a positive returned version
 * code under that id, and passes the same id to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.dbs.NovelVersionCodeDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBackupNovel extends HttpRequestBaseTask<Integer>{

	private int remoteId;
	private long sequence;
	private String name;
	private String author;
	private String briefInfo;
	private int novelVersionCode;
	
	public static HttpBackupNovel runTask(int remoteId, String name, String author, 
			String briefInfo, long sequence, OnHttpRequestListener<Integer> listener){
		HttpBackupNovel task = new HttpBackupNovel();
		task.setAuthor(author);
		task.setBriefInfo(briefInfo);
		task.setName(name);
		task.setRemoteId(remoteId);
		task.setSequence(sequence);
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
	
	@Override
	public String getStringEntryPostData() {
		String openId = AccountManager.getInstance().getUserInfo().getOpenId();
		// For example, remoteId 0 and sequence 12 with only a name set give
		// "openId=...&remoteId=0&sequence=12&name=...".
		String postData = "openId=" + openId + "&remoteId=" + remoteId + 
				"&sequence=" + sequence;
		
		if(name != null){
			try{
				postData += "&name=" + URLEncoder.encode(name, "utf-8");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(author != null){
			try{
				postData += "&author=" + URLEncoder.encode(author, "utf-8");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(briefInfo != null){
			try{
				postData += "&briefInfo=" + URLEncoder.encode(briefInfo, "utf-8");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return postData;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/backupNovel.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		// When no listener is set, nothing is read from the reply, so the version code is not
		// saved either.
		if(mListener != null){
			if(json.has("novelVersionCode")){
				// The version code is keyed by the id in the reply, not by remoteId, so it is
				// stored under whatever id the server returns.
				int novelId = json.getInt("value");
				novelVersionCode = json.getInt("novelVersionCode");
				// Codes of zero or less stay in the field but are not saved.
				if(novelVersionCode > 0){
					NovelVersionCodeDao.getInstance().updateNovelVersionCode(novelId, novelVersionCode);
				}
			}
			
			mListener.responseSuccess(json.getInt("value"), this);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBriefInfo() {
		return briefInfo;
	}

	public void setBriefInfo(String briefInfo) {
		this.briefInfo = briefInfo;
	}

	public int getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}

	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	public int getNovelVersionCode() {
		return novelVersionCode;
	}

	public void setNovelVersionCode(int novelVersionCode) {
		this.novelVersionCode = novelVersionCode;
	}
	@Override
	protected boolean isPost() {
		return true;
	}
	
}
