/*
 * Scales one local image to a JPEG, uploads it to a BOS bucket for chat images, and gives the
 * listener the styled URL and the image's dimensions. startUpload just runs the task on the thread
 * pool, with no existence check and no dialog. Progress is published but onProgressUpdate ignores
 * it, so uploadProgress is never called from this class. onPostExecute picks uploadSuccess or
 * uploadFailed from the background result.
 */
package com.soltenor.ytnovel.imageuploads;

import android.os.AsyncTask;
import android.util.Base64;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.callback.BosProgressCallback;
import com.baidubce.services.bos.model.PutObjectRequest;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;

public class BdUploadImImage extends AsyncTask<Object, Long, Object> {
	private UploadPictureListener mListener; 
	private String size = "";
	private String localPath;
	/**
	 * Set only after a successful upload; onPostExecute reads it only when the result is the
	 * success marker.
	 */
	private String remotePath;
	
	public BdUploadImImage(String localPath,UploadPictureListener listener) {
		this.localPath = localPath;
		this.mListener = listener;
	}
	
	public void startUpload()
	{
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
 
	

	@Override
	protected Object doInBackground(Object... arg0) {
		ModelScaledImage image = null;
		try {

			BosClientConfiguration config = new BosClientConfiguration();
			byte[] data = Base64.decode(BusinessUtil.encodeKey("GM4IGMzYTMyQGM2QzNyMjZxITOlFmNzIzQ=czNxEzYmZ", 10), Base64.DEFAULT);
			final String access_token = new String(data,"utf-8");
			
			byte[] data1 = Base64.decode(BusinessUtil.encodeKey("DNyQjZ2ETOmJzM1MDM3UWOmBzYmRDO2YWN=MWMyATOzM", 10), Base64.DEFAULT);
			final String serect_token = new String(data1,"utf-8");
			
			config.setCredentials(new DefaultBceCredentials(access_token, serect_token));
			config.setEndpoint("bj.bcebos.com");//北京
			// make a new BOS client
			BosClient client = new BosClient(config);
			
			// If scaling fails, this returns a failure string without the colon; onPostExecute
			// only checks for the success marker, so it is still treated as failure.
			image = SnsImageUtil.getScaledImageJpg(localPath);
			if(image==null){
				return "上传失败";
			}
			// size starts empty and an AsyncTask runs only once, so this ends as a single
			// width,height pair such as 720,1280.
			if(size.length()==0){
				size = size + image.getImgWidth()+","+image.getImgHeight();
			}else{
				size = size + ";" + image.getImgWidth()+","+image.getImgHeight();
			}
			String fileName = image.getImgPath();
			File sourceFile = new File(fileName);
			// process upload
			String objectKey = "wn/" + MethodsUtil.getDeviceID() + System.currentTimeMillis() +".jpg";
			PutObjectRequest  putObjectRequest = new PutObjectRequest("imimage",objectKey, sourceFile);
			 
			 
			putObjectRequest.setProgressCallback(new BosProgressCallback<PutObjectRequest>() {

				@Override
				public void onProgress(PutObjectRequest request, long progress, long total) {
					publishProgress(progress,total);
				}
				
				 
			});
			// Blocks until the upload completes or throws; the ETag is discarded.
			client.putObject(putObjectRequest).getETag();
			FileUtil.deleteFile(fileName);
			String urlStyle = "@w_720,h_1280,l_1";
			urlStyle += ",q_75";
			// The URL is the chat host, the key, and the suffix @w_720,h_1280,l_1,q_75.
			remotePath = "http://im.img.example/"+objectKey+urlStyle;				
		} catch (Exception e) {
			return "上传失败" ;
		}finally{
			// Deletes the scaled copy even when the upload threw before the earlier delete.
			if(image!=null){
				FileUtil.deleteFile(image.getImgPath());
			}
		}
		
		return "上传成功";
	}
	
	@Override
	protected void onProgressUpdate(Long... values) {
	

	}

	@Override
	public void onPostExecute(Object result)
	{
		String error = (String)result;
		// Anything other than the success marker goes to uploadFailed.
		if (error.startsWith("上传成功")){
			mListener.uploadSuccess(remotePath,size);   
        }else{
        	mListener.uploadFailed();
         }
	}

	
	
	public interface UploadPictureListener{
		void uploadProgress(String progress);
		void uploadFailed();
		void uploadSuccess(String images,String size);
	}
}
