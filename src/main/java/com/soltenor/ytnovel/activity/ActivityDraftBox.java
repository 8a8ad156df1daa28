/*
 * Lists the draft ideas of the novel passed in the intent, and lets the user open, add or delete
 * ideas, back them up to the server, view the server copy or open the image screen. mItems is one
 * shared list: the adapter renders it, the click handlers index into it, and loadIdeas refills it
 * in place on every resume. Backup walks mItems one idea at a time, with each success callback
 * starting the next upload. The two request fields record the request in flight; cancelling the
 * progress dialog clears them, so later callbacks fail the identity check and stop.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterNovelIdeaList;
import com.soltenor.ytnovel.asynctask.HttpBackupNovelIdea;
import com.soltenor.ytnovel.asynctask.HttpDeleteIdea;
import com.soltenor.ytnovel.asynctask.HttpGetServerNovelDetail;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.NovelIdeaDao;
import com.soltenor.ytnovel.dbs.RecycleDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.soltenor.ytnovel.model.ModelRecycle;
import com.soltenor.ytnovel.model.ModelServerNovel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityDraftBox extends ActivityFrame {
    /**
     * Intent extra key for the ModelNovel being shown; every handler reads mNovel, so the
     * launching intent must carry one.
     */
    public static final String NOVEL = "novel";

    private ModelNovel mNovel;

    private LoadMoreListView mListView;
    /**
     * The same list instance is handed to the adapter in initValues, so it is only cleared and
     * refilled, never replaced.
     */
    private List<ModelNovelIdea> mItems;
    private AdapterNovelIdeaList mAdapter;

    private Button btnBackUp;
    private Button btnImage;

    /**
     * Upload currently running; callbacks compare against it by identity, and the cancel listener
     * sets it to null to end the chain.
     */
    private HttpBackupNovelIdea mHttpBackupNovelIdea;
    /**
     * Index into mItems of the idea being backed up; reset to 0 each time a backup starts.
     */
    private int curChapterIndex;

    /**
     * Server-detail request in flight, checked by identity in its callbacks and cleared once one
     * of them has handled it.
     */
    private HttpGetServerNovelDetail mHttpGetServerNovelDetail;

    @Override
    protected void setMyContentView() {
        this.setContentView(R.layout.yt_activity_draft_box);
    }

    @Override
    protected void initValues() {
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);

        mItems = new ArrayList<>();

        mAdapter = new AdapterNovelIdeaList(mItems, mActivityFrame);
        mAdapter.setNovel(mNovel);
    }

    @Override
    protected void initViews() {
        mListView = (LoadMoreListView) findViewById(R.id.listView);

        btnBackUp = (Button) findViewById(R.id.btnBackUp);
        btnImage = (Button) findViewById(R.id.btnImage);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("草稿箱");
    }

    @Override
    protected void setListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past mItems.size() map to no idea, so clicks there are ignored.
                if (position >= mItems.size())
                    return;

                Intent intent = new Intent(mActivityFrame, ActivityEditNovelIdea.class);
                // The cast requires ModelNovelIdea to be Serializable at runtime; the editor
                // screen receives the idea and its novel.
                intent.putExtra("novelIdea", (Serializable) mItems.get(position));
                intent.putExtra("novel", mNovel);
                startActivity(intent);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position >= mItems.size())
                    return false;

                // The idea and its position are captured as finals for the confirm callback;
                // position is the index at the time of the long press.
                final ModelNovelIdea idea = mItems.get(position);
                String msg = "是否确认要删除【" + idea.getTitle() + "】？删除后不可恢复！\n\n";
                msg += "同时云端备份的对应项会同步删除!";
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //保存至回收站
                                ModelRecycle modelRecycle = new ModelRecycle();
                                modelRecycle.setTitle(idea.getTitle());
                                // Content is loaded by id before the delete on the following
                                // lines, because once the row is gone there is nothing left to
                                // copy into the recycle bin.
                                modelRecycle.setContent(NovelIdeaDao.getInstance().loadContent(idea.getId()));
                                RecycleDao.getInstance().updateRecycle(modelRecycle);

                                NovelIdeaDao.getInstance().delete(idea.getId());
                                // Removing at the captured index keeps the list in step with the
                                // database without a reload.
                                mItems.remove(position);
                                mAdapter.notifyDataSetChanged();

                                // Only ideas that were uploaded earlier have a positive remote id
                                // and so a server copy; the null listener means the result is not
                                // observed.
                                if (idea.getRemoteId() > 0) {
                                    HttpDeleteIdea.runTask(idea.getRemoteId(), null);
                                }
                            }
                        }, "取消", null, true);

                return true;
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddIdeaDialog();
            }
        });
        btnBackUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An idea backup is sent under the novel's remote id, so the book itself must
                // already be backed up.
                if (mNovel.getRemoteId() <= 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                            "请先到章节列表界面操作面板中备份书后，再到这里备份草稿箱",
                            "知道了", null, true);
                    return;
                }

                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                // Three choices: back up now, cancel, or fetch the server copy to view it.
                DialogUtil.showThreeButtonCountDownDialog(mActivityFrame, "提示",
                        "确定将草稿全部备份到云端吗？\n\n云端仅保留最后一次备份的内容，以前备份的内容会被覆盖！",
                        "立即备份",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                backupDraftBox();
                            }
                        },
                        "取消", null,
                        "查看云端内容",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startServerNovelRequest();
                            }
                        }, true);
            }
        });
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image screen needs only a bound account, not a remote id for the novel.
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                Intent intent = new Intent(mActivityFrame, ActivityDraftBoxImage.class);
                intent.putExtra("novel", mNovel);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAdapters() {
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume makes edits saved in the editor screen show up when the user
        // returns.
        loadIdeas();
    }

    private void loadIdeas() {
        mItems.clear();
        List<ModelNovelIdea> items = NovelIdeaDao.getInstance().loadNovelIdeas(mNovel.getLocalId());
        // If stored ideas exist they are shown. Otherwise five default entries are seeded with
        // this novel's id and the current time and inserted in one call, so a new novel opens with
        // five titled slots and later resumes read those rows back.
        if(items.size() != 0){
            mItems.addAll(items);
        }else{
            // No ideas stored yet: create and save the default entries
            ModelNovelIdea modelNovelIdea1 = new ModelNovelIdea();
            modelNovelIdea1.setTitle("故事背景及简介");
            modelNovelIdea1.setNovelId(mNovel.getLocalId());
            modelNovelIdea1.setLastUpdateTime(System.currentTimeMillis());
            mItems.add(modelNovelIdea1);

            ModelNovelIdea modelNovelIdea2 = new ModelNovelIdea();
            modelNovelIdea2.setTitle("小说大纲及故事情节");
            modelNovelIdea2.setNovelId(mNovel.getLocalId());
            modelNovelIdea2.setLastUpdateTime(System.currentTimeMillis());
            mItems.add(modelNovelIdea2);

            ModelNovelIdea modelNovelIdea3 = new ModelNovelIdea();
            modelNovelIdea3.setTitle("人物角色及人物关系");
            modelNovelIdea3.setNovelId(mNovel.getLocalId());
            modelNovelIdea3.setLastUpdateTime(System.currentTimeMillis());
            mItems.add(modelNovelIdea3);

            ModelNovelIdea modelNovelIdea4 = new ModelNovelIdea();
            modelNovelIdea4.setTitle("挖坑和填坑");
            modelNovelIdea4.setNovelId(mNovel.getLocalId());
            modelNovelIdea4.setLastUpdateTime(System.currentTimeMillis());
            mItems.add(modelNovelIdea4);

            ModelNovelIdea modelNovelIdea5 = new ModelNovelIdea();
            modelNovelIdea5.setTitle("好点子灵光一现");
            modelNovelIdea5.setNovelId(mNovel.getLocalId());
            modelNovelIdea5.setLastUpdateTime(System.currentTimeMillis());
            mItems.add(modelNovelIdea5);
            NovelIdeaDao.getInstance().insert(mItems);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showAddIdeaDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        LayoutInflater infl = LayoutInflater.from(mActivityFrame);
        View view = infl.inflate(R.layout.yt_view_dialog_draft_add_self_idea, null);
        // The dialog is the screen width less 40 dp in total; for example, density 3 on a 1080 px
        // screen gives a margin of 120 and a width of 960.
        int margin = (int) (MethodsUtil.getScreenDensity() * 40);
        int width = MethodsUtil.getScreenWidth() - margin;
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

        final EditText etTitle = (EditText) view.findViewById(R.id.etTitle);
        etTitle.setBackgroundResource(BusinessUtil.getInputBg());

        Button btnTwo = (Button) view.findViewById(R.id.buttonTwo);
        btnTwo.setTextColor(BusinessUtil.getButtonTextColor());
        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only titles are rejected; a title that passes is stored
                // untrimmed.
                if (etTitle.getText().toString().trim().length() == 0) {
                    MethodsUtil.showToast("标题不能为空");
                    return;
                }

                ModelNovelIdea modelNovelIdea = new ModelNovelIdea();
                modelNovelIdea.setNovelId(mNovel.getLocalId());
                modelNovelIdea.setTitle(etTitle.getText().toString());
                // The new idea is written through updateNovelIdea and appended, so it appears
                // without reloading the list.
                NovelIdeaDao.getInstance().updateNovelIdea(modelNovelIdea);
                mItems.add(modelNovelIdea);
                mAdapter.notifyDataSetChanged();

                MethodsUtil.showToast("添加成功");
                dialog.dismiss();
            }
        });

        Button btnOne = (Button) view.findViewById(R.id.buttonOne);
        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void backupDraftBox() {
        // Cancelling the dialog nulls the request field, so the running upload's callbacks no
        // longer match and the chain stops.
        showProgressDialog("正在备份,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpBackupNovelIdea = null;
            }
        });

        curChapterIndex = 0;
        backupItem();
    }

    // Uploads the ideas one by one, skipping those not changed since their last upload
    private void backupItem() {
        // Reaching the end of the list is the only path that reports success.
        if (curChapterIndex >= mItems.size()) {
            dismissProgressDialog();
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "备份完成",
                    "知道了", null, true);
            return;
        }

        ModelNovelIdea idea = mItems.get(curChapterIndex);
        // The idea is skipped if it was uploaded after its last edit. For example, uploaded at
        // 1000 and edited at 900 means skip; equal times are uploaded again because the test is
        // strict. Each skip recurses once.
        if (idea.getLastUploadTime() > idea.getLastUpdateTime()) {
            ++curChapterIndex;
            backupItem();
            return;
        }

        mHttpBackupNovelIdea = HttpBackupNovelIdea.runTask(mNovel.getRemoteId(), idea,
                new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
                    @Override
                    public void responseSuccess(Integer userId, HttpRequestBaseTask<Integer> task) {
                        // The idea is taken from the finished task rather than from the enclosing
                        // loop, so the result lands on the idea that was actually sent.
                        ModelNovelIdea idea = ((HttpBackupNovelIdea) task).getIdea();
                        // The Integer result becomes the idea's remote id, which the delete
                        // handler later uses to remove the server copy.
                        idea.setRemoteId(userId);
                        idea.setLastUploadTime(System.currentTimeMillis());
                        // The result is saved before the cancel check, so a finished upload is
                        // recorded even if the user cancelled or left.
                        NovelIdeaDao.getInstance().updateNovelIdea(idea);

                        // The chain only continues while the activity is alive and this task is
                        // still the current one.
                        if (isFinishing() || mHttpBackupNovelIdea != task)
                            return;

                        mAdapter.notifyDataSetChanged();
                        ++curChapterIndex;
                        backupItem();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed error, Object requestTag) {
                        // A failure ends the chain where it stands; ideas after curChapterIndex
                        // are not uploaded in this run.
                        if (isFinishing() || requestTag != mHttpBackupNovelIdea)
                            return;

                        dismissProgressDialog();
                        // The server message is shown only when there is one; otherwise the dialog
                        // just closes.
                        if (error != null && error.getValue() != null)
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", error.getValue(),
                                    "知道了", null, true);
                    }

                    @Override
                    public void responseException(Exception ex, Object requestTag) {
                        if (isFinishing() || requestTag != mHttpBackupNovelIdea)
                            return;

                        dismissProgressDialog();
                        if (ex != null && ex.getMessage() != null)
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ex.getMessage(),
                                    "知道了", null, true);
                    }

                    // Left empty; this listener's work is done in the overload that also receives
                    // the task.
                    @Override
                    public void responseSuccess(Integer userId) {
                    }
                }
        );
    }

    private void startServerNovelRequest() {
        showProgressDialog("正在发送请求,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetServerNovelDetail = null;
            }
        });

        // Requests the server's copy of the novel by its remote id.
        mHttpGetServerNovelDetail = HttpGetServerNovelDetail.runTask(mNovel.getRemoteId(),
                new HttpRequestBaseTask.OnHttpRequestListener<ModelServerNovel>() {
                    @Override
                    public void responseSuccess(ModelServerNovel data, HttpRequestBaseTask<ModelServerNovel> task) {
                        if (mHttpGetServerNovelDetail != task || isFinishing())
                            return;

                        dismissProgressDialog();
                        // Clearing the field makes this the only callback that acts on the
                        // request.
                        mHttpGetServerNovelDetail = null;

                        Intent intent = new Intent(mActivityFrame, ActivityServerIdeaList.class);
                        // The server model, not the local ModelNovel, is passed under the same
                        // "novel" key.
                        intent.putExtra("novel", data);
                        startActivity(intent);
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed error, Object requestTag) {
                        if (mHttpGetServerNovelDetail != requestTag || isFinishing())
                            return;

                        dismissProgressDialog();
                        mHttpGetServerNovelDetail = null;

                        // Unlike the backup path, empty messages are suppressed here as well as
                        // null ones.
                        if (error != null && error.getValue() != null && error.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", error.getValue(),
                                    "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception ex, Object requestTag) {
                        if (mHttpGetServerNovelDetail != requestTag || isFinishing())
                            return;

                        dismissProgressDialog();
                        mHttpGetServerNovelDetail = null;

                        if (ex != null) {
                            // The user sees the exception's class rather than its message.
                            String msg = "提交失败," + ex.getClass();
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg,
                                    "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseSuccess(ModelServerNovel data) {
                    }
                }
        );
    }
}
