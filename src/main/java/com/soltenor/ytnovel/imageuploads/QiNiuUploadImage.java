/*
 * Uploads a list of local images one after another and collects their remote addresses. Each image
 * is scaled, kept as PNG when BitmapUtil reports png and made JPEG otherwise. The next upload is
 * started from the completion callback of the one before, and curIndex, remotePaths and size carry
 * the state along the chain. An image that fails to scale is skipped. A failed upload ends the
 * chain with uploadFailed. After the last image, success also deletes the listed originals whose
 * path is marked for deletion.
 */
package com.soltenor.ytnovel.imageuploads;

import com.soltenor.ytnovel.activity.ActivityFrame;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QiNiuUploadImage {

	public interface UploadPictureListener {
		public void uploadSuccess(List<String> remotePath, String size);

		public void uploadFailed();

		public void uploadProgress(String info);
	}

	private final List<String> images;
	private final UploadPictureListener mListener;
	/**
	 * This is the zero-based index of the image in progress. It advances on a skip or a successful
	 * upload and stays put on a failed upload.
	 */
	private int curIndex;
	private final List<String> remotePaths;
	/**
	 * Holds one width,height pair per scaled image, joined by semicolons, in the same order as
	 * remotePaths.
	 */
	private String size = "";

	public QiNiuUploadImage(List<String> pathList, ActivityFrame activityFrame, UploadPictureListener listener) {
		images = pathList;
		mListener = listener;
		remotePaths = new ArrayList<String>();
	}

	private void uploadNextImage() {
		if (curIndex < images.size()) {
			// The token is read again for each image, from preferences under
			// qiniuUploadNtImageToken.
			String image_upload_token = PreferencesUtil.getInstance(MyApp.mInstance)
					.getString("qiniuUploadNtImageToken");
			image_upload_token = BusinessUtil.encodeKey(image_upload_token, 10);
			UploadOptions myOption = new UploadOptions(null, null, false, new UpProgressHandler() {

				@Override
				public void progress(String arg0, double arg1) {
				}
			}, null);

			UploadManager myUploadManager = new UploadManager();
			String imagePath = images.get(curIndex);
			ModelScaledImage info = null;
			String type = ".jpg";
			if (BitmapUtil.getPicType(imagePath).equals("png")) {
				type = ".png";
				info = SnsImageUtil.getScaledImagePng(imagePath);
			} else {
				info = SnsImageUtil.getScaledImageJpg(imagePath);
			}
			// Skipping here adds no size pair and no address, so later pairs still line up with
			// their addresses.
			if (info == null) {
				curIndex++;
				uploadNextImage();
				return;
			}
			// Two images scaled to 720x1280 and 640x360 give "720,1280;640,360".
			if (size.length() == 0) {
				size += info.getImgWidth() + "," + info.getImgHeight();
			} else {
				size += ";" + info.getImgWidth() + "," + info.getImgHeight();
			}
			// The key uses the same snsImage/ folder as the circle image uploader, with PNG files
			// under png/ and the device id joined directly to the milliseconds.
			String url = "snsImage/" + (type.equals(".png") ? "png/" : "") + MethodsUtil.getDeviceID()
					+ System.currentTimeMillis() + type;
			final ModelScaledImage imageInfo = info;
			myUploadManager.put(info.getImgPath(), url, image_upload_token, new UpCompletionHandler() {

				@Override
				public void complete(String key, ResponseInfo info, JSONObject object) {
					// The scaled copy is deleted whatever the outcome. Originals are handled only
					// in the success branch at the end.
					FileUtil.deleteFile(imageInfo.getImgPath());
					if (key != null && info != null && info.error == null && mListener != null) {
						// Each address is the fixed prefix, the key and a fixed processing query,
						// added in upload order.
						remotePaths.add("http://post-images.example/" + key + "?imageView2/2/w/360/h/640/q/75");
						curIndex++;
						uploadNextImage();
					} else {
						if (info != null && info.error != null) {
							MethodsUtil.showToast(info.error + ",请检查网络或稍后再试");
						} else {
							MethodsUtil.showToast("上传失败,请检查网络或稍后再试");
						}
						// The chain ends with curIndex unchanged, so remaining images are not
						// tried and marked originals are not deleted.
						HttpGetQiniuUploadToken.runTask(true, true, null);
						if (mListener != null) {
							mListener.uploadFailed();
						}
					}
				}
			}, myOption);
			if (mListener != null) {
				// Runs right after put is queued; curIndex is zero-based, so one is added: the first
				// of 3 shows 第1张,共3张.
				mListener.uploadProgress("正在上传第" + (curIndex + 1) + "张,共" + images.size() + "张");
			}
		} else {
			// Succeeds only when at least one URL exists. With an empty list or every image skipped
			// uploadFailed is called, and the marked local files stay.
			if (mListener != null && remotePaths.size() > 0) {
				// temporary local copies are marked by their path
				for (String path : images) {
					// The check is a substring test on the whole path, so the marker can appear in
					// a folder name as well as in the file name.
					if (path.contains("deleteAfterUpload")) {
						FileUtil.deleteFile(path);
					}
				}
				mListener.uploadSuccess(remotePaths, size);
			} else if (mListener != null) {
				mListener.uploadFailed();
			}
		}
	}

	public void startUpload() {
		uploadNextImage();
	}

}
