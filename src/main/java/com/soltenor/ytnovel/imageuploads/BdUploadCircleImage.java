/*
 * Uploads a list of local images one after another to a BOS bucket for circle posts. It reports
 * progress text, failure, or the resulting URLs with their dimensions to a listener. startUpload
 * checks on the calling thread that every path exists and fails fast through the listener before
 * starting the task on the thread pool. doInBackground scales each image to a JPEG, uploads the
 * scaled copy, deletes it, and appends to size and remotePaths. onPostExecute hands those two
 * fields to the listener only when the background result is the success marker.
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

public class BdUploadCircleImage  extends AsyncTask<Object, Long, Object> {
	private final UploadPictureListener mListener; 
	/**
	 * Holds width,height pairs joined by semicolons in upload order; for example, 720x1280 then
	 * 640x480 gives 720,1280;640,480.
	 */
	private String size = "";
	private final List<String> images;
	private final List<String> remotePaths;
	/**
	 * Index into images of the entry being scaled and uploaded.
	 */
	private int curIndex;
	
	public BdUploadCircleImage(List<String> images,ActivityFrame activityFrame,UploadPictureListener listener) {
		this.images = images;
		this.mListener = listener;
		this.remotePaths = new ArrayList<String>();
	}
	
	public void startUpload()
	{
	    // If any file is missing, a toast is shown and uploadFailed is called, and the method
	    // returns before execution, so the task is never started.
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
				
				// When scaling returns null, that image is skipped with no size pair and no URL,
				// so remotePaths can end up shorter than images.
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
					String objectKey = "wn/" + MethodsUtil.getDeviceID() + System.currentTimeMillis() +".jpg";
					// The object key is wn/, then the device id, then the epoch milliseconds with
					// no separator, then .jpg.
					PutObjectRequest  putObjectRequest = new PutObjectRequest("circleimage",objectKey, sourceFile);
					// The index is copied into a final long so the callback can publish it as a
					// third progress value, after bytes sent and total.
					final long uploadIndex = curIndex;
					 
					 
					putObjectRequest.setProgressCallback(new BosProgressCallback<PutObjectRequest>() {
		
						@Override
						public void onProgress(PutObjectRequest request, long progress, long total) {
							publishProgress(progress,total,uploadIndex);
						}
						
						 
					});
					client.putObject(putObjectRequest).getETag();
					// Each returned URL is the circle host, the key, and the suffix
					// @w_720,h_1280,l_1,q_75.
					String urlStyle = "@w_720,h_1280,l_1";
					urlStyle += ",q_75";
					// The scaled copy is deleted once it has been uploaded; the original file is
					// left in place.
					FileUtil.deleteFile(fileName);
					remotePaths.add("http://circle.img.example/"+objectKey+urlStyle);
				}	
				curIndex++;
			}	
		} catch (Exception e) {
			// An exception stops the loop. URLs already collected stay in remotePaths, but the
			// listener receives only uploadFailed.
			return "上传失败:" ;
		}finally{
			// This also removes the scaled copy of an image whose upload threw before the delete
			// inside the loop ran.
			if(image!=null){
				FileUtil.deleteFile(image.getImgPath());
			}
		}
		
		return "上传成功";
	}
	
	@Override
	protected void onProgressUpdate(Long... values) {
	 
	    // The bytes-sent to total ratio, e.g. 300 of 1200 gives 25%.
	    double progress = ((double)values[0] / values[1]);
	 
	    // The image number is 1-based and is taken from the index published with the
	    // progress.
	    mListener.uploadProgress("正在上传第"+(values[2]+1)+"张,进度" + (int)(progress * 100) + "%,共" + images.size() +"张");
	}

	@Override
	public void onPostExecute(Object result)
	{
		String error = (String)result;
		// Every return path yields a non-null string, and anything other than the success marker
		// is treated as failure.
		if (error.startsWith("上传成功")){
			mListener.uploadSuccess(remotePaths,size);   
        }else{
        	mListener.uploadFailed();
         }
	}

	
	
	/**
	 * uploadProgress receives ready-made text, and uploadSuccess receives the URL list with the
	 * matching size string.
	 */
	public interface UploadPictureListener{
		void uploadProgress(String progress);
		void uploadFailed();
		void uploadSuccess(List<String> images,String size);
	}
}
