/*
 * Handles external ACTION_VIEW links. Only a URI whose host is "book" and whose id query parameter
 * is a positive integer is acted on; every other case finishes at once. For a valid link it
 * fetches the book and opens YtActivityBookDetail with the book and related data, first starting
 * ActivityMainTab if it is not running. The back key is ignored, so this screen closes only
 * through its own finish calls.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpGetNovelDetailById1;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelBook;

import java.io.Serializable;

public class ActivityWebCall extends Activity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yt_activity_web_call);
        if(!android.content.Intent.ACTION_VIEW.equals(getIntent().getAction())){
            finish();
            return;
        }
        Uri uri = getIntent().getData();  //获取远程调用类型
        if(uri==null){
            finish();
            return;
        }
        String type = uri.getHost();//目前支持book 书籍,其他不做处理
        if(type!=null&&type.equals("book")){
            try {
                // For a link with host book and query id=123, bookId becomes 123. A missing id
                // makes Integer.valueOf throw NumberFormatException, as does any non-numeric id,
                // and both land in the catch that finishes.
                int bookId = Integer.valueOf(uri.getQueryParameter("id"));//获取书籍id
                if(bookId>0){
                    requestBookInfo(ActivityWebCall.this, bookId);
                }else{
                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
                finish();
            }
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        
    }

    /**
     * The context must be an Activity, because every callback casts it to one before checking
     * isFinishing.
     */
    public void requestBookInfo(final Context context,int bookId){
        HttpGetNovelDetailById1.runTask(bookId, 1, true, new HttpRequestBaseTask.OnHttpRequestListener<ModelBook>() {
            @Override
            public void responseSuccess(ModelBook book, HttpRequestBaseTask<ModelBook> task) {
                Activity activity = (Activity) context;
                if(activity.isFinishing()){
                    return;
                }
                // Starting the main tab with FLAG_ACTIVITY_NEW_TASK when it is absent or finishing
                // makes sure a main screen exists beneath the detail page.
                if(ActivityMainTab.mInstance==null||ActivityMainTab.mInstance.isFinishing()){
                    Intent intent = new Intent(context, ActivityMainTab.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // The cast is needed because the book owner id, hot comment, and other and similar
                // book lists come from the concrete task rather than from the ModelBook result.
                HttpGetNovelDetailById1 http =(HttpGetNovelDetailById1) task;
                Intent intent=new Intent(activity, YtActivityBookDetail.class);
                intent.putExtra(YtActivityBookDetail.BOOK, book);
                intent.putExtra(YtActivityBookDetail.FROM_REMOTE_CALL, true);
                intent.putExtra(YtActivityBookDetail.BOOK_USER_ID, http.getBookUserId());
                // These casts pick the Serializable overload of putExtra, so each returned value
                // must implement Serializable or the cast throws.
                intent.putExtra(YtActivityBookDetail.HOT_COMMENT, (Serializable) http.getHotComment());
                intent.putExtra(YtActivityBookDetail.OTHERS_BOOKS, (Serializable) http.getOthersBooks());
                intent.putExtra(YtActivityBookDetail.SIMILAR_BOOKS, (Serializable) http.getSimilarBooks());
                activity.startActivity(intent);
                // Finishing after the launch removes this invisible hand-off screen from the back
                // stack.
                finish();
            }

            @Override
            public void responseSuccess(ModelBook book) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                Activity activity = (Activity) context;
                if(activity.isFinishing()){
                    return;
                }
                finish();
            }

            @Override
            public void responseException(Exception exception, Object task) {
                Activity activity = (Activity) context;
                if(activity.isFinishing()){
                    return;
                }
                finish();
            }
        });
    }
}
