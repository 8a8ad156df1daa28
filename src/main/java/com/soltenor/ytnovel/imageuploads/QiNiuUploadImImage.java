/*
 * Uploads a single chat image and reports its remote address and pixel size to the listener. The
 * image is first scaled, kept as PNG when BitmapUtil reports png and made JPEG otherwise. The
 * scaled copy is uploaded under a key made from the device id and the current time, then deleted.
 * There is no progress dialog or toast. A failed scale or a failed upload is reported through
 * uploadFailed, and a failed upload also starts HttpGetQiniuUploadToken.runTask.
 */
package com.soltenor.ytnovel.imageuploads;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetQiniuUploadToken;
import com.soltenor.ytnovel.util.BitmapUtil;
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

public class QiNiuUploadImImage {

	public interface UploadPictureListener {
		public void uploadSuccess(String remotePath, String size);

		public void uploadFailed();

		public void uploadProgress(String info);
	}

	private String localPath;
	private UploadPictureListener mListener;
	private String remotePath;
	/**
	 * For one call this holds a single width,height pair such as "720,1280". A second startUpload
	 * on the same instance appends another pair after a semicolon.
	 */
	private String size = "";

	public QiNiuUploadImImage(String path, UploadPictureListener listener) {
		localPath = path;
		mListener = listener;
	}

	/**
	 * If scaling fails this returns after notifying the listener of failure.
	 */
	private void upload() {
		// The token comes from its own preferences entry, qiniuUploadNimImageToken, and is passed
		// through BusinessUtil.encodeKey.
		String image_upload_token = PreferencesUtil.getInstance(MyApp.mInstance)
				.getString("qiniuUploadNimImageToken");
		image_upload_token = BusinessUtil.encodeKey(image_upload_token, 10);
		UploadOptions myOption = new UploadOptions(null, null, false, new UpProgressHandler() {

			@Override
			public void progress(String arg0, double arg1) {
			}
		}, null);

		UploadManager myUploadManager = new UploadManager();
		ModelScaledImage info = null;
		String type = ".jpg";
		if (BitmapUtil.getPicType(localPath).equals("png")) {
			type = ".png";
			info = SnsImageUtil.getScaledImagePng(localPath);
		} else {
			info = SnsImageUtil.getScaledImageJpg(localPath);
		}
		if (info == null) {
			if (mListener != null) {
				mListener.uploadFailed();
			}
			return;
		}
		if (size.length() == 0) {
			size += info.getImgWidth() + "," + info.getImgHeight();
		} else {
			size += ";" + info.getImgWidth() + "," + info.getImgHeight();
		}
		// PNG files go under chatImage/png/, and JPEG files go directly under chatImage/. The
		// device id and milliseconds follow with no separator.
		String url = "chatImage/" + (type.equals(".png") ? "png/" : "") + MethodsUtil.getDeviceID()
				+ System.currentTimeMillis() + type;
		final ModelScaledImage imageInfo = info;
		myUploadManager.put(info.getImgPath(), url, image_upload_token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject object) {
				// The scaled copy is removed before the result is checked. The file at localPath
				// is not touched.
				FileUtil.deleteFile(imageInfo.getImgPath());
				if (key != null && info != null && info.error == null && mListener != null) {
					// A fixed processing query is appended to the key, and the result is also kept
					// in remotePath.
					remotePath = "http://chat-images.example/" + key + "?imageView2/2/w/360/h/640/q/75";
					if (mListener != null) {
						mListener.uploadSuccess(remotePath, size);
					}
				} else {
					// No toast is shown here, unlike the list uploaders; the caller learns of the
					// failure only through uploadFailed.
					HttpGetQiniuUploadToken.runTask(true, true, null);
					if (mListener != null) {
						mListener.uploadFailed();
					}
				}
			}
		}, myOption);
	}

	public void startUpload() {
		upload();
	}

}
