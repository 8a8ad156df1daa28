/*
 * Binds the Mi Push account to the current user id and manages per-book update topics. The
 * singleton's userId field is the shared state. login unbinds any previously bound id before
 * binding the new one, and logout unbinds it and resets the field to 0. Every push call returns
 * early when the SDK level is below 19.
 */
package com.soltenor.ytnovel.push;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.LogUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PushManager {
	private static PushManager instance;
	private int userId;

	/**
	 * The single instance is created lazily on the first call.
	 */
	public static PushManager getInstance() {
		if (instance == null) {
			synchronized (PushManager.class) {
				if (instance == null) {
					instance = new PushManager();
				}
			}
		}
		return instance;
	}


	public void login(int userId) {
		if (BusinessUtil.getSdkInt() < 19) return;
		// An id of 0 stands for no user, and logging in again with the bound id does nothing. For
		// example, with 5 bound, login(7) unsets 5 and then sets 7.
		if (userId !=0 && userId != this.userId) {
			if (this.userId > 0) {
				LogUtil.writeLog("push", "unsetUserAccount " + this.userId);
				MiPushClient.unsetUserAccount(MyApp.mInstance, ""+this.userId, null);
				this.userId = 0;
			}
			LogUtil.writeLog("push", "setUserAccount " + userId);
			MiPushClient.setUserAccount(MyApp.mInstance, ""+userId, null);
			this.userId = userId;
		}
	}

	public void logout() {
		if (BusinessUtil.getSdkInt() < 19) return;
		if (userId != 0) {
			LogUtil.writeLog("push", "unsetUserAccount " + userId);
			MiPushClient.unsetUserAccount(MyApp.mInstance, ""+userId, null);
			userId = 0;
		}
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * Only the field changes here, with no push call, so a later logout unsets whatever id was
	 * stored.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void subscribe(int bookId) {
		if (BusinessUtil.getSdkInt() < 19) return;
		// The topic is "bookUpdated" followed by the id, so book 42 becomes "bookUpdated42".
		// unsubscribe builds the same string.
		MiPushClient.subscribe(MyApp.mInstance, "bookUpdated" + bookId, null);
	}

	public void unsubscribe(int bookId) {
		if (BusinessUtil.getSdkInt() < 19) return;
		MiPushClient.unsubscribe(MyApp.mInstance, "bookUpdated" + bookId, null);
	}
}
