package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltenor.ytnovel.adapter.AdapterNovelChapterList;
import com.soltenor.ytnovel.asynctask.HttpBackupChapter;
import com.soltenor.ytnovel.asynctask.HttpBackupNovel;
import com.soltenor.ytnovel.asynctask.HttpBackupNovelIdea;
import com.soltenor.ytnovel.asynctask.HttpGetNovelDetailById1;
import com.soltenor.ytnovel.asynctask.HttpGetNovelShareContent;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.dbs.NovelIdeaDao;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.GdtUtil;
import java.io.Serializable;
import java.util.List;

/**
 * Chapter list screen for one novel. It chains the cloud backup (novel, then its chapters, then
 * its draft-box ideas) and handles results from the screens it starts.
 */
public class ActivityChapterList extends ActivityFrame{

    private ModelNovel mNovel;
    private int curUploadChapterIndex;
    private List<ModelNovelIdea> ideas=null;
    private TextView tvReadCount;

    private List<ModelNovelChapter> chapters;
    private HttpBackupChapter mHttpBackupChapter;
    private AdapterNovelChapterList adapter;
    private HttpGetNovelDetailById1 mHttpGetNovelDetailById1;

    private void getNovelShareContent(){

        showProgressDialog("正在获取数据...", null);

        HttpGetNovelShareContent.runTask(mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>(){

            @Override
            public void responseSuccess(String result){ }

            @Override
            public void responseSuccess(String encStr, HttpRequestBaseTask<String> task) {

                // This request has no cancel listener, so only the finishing check guards the UI
                // here.
                if(isFinishing()) return;

                dismissProgressDialog();

                // The response is decoded first. The result is JSON for a single string, which
                // Gson turns into the share text.
                encStr= BusinessUtil.decodeKeyForObject(encStr);
                String shareContent= new Gson().fromJson(encStr, String.class);

                ModelShareContent shareContentObj= new ModelShareContent();
                shareContentObj.setContent(shareContent);

                BusinessUtil.showShareDialog(mActivityFrame, shareContentObj);

            }

            @Override
            public void responseFailed(ModelHttpFailed fail, Object obj) {

                if(!isFinishing()){

                    dismissProgressDialog();

                    if( fail!=null && fail.getValue()!=null ){
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", fail.getValue(), "知道了",null, true);
                    }

                }

            }

            @Override
            public void responseException(Exception e, Object obj) {

                if(!isFinishing()){

                    dismissProgressDialog();

                    if( e!=null && e.getMessage()!=null ){
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage(), "知道了",null, true);
                    }

                }

            }
        });

    }

    private HttpBackupNovel mHttpBackupNovel;

    //上传小说数据到服务器
    private void backupToServer(){

        // The novel record is sent only when it changed after its last upload. Otherwise the chain
        // goes straight to the chapters.
        if( mNovel.getLastUpdateTime()> mNovel.getLastUploadTime() ){/*需要上传小说到服务器*/

            showProgressDialog("正在备份,请稍候...", new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Clearing the field makes every late callback of this task fail the identity
                    // check, so a cancelled backup stops the chain.
                    mHttpBackupNovel=null;
                }
            });

            mHttpBackupNovel= HttpBackupNovel.runTask(mNovel.getRemoteId(), mNovel.getTitle(), mNovel.getAuthor(), mNovel.getInfo(), mNovel.getSequence(),
                    new HttpRequestBaseTask.OnHttpRequestListener<Integer>(){

                        @Override
                        public void responseSuccess(Integer result){ }

                        @Override
                        public void responseSuccess(Integer remoteId, HttpRequestBaseTask<Integer> task) {

                            // Chapters and ideas are uploaded with mNovel.getRemoteId(), so the
                            // novel must be backed up and its remote id stored before the chapter
                            // stage starts.
                            mNovel.setRemoteId(remoteId);
                            mNovel.setLastUploadTime( System.currentTimeMillis() );
                            LocalNovelDao.getInstance().updateNovel(mNovel);

                            // The upload is saved before the staleness check, so it is recorded
                            // even when the dialog was cancelled or the screen is closing. Only
                            // the UI follow-up is skipped.
                            if(isFinishing() || task!=mHttpBackupNovel) return;
                            dismissProgressDialog();

                            //备份小说完成,开始上传章节
                            uploadChapters();

                        }

                        @Override
                        public void responseFailed(ModelHttpFailed fail, Object obj) {

                            if(isFinishing() || obj!=mHttpBackupNovel) return;

                            dismissProgressDialog();

                            if( fail!=null && fail.getValue()!=null ){
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", fail.getValue(), "知道了",null, true);
                            }

                        }

                        @Override
                        public void responseException(Exception e, Object obj) {

                            if(isFinishing() || obj!=mHttpBackupNovel) return;

                            dismissProgressDialog();

                            if( e!=null && e.getMessage()!=null ){
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage(), "知道了",null, true);
                            }

                        }
                    });

        }else{
            uploadChapters();
        }

    }

    //0 上传章节
    private void uploadChapters(){

        showProgressDialog("正在备份章节,请稍候...", new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpBackupChapter=null;
            }
        });

        // Restart from the first chapter. The chain then advances only from success callbacks, so
        // a failure leaves the rest unsent.
        curUploadChapterIndex=0;
        uploadChapter();
    }
    //1 上传章节
    private void uploadChapter(){

        // Past the last chapter, the chapter stage is done and the draft box is backed up next. An
        // empty list goes straight there.
        if(curUploadChapterIndex>=chapters.size()){//已完成章节上传
            dismissProgressDialog();
            backupDraftBox();
            return;
        }

        ModelNovelChapter chapter = chapters.get(curUploadChapterIndex);
        // Chapters not edited since their last upload are skipped without a request. Equal
        // timestamps count as up to date.
        if( chapter.getLastUploadTime()>=chapter.getLastUpdateTime() ){

            ++curUploadChapterIndex;
            uploadChapter();

            return;
        }

        mHttpBackupChapter= HttpBackupChapter.runTask(true, mNovel.getRemoteId(), chapter, new HttpRequestBaseTask.OnHttpRequestListener<Integer>(){

            @Override
            public void responseSuccess(Integer result){ }

            @Override
            public void responseSuccess(Integer remoteId, HttpRequestBaseTask<Integer> task) {

                ModelNovelChapter mc = ((HttpBackupChapter)task).getChapter();
                mc.setRemoteId(remoteId);
                mc.setLastUploadTime(System.currentTimeMillis() );
                LocalNovelChapterDao.getInstance().updateChapter(mc);

                // A late reply from a cancelled task still updates its own chapter (taken from the
                // task, not the index), but it must not advance the index of the chain that
                // replaced it.
                if(isFinishing() || task!= mHttpBackupChapter) return;

                // Refreshes the rows so the new upload state of the chapter is shown.
                adapter.notifyDataSetChanged();

                ++curUploadChapterIndex;
                uploadChapter();

            }

            @Override
            public void responseFailed(ModelHttpFailed fail, Object obj) {
                if(isFinishing() || obj!= mHttpBackupChapter) return;
                dismissProgressDialog();
                if( fail!=null && fail.getValue()!=null ){
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", fail.getValue(), "知道了",null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object obj) {
                if(isFinishing() || obj!= mHttpBackupChapter) return;
                dismissProgressDialog();
                if( e!=null && e.getMessage()!=null ){
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage(), "知道了",null, true);
                }
            }

        });

    }
    //2 上传草稿箱
    private HttpBackupNovelIdea mHttpBackupNovelIdea;
    private void backupDraftBox(){

        showProgressDialog("正在备份草稿箱,请稍候...", new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpBackupNovelIdea=null;
            }
        });

        ideas = NovelIdeaDao.getInstance().loadNovelIdeas(mNovel.getLocalId());

        // The chapter index is reused as the idea index, so it must be reset here before walking
        // the ideas.
        curUploadChapterIndex=0;
        backupItem();

    }
    //上传创作灵感
    private void backupItem(){

        // The completion dialog is reached only after every idea was sent or skipped. A failure at
        // any stage ends the chain with an error dialog instead.
        if(curUploadChapterIndex>=ideas.size()){

            dismissProgressDialog();
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n备份完成\n ", "知道了",null, true);
            return;
        }

        ModelNovelIdea idea = ideas.get(curUploadChapterIndex);
        // Same rule as for chapters: an idea whose upload time is not older than its update time
        // is skipped.
        if( idea.getLastUploadTime()>=idea.getLastUpdateTime() ){

            ++curUploadChapterIndex;
            backupItem();

            return;
        }

        mHttpBackupNovelIdea= HttpBackupNovelIdea.runTask(mNovel.getRemoteId(), idea, new HttpRequestBaseTask.OnHttpRequestListener<Integer>(){

            @Override
            public void responseSuccess(Integer result){ }

            @Override
            public void responseSuccess(Integer remoteId, HttpRequestBaseTask<Integer> task) {

                ModelNovelIdea idea = ((HttpBackupNovelIdea)task).getIdea();
                idea.setRemoteId(remoteId);
                idea.setLastUploadTime(System.currentTimeMillis() );

                NovelIdeaDao.getInstance().updateNovelIdea(idea);

                // As with chapters, the idea is saved even if this task was replaced or the screen
                // is finishing.
                if(isFinishing() || task!= mHttpBackupNovelIdea) return;

                ++curUploadChapterIndex;
                backupItem();

            }

            @Override
            public void responseFailed(ModelHttpFailed fail, Object obj) {
                if(isFinishing() || obj!= mHttpBackupNovelIdea) return;
                dismissProgressDialog();
                if( fail!=null && fail.getValue()!=null ){
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", fail.getValue(), "知道了",null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object obj) {
                if(isFinishing() || obj!= mHttpBackupNovelIdea) return;
                dismissProgressDialog();
                if( e!=null && e.getMessage()!=null ){
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage(), "知道了",null, true);
                }
            }

        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Both 4369 and 4370 return the edited novel, which replaces mNovel and the title. Only
        // 4370 goes on to the publish handling.
        if( resultCode==Activity.RESULT_OK && requestCode==4369 ){

            mNovel= (ModelNovel) data.getSerializableExtra("novel");
            tvTitle.setText(mNovel.getTitle());

        }else if( resultCode==Activity.RESULT_OK && requestCode==4370 ){

            mNovel= (ModelNovel) data.getSerializableExtra("novel");
            tvTitle.setText(mNovel.getTitle());

            // A publish id above zero means the novel is now published, so the read count and
            // operation panel are refreshed.
            if(mNovel.getPublishId()>0){

                tvReadCount.setText("已发布,正在获取数据...");
                refreshNovelOp();
                requestReadCount();

                // 发布小说成功后, 提示第一章已自动发布，其它章节需手动发布
                String tip;

                // When isPardon() is false, the tip adds a second paragraph about store
                // visibility.
                if(GdtUtil.isPardon()){
                    tip= "第一章已自动发布，其它章节请到章节内容编辑界面(即点击各章章节标题进入的那个界面)手动发布。";
                }else{
                    tip= "第一章已自动发布，其它章节请到章节内容编辑界面(即点击各章章节标题进入的那个界面)手动发布。\n\n作品发布后仅作者本人能在书城阅读。要让其他读者在书城搜到，需要在操作面板申请所有人可见，审核通过后才能搜到。";
                }

                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", tip, "知道了",null, true);

            }

        }else if( resultCode==Activity.RESULT_OK && requestCode==274 ){

            showChangeTypeDialog(data.getStringExtra("ids"), data.getStringExtra("title"));

        }else if( resultCode==Activity.RESULT_OK && requestCode==4371 ){
            String tags= data.getStringExtra("submitTags");

            try {
                // Concatenating with "" turns a null extra into the text "null" rather than
                // passing null on.
                showEditTagDialog(tags+"");

            } catch (Exception e) {

                e.printStackTrace();
            }

        }else if( resultCode==Activity.RESULT_OK && requestCode==4372
                && data.getBooleanExtra("sortChanged", false)
                && mNovel.getRemoteId()>0 ){

            // The prompt mentions the book store only when the novel is published.
            String tip= mNovel.getPublishId()>0 ? "立即将修改后的章节顺序同步到云端备份和书城？" : "立即将修改后的章节顺序同步到云端备份？";
            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", tip, "确定",
                    new DialogInterface.OnClickListener(){ @Override public void onClick(DialogInterface dialog, int which) {

                        startUpdateOrderIds();

                    }}, "暂不", null, true);

        }


    }

    private void openBookInStore(){

        showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetNovelDetailById1=null;
            }
        });

        // Fetches the published book so the store detail page can open with its comments and
        // related books.
        mHttpGetNovelDetailById1=HttpGetNovelDetailById1.runTask(mNovel.getPublishId(), 0, false, new HttpRequestBaseTask.OnHttpRequestListener<ModelBook>(){

            @Override
            public void responseSuccess(ModelBook result) {

            }

            @Override
            public void responseSuccess(ModelBook book, HttpRequestBaseTask<ModelBook> task) {

                // The task check drops replies after the dialog was cancelled. From here on the
                // field equals the task, so its extra results can be read from it.
                if(isFinishing() || mHttpGetNovelDetailById1!=task) return;
                dismissProgressDialog();

                Intent intent= new Intent(mActivityFrame, YtActivityBookDetail.class);
                intent.putExtra( YtActivityBookDetail.BOOK, book);
                intent.putExtra( YtActivityBookDetail.FROM_WRITE_NOVEL, true );

                intent.putExtra(YtActivityBookDetail.BOOK_USER_ID, mHttpGetNovelDetailById1.getBookUserId());
                intent.putExtra(YtActivityBookDetail.HOT_COMMENT, (Serializable) mHttpGetNovelDetailById1.getHotComment() );
                intent.putExtra(YtActivityBookDetail.OTHERS_BOOKS, (Serializable) mHttpGetNovelDetailById1.getOthersBooks() );
                intent.putExtra(YtActivityBookDetail.SIMILAR_BOOKS, (Serializable) mHttpGetNovelDetailById1.getSimilarBooks() );

                startActivity(intent);

            }

            @Override
            public void responseFailed(ModelHttpFailed fail, Object obj) {

                if(isFinishing() || mHttpGetNovelDetailById1!=obj) return;
                dismissProgressDialog();

            }

            @Override
            public void responseException(Exception e, Object obj) {

                if(isFinishing() || mHttpGetNovelDetailById1!=obj) return;
                dismissProgressDialog();

            }
        });

    }

}
