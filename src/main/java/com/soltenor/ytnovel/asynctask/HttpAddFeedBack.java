/*
 * Sends a user's feedback text and contact details, together with the device id, as a URL-encoded
 * form in a background POST. runTask stores the two texts on a new task before starting it, and
 * getStringEntryPostData later reads them along with the current login. parseJson hands the
 * reply's "value" text and the task itself to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求 -- 提交意见反馈
 * Open to guests: openId goes out only when a user is logged in. The listener gets the reply
 * "value" text.
 */
public class HttpAddFeedBack extends HttpRequestBaseTask<String> {
	private String content;
	private String contact;

	/**
	 * Returns the running task so the caller can keep a reference to it.
	 */
	public static HttpAddFeedBack runTask(String content, String contact, OnHttpRequestListener<String> listener) {
		HttpAddFeedBack task = new HttpAddFeedBack();
		task.setContent(content);
		task.setContact(contact);
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	public String getStringEntryPostData() {
		// Each value goes through encode, so a null content or contact becomes an empty field
		// rather than the text "null". For example, content "a b" gives "content=a+b".
		String params = "content=" + encode(content) + "&contact=" + encode(contact)
				+ "&deviceId=" + encode(MethodsUtil.getDeviceID());
		if (AccountManager.getInstance().getUserInfo() != null) {
			// The openId is appended without URL encoding.
			params += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
		return params;
	}

	/**
	 * This yields "" both for null input and for the unsupported-charset branch, so callers always
	 * get a non-null string to concatenate.
	 */
	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/addFeedBack.php";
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

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
}
