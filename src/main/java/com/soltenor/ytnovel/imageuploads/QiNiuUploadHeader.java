/*
 * Uploads one local avatar image and hands back its remote address, showing a horizontal progress
 * dialog while the upload runs. startUpload creates the dialog before calling upload, and both
 * upload callbacks use it, so that order is required. The key is built from the logged-in user's
 * open id and the current time. On success the listener receives a fixed address prefix joined to
 * the returned key. On failure a toast is shown and HttpGetQiniuUploadToken.runTask is started.
 * The local photo is deleted after either outcome.
 */
package com.soltenor.ytnovel.imageuploads;

import android.app.ProgressDialog;

import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetQiniuUploadToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class QiNiuUploadHeader {

	public interface UploadPictureListener {
		public void uploadSuccess(String remotePath);
	}

	private final ActivityFrame mActivityFrame;
	private final UploadPictureListener mListener;
	private final String mPhotoPath;
	private ProgressDialog pd;

	public QiNiuUploadHeader(ActivityFrame activityFrame, String photoPath, UploadPictureListener listener) {
		mActivityFrame = activityFrame;
		mListener = listener;
		mPhotoPath = photoPath;
	}

	private void upload() {
		// The token is read from preferences under qiniuUploadImageToken, the same entry the book
		// cover upload uses, and is passed through BusinessUtil.encodeKey.
		String image_upload_token = PreferencesUtil.getInstance(MyApp.mInstance).getString("qiniuUploadImageToken");
		image_upload_token = BusinessUtil.encodeKey(image_upload_token, 10);
		UploadOptions myOption = new UploadOptions(null, null, false, new UpProgressHandler() {

			@Override
			public void progress(String arg0, double arg1) {
				// The callback's fraction times 100, truncated, fills the dialog, so 0.5 shows as
				// 50.
				pd.setProgress((int) (arg1 * 100));
			}
		}, null);

		UploadManager myUploadManager = new UploadManager();
		String openid = AccountManager.getInstance().getUserInfo().getOpenId();
		// Ids longer than 10 characters keep their first 10, so a 28-character id becomes 10
		// characters, while shorter ids are used whole.
		openid = openid.length() > 10 ? openid.substring(0, 10) : openid;
		// For a truncated id abcdefghij at time 123 the key is header/abcdefghij_123.jpg.
		String url = "header/" + openid + "_" + System.currentTimeMillis() + ".jpg";
		myUploadManager.put(mPhotoPath, url, image_upload_token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject object) {
				pd.dismiss();
				// Success needs a returned key, a response, no error text and a listener; any
				// other case shows the toast.
				if (key != null && info != null && info.error == null && mListener != null) {
					mListener.uploadSuccess("http://images.example/" + key);
				} else {
					MethodsUtil.showToast(
							info != null ? "上传失败,请检查网络或稍后再试\n" + info.error : "上传失败,请检查网络或稍后再试");
					HttpGetQiniuUploadToken.runTask(true, true, null);
				}
				// The file is removed in both branches, so a retry needs the photo again.
				FileUtil.delFileByRuntime(mPhotoPath);
			}
		}, myOption);
	}

	public void startUpload() {
		pd = new ProgressDialog(mActivityFrame);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在上传头像...");
		pd.setCancelable(true);
		pd.show();
		upload();
	}

}
