/*
 * Fetches a page of comments for a book, or for one of its chapters, together with extra data the
 * caller reads from the task after the callback. parseJson decodes and parses the "value" list,
 * then fills hotComments, bookUserId, the optional topComment and topicCount before calling the
 * listener. A listener that reads these getters from the task argument therefore sees this
 * response's values.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBookComment;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBestNovelCommentList extends
		HttpRequestBaseTask<List<ModelBookComment>> {
	private List<ModelBookComment> hotComments;
	private int bookUserId;
	private ModelBookComment topComment;
	/**
	 * The value stays -1 when the response has no readable topicCount, which lets callers tell a
	 * missing count from a count of zero.
	 */
	private int topicCount = -1;

	public static void runTask(int page, int pageSize, int bookId,
			int chapterId,
			HttpRequestBaseTask.OnHttpRequestListener<List<ModelBookComment>> listener) {
		HttpGetBestNovelCommentList task = new HttpGetBestNovelCommentList();
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + pageSize);
		task.getUrlParameters().put("bookId", "" + bookId);
		// A chapterId of 0 or below leaves the parameter out, so only the book id is sent.
		if (chapterId > 0) {
			task.getUrlParameters().put("chapterId", "" + chapterId);
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v2/getNovelCommentListV1.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		String value = jo.getString("value");
		value = BusinessUtil.decodeKeyForObject(value);
		Type type = new TypeToken<List<ModelBookComment>>() {
		}.getType();
		Gson gson = new Gson();
		List<ModelBookComment> list = gson.fromJson(value, type);
		// The "ext" field goes through the same decode step and list type as "value". bookUser is
		// read with getInt and must be present, or a JSONException stops parsing before the
		// listener is called.
		value = jo.getString("ext");
		value = BusinessUtil.decodeKeyForObject(value);
		hotComments = gson.fromJson(value, type);

		bookUserId = jo.getInt("bookUser");
		if(jo.has("topComment")){
			topComment = gson.fromJson(BusinessUtil.decodeKeyForObject(jo.getString("topComment")), ModelBookComment.class);
		}
		// Any failure reading topicCount is only logged, and the field keeps -1.
		try {
			topicCount = jo.getInt("topicCount");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mListener != null) {
			mListener.responseSuccess(list, this);
		}
	}

	public List<ModelBookComment> getHotComments() {
		return hotComments;
	}

	public void setHotComments(List<ModelBookComment> hotComments) {
		this.hotComments = hotComments;
	}

	public int getBookUserId() {
		return bookUserId;
	}

	public void setBookUserId(int bookUserId) {
		this.bookUserId = bookUserId;
	}

	public ModelBookComment getTopComment() {
		return topComment;
	}

	public void setTopComment(ModelBookComment topComment) {
		this.topComment = topComment;
	}

	public int getTopicCount() {
		return topicCount;
	}

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected boolean retryRequest() {
		return true;
	}

}
