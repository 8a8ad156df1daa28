/*
 * Creates a forum topic. runTask stores the text, images, type, vote items, privacy, copy flag and
 * mentioned users, then starts a background request. getStringEntryPostData packs these with the
 * device id, location and the user's openId into a JSONObject and posts Cryptor.encode of its
 * text. parseJson does not read the reply's content and reports success to the listener with a
 * null value.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求 -- 添加帖子
 * 
 */
public class HttpAddTopic extends HttpRequestBaseTask<String> {
	private String content;
	private List<String> images;
	private int typeId;
	private String size;
	private String voteItems;
	private String isPrivate;
	private int canCopy;
	private String atUserIds;

	public static HttpAddTopic runTask(int canCopy, final String content, final List<String> images, String size, final int typeId, final String voteItems,
			final String isPrivate, final String atUserIds, OnHttpRequestListener<String> listener) {
		HttpAddTopic task = new HttpAddTopic();
		task.setContent(content);
		task.setCanCopy(canCopy);
		task.setImages(images);
		task.setIsPrivate(isPrivate);
		task.setBackgroundRequest(true);
		task.setVoteItems(voteItems);
		task.setTypeId(typeId);
		task.setSize(size);
		task.setAtUserIds(atUserIds);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	public String getStringEntryPostData() {
		// Images are joined with ";" as in HttpAddReport: ["a","b"] gives "a;b", and no images
		// gives "".
		String strImages = "";
		if (images != null && images.size() > 0) {
			for (String str : images) {
				strImages = strImages + ";" + str;
			}
			strImages = strImages.substring(1);
		}
		String city = BusinessUtil.getLocation();
		String deviceId = MethodsUtil.getDeviceID();
		// getUserInfo() is used without a null check, so building this body needs a logged-in
		// account.
		String openId = AccountManager.getInstance().getUserInfo().getOpenId();
		// 加密
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", typeId);
			jsonObject.put("content", content);
			jsonObject.put("images", strImages);
			jsonObject.put("imageSize", size);
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("city", city);
			// The privacy flag is sent under the key "private" as the string passed to runTask.
			jsonObject.put("private", isPrivate);
			jsonObject.put("canCopy", canCopy);
			jsonObject.put("type", typeId);
			// Optional keys are added only when set. atUserIds must also be non-empty, so "" is
			// left out.
			if (openId != null) {
				jsonObject.put("openId", openId);
			}
			if (voteItems != null) {
				jsonObject.put("voteItems", voteItems);
			}
			if (atUserIds != null && atUserIds.length() > 0) {
				jsonObject.put("atUserIds", atUserIds);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Cryptor.encode(jsonObject.toString());
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/addTopicV1.php";
	}

	@Override
	protected void parseJson(JSONObject obj) throws JSONException {
		if (mListener != null) {
			mListener.responseSuccess(null, this);
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getVoteItems() {
		return voteItems;
	}

	public void setVoteItems(String voteItems) {
		this.voteItems = voteItems;
	}

	public String getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(String isPrivate) {
		this.isPrivate = isPrivate;
	}

	public int getCanCopy() {
		return canCopy;
	}

	public void setCanCopy(int canCopy) {
		this.canCopy = canCopy;
	}

	public String getAtUserIds() {
		return atUserIds;
	}

	public void setAtUserIds(String atUserIds) {
		this.atUserIds = atUserIds;
	}

	/**
	 * Returns null, the same as HttpAddRewardNovelReply does for its encoded body.
	 */
	@Override
	public String getContentType() {
		return null;
	}

}
