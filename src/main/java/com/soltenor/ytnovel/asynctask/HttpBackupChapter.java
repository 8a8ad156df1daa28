/*
 * Uploads one chapter by POST and records the novel version code the server returns. runTask
 * stores the book id and chapter on the task and starts it. getStringEntryPostData builds the body
 * from the chapter's fields. When the chapter object lacks its content or author notes, it reads
 * them from the local chapter store and stores them back on the object. parseJson saves a positive
 * novelVersionCode for the book and passes the integer "value" to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.NovelVersionCodeDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBackupChapter extends HttpRequestBaseTask<Integer>{

	private int bookId;
	private ModelNovelChapter chapter;
	private int novelVersionCode;
	
	public static HttpBackupChapter runTask(boolean backgroundRequest, int bookId, ModelNovelChapter chapter,
			OnHttpRequestListener<Integer> listener){
		HttpBackupChapter task = new HttpBackupChapter();
		task.setBookId(bookId);
		task.setChapter(chapter);
		task.setBackgroundRequest(backgroundRequest);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
	@Override
	public String getStringEntryPostData() {
		
		// Numeric fields are always sent, unencoded; the text fields below are appended only when
		// present, and then URL-encoded.
		String postData = "openId=" + AccountManager.getInstance().getUserInfo().getOpenId() + 
				"&remoteId=" + chapter.getRemoteId() + "&bookId=" + bookId + 
				"&wordCount=" + chapter.getWordCount() + "&orderId=" + chapter.getOrderId() + 
				"&sequence=" + chapter.getSequence() + "&type=" + chapter.getType();
		
		if(chapter.getTitle() != null){
			try{
				postData += "&title=" + URLEncoder.encode(chapter.getTitle(), "utf-8");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		String content = chapter.getContent();
		//如果这个章节对象保存的内容没有,则需从本地读取
		if(content == null){
			// Storing the loaded text on the chapter lets later reads skip the local store; if the
			// store also returns null, no content key is sent.
			content = LocalNovelChapterDao.getInstance().loadChapterContent(chapter.getLocalId());
			chapter.setContent(content);
		}
		if(content != null){
			try{
				postData += "&content=" + URLEncoder.encode(content, "utf-8");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		String authorSay = chapter.getAuthorSay();
		// Author notes follow the same rule as content: load when null, store on the chapter, and
		// leave the key out if the value is still null.
		if(authorSay == null){
			authorSay = LocalNovelChapterDao.getInstance().loadChapterAuthorSay(chapter.getLocalId());
			chapter.setAuthorSay(authorSay);
		}
		
		if(authorSay != null){
			try{
				postData += "&authorSay=" + URLEncoder.encode(authorSay, "utf-8");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return postData;
	}

	@Override
	protected boolean isPost() {
		return true;
	}
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/backupChapter.php";
	}
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener != null){
			// This block sits inside the listener check, so without a listener the version code is
			// neither read nor stored; codes of zero or less are kept in the field but not
			// written.
			if(json.has("novelVersionCode")){
				novelVersionCode = json.getInt("novelVersionCode");
				if(novelVersionCode > 0){
					NovelVersionCodeDao.getInstance().updateNovelVersionCode(bookId, novelVersionCode);
				}
			}
			mListener.responseSuccess(json.getInt("value"), this);
		}
	}
	public int getBookId() {
		return bookId;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public ModelNovelChapter getChapter() {
		return chapter;
	}
	public void setChapter(ModelNovelChapter chapter) {
		this.chapter = chapter;
	}
	public int getNovelVersionCode() {
		return novelVersionCode;
	}
	public void setNovelVersionCode(int novelVersionCode) {
		this.novelVersionCode = novelVersionCode;
	}
}
