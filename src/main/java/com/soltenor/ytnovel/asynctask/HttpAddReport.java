/*
 * Submits a report as a URL-encoded POST form with text, optional images, an image size and the
 * device id. runTask stores the inputs and starts a background request. getStringEntryPostData
 * encodes each value, joins them, and appends the openId of a logged-in user. parseJson passes the
 * reply's string "value" to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求 -- 添加举报
 * 
 */
public class HttpAddReport extends HttpRequestBaseTask<String> {
	private String content;
	private List<String> images;
	private String size;

	public static HttpAddReport runTask(final String content, final List<String> images, String size, OnHttpRequestListener<String> listener) {
		HttpAddReport task = new HttpAddReport();
		task.setContent(content);
		task.setImages(images);
		task.setBackgroundRequest(true);
		task.setSize(size);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	public String getStringEntryPostData() {
		try {
			// The encoded text is written back into the content field, so after the body is built
			// the field holds the encoded form.
			content = URLEncoder.encode(content, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Stays empty when there are no images, which yields "images=" in the body.
		String strImages = "";
		if (images != null && images.size() > 0) {
			for (String str : images) {
				// Each path gets a ";" prefix and substring(1) drops the first one: ["a","b"]
				// becomes ";a;b", then "a;b".
				strImages = strImages + ";" + str;
			}
			strImages = strImages.substring(1);
			try {
				strImages = URLEncoder.encode(strImages, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		try {
			// size is replaced by its encoded form, the same way as content.
			size = URLEncoder.encode(size, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String deviceId = MethodsUtil.getDeviceID();
		try {
			deviceId = URLEncoder.encode(deviceId, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String params = "content=" + content + "&images=" + strImages + "&imageSize=" + size + "&deviceId=" + deviceId;
		if (AccountManager.getInstance().getUserInfo() != null) {
			String openId = AccountManager.getInstance().getUserInfo().getOpenId();
			// openId is appended as stored, without URL encoding.
			params += "&openId=" + openId;
		}
		return params;
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/addReport.php";
	}

	@Override
	protected void parseJson(JSONObject obj) throws JSONException {
		if (mListener != null) {
			mListener.responseSuccess(obj.getString("value"), this);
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

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
