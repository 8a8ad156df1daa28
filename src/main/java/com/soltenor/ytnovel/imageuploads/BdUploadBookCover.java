/*
 * Uploads one local image as a book cover to a BOS bucket on an AsyncTask, then hands the public
 * URL to a listener. startUpload shows a cancelable horizontal progress dialog and starts the task
 * on the thread pool. doInBackground builds a BOS client and puts the file under a key made from
 * the book id and the current time. Byte progress goes through publishProgress to
 * onProgressUpdate, which moves the dialog's bar. onPostExecute dismisses the dialog, deletes the
 * local file, and either shows an error dialog or reports the URL. Because the dialog is created
 * only in startUpload, that method must be the way the task is started.
 */
package com.soltenor.ytnovel.imageuploads;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Base64;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.callback.BosProgressCallback;
import com.baidubce.services.bos.model.PutObjectRequest;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;

import java.io.File;

public class BdUploadBookCover  extends AsyncTask<Object, Long, Object> {
	private final ActivityFrame mActivityFrame;
	private final UploadPictureListener mListener; 
	private final String mPhotoPath;
	private ProgressDialog pd;
	/**
	 * The book id becomes the first path segment of the object key.
	 */
	private int mBookId;

	public BdUploadBookCover(ActivityFrame activityFrame, String photoPath, int bookId,UploadPictureListener listener) {
		this.mActivityFrame = activityFrame;
		this.mListener = listener;
		this.mPhotoPath = photoPath;
		this.mBookId = bookId;
	}
	
	public void startUpload()
	{
	    pd = new ProgressDialog(mActivityFrame);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在上传封面...");
		pd.setCancelable(true);
		pd.show();
		// The dialog is created first because onProgressUpdate and onPostExecute use it on the UI
		// thread. The thread-pool executor lets this upload run alongside other tasks instead of
		// queuing behind them on the default serial executor.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	

	@Override
	protected Object doInBackground(Object... arg0) {
		try {

			BosClientConfiguration config = new BosClientConfiguration();
			// Each credential string goes through BusinessUtil.encodeKey with argument 10, is
			// Base64-decoded, and is read as UTF-8; the two results make up the client's
			// credential pair.
			byte[] data = Base64.decode(BusinessUtil.encodeKey("GM4IGMzYTMyQGM2QzNyMjZxITOlFmNzIzQ=czNxEzYmZ", 10), Base64.DEFAULT);
			final String access_token = new String(data,"utf-8");
			
			byte[] data1 = Base64.decode(BusinessUtil.encodeKey("DNyQjZ2ETOmJzM1MDM3UWOmBzYmRDO2YWN=MWMyATOzM", 10), Base64.DEFAULT);
			final String serect_token = new String(data1,"utf-8");
			
			config.setCredentials(new DefaultBceCredentials(access_token, serect_token));
			config.setEndpoint("bj.bcebos.com");//北京
			// make a new BOS client
			BosClient client = new BosClient(config);
			// check
			File sourceFile = new File(mPhotoPath);
			// A missing file yields a message with the failure prefix, which onPostExecute
			// recognizes and shows in a dialog instead of calling the listener.
			if (!sourceFile.exists()) {
				return "上传失败:" +"未找到图片";
			}
			 
			String userId = AccountManager.getInstance().getUserInfo().getOpenId();
			if(userId.length()>10)
				userId = userId.substring(0,10);
			// For example, book 42 at 1234567890123 ms gives 42/1234567890123.jpg; this same key
			// is returned on success.
			String objectKey = "" + mBookId +"/" + System.currentTimeMillis() + ".jpg";
			
			PutObjectRequest putObjectRequest = new PutObjectRequest("bookcover", objectKey, sourceFile);
			
			
            putObjectRequest.setProgressCallback(new BosProgressCallback<PutObjectRequest>() {

                @Override
                public void onProgress(PutObjectRequest request, long progress, long total) {
                    // The callback runs on the upload thread; publishProgress hands the sent and
                    // total byte counts to onProgressUpdate on the UI thread.
                    publishProgress(progress,total);
                }
                
                
            });
			 
            
			// putObject blocks until the upload finishes or throws, and the returned ETag is not
			// kept.
			client.putObject(putObjectRequest).getETag();
			
			return objectKey;
			
		} catch (Exception e) {
			// Every exception collapses to the bare failure prefix, so the dialog shows no cause.
			return "上传失败:" ;
		}
	}
	
	@Override
	protected void onProgressUpdate(Long... values) {
	 
	    // The bar shows sent bytes as a percentage of the total: 512 of 2048 gives 0.25, which
	    // sets the bar to 25.
	    double progress = ((double)values[0] / values[1]);
	    pd.setProgress((int)(progress * 100));
	}

	@Override
	public void onPostExecute(Object result)
	{
		pd.dismiss();

        // The local file is removed whether the upload succeeded or failed.
        FileUtil.delFileByRuntime(mPhotoPath);
        
        // With no listener, neither the error dialog nor the success call runs.
        if (mListener != null) {
            String error = (String)result;
            // On success the result is the object key; on failure it is a message starting with
            // the prefix, so the prefix check tells them apart.
            if(error==null || error.startsWith("上传失败:"))
            {
            	DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + result, "知道了", null, true);
            	return;
            }
            
			// The public URL is the fixed cover host followed by the object key.
			mListener.uploadSuccess("http://cover.img.example/"+(String)result);
		}
	}
	
	
	public int getmBookId() {
		return mBookId;
	}

	public void setmBookId(int mBookId) {
		this.mBookId = mBookId;
	}
	
	/**
	 * Only success is reported; failures are shown in the dialog instead.
	 */
	public interface UploadPictureListener{
		void uploadSuccess(String imgUrl);
	}
}
