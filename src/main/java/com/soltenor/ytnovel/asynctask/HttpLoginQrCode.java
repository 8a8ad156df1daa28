/*
 * Sends a scanned QR code to the loginQrCode endpoint and passes the reply's "value" string to the
 * listener. When a user is logged in, its openId is sent as well.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpLoginQrCode extends HttpRequestBaseTask<String> {
	private String qrcode;

	/**
	 * The code must be set before executeMyExecutor, as the body reads it.
	 */
	public static HttpLoginQrCode runTask(String qrcode,
			OnHttpRequestListener<String> listener) {
		HttpLoginQrCode httpLoginQrCode = new HttpLoginQrCode();
		httpLoginQrCode.setListener(listener);
		httpLoginQrCode.setQrcode(qrcode);
		httpLoginQrCode.executeMyExecutor();
		return httpLoginQrCode;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/loginQrCode.php";
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	public String getStringEntryPostData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("qrcode", qrcode);
			// Without a logged-in user the body holds only the qrcode key.
			if (AccountManager.getInstance().getUserInfo() != null) {
				jsonObject.put("openId", AccountManager.getInstance()
						.getUserInfo().getOpenId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Cryptor.encode(jsonObject.toString());
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// A missing "value" throws JSONException before the listener is called.
		if (mListener != null) {
			mListener.responseSuccess(jsonObject.getString("value"), this);
		}
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
}
