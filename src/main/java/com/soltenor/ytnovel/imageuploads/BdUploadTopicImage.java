/*
 * Uploads a list of local images one by one to a BOS bucket for topic posts and reports progress,
 * failure, or the resulting URLs and dimensions to a listener. startUpload refuses to start if any
 * path is missing and reports that through the listener. Otherwise the task runs on the thread
 * pool: each image is scaled, the scaled JPEG is uploaded and deleted, and a URL and a size pair
 * are recorded. onPostExecute passes remotePaths and size to the listener only on the success
 * marker.
 */
package com.soltenor.ytnovel.imageuploads;

import android.os.AsyncTask;
import android.util.Base64;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.callback.BosProgressCallback;
import com.baidubce.services.bos.model.PutObjectRequest;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BdUploadTopicImage  extends AsyncTask<Object, Long, Object> {
	private final UploadPictureListener mListener; 
	/**
	 * width,height pairs separated by semicolons; for example, 800x600 then 1080x1920 gives
	 * 800,600;1080,1920.
	 */
	private String size = "";
	private final List<String> images;
	private final List<String> remotePaths;
	/**
	 * Position in images of the entry being scaled and uploaded.
	 */
	private int curIndex;
	
	public BdUploadTopicImage(List<String> images,ActivityFrame activityFrame,UploadPictureListener listener) {
		this.images = images;
		this.mListener = listener;
		this.remotePaths = new ArrayList<String>();
	}
	
	public void startUpload()
	{
 
	    // Checking every path first means a missing file shows a toast and calls uploadFailed
	    // without starting the task.
	    for(int i = 0; i<images.size();i++){
	    	String fileName = images.get(i);
	    	File sourceFile = new File(fileName);
	    	if (!sourceFile.exists()){
	    		MethodsUtil.showToast("所选图片有些不存在");
	    		mListener.uploadFailed();
	    		return;
	    	}
	    }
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
			curIndex = 0;
			while(curIndex <images.size()){
				
				// A null from scaling skips that image entirely, so remotePaths and the size pairs
				// can have fewer entries than images.
				image = SnsImageUtil.getScaledImageJpg(images.get(curIndex));
				if(image!=null){
					if(size.length()==0){
						size = size + image.getImgWidth()+","+image.getImgHeight();
					}else{
						size = size + ";" + image.getImgWidth()+","+image.getImgHeight();
					}
					String fileName = image.getImgPath();
					File sourceFile = new File(fileName);
					// process upload
					String objectKey = "wn/" + MethodsUtil.getDeviceID() +  System.currentTimeMillis() +".jpg";
					// The key is wn/, the device id, and the epoch milliseconds, joined without
					// separators, plus .jpg.
					PutObjectRequest  putObjectRequest = new PutObjectRequest("topicimage",objectKey, sourceFile);
					// A final copy of the index lets the callback publish it as the third progress
					// value.
					final long uploadIndex = curIndex;
					 
					 
					putObjectRequest.setProgressCallback(new BosProgressCallback<PutObjectRequest>() {
		
						@Override
						public void onProgress(PutObjectRequest request, long progress, long total) {
							publishProgress(progress,total,uploadIndex);
						}
						
						 
					});
					// Blocks until the upload finishes; an exception leaves the loop through the
					// catch.
					client.putObject(putObjectRequest).getETag();
					 
					// Each returned URL is the topic host, the key, and @w_720,h_1280,l_1,q_75.
					String urlStyle = "@w_720,h_1280,l_1";
					urlStyle += ",q_75";
					// Only the scaled copy is removed; the selected original is kept.
					FileUtil.deleteFile(fileName); 
					remotePaths.add("http://topic.img.example/"+objectKey+urlStyle);
				}	
				curIndex++;
			}	
		} catch (Exception e) {
			// URLs gathered before the failure are not passed on, because onPostExecute calls only
			// uploadFailed.
			return "上传失败:" ;
		}finally{
			// This covers the scaled copy of an image whose upload threw before the in-loop delete
			// ran.
			if(image!=null){
				FileUtil.deleteFile(image.getImgPath());
			}
		}
		
		return "上传成功";
	}
	
	@Override
	protected void onProgressUpdate(Long... values) {
	 
	    // For example, 600 of 2400 bytes gives 0.25, which is shown as 25%.
	    double progress = ((double)values[0] / values[1]);
	 
	    // The image number is 1-based and is taken from the index published with the
	    // progress.
	    mListener.uploadProgress("正在上传第"+(values[2]+1)+"张,进度" + (int)(progress * 100) + "%,共" + images.size() +"张");
	}

	@Override
	public void onPostExecute(Object result)
	{
		String error = (String)result;
		// Every return path produces a non-null string, so the prefix test is the only branch that
		// matters.
		if (error.startsWith("上传成功")){
			mListener.uploadSuccess(remotePaths,size);   
        }else{
        	mListener.uploadFailed();
         }
	}

	
	
	/**
	 * uploadSuccess receives the URLs in upload order together with the matching size string.
	 */
	public interface UploadPictureListener{
		void uploadProgress(String progress);
		void uploadFailed();
		void uploadSuccess(List<String> images,String size);
	}
}
