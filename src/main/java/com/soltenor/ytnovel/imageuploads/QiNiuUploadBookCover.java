/*
 * Uploads one local book cover and hands back its remote address, showing a horizontal progress
 * dialog while the upload runs. startUpload creates the dialog before calling upload, and both
 * upload callbacks use it, so that order is required. On success the listener receives a fixed
 * address prefix joined to the returned key. On failure a toast is shown and
 * HttpGetQiniuUploadToken.runTask is started. In both cases the local photo file is deleted
 * afterwards.
 */
package com.soltenor.ytnovel.imageuploads;

import android.app.ProgressDialog;

import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetQiniuUploadToken;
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

public class QiNiuUploadBookCover {

	public interface UploadPictureListener {
		public void uploadSuccess(String remotePath);
	}

	private final ActivityFrame mActivityFrame;
	private final UploadPictureListener mListener;
	private final String mPhotoPath;
	private ProgressDialog mPd;
	private int mBookId;

	public QiNiuUploadBookCover(ActivityFrame activityFrame, String photoPath, int bookId,
			UploadPictureListener listener) {
		mActivityFrame = activityFrame;
		mListener = listener;
		mPhotoPath = photoPath;
		mBookId = bookId;
	}

	private void upload() {
		// The token is read from preferences under qiniuUploadImageToken and passed through
		// BusinessUtil.encodeKey before it reaches put.
		String image_upload_token = PreferencesUtil.getInstance(MyApp.mInstance).getString("qiniuUploadImageToken");
		image_upload_token = BusinessUtil.encodeKey(image_upload_token, 10);
		UploadOptions myOption = new UploadOptions(null, null, false, new UpProgressHandler() {

			@Override
			public void progress(String arg0, double arg1) {
				// The callback's fraction is scaled to the dialog's range by multiplying by 100
				// and truncating, so 0.427 shows as 42.
				mPd.setProgress((int) (arg1 * 100));
			}
		}, null);

		UploadManager myUploadManager = new UploadManager();
		// The key joins the book id and the current milliseconds, so book 7 at time 123 gives
		// cover/7_123.jpg and repeated uploads for one book get different keys.
		String url = "cover/" + mBookId + "_" + System.currentTimeMillis() + ".jpg";
		myUploadManager.put(mPhotoPath, url, image_upload_token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject object) {
				mPd.dismiss();
				// Success needs a returned key, a response, no error text and a listener; anything
				// else takes the toast branch.
				if (key != null && info != null && info.error == null && mListener != null) {
					mListener.uploadSuccess("http://images.example/" + key);
				} else {
					MethodsUtil.showToast(
							info != null ? "上传失败,请检查网络或稍后再试\n" + info.error : "上传失败,请检查网络或稍后再试");
					HttpGetQiniuUploadToken.runTask(true, true, null);
				}
				// The file is removed after either outcome, so a retry needs a new local copy of
				// the photo.
				FileUtil.delFileByRuntime(mPhotoPath);
			}
		}, myOption);
	}

	public void startUpload() {
		mPd = new ProgressDialog(mActivityFrame);
		mPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mPd.setMessage("正在上传封面...");
		mPd.setCancelable(true);
		mPd.show();
		upload();
	}

}
