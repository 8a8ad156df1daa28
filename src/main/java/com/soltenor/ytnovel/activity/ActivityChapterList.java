/*
 * Shows one novel's local chapters and a left drawer of novel operations for its author. Each
 * resume reloads the chapters from the local chapter DAO into chapters, and searchChapters filters
 * them into selectedChapters, which the list adapter shows. refreshNovelOp rebuilds the drawer
 * grid from the publish state fields (enable, signed, end, disableComment), which requestReadCount
 * fills from the server. Cloud backup is a chain: novel metadata, then each changed chapter, then
 * each changed draft idea, each step started from the previous success callback and sharing
 * curUploadChapterIndex. Most requests keep their task in a field and drop callbacks whose task no
 * longer matches it or that arrive while the activity is finishing. Preview and export run on
 * worker threads and hand results back through mHandler or runOnUiThread.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterNovelChapterList;
import com.soltenor.ytnovel.adapter.AdapterNovelOpGrid;
import com.soltenor.ytnovel.asynctask.HttpApplyTimeFree;
import com.soltenor.ytnovel.asynctask.HttpApplyVipDiscount;
import com.soltenor.ytnovel.asynctask.HttpBackupChapter;
import com.soltenor.ytnovel.asynctask.HttpBackupNovel;
import com.soltenor.ytnovel.asynctask.HttpBackupNovelIdea;
import com.soltenor.ytnovel.asynctask.HttpCancelEndBook;
import com.soltenor.ytnovel.asynctask.HttpEndBook;
import com.soltenor.ytnovel.asynctask.HttpGetNovelDetailById;
import com.soltenor.ytnovel.asynctask.HttpGetNovelDetailById1;
import com.soltenor.ytnovel.asynctask.HttpGetServerNovelDetail;
import com.soltenor.ytnovel.asynctask.HttpGetUserPenName;
import com.soltenor.ytnovel.asynctask.HttpUpdateOrderIds;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.manager.NovelPreviewPlayerEngineManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.GdtUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.soltenor.ytnovel.asynctask.HttpGetTagsByBookId;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelPermission;
import android.app.Activity;
import com.google.gson.Gson;
import com.soltenor.ytnovel.asynctask.HttpGetNovelShareContent;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.dbs.NovelIdeaDao;
import com.soltenor.ytnovel.model.ModelShareContent;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetNovelReadCount;
import com.soltenor.ytnovel.manager.NovelPreviewMananger;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import java.io.File;
import java.util.Calendar;
import com.soltenor.ytnovel.asynctask.HttpApplyEnableBook;
import com.soltenor.ytnovel.asynctask.HttpDeleteBPChapter;
import com.soltenor.ytnovel.asynctask.HttpEditBookTag;
import com.soltenor.ytnovel.dbs.RecycleDao;
import com.soltenor.ytnovel.model.ModelRecycle;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.asynctask.HttpApplyDisableBook;
import com.soltenor.ytnovel.asynctask.HttpApplyInviteRecommend;
import com.soltenor.ytnovel.asynctask.HttpApplySelfRecommend;
import com.soltenor.ytnovel.asynctask.HttpApplyWeiboRecommend;
import com.soltenor.ytnovel.asynctask.HttpChangeBookType;
import com.soltenor.ytnovel.asynctask.HttpCheckCanChangeBookType;
import com.soltenor.ytnovel.asynctask.HttpSetDisableComment;
import android.graphics.Point;
import android.widget.DatePicker;
import androidx.customview.widget.ViewDragHelper;
import java.lang.reflect.Field;
import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import com.soltenor.ytnovel.asynctask.HttpGetNovelVersionCode;
import com.soltenor.ytnovel.dbs.NovelVersionCodeDao;
import com.soltenor.ytnovel.model.ModelServerNovel;
import com.soltenor.ytnovel.util.ConstantsUtil;

/**
 * Chapter list screen of a novel: shows the chapters with their word counts,
 * lets the user search, open and delete chapters, and offers the novel
 * operations in a drawer.
 */
public class ActivityChapterList extends ActivityFrame {

    /**
     * Intent extra key under which the ModelNovel arrives in initValues; the same key forwards
     * mNovel to the chapter editor and the novel-detail editor.
     */
    public static final String NOVEL = "novel";
    /**
     * Permission request codes. Of the four, this activity checks only RC_PERMISSION_EXPORT in
     * onRequestPermissionsResult.
     */
    public static final int RC_PERMISSION_CREATE=1024; //创建作品的权限
    public static final int RC_PERMISSION_RECYCLE=1025;
    public static final int RC_PERMISSION_COVER=1026;
    public static final int RC_PERMISSION_EXPORT=1027;
    /**
     * Request codes for startActivityForResult, each matched by its own branch in
     * onActivityResult. The type-selection screen is started with 0x112 (decimal 274), and
     * onActivityResult matches it under the literal 274.
     */
    public static final int CODE_EDIT_NOVEL = 0x1111;
    public static final int CODE_PUBLISH_NOVEL = 0x1112;
    public static final int CODE_SELECT_TAGS = 0x1113;
    public static final int CODE_SORT_CHAPTER = 0x1114;

    /**
     * Replaced by the object returned from the edit and publish screens, and its publish id is
     * overwritten by each read-count response, so later code must read it fresh rather than cache
     * its fields.
     */
    private ModelNovel mNovel;
    /**
     * Every chapter of the novel, in DAO order. The code treats the last element as the first
     * chapter: the publish check reads it, and preview and export walk the list backwards.
     */
    private List<ModelNovelChapter> chapters;
    /**
     * Backing list of the chapter adapter. List click positions index this list, not chapters, so
     * a filtered view still opens the tapped chapter.
     */
    private List<ModelNovelChapter> selectedChapters;
    private AdapterNovelChapterList adapter;
    private List<ModelFunction> novelOpsAll;//所有功能
    private List<ModelFunction> novelOps;// 根据搜索而筛选出来的功能
    /**
     * Shares the novelOps list, so refreshNovelOp only needs to refill that list and notify.
     */
    private AdapterNovelOpGrid adapterNovelOp;

    private LoadMoreListView listView;
    private DrawerLayout drawerLayout;
    private TextView tvTotalWordCount;
    private TextView tvReadCount;
    private ModelBook mPublishBook;

    private Button btnShowOp;

    private View llSubTitle;
    private ImageView ivEditDetail;
    private ImageView ivSet;
    private ImageView ivPublish;

    private View llOpPage;
    private EditText etSearchOp;
    private EditText etSearchChapter;

    private GridView gridViewOp;
    /**
     * Sum of word counts of type 0 chapters only; the publish operation compares it with the
     * configured minimum.
     */
    private int totalWordCount;
    /**
     * Each task field holds the latest request of its kind. A callback compares its task with the
     * field and returns early on a mismatch, and cancelling a progress dialog nulls the field so
     * that a late reply is dropped.
     */
    private HttpBackupNovel mHttpBackupNovel;
    private HttpBackupNovelIdea mHttpBackupNovelIdea;
    private HttpBackupChapter mHttpBackupChapter;
    private HttpUpdateOrderIds mHttpUpdateOrderIds;
    private HttpGetServerNovelDetail mHttpGetServerNovelDetail;
    private HttpGetNovelDetailById mHttpGetNovelDetailById;
    private HttpGetNovelDetailById1 mHttpGetNovelDetailById1;
    private HttpEndBook mHttpEndBook;
    private HttpCancelEndBook mHttpCancelEndBook;
    private HttpApplyVipDiscount mHttpApplyVipDiscount;
    private HttpApplyTimeFree mHttpApplyTimeFree;

    /**
     * Publish state from the read-count response. The click handler on tvReadCount and
     * refreshNovelOp branch on these, so until the first response all are 0 and the drawer shows
     * the defaults for an unsigned, not-ended book with comments allowed.
     */
    private String ext = "";
    private int enable = 0;
    private int signed = 0;
    private int disableComment = 0;
    private int end = 0;
    private HttpGetUserPenName mHttpGetUserPenName;
    /**
     * Reloaded from NovelIdeaDao both by backupDraftBox and by checkNeedPromptBackUp, so it can
     * change under a running idea backup if the back-button check runs in between.
     */
    private List<ModelNovelIdea> ideas = null;
    /**
     * Set on the UI thread by the preview progress dialog's cancel listener and read by the
     * preview worker before each chapter, so the worker stops at the next chapter boundary.
     */
    private boolean cancelPreview;
    /**
     * Cursor shared by the chapter upload loop and the draft-idea upload loop; backupDraftBox
     * resets it to 0 before the second loop reuses it.
     */
    private int curUploadChapterIndex;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_chapter_list);
    }

    @Override
    protected void initValues() {
        // Stays null if the launching intent carries no novel; most later code dereferences mNovel
        // without checking.
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);
        selectedChapters = new ArrayList<>();
        chapters = new ArrayList<>();
        // Both adapters get the list objects that searchChapters and refreshNovelOp later clear
        // and refill in place, so these lists must not be reassigned.
        adapter = new AdapterNovelChapterList(selectedChapters, mActivityFrame);
        novelOpsAll = new ArrayList<>();
        novelOps = new ArrayList<>();
        adapterNovelOp = new AdapterNovelOpGrid(novelOps, mActivityFrame);
    }

    @Override
    protected void initViews() {
        ivPublish = findViewById(R.id.ivPublish);
        btnShowOp = findViewById(R.id.btnShowOp);
        listView = findViewById(R.id.listView);
        tvTotalWordCount = findViewById(R.id.tvTotalWordCount);
        tvReadCount = findViewById(R.id.tvReadCount);
        drawerLayout = findViewById(R.id.drawerLayout);
        llSubTitle = findViewById(R.id.llSubTitle);
        ivEditDetail = findViewById(R.id.ivEditDetail);
        ivSet = findViewById(R.id.ivSet);
        llOpPage = findViewById(R.id.llOpPage);
        etSearchOp = findViewById(R.id.etSearchOp);
        etSearchChapter = findViewById(R.id.etSearchChapter);
        gridViewOp = findViewById(R.id.gridView);
        // Must run after drawerLayout is found, because it reaches into that view's drag helper by
        // reflection.
        setDrawerLeftEdgeSize();
    }

    @Override
    protected void setValuesForViews() {
        // Also called again from each successful read-count response, so every line here must be
        // safe to repeat; it resets tvReadCount to the loading text, which that response then
        // overwrites with its value when the value is not null.
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        tvTitle.setText(mNovel.getTitle());
        listView.setEmptyViewEmpty();

        // A published book shows the read-count label with placeholder text until requestReadCount
        // fills it.
        if (mNovel.getPublishId() > 0) {
            tvReadCount.setVisibility(View.VISIBLE);//如果已发布,需要加载阅读人数
            tvReadCount.setText("已发布,正在获取数据...");
        } else {
            tvReadCount.setVisibility(View.GONE);
        }

        // Checked after the publish test, so when GdtUtil.isPardon returns true the label stays
        // hidden even for a published book.
        if (GdtUtil.isPardon()) {
            tvReadCount.setVisibility(View.GONE);
        }

        //设置皮肤
        llSubTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        etSearchOp.setBackgroundResource(BusinessUtil.getInputBg());
        etSearchChapter.setBackgroundResource(BusinessUtil.getInputBg());
        tvReadCount.setTextColor(BusinessUtil.getSelectedColor());
        ivPublish.setImageResource(BusinessUtil.getPublishTopicIcon());
    }

    @Override
    protected void setListeners() {
        // Returning true consumes every touch on the operations page, so taps on its empty areas
        // do not reach the chapter list under the drawer.
        llOpPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Re-filters on every edit; searchChapters reads the whole field text each time, so the
        // change details passed in are not needed.
        etSearchChapter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchChapters();
            }
        });
        // Rebuilds the whole operation list on each edit, because refreshNovelOp both creates the
        // operations and applies the search filter.
        etSearchOp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                refreshNovelOp();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Ignores any position that does not index selectedChapters before reading from
                // it.
                if (position < selectedChapters.size() && position >= 0) {


                    if (mNovel == null) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n请退出本软件,重新启动本软件后再试\n", "知道了", null, true);
                        return;
                    }

                    // The editor gets the novel, the chapter's type (0 main text, 1 notice as
                    // chosen in showSelectChapterTypeDialog) and the chapter object.
                    Intent intent = new Intent(mActivityFrame, ActivityEditChapterDetail.class);
                    intent.putExtra(NOVEL, mNovel);
                    intent.putExtra("type", selectedChapters.get(position).getType());
                    intent.putExtra("chapter", (Serializable) selectedChapters.get(position));
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Long press deletes after two confirmations; returning true below consumes the
                // press so no normal click follows.
                if (position < selectedChapters.size() && position >= 0) {
                    final ModelNovelChapter chapter = selectedChapters.get(position);

                    String msg = null;
                    // The warning grows with the chapter's sync state: for example remote id 5
                    // with publish id 3 warns about cloud and store, remote id 5 with publish id 0
                    // warns about the cloud only, and remote id 0 gives the plain question.
                    if (chapter.getRemoteId() > 0 & chapter.getPublishId() > 0) {
                        msg = "你确定删除本章吗,删除后本章会同时在云端备份和书城中删除?" + "\n\n特别注意:云端备份和书城中也会同时删除哦";
                    } else if (chapter.getRemoteId() > 0) {
                        msg = "你确定删除本章吗,删除后本章会同时在云端备份中删除?" + "\n\n特别注意:云端备份中也会同时删除哦";
                    } else {
                        msg = "\n你确定删除本章吗?\n";
                    }
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "取消", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你再次确定要删除本章吗?\n", "再看看", null, "确定删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteChapter(chapter);
                                }
                            }, true);
                        }
                    }, true);
                }
                return true;
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityWriteNovelHelp.class));
            }
        });
        tvReadCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is read here because one branch tells states apart by whether the
                // server text contains the marker phrase for viewing details.
                String msg = tvReadCount.getText().toString();

                // enable 0 shows the server's ext text; enable 3, or enable 1 with an unsigned
                // book and the marker text, offers applying for public view or signing; a signed
                // book opens its pay details; any other state does nothing.
                if (enable == 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "详情", ext + "", "知道了", null, true);
                } else if (enable == 3 || (enable == 1 && signed == 0 && msg.contains("点击查看详情"))) {
                    showEnable3OpDialog();
                } else if (signed == 1) {
                    Intent intent = new Intent(mActivityFrame, YtActivityBookPayDetail.class);
                    intent.putExtra("book", mNovel);
                    startActivity(intent);
                }
            }
        });
        gridViewOp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards the null padding cell that refreshNovelOp may append, as well as
                // out-of-range positions.
                if (position < 0 || position >= novelOps.size()) {
                    return;
                }
                ModelFunction op = novelOps.get(position);
                if (op != null) {
                    op.getListener().onClicked();
                }
            }
        });
        btnShowOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT, true);
            }
        });

        ivEditDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(mActivityFrame, ActivityEditNovelDetail.class);
                intent.putExtra(NOVEL, mNovel);
                startActivityForResult(intent, CODE_EDIT_NOVEL);
            }
        });
        ivSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // style is read once before the dialog and captured, so the confirm handler flips
                // it from that value: 0 becomes 1 and any other value becomes 0.
                final int style = PreferencesUtil.getInstance(mActivityFrame).getInt("chapterListStyle");

                // The message describes the setting after the flip; initOver opens the drawer
                // automatically only while the stored value is 0.
                String msg = "进入此界面时设"+(style==1?"置为立即显示所有":"置为不立即显示所有")+"操作面板";

                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (style == 0) {
                            PreferencesUtil.getInstance(mActivityFrame).putInt("chapterListStyle", 1);
                        } else {
                            PreferencesUtil.getInstance(mActivityFrame).putInt("chapterListStyle", 0);
                        }

                        String msg = style == 0 ? "设置成功，点右上角操作按钮可弹出所有操作面板" : "设置成功";
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
                    }
                }, "取消", null, true);

            }
        });

        ivPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNovel == null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n请退出本软件,重新启动本软件后再试\n", "知道了", null, true);
                    return;
                }
                // This icon leads to the same chapter-type chooser as the add-chapter operation in
                // the drawer.
                showSelectChapterTypeDialog();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
        gridViewOp.setAdapter(adapterNovelOp);
    }

    @Override
    protected void initOver() {


        // Only a novel that has been backed up has a remote id, so only then are publish state and
        // the cloud version requested.
        if (mNovel.getRemoteId() > 0) {
            //获去数据
            requestReadCount();
            checkNovelVersionCode();
        }

        // The returned instance is not used here; the call only obtains the preview player engine
        // singleton.
        NovelPreviewPlayerEngineManager.getInstance();

        if (PreferencesUtil.getInstance(mActivityFrame).getInt("chapterListStyle") == 0) {
            // On SDK 23 or lower the drawer opens after a fixed 200 ms delay; newer versions post
            // the call to run after the drawer's next layout pass.
            if (BusinessUtil.getSdkInt() <= 23) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.openDrawer(Gravity.LEFT, true);
                    }
                }, 200);
            } else {
                drawerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.openDrawer(Gravity.LEFT, true);
                    }
                });
            }
        }

        // Builds the drawer with the default publish state; requestReadCount rebuilds it once the
        // server state arrives.
        refreshNovelOp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Chapters are reloaded on every resume so that additions, edits and reorders made in the
        // editor or sort screens show up here.
        refresh();
    }

    private void refresh() {
        chapters.clear();
        // Clears and refills the same list object, which preview copies and the upload loop
        // indexes, so those read the fresh contents.
        chapters.addAll(LocalNovelChapterDao.getInstance().loadAllChapters(mNovel.getLocalId()));
        totalWordCount = 0;
        // Only type 0 chapters count toward the total: chapters of types 0, 0 and 1 with 1200, 800
        // and 300 words give 2000.
        for (ModelNovelChapter chapter : chapters) {
            if (chapter.getType() == 0) {
                totalWordCount += chapter.getWordCount();
            }
        }
        tvTotalWordCount.setText("本书现在已有 " + totalWordCount + " 字,继续加油!");
        // The search box appears only when there are more than 10 chapters. Hiding it also clears
        // its text, so a filter left over from a longer list cannot hide chapters once the list
        // shrinks.
        if (chapters.size() <= 10) {
            if (etSearchChapter.getVisibility() == View.VISIBLE) {
                etSearchChapter.setText("");
                etSearchChapter.setVisibility(View.INVISIBLE);
            }
        } else {
            etSearchChapter.setVisibility(View.VISIBLE);
        }

        searchChapters();
    }

    private void searchChapters() {
        selectedChapters.clear();
        String search = etSearchChapter.getText().toString();
        // The emptiness test trims but the match does not: three spaces show every chapter, while
        // " 7" only matches titles that contain the leading space.
        if (search.trim().length() == 0) {
            selectedChapters.addAll(chapters);
        } else {
            for (ModelNovelChapter chapter : chapters) {
                // Match is a case-sensitive substring test on the title; a chapter with a null
                // title never matches a non-empty search.
                if (chapter.getTitle() != null && chapter.getTitle().contains(search)) {
                    selectedChapters.add(chapter);
                }
            }
        }
        // The empty-view text depends on the untrimmed length, so a whitespace-only search that
        // matches nothing shows the no-results text.
        if (search.length() > 0) {
            listView.getTvEmpty().setText("没有搜索结果");
        } else {
            listView.getTvEmpty().setText("赶快去添加创作作品的第一个章节吧");
        }
        adapter.notifyDataSetChanged();
    }


    private void refreshNovelOp() {
        // Rebuilds every operation from scratch each call, so conditional entries appear or vanish
        // as mNovel's publish id and the state fields change. The order of add calls is the order
        // of cells in the grid.
        novelOpsAll.clear();

        ModelFunction m0 = new ModelFunction();
        m0.setName("查看帮助");
        m0.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                startActivity(new Intent(mActivityFrame, ActivityWriteNovelHelp.class));
            }
        });
        novelOpsAll.add(m0);

        ModelFunction m1 = new ModelFunction();
        m1.setName("添加章节");
        // The prompt flag marks a cell as new; the click clears the stored flag and rebuilds the
        // list so the mark disappears at once.
        m1.setPrompt(BusinessUtil.isNovelOpPromptAdd());
        m1.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (BusinessUtil.isNovelOpPromptAdd()) {
                    BusinessUtil.setNovelOpPromptAdd(false);
                    refreshNovelOp();
                }

                if (mNovel == null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n请退出本软件,重新启动本软件后再试\n", "知道了", null, true);
                    return;
                }
                showSelectChapterTypeDialog();
            }
        });
        novelOpsAll.add(m1);

        ModelFunction allNovel2 = new ModelFunction();
        allNovel2.setName("大纲草稿箱");
        allNovel2.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                startActivity(new Intent(mActivityFrame, ActivityDraftBox.class).putExtra("novel", mNovel));
            }
        });
        novelOpsAll.add(allNovel2);

        ModelFunction allNovel5 = new ModelFunction();
        allNovel5.setName("备份到云端");
        allNovel5.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                // Backup needs a bound account. The confirm dialog warns that the cloud keeps only
                // the latest backup and also offers viewing the cloud copy instead.
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                DialogUtil.showThreeButtonCountDownDialog(mActivityFrame, "提示", "\n你确定要将所有修改备份到云端吗？云端仅保留最后一次备份的最新内容，以前的内容会被覆盖无法找回！\n",
                        "立即备份", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                backupToServer();
                            }
                        }, "取消", null, "查看云端内容", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startServerNovelRequest();
                            }
                        }, true);
            }
        });
        novelOpsAll.add(allNovel5);

        ModelFunction op2 = new ModelFunction();
        op2.setName("查看云端备份");
        op2.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                // Checks the remote id before login, so a never-backed-up book gets the
                // explanation even when signed out.
                if (mNovel.getRemoteId() <= 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "本书还没有备份到云端。", "知道了", null, true);
                    return;
                }

                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                startServerNovelRequest();
            }
        });
        novelOpsAll.add(op2);

        // A published book gets a view-in-store entry; an unpublished one gets the publish flow in
        // the same slot.
        if (mNovel.getPublishId() > 0) {
            ModelFunction m11 = new ModelFunction();
            m11.setName("书城中查看");
            m11.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }
                    openBookInStore();
                }
            });
            novelOpsAll.add(m11);
        } else {
            ModelFunction m11 = new ModelFunction();
            m11.setName("发布");
            m11.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    // When checkNBPhone returns true the publish flow stops here.
                    if (BusinessUtil.checkNBPhone(mActivityFrame)) return;

                    // Minimum word count for publishing comes from online config and falls back to
                    // 1000: an empty value or "abc" leaves 1000, "3000" sets 3000.
                    String sMustReadCount = OnlineConfigManager.getConfigParams(mActivityFrame, "publishNeedWordCount");
                    int mustReadCount = 1000;
                    if (sMustReadCount.length() > 0) {
                        try {
                            mustReadCount = Integer.valueOf(sMustReadCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (totalWordCount < mustReadCount) {
                        String message = "\n需要写完 " + mustReadCount + " 字才能发布\n";
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                        return;
                    } else {
                        // The last list element is taken as the first chapter, matching the
                        // message that the bottom chapter is chapter one.
                        ModelNovelChapter modelNovelChapter = chapters.get(chapters.size() - 1);
                        String content = LocalNovelChapterDao.getInstance().loadChapterContent(modelNovelChapter.getLocalId());

                        // Checks run in this order and each failure returns with its own dialog:
                        // empty title or content, then sensitive words in the title, then in the
                        // content, then in the author's words.
                        if (modelNovelChapter.getTitle() == null || modelNovelChapter.getTitle().length() == 0 || content.length() == 0) {
                            // Tells the adapter to flag the first chapter so the user can see
                            // which one needs finishing.
                            adapter.setPromptFirstChapter(true);
                            adapter.notifyDataSetChanged();

                            String message = "第一章的标题和内容不能为空(最下面的那一章为第一章)\n\n请认真完成第一章后再发布";
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);

                            return;
                        }

                        ModelIllegalPos modelIllegalPos = BusinessUtil.checkIllegalContent(modelNovelChapter.getTitle());
                        if (modelIllegalPos != null) {
                            String message = "你的第一章标题含有'" + modelIllegalPos.getKeyword() + "'等敏感词,无法发布,请修改!";
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                            return;
                        }

                        modelIllegalPos = BusinessUtil.checkIllegalContent(content);
                        if (modelIllegalPos != null) {
                            String message = "你的第一章内容含有'" + modelIllegalPos.getKeyword() + "'等敏感词,无法发布,请修改!";
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                            return;
                        }

                        String authorSay = LocalNovelChapterDao.getInstance().loadChapterAuthorSay(modelNovelChapter.getLocalId());
                        modelIllegalPos = BusinessUtil.checkIllegalContent(authorSay);
                        if (modelIllegalPos != null) {
                            String message = "你的第一章作者的话含有'" + modelIllegalPos.getKeyword() + "'等敏感词,无法发布,请修改!";
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                            return;
                        }
                    }

                    // After the legal confirmation the flow continues through promptChapterSort,
                    // then the pen-name request, then the publish editor, whose result returns
                    // under CODE_PUBLISH_NOVEL.
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "请发布仔细前检查和核实",
                            "1、禁止发布任何涉黄、涉政、低俗、开车等违规内容。\n\n" +
                                    "2、只能发布您自己的原创作品，不能发布抄袭，借鉴或者改编的作品。\n\n" +
                                    "发布上述违规和非原创内容，您将承担一切法律责任(包括但不限于赔钱等)，并赔偿本站由此受到的一切损失，请不要有任何侥幸心理。",
                            "确认发布", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    promptChapterSort();
                                }
                            }, "取消发布", null, true);
                }
            });
            novelOpsAll.add(m11);
        }

        ModelFunction allNovel = new ModelFunction();
        allNovel.setName("网文教学课程");
        allNovel.setPrompt(BusinessUtil.isNovelOpPromptCourse());
        allNovel.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (BusinessUtil.isNovelOpPromptCourse()) {
                    BusinessUtil.setNovelOpPromptCourse(false);
                    refreshNovelOp();
                }

                BusinessUtil.requestAudioBookInfo(mActivityFrame, "36");
            }
        });
        novelOpsAll.add(allNovel);

        // Offered only when the server reports enable 3, the same state in which tapping the
        // read-count label offers the apply-open screen.
        if (enable == 3) {//申请转公开
            ModelFunction m5 = new ModelFunction();
            m5.setName("申请所有人可见");
            m5.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    Intent intent = new Intent(mActivityFrame, ActivityApplyOpen.class);
                    intent.putExtra("BOOK", mNovel);
                    startActivity(intent);
                }
            });
            novelOpsAll.add(m5);
        }

        ModelFunction m5 = new ModelFunction();
        m5.setName("设置封面");
        m5.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (mNovel.getPublishId() <= 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n小说发布到书城后才能设置封面\n", "知道了", null, true);
                    return;
                }

                Intent intent = new Intent(mActivityFrame, ActivityAddBookCover.class);
                intent.putExtra("novel", mNovel);
                startActivity(intent);
            }
        });
        novelOpsAll.add(m5);

        ModelFunction op14 = new ModelFunction();
        // Label and action both follow end: 1 offers cancelling the ended state and any other
        // value offers setting it.
        if (end == 1) {
            op14.setName("取消完本");
        } else {
            op14.setName("设置完本");
        }
        op14.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                // Rejects only a publish id of exactly 0, unlike the cover and share entries,
                // which reject any value up to 0.
                if (mNovel.getPublishId() == 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n本书还没有发布到书城,不能设置完本\n", "知道了", null, true);
                    return;
                }

                if (end == 1) {
                    showCancelEndBookDialog();
                } else {
                    showEndBookDialog();
                }
            }
        });
        novelOpsAll.add(op14);

        if (mNovel.getPublishId() > 0) {
            ModelFunction m6 = new ModelFunction();
            // The label names the opposite of the current state; submitDisableCommentRequest sends
            // that opposite value.
            if (disableComment == 1) {
                m6.setName("允许评论");
            } else {
                m6.setName("禁止评论");
            }
            m6.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    // Turning comments on shows a long warning that reader comments cannot be
                    // removed; turning them off gets a short confirmation.
                    String message = disableComment == 1 ? "你确定要设置允许评论本书吗?\n\n" +
                            "注意：读者的评论作者无法删除。不是所有读者都会恭维你，说你的书好话，如果接受不了别人说你的书不好，建议不要设置为允许评论！禁止因不好的评论引起撕逼。" :
                            "你确定要设置禁止评论吗,设置成功后读者将无法评论此书?";

                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitDisableCommentRequest();
                        }
                    }, "取消", null, true);
                }
            });
            novelOpsAll.add(m6);
        }

        // Signed books get four extra entries: signing details, recommendation history, write-more
        // recommendation and time-free recommendation, each checking login first.
        if (signed == 1) {
            ModelFunction m7 = new ModelFunction();
            m7.setName("查看签约详情");
            m7.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    Intent intent = new Intent(mActivityFrame, YtActivityBookPayDetail.class);
                    intent.putExtra("book", mNovel);
                    startActivity(intent);
                }
            });
            novelOpsAll.add(m7);

            ModelFunction m16 = new ModelFunction();
            m16.setName("查看推荐");
            m16.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    Intent intent = new Intent(mActivityFrame, ActivityNovelRecommendHistory.class);
                    intent.putExtra("novel", mNovel);
                    startActivity(intent);
                }
            });
            novelOpsAll.add(m16);

            ModelFunction m15 = new ModelFunction();
            m15.setName("申请爆更推荐");
            m15.setPrompt(BusinessUtil.isNovelOpWriteMore());
            m15.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    if (BusinessUtil.isNovelOpWriteMore()) {
                        BusinessUtil.setNovelOpWriteMore(false);
                        refreshNovelOp();
                    }

                    Intent intent = new Intent(mActivityFrame, ActivityApplyWriteMoreRecommend.class);
                    intent.putExtra("bookId", mNovel.getPublishId());
                    startActivity(intent);
                }
            });
            novelOpsAll.add(m15);

            ModelFunction m13 = new ModelFunction();
            m13.setName("申请限免推荐");
            m13.setPrompt(BusinessUtil.isNovelOpTimeFree());
            m13.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    if (BusinessUtil.isNovelOpTimeFree()) {
                        BusinessUtil.setNovelOpTimeFree(false);
                        refreshNovelOp();
                    }

                    showApplyTimeFreeDialog();
                }
            });
            novelOpsAll.add(m13);

            ModelFunction m14 = new ModelFunction();
            m14.setName("申请弹窗推荐");
            m14.setPrompt(BusinessUtil.isNovelOpPromptPopRecommend());
            m14.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    // This entry clears its new-mark before the login check, so the mark goes away
                    // even when login is then prompted.
                    if (BusinessUtil.isNovelOpPromptPopRecommend()) {
                        BusinessUtil.setNovelOpPromptPopRecommend(false);
                        refreshNovelOp();
                    }

                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    Intent intent = new Intent(mActivityFrame, ActivityApplyPopRecommend.class);
                    intent.putExtra("bookId", mNovel.getPublishId());
                    startActivity(intent);
                }
            });
            novelOpsAll.add(m14);
        }

        ModelFunction novelOp3 = new ModelFunction();
        novelOp3.setName("申请自荐");
        novelOp3.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (mNovel.getPublishId() == 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "本书还没有发布，发布到书城后能才申请自荐。", "知道了", null, true);
                    return;
                }

                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                showRecommendDialog();
            }
        });
        novelOpsAll.add(novelOp3);

        // For published unsigned books, any enable value other than 0 offers taking the book down
        // and enable 0 offers listing it again; signed or unpublished books get neither.
        if (mNovel.getPublishId() > 0 && signed == 0 && enable != 0) {
            ModelFunction novelOp4 = new ModelFunction();
            novelOp4.setName("申请下架");
            novelOp4.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    showApplyDisableBookDialog();
                }
            });
            novelOpsAll.add(novelOp4);
        } else if (mNovel.getPublishId() > 0 && signed == 0 && enable == 0) {
            ModelFunction novelOp4 = new ModelFunction();
            novelOp4.setName("重新上架");
            novelOp4.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    applyEnableBook();
                }
            });
            novelOpsAll.add(novelOp4);
        }

        ModelFunction novelOp5 = new ModelFunction();
        novelOp5.setName("改书名笔名简介");
        novelOp5.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(mActivityFrame, ActivityEditNovelDetail.class);
                intent.putExtra("novel", mNovel);
                startActivityForResult(intent, CODE_EDIT_NOVEL);
            }
        });
        novelOpsAll.add(novelOp5);

        if (mNovel.getPublishId() > 0) {
            ModelFunction novelOp6 = new ModelFunction();
            novelOp6.setName("修改标签");
            novelOp6.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    // The tag editor is opened only after the book's current tags arrive; a
                    // failure or exception just closes the progress dialog.
                    showProgressDialog("正在获取数据...", null);

                    HttpGetTagsByBookId.runTask(mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                        @Override
                        public void responseFailed(ModelHttpFailed failed, Object customData) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void responseException(Exception e, Object customData) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void responseSuccess(String responseData) {

                        }

                        // This listener acts in the two-argument success form because it needs the
                        // task to read getType1; a null response becomes an empty tag string.
                        @Override
                        public void responseSuccess(String responseData, HttpRequestBaseTask<String> task) {
                            dismissProgressDialog();

                            Intent intent = new Intent(mActivityFrame, ActivitySelectTags.class);

                            String tags = responseData == null ? "" : responseData;
                            HttpGetTagsByBookId tagsTask = (HttpGetTagsByBookId) task;
                            intent.putExtra("tags", tags);
                            intent.putExtra("type1", tagsTask.getType1());
                            startActivityForResult(intent, CODE_SELECT_TAGS);
                        }
                    });
                }
            });
            novelOpsAll.add(novelOp6);

            ModelFunction m18 = new ModelFunction();
            m18.setName("修改类型");
            m18.setListener(new ModelFunction.OnClickListener() {

                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    // Warns that a book's type can be changed once, then checkChangeType asks the
                    // server whether a change is still allowed.
                    String message = "\n每本书只有一次修改类型的机会,你确定要去修改吗?\n";

                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, "取消", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkChangeType();
                        }
                    }, true);
                }
            });
            novelOpsAll.add(m18);
        }

        ModelFunction novelOp2 = new ModelFunction();
        novelOp2.setName("章节排序");
        novelOp2.setListener(new ModelFunction.OnClickListener() {

            @Override
            public void onClicked() {
                // Sorting needs two or more chapters; the sort screen is reached only through the
                // four prompts of showChapterSortPrompt1 to 4.
                if (chapters.size() < 2) {
                    String message = "\n两个以上章节才能进行排序操作\n";
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                    return;
                }

                showChapterSortPrompt1();
            }
        });
        novelOpsAll.add(novelOp2);

        ModelFunction novelOp8 = new ModelFunction();
        novelOp8.setName("预览本书");
        novelOp8.setPrompt(BusinessUtil.isNovelOpPromptPreview());
        novelOp8.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (BusinessUtil.isNovelOpPromptPreview()) {
                    BusinessUtil.setNovelOpPromptPreview(false);
                    refreshNovelOp();
                }

                preview();
            }
        });
        novelOpsAll.add(novelOp8);

        ModelFunction m2 = new ModelFunction();
        m2.setName("导出文本");
        m2.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (chapters.size() < 1) {
                    String message = "\n你还没有创建章节\n";
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                    return;
                }

                // The storage permission is described to the user with a title and reason. The
                // same request code is passed so that a later grant resumes the export in
                // onRequestPermissionsResult.
                List<ModelPermission> listPermission = new ArrayList<>();

                ModelPermission modelPermission = new ModelPermission();
                modelPermission.setTitle("存储权限");
                modelPermission.setPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                modelPermission.setPrompt("读取导出文件需要此权限");
                listPermission.add(modelPermission);

                // doExport runs right away only when showPermissionPromptDialog returns true.
                if (BusinessUtil.showPermissionPromptDialog(mActivityFrame, listPermission, RC_PERMISSION_EXPORT)) {
                    doExport();
                }
            }
        });
        novelOpsAll.add(m2);

        ModelFunction m10 = new ModelFunction();
        m10.setName("回收站");
        m10.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(mActivityFrame, ActivityRecycleBinMain.class);
                startActivity(intent);
            }
        });
        novelOpsAll.add(m10);

        ModelFunction m20 = new ModelFunction();
        m20.setName("分享本书");
        m20.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (mNovel.getPublishId() <= 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "本书未发布，不能分享本书。\n可以去章节编辑界面分享章节内容", "知道了", null, true);
                    return;
                }

                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                getNovelShareContent();
            }
        });
        novelOpsAll.add(m20);

        novelOps.clear();

        // filter the operations by the search text
        String txt = etSearchOp.getText().toString().trim();
        if (txt.length() == 0) {
            novelOps.addAll(novelOpsAll);
        } else {
            for (ModelFunction modelFunction : novelOpsAll) {
                if (modelFunction.getName().contains(txt)) {
                    novelOps.add(modelFunction);
                }
            }
        }

        // pad to an even count with an empty cell
        if (novelOps.size() % 2 == 1) {
            // For example 21 matching operations get one null cell to make 22; the grid click
            // handler already skips the null.
            novelOps.add(null);
        }

        adapterNovelOp.notifyDataSetChanged();
    }

    /**
     * Fetches share text for the published book and opens the share dialog with it; failures show
     * the server message or exception message when there is one.
     */
    private void getNovelShareContent(){

        showProgressDialog("正在获取数据...", null);

        HttpGetNovelShareContent.runTask(mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>(){

            @Override
            public void responseSuccess(String result){ }

            @Override
            public void responseSuccess(String encStr, HttpRequestBaseTask<String> task) {

                // Returns before dismissing anything if the activity is finishing, so no dialog is
                // touched on a dying window.
                if(isFinishing()) return;

                dismissProgressDialog();

                // The payload is first decoded with BusinessUtil.decodeKeyForObject, then parsed
                // by Gson as a single JSON string.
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


    //上传小说数据到服务器
    private void backupToServer(){

        // Novel metadata is uploaded only when it changed after the last upload; otherwise the
        // chain starts directly with the chapters.
        if( mNovel.getLastUpdateTime()> mNovel.getLastUploadTime() ){/*需要上传小说到服务器*/

            showProgressDialog("正在备份,请稍候...", new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    mHttpBackupNovel=null;
                }
            });

            mHttpBackupNovel= HttpBackupNovel.runTask(mNovel.getRemoteId(), mNovel.getTitle(), mNovel.getAuthor(), mNovel.getInfo(), mNovel.getSequence(),
                    new HttpRequestBaseTask.OnHttpRequestListener<Integer>(){

                        @Override
                        public void responseSuccess(Integer result){ }

                        @Override
                        public void responseSuccess(Integer remoteId, HttpRequestBaseTask<Integer> task) {

                            // The new remote id and upload time are saved before the stale check,
                            // so the local record is correct even if the user cancelled meanwhile;
                            // only the continuation is skipped.
                            mNovel.setRemoteId(remoteId);
                            mNovel.setLastUploadTime( System.currentTimeMillis() );
                            LocalNovelDao.getInstance().updateNovel(mNovel);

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

        // Cancelling nulls mHttpBackupChapter, so the reply of the chapter upload in flight no
        // longer matches and the chain stops there.
        showProgressDialog("正在备份章节,请稍候...", new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpBackupChapter=null;
            }
        });

        curUploadChapterIndex=0;
        uploadChapter();
    }
    //1 上传章节
    private void uploadChapter(){

        // Past the last chapter the loop closes its progress dialog and starts the draft-idea
        // stage.
        if(curUploadChapterIndex>=chapters.size()){//已完成章节上传
            dismissProgressDialog();
            backupDraftBox();
            return;
        }

        ModelNovelChapter chapter = chapters.get(curUploadChapterIndex);
        // Skips chapters with nothing new by recursing straight to the next index: with three
        // chapters of which only index 1 changed, index 0 is skipped, 1 is uploaded, and its
        // success skips 2 and reaches the end.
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

                // Takes the chapter from the finished task rather than from the list, so the list
                // having been reloaded by a resume does not change which record gets the remote
                // id.
                ModelNovelChapter mc = ((HttpBackupChapter)task).getChapter();
                mc.setRemoteId(remoteId);
                mc.setLastUploadTime(System.currentTimeMillis() );
                // Saved before the stale check for the same reason as the novel: the upload
                // happened, so its remote id and time are kept even after a cancel.
                LocalNovelChapterDao.getInstance().updateChapter(mc);

                if(isFinishing() || task!= mHttpBackupChapter) return;

                // Redraws the list so any per-chapter upload state the adapter shows follows the
                // new remote id.
                adapter.notifyDataSetChanged();

                ++curUploadChapterIndex;
                uploadChapter();

            }

            @Override
            public void responseFailed(ModelHttpFailed fail, Object obj) {
                // On failure the chain stops at this chapter; earlier chapters keep their saved
                // upload times, so a later backup skips them and resumes with the ones still
                // changed.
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
    private void backupDraftBox(){

        showProgressDialog("正在备份草稿箱,请稍候...", new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpBackupNovelIdea=null;
            }
        });

        // Ideas are reloaded here, and the shared cursor restarts at 0 for this second loop.
        ideas = NovelIdeaDao.getInstance().loadNovelIdeas(mNovel.getLocalId());

        curUploadChapterIndex=0;
        backupItem();

    }
    //上传创作灵感
    private void backupItem(){

        // With no ideas, or once all are handled, the chain ends and reports completion;
        // completion is reported only from here.
        if(curUploadChapterIndex>=ideas.size()){

            dismissProgressDialog();
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n备份完成\n ", "知道了",null, true);
            return;
        }

        ModelNovelIdea idea = ideas.get(curUploadChapterIndex);
        // Same skip rule as chapters: an idea whose last upload is at or after its last update is
        // passed over without a request.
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

                // The idea comes from the task, and its remote id and upload time are saved before
                // the stale check.
                ModelNovelIdea idea = ((HttpBackupNovelIdea)task).getIdea();
                idea.setRemoteId(remoteId);
                idea.setLastUploadTime(System.currentTimeMillis() );

                NovelIdeaDao.getInstance().updateNovelIdea(idea);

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

        // Every branch requires RESULT_OK; results from a cancelled screen are ignored.
        if( resultCode==Activity.RESULT_OK && requestCode==CODE_EDIT_NOVEL ){

            // The editor returns the changed novel, which replaces mNovel wholesale; only the
            // title is redrawn here.
            mNovel= (ModelNovel) data.getSerializableExtra("novel");
            tvTitle.setText(mNovel.getTitle());

        }else if( resultCode==Activity.RESULT_OK && requestCode==CODE_PUBLISH_NOVEL ){

            mNovel= (ModelNovel) data.getSerializableExtra("novel");
            tvTitle.setText(mNovel.getTitle());

            // After a successful publish the drawer is rebuilt at once from the new publish id,
            // and the read count and publish state are requested anew.
            if(mNovel.getPublishId()>0){

                tvReadCount.setText("已发布,正在获取数据...");
                refreshNovelOp();
                requestReadCount();

                // 发布小说成功后, 提示第一章已自动发布，其它章节需手动发布
                String tip;

                // Both texts say only the first chapter was published automatically; outside
                // GdtUtil.isPardon the tip adds that the book must be approved as visible to all
                // before readers can find it.
                if(GdtUtil.isPardon()){
                    tip= "第一章已自动发布，其它章节请到章节内容编辑界面(即点击各章章节标题进入的那个界面)手动发布。";
                }else{
                    tip= "第一章已自动发布，其它章节请到章节内容编辑界面(即点击各章章节标题进入的那个界面)手动发布。\n\n作品发布后仅作者本人能在书城阅读。要让其他读者在书城搜到，需要在操作面板申请所有人可见，审核通过后才能搜到。";
                }

                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", tip, "知道了",null, true);

            }

        }else if( resultCode==Activity.RESULT_OK && requestCode==274 ){

            showChangeTypeDialog(data.getStringExtra("ids"), data.getStringExtra("title"));

        }else if( resultCode==Activity.RESULT_OK && requestCode==CODE_SELECT_TAGS ){
            String tags= data.getStringExtra("submitTags");

            try {
                // A missing extra becomes the text "null" here, because a null String joined with
                // "" gives "null".
                showEditTagDialog(tags+"");

            } catch (Exception e) {

                e.printStackTrace();
            }

        }else if( resultCode==Activity.RESULT_OK && requestCode==CODE_SORT_CHAPTER
                && data.getBooleanExtra("sortChanged", false)
                && mNovel.getRemoteId()>0 ){

            String tip= mNovel.getPublishId()>0 ? "立即将修改后的章节顺序同步到云端备份和书城？" : "立即将修改后的章节顺序同步到云端备份？";
            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", tip, "确定",
                    new DialogInterface.OnClickListener(){ @Override public void onClick(DialogInterface dialog, int which) {

                        startUpdateOrderIds();

                    }}, "暂不", null, true);

        }


    }

    /**
     * Fetches the published book's store details and opens the store detail screen, passing extras
     * that the finished task collected (book user id, hot comments, other books, similar books).
     */
    private void openBookInStore(){

        showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetNovelDetailById1=null;
            }
        });

        mHttpGetNovelDetailById1=HttpGetNovelDetailById1.runTask(mNovel.getPublishId(), 0, false, new HttpRequestBaseTask.OnHttpRequestListener<ModelBook>(){

            @Override
            public void responseSuccess(ModelBook result) {

            }

            @Override
            public void responseSuccess(ModelBook book, HttpRequestBaseTask<ModelBook> task) {

                // The extras are read from the field, not the task parameter; the stale check just
                // before guarantees they are the same object.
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

	private void requestReadCount() {
		// This request keeps no task field, so its callbacks are never dropped as stale; they
		// write to views and fields even after a newer request.
		HttpGetNovelReadCount.runTask(mNovel.getPublishId(),mNovel.getRemoteId(),
				new HttpRequestBaseTask.OnHttpRequestListener<String>() {

                    @Override
                    public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
                        HttpGetNovelReadCount r=(HttpGetNovelReadCount)task;
                        ext= r.getExt();
                        // Overwrites all publish state fields at once; refreshNovelOp below turns
                        // them into the current drawer entries.
                        enable= r.getEnable();
                        signed= r.getSigned();
                        disableComment= r.getDisableComment();
                        end= r.getEnd();
                        // The server's publish id replaces the local one, which can switch the
                        // screen between published and unpublished behaviour.
                        mNovel.setPublishId(r.getPublishBookId());
                        // Re-applying view values resets the read-count label to its loading text
                        // before the server value is set below.
                        setValuesForViews();


                        //服务器章节最大序号大于本地序号时,更新本地序号
                        int serverMaxOrderId=r.getMaxOrderId();
                        int max1=LocalNovelChapterDao.getInstance().getSeq();
                        // Raises the local chapter sequence to the server's highest order id so
                        // new chapters do not reuse server numbers: local 12 and server 15 become
                        // 15, while local 20 stays 20.
                        if(max1<serverMaxOrderId){
                            LocalNovelChapterDao.getInstance().updateSeq(serverMaxOrderId);
                        }

                        if(value!=null) {
                            tvReadCount.setText(value);
                        }

                        refreshNovelOp();
                    }

                    @Override
					public void responseSuccess(String value) {
					}

					@Override
					public void responseFailed(ModelHttpFailed failed,
							Object request) {
						// Both failure paths put the same failure text on the label and leave the
						// state fields unchanged.
						tvReadCount.setText("已发布,获取数据失败");
					}

					@Override
					public void responseException(Exception e, Object request) {
						tvReadCount.setText("已发布,获取数据失败");
					}
				});
	}
	
	private void preview() {
		if (chapters.size() == 0) {
			DialogUtil.showOneButtonDialog(mActivityFrame, "提示","\n您还一章都没有写,不能预览哦!\n", "知道了", null, true);
			return;
		}
		
		// Reset before the worker starts so that a cancel from an earlier preview does not stop
		// this one.
		cancelPreview = false;
		showProgressDialog("正在生成数据...", true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelPreview = true;
			}
		});
		
		// A copy is handed to the worker so that refresh clearing chapters on the UI thread cannot
		// change the list it iterates.
		final List<ModelNovelChapter> previewChapters = new ArrayList<ModelNovelChapter>(chapters);
		new Thread() {
			@Override
			public void run() {
				String chapterSaveFolder = MyApp.mInstance.getDir("readingChapterContent1", Context.MODE_PRIVATE).getAbsolutePath();
				//删除并重建文件夹:
				File f = new File(chapterSaveFolder);
				f.delete();
				f.mkdir();
				List<ModelOnlineChapter> olChapters = new ArrayList<ModelOnlineChapter>();
				//保存章节内容文件:
				for (int i = previewChapters.size() - 1; i >= 0; i--) {
					if (cancelPreview) {
						return;
					}
					ModelNovelChapter chapter = previewChapters.get(i);
					
					// Loads the full record by local id because the list items may lack content
					// and the author's words.
					ModelNovelChapter chapSql = LocalNovelChapterDao.getInstance().loadChapterAllInfoByLocalId(chapter.getLocalId());
					String chapterContent = chapSql.getContent();
					String fullContent = chapter.getTitle() + "\n\n" + chapterContent;

					String sayC=chapSql.getAuthorSay();
					// The author's words are appended under their own heading only when present
					// and non-empty.
					if(sayC!=null&&sayC.length()>0){
						fullContent=fullContent+"\n\n【作者的话】\n"+sayC;
					}

					String strCh=BusinessUtil.autoFormat(fullContent);
					// After formatting every line break is doubled, so "a\nb" becomes "a\n\nb" and
					// paragraphs get a blank line between them.
					strCh=strCh.replace("\n","\n\n");

					int wordCount = BusinessUtil.getWordCount(strCh);
					// Files are named by list index, so for five chapters the first chapter is
					// written to 4.txt and the newest to 0.txt; a later preview overwrites the
					// same names.
					String fullPath = chapterSaveFolder + File.separator + i + ".txt";
					try {
						// Written in GBK; a failed write is only printed, and the chapter is still
						// listed with the path.
						FileUtil.writeToFile(fullPath, strCh, false, "GBK");
					} catch (Exception e) {
						e.printStackTrace();
					}
					ModelOnlineChapter olChapter = new ModelOnlineChapter();
					olChapter.setChapter_name(chapter.getTitle());
					olChapter.setCurl(fullPath);
					olChapter.setPublishTime(chapter.getLastUpdateTime());
					olChapter.setWordCount(wordCount);
					
					olChapters.add(olChapter);
				}
				
				//保存本书信息:
				ModelBook book = new ModelBook();
				// Only the book name is set on the preview book.
				book.setBookName(mNovel.getTitle());
				
				//交给预览管理器,由消息处理启动阅读
				NovelPreviewMananger.getInstance().setBook(book);
				// The preview manager's chapter list is replaced in place before the UI is told,
				// so the reader sees only this run's chapters.
				NovelPreviewMananger.getInstance().getChapters().clear();
				NovelPreviewMananger.getInstance().getChapters().addAll(olChapters);
				
				// Message 273 is handled on the UI thread by handleMyMessage, which closes the
				// progress dialog and opens the reader.
				mHandler.sendEmptyMessage(273);
				
			}
		}.start();
	}
	
	@Override
	protected void handleMyMessage(Message msg) {
		// Every message that reaches this override closes the progress dialog and starts the
		// preview reader, whatever its what value.
		super.handleMyMessage(msg);
		dismissProgressDialog();
		Intent intent = new Intent(mActivityFrame,ActivityNovelPreviewReader.class);
		startActivity(intent);
	}

	
	private void showRecommendDialog() {
		// A custom dialog whose single option leads to a three-button dialog: apply now, open the
		// application history for this book, or cancel.
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		LayoutInflater inflater = LayoutInflater.from(mActivityFrame);
		View view = inflater.inflate(R.layout.yt_view_dialog_select_recommend, null);
		// Dialog width is the screen width less 40 density-scaled pixels: a 1080-pixel screen at
		// density 3 gives 1080 - 120 = 960.
		int w = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(view, new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
		((TextView)view.findViewById(R.id.tvTitle)).setBackgroundColor(BusinessUtil.getTitleBgColor());
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The text lists the server's conditions for self-recommendation; the client does
				// not check them, applySelfRecommend sends the request and shows the server's
				// answer.
				DialogUtil.showThreeButtonDialog(mActivityFrame, "提示", "申请自荐成功后的作品可在书城首页的作者自荐榜上展示1周时间."+
				"\n\n申请条件:\n1,连续15天不断更,即连更15天(少于1000字的章节不算数).\n2,首次申请更新字数需大于2万字.\n3,距离上次成功申请1个月以上.\n4,上次成功申请后新更新字数大于2万字."+
				"\n\n你确定现在就申请吗?", "确定申请", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						dialog.dismiss();
						applySelfRecommend();
					}
				}, "申请记录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						dialog.dismiss();
						Intent it = new Intent(mActivityFrame, ActivityApplySelfRecommendHistory.class);
						it.putExtra("bookId", mNovel.getPublishId());
						startActivity(it);
						
					}
				}, "取消", null, true);
			}
		});
		
		dialog.show();
	}
	
	private void showEndBookDialog(){

		// The warning says an ended book can no longer publish new chapters to the store.
		DialogUtil.showTwoButtonDialog(mActivityFrame, "警告", "" +
				"设置完本后本书将不能发布新章节到书城," +
				"你确定要设置完本吗?\n\n" +
				"警告:切记不要将未完本的书设置为完本状态.", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doEndBook();
			}
		}, "取消", null, true);
	}
	
	private void showCancelEndBookDialog(){

		// The warning says setting the book ended again is possible only seven days after
		// cancelling.
		DialogUtil.showTwoButtonDialog(mActivityFrame, "警告", "取消完本后需要7天后才能再次设置完本,你确定要取消完本吗?", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doCancelEndBook();
			}
		}, "取消", null, true);
	}
	

	
	private void doEndBook(){
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				mHttpEndBook=null;
			}});
		mHttpEndBook= HttpEndBook.runTask(mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			
			@Override
			public void responseSuccess(String value,HttpRequestBaseTask<String> task) {
				if(isFinishing()||mHttpEndBook!=task){
					return;
				}
				// On success end becomes 1 and the drawer is rebuilt, so the same cell now offers
				// cancelling the ended state.
				MethodsUtil.showToast(value);
				dismissProgressDialog();
				end=1;
				refreshNovelOp();
			}
			
			@Override
			public void responseSuccess(String value) {

			}
			
			@Override
			public void responseFailed(ModelHttpFailed failed, Object request) {
				if(isFinishing()||mHttpEndBook!=request){
					return;
				}
                dismissProgressDialog();
				if(failed!=null) {
					// A null failure value shows as the text "null" because it is joined with an
					// empty string.
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+failed.getValue(), "知道了", null, true);
				}
			}
			
			@Override
			public void responseException(Exception e, Object request) {
				if(isFinishing()||mHttpEndBook!=request){
					return;
				}
                dismissProgressDialog();
				if(e!=null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+e.getMessage(), "知道了", null, true);
				}
			}
		});
	}
	
	private void doCancelEndBook(){
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				mHttpCancelEndBook=null;
			}});
        mHttpCancelEndBook= HttpCancelEndBook.runTask(mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {

            @Override
            public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
                if (isFinishing() || mHttpCancelEndBook != task) {
                    return;
                }
                MethodsUtil.showToast(value);
                dismissProgressDialog();
                // Mirrors doEndBook: end goes back to 0 and the rebuilt drawer offers setting the
                // ended state again.
                end=0;
                refreshNovelOp();
            }

            @Override
            public void responseSuccess(String value) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object request) {
                if (isFinishing() || mHttpCancelEndBook != request) {
                    return;
                }
                dismissProgressDialog();
                if(failed!=null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object request) {
                if (isFinishing() || mHttpCancelEndBook != request) {
                    return;
                }
                dismissProgressDialog();
                if(e!=null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + e.getMessage(), "知道了", null, true);
                }
            }
        });
	}
	
	
	@Override
	public void onBackPressed() {
		// An open drawer is closed first; leaving the screen needs a second back press.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawers();
		} else {

			// The day is compared as yyyy-MM-dd text, so choosing not to be reminded today
			// suppresses the reminder until the stored text stops matching the current date.
			String currentDateS = MethodsUtil.formatTime(Calendar.getInstance().getTime(),"yyyy-MM-dd");

			String notPromptBackUpDateS=PreferencesUtil.getInstance(mActivityFrame).getString("notPromptBackUpDate");

			if(currentDateS.equals(notPromptBackUpDateS)){
				finish();
			}else{
				// Without any unsent change the screen closes at once with no reminder.
				if(!checkNeedPromptBackUp()){
					finish();
					return;
				}
				// The reminder offers backing up now (which again needs login and a second
				// confirmation), leaving without backup, no reminder today, or viewing the cloud
				// copy; the final false passed here differs from the true most other dialogs in
				// this file get.
				DialogUtil.showThreeButtonCountDownDialog(mActivityFrame, "提示", "作品有修改后及时备份到云端,以防数据丢失!" +
						"\n\n在卸载本软件之前,一定要先将作品备份到云端,否则数据会丢失", "现在备份", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if(!BusinessUtil.isBindAccount()){
							AccountManager.promptLogin(mActivityFrame);
							return;
						}

						DialogUtil.showThreeButtonCountDownDialog(mActivityFrame, "提示", "\n你确定要将所有修改备份到云端吗？云端仅保留最后一次备份的最新内容，以前的内容会被覆盖无法找回！\n", "立即备份", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								backupToServer();
							}
						}, "取消", null, "查看云端内容", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								startServerNovelRequest();
							}
						},true);

					}
				}, "先不备份", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();

					}
				}, " 今天不提示", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String currentDateS2 = MethodsUtil.formatTime(Calendar.getInstance().getTime(),"yyyy-MM-dd");
						// Stores the day in preferences before finishing, so later back presses on
						// the same day skip the reminder.
						PreferencesUtil.getInstance(mActivityFrame).putString("notPromptBackUpDate", currentDateS2);
						finish();
					}
				},"查看云端内容", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						startServerNovelRequest();
					}
				},
				false);
			}



		}
	}

	private void applyEnableBook(){
		// The confirmation notes that only books the author took down can be listed again, not
		// ones taken down by an editor.
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
				"你确定要重新上架吗?\n\n只有作者自己申请下架的小说才能重新上架,被编辑下架的小说无法重新上架",
				"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doApplyEnableBook();
					}
				}, "取消", null, true);
	}

    /*
     * 章节列表Activity。
     */
	
	
	
	/**
	 * 申请上架
	 */
	private void doApplyEnableBook() {
		showProgressDialog("正在发送请求...", null);
		// Sends the book's publish id and the current account's open id; this listener acts in the
		// one-argument success form.
		HttpApplyEnableBook.runTask(mNovel.getPublishId(), AccountManager.getInstance().getUserInfo().getOpenId(), 
				new HttpRequestBaseTask.OnHttpRequestListener<String>() {
					@Override
					public void responseSuccess(String result) {
						if(isFinishing())return;
						dismissProgressDialog();
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
								"" + result, "知道了", null, true);
						// A successful request reloads the publish state, so the drawer entry
						// switches once the server reports the new enable value.
						requestReadCount();
					}
					@Override
					public void responseSuccess(String result,
							HttpRequestBaseTask<String> task) {
					}
					@Override
					public void responseFailed(ModelHttpFailed failed,
							Object extra) {
						if(isFinishing())return;
						dismissProgressDialog();
						// An empty or missing failure text closes the progress dialog without a
						// message.
						if(failed.getValue() == null || failed.getValue().length() == 0) {
							return;
						}
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
								"" + failed.getValue(), "知道了", null, true);
					}
					@Override
					public void responseException(Exception exception,
							Object extra) {
						if(isFinishing())return;
						dismissProgressDialog();
						if(exception == null || exception.getMessage() == null) {
							return;
						}
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
								"" + exception.getMessage(), "知道了", null, true);
					}
				});
	}
	
	/**
	 * 申请下架
	 */
	private void showApplyDisableBookDialog() {
		
		// The user object is read once and captured for the later confirmation and request.
		final ModelUserInfo user = AccountManager.getInstance().getUserInfo();
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		final View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_disable_book_ext, null);
		int widthPixels = MethodsUtil.getScreenWidth()
				- (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(view, new ViewGroup.LayoutParams(
				widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Touching outside does not close this dialog, so a typed reason is not lost by accident.
		dialog.setCanceledOnTouchOutside(false);
		
		TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
		
		final EditText etContent = (EditText)view.findViewById(R.id.etContent);
		etContent.setBackgroundResource(BusinessUtil.getInputBg());
		
		Button buttonOne = (Button)view.findViewById(R.id.buttonOne);
		Button buttonTwo = (Button)view.findViewById(R.id.buttonTwo);
		
		buttonTwo.setTextColor(BusinessUtil.getButtonTextColor());
		buttonOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		buttonTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty reason is rejected; whitespace alone passes, since the text is not
				// trimmed.
				if(etContent.getText().toString().length() == 0) {
					MethodsUtil.showToast("请输入原因");
					return;
				}
				// The reason dialog stays open through both confirmations and is closed only after
				// the request succeeds in doDisableBook.
				showConfirmDisableDialog(etContent.getText().toString(), user, dialog);
			}
		});
		dialog.show();
	}
	
	/**
	 * 确认下架
	 */
	private void showConfirmDisableDialog(final String reason, 
			final ModelUserInfo user, final Dialog pDialog) {
		
		// Two warnings in a row, both saying the book cannot be listed again for three days, must
		// be accepted before the request is sent.
		DialogUtil.showTwoButtonDialog(
			mActivityFrame, 
			"警告", 
			"你确认要申请下架吗?\n\n" +
			"警告:下架成功后三天之内无法重新上架.\n\n" +
			"请不要随意发布小说到书城后再随意申请下架!", 
			"申请下架",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DialogUtil.showTwoButtonDialog(
							mActivityFrame, 
							"警告", 
							"再次确认要申请下架吗?\n\n" +
							"再次警告:\n下架成功后3天之内无法重新上架,3天后方可重新上架,请仔细考虑清楚.", 
							"确认申请",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doDisableBook(reason, user, pDialog);
								}
							},
							"取 消", 
							null,
							true);
				}
			},
			"取 消", 
			null,
			true);
	}
	
	/**
	 * 修改标签。
	 */
	private void showEditTagDialog(final String tags) {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		final View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_submit_tags, null);
		int widthPixels = MethodsUtil.getScreenWidth() 
				- (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(view, new ViewGroup.LayoutParams(
				widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Touching outside does not close the dialog, so edited tags are kept until submitted or
		// the dialog is closed by other means.
		dialog.setCanceledOnTouchOutside(false);

		TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
		
		final TextView etComment = (TextView)view.findViewById(R.id.etComment);
		etComment.setText(tags);
		
		Button btnComment = (Button)view.findViewById(R.id.btnComment);
		BusinessUtil.setButtonBackground(btnComment);
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog("正在发送数据", null);
				// Sends whatever the text field holds at submit time, which may differ from the
				// tags passed in.
				HttpEditBookTag.runTask(mNovel.getPublishId(), etComment.getText().toString(), 
						new HttpRequestBaseTask.OnHttpRequestListener<String>() {
							// This listener acts in the one-argument success form: it shows the
							// server text and closes the tag dialog; failures only close the
							// progress dialog.
							@Override
							public void responseSuccess(String result) {
								dismissProgressDialog();
								MethodsUtil.showToast(result);
								dialog.dismiss();
							}
							@Override
							public void responseSuccess(String result,
									HttpRequestBaseTask<String> task) {
							}
							@Override
							public void responseFailed(ModelHttpFailed failed,
									Object extra) {
								dismissProgressDialog();
							}
							@Override
							public void responseException(Exception exception,
									Object extra) {
								dismissProgressDialog();
							}
						});
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示分享框。
	 */
	private void showShareDialog(final Activity context) {
		
		//判断小说是否已经发布。如果没发布，则提示先发布小说到书城才能分享
		if(mNovel.getPublishId() == 0) {
			// A book never published has no store page to share, so the user is sent back with an
			// explanation.
			String message = "\n本书还没有发布,请先将本书发布到书城后再试.\n";
			DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
			return;
		}
		
		//发布到书城的小说为空
		if(mPublishBook == null) {
			getPublishBookDetail();				//从服务器重新获取已发布小说信息
			return;
		}
		
		final Dialog dialog = new Dialog(context, R.style.dialog_1);
		View view = LayoutInflater.from(context).inflate(R.layout.yt_view_dialog_share_novel, null);
		int widthPixels = MethodsUtil.getScreenWidth() 
				- (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(view, new ViewGroup.LayoutParams(
				widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        String wxUrl = BusinessUtil.getWriteNovelRecommendUrl() + " ";
        String publishUrl = mNovel.getPublishId() > 0 ? 
        		"https://m.novel-site.example/list.php?id=" + mNovel.getPublishId() : "https://m.novel-site.example";
        
		StringBuilder shareContent = new StringBuilder();
		shareContent.append("大家快来看我写的小说吧,下载[手机写小说]在手机上阅读:").append(wxUrl);
		shareContent.append(",网页阅读:").append(publishUrl).append(" \n");
		shareContent.append("《").append(mNovel.getTitle()).append("》");
		
		// Reads the newest chapter's content and title when chapters exist; neither result is
		// kept.
		if(chapters.size() > 0) {
			ModelNovelChapter recentChapter = chapters.get(chapters.size() - 1);

			LocalNovelChapterDao.getInstance().loadChapterContent(recentChapter.getLocalId());

			String recentTitle = recentChapter.getTitle();
		}

		TextView tvQQZone = (TextView)view.findViewById(R.id.tvQQZone);
		tvQQZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each share target builds a fresh ModelShareContent holding only the cached store
				// book, so the targets differ only in the BusinessUtil method called.
				ModelShareContent shareContent = new ModelShareContent();
				shareContent.setBook(mPublishBook);
				
				BusinessUtil.shareToQQZone(mActivityFrame, shareContent);
			}
		});
		
		TextView tvQQ = (TextView)view.findViewById(R.id.tvQQ);
		tvQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelShareContent shareContent = new ModelShareContent();
				shareContent.setBook(mPublishBook);
				
				BusinessUtil.shareToQQ(mActivityFrame, shareContent);
			}
		});
		
		TextView tvWeiXinLine = (TextView)view.findViewById(R.id.tvWeiXinLine);
		tvWeiXinLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelShareContent shareContent = new ModelShareContent();
				shareContent.setBook(mPublishBook);
				
				BusinessUtil.shareToWeiXinLine(mActivityFrame, shareContent);
			}
		});
		
		TextView tvWeiXin = (TextView)view.findViewById(R.id.tvWeiXin);
		tvWeiXin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelShareContent shareContent = new ModelShareContent();
				shareContent.setBook(mPublishBook);
				
				BusinessUtil.shareToWeiXin(mActivityFrame, shareContent);
			}
		});
		
		TextView tvCancel = (TextView)view.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * 删除章节，并放入回收站
	 */
	public void deleteChapter(final ModelNovelChapter chapter) {
		
		// A chapter with no remote id, publish id or sequence exists only locally, so it is moved
		// to the recycle bin and deleted without any request.
		if(chapter.getRemoteId() == 0 &&
			chapter.getPublishId() == 0 &&
			chapter.getSequence() == 0) {
			
			ModelRecycle recycle = new ModelRecycle();
			recycle.setTitle(chapter.getTitle());
			// The recycle entry keeps the title and content, read before the local record is
			// deleted.
			recycle.setContent(LocalNovelChapterDao.getInstance().loadChapterContent(chapter.getLocalId()));
			RecycleDao.getInstance().updateRecycle(recycle);
			LocalNovelChapterDao.getInstance().delete(chapter.getLocalId());
			// refresh reloads the list and word total, so the deleted chapter disappears and the
			// total drops at once.
			refresh();
		}
		//从服务器删除
		else {
			if(!BusinessUtil.isBindAccount()) {
				AccountManager.promptLogin(mActivityFrame);
				return;
			}
			// The progress dialog is not cancelable, so the user waits for the server delete
			// before anything else happens.
			showProgressDialog("正在发送请求,请稍候...", false, null);
			HttpDeleteBPChapter.runTask(chapter, mNovel.getPublishId(), mNovel.getRemoteId(), 
					new HttpRequestBaseTask.OnHttpRequestListener<String>() {
						// This listener acts in the one-argument success form; only after the
						// server confirms is the chapter copied to the recycle bin and removed
						// locally, so a failed request leaves it intact.
						@Override
						public void responseSuccess(String result) {
							ModelRecycle recycle = new ModelRecycle();
							recycle.setTitle(chapter.getTitle());
							recycle.setContent(LocalNovelChapterDao.getInstance().loadChapterContent(chapter.getLocalId()));
							RecycleDao.getInstance().updateRecycle(recycle);
							LocalNovelChapterDao.getInstance().delete(chapter.getLocalId());
							refresh();
							MethodsUtil.showToast(result + "");
							dismissProgressDialog();
						}
						@Override
						public void responseSuccess(String result,
								HttpRequestBaseTask<String> task) {
						}
						@Override
						public void responseFailed(ModelHttpFailed failed,
								Object extra) {
							if(isFinishing())return;
							dismissProgressDialog();
							if(failed == null || failed.getValue() == null) {
								return;
							}
							String content = failed.getValue();
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
									content, "知道了", null, true);
						}
						@Override
						public void responseException(Exception exception,
								Object extra) {
							if(isFinishing())return;
							dismissProgressDialog();
							if(exception == null || exception.getMessage() == null) {
								return;
							}
							String content = exception.getMessage();
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
									content, "知道了", null, true);
						}
					});
		}
	}
	
	/**
	 * 发布前提示检查章节顺序。
	 */
	private void promptChapterSort() {
		// Three choices: preview the book, confirm the order and continue to the pen-name request,
		// or go back to check again; the final false is passed here, unlike the true most dialogs
		// in this file get.
		DialogUtil.showThreeButtonDialog(
				mActivityFrame, 
				"温馨提示", 
				"章节标题需要加序号（小写数字）以方便读者阅读。\n" +
				"写作的时候章节顺序需要倒序排列（默认就是倒序排列，不用修改），即第3章、第2章、第1章这样排列。\n\n" +
				"你确认检查好了吗?", 
				"预览",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preview();
					}
				},
				"检查好了",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startGetUserPenNameRequest();
					}
				},
				"再检查一遍",
				null,
				false);
	}
	
	/**
	 * 开始获取帐号的笔名请求。
	 */
	private void startGetUserPenNameRequest() {
		showProgressDialog("正在获取帐号笔名,请稍候...", false, null);
		mHttpGetUserPenName = HttpGetUserPenName.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result,
					HttpRequestBaseTask<String> task) {
				if(isFinishing())return;
				// The stale check compares with mHttpGetUserPenName, which is only ever assigned,
				// so it drops a callback only after a newer pen-name request has been started.
				if(mHttpGetUserPenName != task)return;
				dismissProgressDialog();
				// A null pen name is passed on as an empty string, so the publish editor always
				// receives text.
				String userPenName = result == null ? "" : result;
				Intent intent = new Intent(mActivityFrame, ActivityEditPublishNovel.class);
				intent.putExtra("novel", mNovel);
				intent.putExtra("penName", userPenName);
				// The publish editor's result returns under CODE_PUBLISH_NOVEL, where the new
				// publish id switches this screen to published mode.
				startActivityForResult(intent, CODE_PUBLISH_NOVEL);
			}
			@Override
			public void responseSuccess(String result) {
			}
			@Override
			public void responseFailed(ModelHttpFailed failed,
					Object extra) {
				if(isFinishing())return;
				if(mHttpGetUserPenName != extra)return;
				dismissProgressDialog();
				if(failed == null || failed.getValue() == null) {
					return;
				}
				String content = failed.getValue();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
						content, "知道了", null, true);
			}
			@Override
			public void responseException(Exception exception,
					Object extra) {
				if(isFinishing())return;
				if(mHttpGetUserPenName != extra)return;
				dismissProgressDialog();
				if(exception == null || exception.getMessage() == null) {
					return;
				}
				String content = exception.getMessage();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
						"" + content, "知道了", null, true);
			}
		});
	}

    /*
     * 书籍的章节列表
     */
	
	
	private void doDisableBook(final String reason,final ModelUserInfo userInfo,final Dialog pDialog){
		showProgressDialog("正在发送请求...", null);
		HttpApplyDisableBook.runTask(reason, mNovel.getPublishId(),
				mNovel.getTitle(),new HttpRequestBaseTask.OnHttpRequestListener<String>() {
					@Override
					public void responseSuccess(String result,HttpRequestBaseTask<String> task) {
						dismissProgressDialog();
					}
					@Override
					public void responseSuccess(final String result) {
						if(ActivityChapterList.this.isFinishing()){
							return;
						}
						dismissProgressDialog();
						pDialog.dismiss();
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示",""+result,"知道了",null,true);
						requestReadCount();
					}
					@Override
					public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
						if(ActivityChapterList.this.isFinishing()){
							return;
						}
						dismissProgressDialog();
					}
					@Override
					public void responseException(Exception exception,Object arg) {
						if(ActivityChapterList.this.isFinishing()){
							return;
						}
						dismissProgressDialog();
					}
		});
	}
	
	
	private void checkChangeType(){
		showProgressDialog("正在发送请求...", null);
		// Asks the server whether a type change is still allowed before showing the selector,
		// since each book may change type once.
		HttpCheckCanChangeBookType.runTask(mNovel.getPublishId(),new HttpRequestBaseTask.OnHttpRequestListener<String>() {
					@Override
					public void responseSuccess(String result,HttpRequestBaseTask<String> task) {
						dismissProgressDialog();
						Intent intent = new Intent(mActivityFrame,ActivitySelectNovelType.class);
						// Started with 0x112, which onActivityResult matches as 274 and routes to
						// showChangeTypeDialog.
						ActivityChapterList.this.startActivityForResult(intent, 0x112);
					}
					@Override
					public void responseSuccess(String result) {
						dismissProgressDialog();
					}
					@Override
					public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
						// A refusal or error only closes the progress dialog, with no message
						// shown.
						dismissProgressDialog();
					}
					@Override
					public void responseException(Exception exception,Object arg) {
						dismissProgressDialog();
					}
		});
	}
	
	private void showChangeTypeDialog(final String type,final String typeText){
		// The prefix "选择分类->" is removed from the selector's display title before it is shown; the
		// raw ids go to the request unchanged.
		String message = "你确定要将本书修改为下面的分类吗?\n\n"+typeText.replace("选择分类->","")+"\n\n每本书只有一次修改机会!";
		DialogUtil.showTwoButtonDialog(mActivityFrame,"提示", message, "取消", null,"确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitChangeTypeRequest(type);
			}
		}, true);
	}
	
	
	private void submitChangeTypeRequest(final String changeValue){
		// A missing level is sent as "0": "12" sends newId and newCode "0", "12->34" sends newCode
		// "0", and "12->34->5" sends newCode "5". Parts after the third are ignored.
		String[] strings = changeValue.split("->");
		final String currentId = strings[0];
		// Index 0 is always present, since split returns at least one element even for an empty
		// string.
		final String newId = strings.length>=2 ? strings[1] : "0";
		String newCode = "0";
		if(strings.length>=3){
			newCode = strings[2];
		}
		showProgressDialog("正在发送请求...", null);
		HttpChangeBookType.runTask(mNovel.getPublishId(), currentId,newId,newCode, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result,HttpRequestBaseTask<String> task) {
				dismissProgressDialog();
				MethodsUtil.showToast(""+result);
			}
			@Override
			public void responseSuccess(final String result) {
				dismissProgressDialog();
			}
			@Override
			public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
				dismissProgressDialog();
			}
			@Override
			public void responseException(Exception exception,Object arg) {
				dismissProgressDialog();
			}
		});
	}
	
	
	private void applyWeiboRecommend(String weiboUrl){
		showProgressDialog("正在发送请求...", null);
		// The publish id is sent as text, together with whatever the user typed into the name
		// field, even when empty.
		HttpApplyWeiboRecommend.runTask(""+mNovel.getPublishId(),weiboUrl, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(final String result,HttpRequestBaseTask<String> task) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+result, "知道了", null, true);
			}
			@Override
			public void responseSuccess(final String result) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
			}
			@Override
			public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				if(modelFailed!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+modelFailed.getValue(), "知道了", null, true);
				}
			}
			@Override
			public void responseException(Exception exception,Object arg) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				if(exception!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+exception.getMessage(), "知道了", null, true);
				}
			}
		});
	}
	
	
	private void showWeiboRecommendDialog(){
		// Three buttons: apply with the entered name, open the application history for this book,
		// or close.
		final Dialog dialog = new Dialog(mActivityFrame,R.style.dialog_1);
		LayoutInflater inflater = LayoutInflater.from(mActivityFrame);
		View view = inflater.inflate(R.layout.yt_view_dialog_apply_weibo_recommend, null);
		dialog.addContentView(view,new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity()*40),ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		TextView textView = (TextView) view.findViewById(R.id.tvTitle);
		textView.setBackgroundColor(BusinessUtil.getTitleBgColor());
		textView.setText("提示");
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		StringBuilder msg = new StringBuilder();
		// The rules are shown as text only; the client sends the request and leaves checking the
		// conditions to the server.
		msg.append("申请成功后会在阅听的官方微博上进行宣传.");
		msg.append("\n申请条件:");
		msg.append("\n1,关注阅听的官方微博'阅听文学'.");
		msg.append("\n2,连续5天不断更,即连更5天(少于1000字的章节不算数).");
		msg.append("\n3,首次申请更新字数需大于5000字.");
		msg.append("\n3,距离上次成功申请15天以上.");
		msg.append("\n4,上次成功申请后新更新字数大于5000字.");
		msg.append("\n\n你确定现在就申请吗?");
		tvMessage.setText(msg.toString());
		final EditText etWeiboName = (EditText) view.findViewById(R.id.etWeiboName);
		Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
		buttonOne.setTextColor(BusinessUtil.getSelectedColor());
		buttonOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				applyWeiboRecommend(etWeiboName.getText().toString());
			}
		});
		view.findViewById(R.id.buttonTwo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mActivityFrame,ActivityApplyWeiboRecommendHistory.class);
				intent.putExtra("bookId", mNovel.getPublishId());
				startActivity(intent);
			}
		});
		view.findViewById(R.id.buttonThree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void applySelfRecommend(){
		showProgressDialog("正在发送请求...", null);
		// Sends the publish id as text; the two-argument success form shows the server's answer
		// and the one-argument form only closes the progress dialog.
		HttpApplySelfRecommend.runTask(""+mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(final String result,HttpRequestBaseTask<String> task) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+result, "知道了", null, true);
			}
			@Override
			public void responseSuccess(final String result) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
			}
			@Override
			public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				if(modelFailed!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+modelFailed.getValue(), "知道了", null, true);
				}
			}
			@Override
			public void responseException(Exception exception,Object arg) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				if(exception!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+exception.getMessage(), "知道了", null, true);
				}
			}
		});
	}
	
	private void applyInviteRecommend(){
		showProgressDialog("正在发送请求...", null);
		HttpApplyInviteRecommend.runTask(""+mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(final String result,HttpRequestBaseTask<String> task) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+result, "知道了", null, true);
			}
			@Override
			public void responseSuccess(final String result) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
			}
			@Override
			public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				if(modelFailed!=null){
					// When the failure text contains the phrase for going to invite, the button
					// leads to the invite screen, or to login when no account is bound.
					if(modelFailed.getValue()!=null && modelFailed.getValue().contains("去邀请")){
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+modelFailed.getValue(), "去邀请", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								if(BusinessUtil.isBindAccount()){
									Intent intent = new Intent(mActivityFrame,ActivityInviteUser.class);
									startActivity(intent);
								}else{
									AccountManager.promptLogin(mActivityFrame);
								}
							}
						}, true);
					}else{
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+modelFailed.getValue(), "知道了", null, true);
					}
				}
			}
			@Override
			public void responseException(Exception exception,Object arg) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				if(exception!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+exception.getMessage(), "知道了", null, true);
				}
			}
		});
	}
	
	private void submitDisableCommentRequest(){
		if(!BusinessUtil.isBindAccount()){
			// Login is checked here as well as in the drawer entry, so any other caller is covered
			// too.
			AccountManager.promptLogin(this.mActivityFrame);
			return;
		}
		showProgressDialog("正在发送请求...", null);
		// Sends the opposite of the current flag: disableComment 0 sends 1, and 1 sends 0.
		HttpSetDisableComment.runTask(1-disableComment,mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result,HttpRequestBaseTask<String> task) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				// Only after success is the local flag flipped and the drawer rebuilt, so the
				// label never runs ahead of the server.
				disableComment = 1-disableComment;
				MethodsUtil.showToast(""+result);
				refreshNovelOp();
				dismissProgressDialog();
			}
			@Override
			public void responseSuccess(String result) {
				dismissProgressDialog();
			}
			@Override
			public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
				dismissProgressDialog();
			}
			@Override
			public void responseException(Exception exception,Object arg) {
				dismissProgressDialog();
			}
		});
	}
	
	private void showApplyTimeFreeDialog(){
		// The rule text shown comes from online config, so changing the rules needs no new build.
		String tip = OnlineConfigManager.getConfigParams(this.mActivityFrame, "timefree");
		DialogUtil.showTwoButtonDialog(mActivityFrame, "申请规则", tip, "现在申请", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityChapterList.this.startApplyTimeFreeRequest();
			}
		}, "取消", null, true);
	}

    private void startApplyVipDiscountRequest(String time, int discount, final Dialog d) {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpApplyVipDiscount = null;
            }
        });
        // Sends the chosen discount level, the book and the date text from the discount dialog,
        // which d refers to.
        mHttpApplyVipDiscount = HttpApplyVipDiscount.runTask(discount, mNovel.getPublishId(), time, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if(mHttpApplyVipDiscount == task && !isFinishing()){
                    dismissProgressDialog();
                    // Both the progress dialog and the discount dialog close only on a current,
                    // successful reply; on failure the discount dialog stays open for another try.
                    d.dismiss();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n设置成功\n", "知道了", null, true);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if(mHttpApplyVipDiscount == task && !isFinishing()){
                    dismissProgressDialog();
                    if(failed != null && failed.getValue() != null && failed.getValue().length() > 0)
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if(mHttpApplyVipDiscount == task && !isFinishing()){
                    dismissProgressDialog();
                    if(e != null){
                        // The exception message shows the exception's class rather than its
                        // message text.
                        String ex = "设置失败," + e.getClass();
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ex, "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseSuccess(String result) {}
        });
    }

    private void startApplyTimeFreeRequest() {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpApplyTimeFree = null;
            }
        });
        mHttpApplyTimeFree = HttpApplyTimeFree.runTask(mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                // The reply text from the server is shown as is in a dialog.
                if(mHttpApplyTimeFree == task && !isFinishing()){
                    dismissProgressDialog();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result, "知道了", null, true);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if(mHttpApplyTimeFree == task && !isFinishing()){
                    dismissProgressDialog();
                    if(failed != null && failed.getValue() != null && failed.getValue().length() > 0)
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if(mHttpApplyTimeFree == task && !isFinishing()){
                    dismissProgressDialog();
                    if(e != null){
                        String ex = "设置失败," + e.getClass();
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ex, "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseSuccess(String result) {}
        });
    }

    private void getPublishBookDetail() {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetNovelDetailById = null;
            }
        });
        mHttpGetNovelDetailById = HttpGetNovelDetailById.runTask(mNovel.getPublishId(), true, new HttpRequestBaseTask.OnHttpRequestListener<ModelBook>() {
            @Override
            public void responseSuccess(ModelBook result, HttpRequestBaseTask<ModelBook> task) {
                if(!isFinishing() && mHttpGetNovelDetailById == task){
                    // Caching the book before calling showShareDialog is what ends the round trip,
                    // because that method fetches again whenever mPublishBook is null.
                    mPublishBook = result;
                    dismissProgressDialog();
                    showShareDialog(mActivityFrame);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if(!isFinishing() && mHttpGetNovelDetailById == task){
                    dismissProgressDialog();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n获取小说信息失败,请稍候再试\n", "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if(!isFinishing() && mHttpGetNovelDetailById == task){
                    dismissProgressDialog();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n获取小说信息失败,请稍候再试\n", "知道了", null, true);
                }
            }

            @Override
            public void responseSuccess(ModelBook result) {}
        });
    }

    private void showApplyVipDiscountDialog() {
        final Dialog d = new Dialog(mActivityFrame, R.style.dialog_1);
        final View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_apply_vip_discount, null);
        int width = MethodsUtil.getScreenWidth() - ((int)(40 * MethodsUtil.getScreenDensity()));
        d.addContentView(v, new android.view.ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setCanceledOnTouchOutside(false);
        final TextView mTvTitle = v.findViewById(R.id.tvTitle);
        mTvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        final TextView mTv8 = v.findViewById(R.id.tv8);
        mTv8.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
        // The first option starts selected, and each option's click handler clears the other two,
        // so exactly one is selected at a time.
        mTv8.setSelected(true);
        final TextView mTv7 = v.findViewById(R.id.tv7);
        mTv7.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
        final TextView mTv6 = v.findViewById(R.id.tv6);
        mTv6.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);

        mTv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTv8.setSelected(true);
                mTv7.setSelected(false);
                mTv6.setSelected(false);
            }
        });
        mTv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTv8.setSelected(false);
                mTv7.setSelected(true);
                mTv6.setSelected(false);
            }
        });
        mTv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTv8.setSelected(false);
                mTv7.setSelected(false);
                mTv6.setSelected(true);
            }
        });

        final DatePicker datePic = v.findViewById(R.id.datePic);
        try {
            Calendar c = Calendar.getInstance();
            // 1000 * 60 * 60 * 24 * 8 is 691,200,000 ms, small enough for int arithmetic before
            // being added to the long, so the earliest date is eight days from now.
            long minDateInMillis = c.getTimeInMillis() + 1000 * 60 * 60 * 24 * 8; //时间设置为8天后
            datePic.setMinDate(minDateInMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Button mButtonTwo = v.findViewById(R.id.buttonTwo);
        mButtonTwo.setTextColor(BusinessUtil.getSelectedColor());
        mButtonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at 8, so the request still sends a valid level if none of the options
                // reports selected.
                int discount = 8;
                if(mTv8.isSelected()){
                    discount = 8;
                }else if(mTv7.isSelected()){
                    discount = 7;
                }else if(mTv6.isSelected()){
                    discount = 6;
                }

                // The picker's month is zero-based, so month index 0 and day 5 are sent as "01"
                // and "05".
                String time = String.format("%04d-%02d-%02d", datePic.getYear(), (datePic.getMonth() + 1), datePic.getDayOfMonth());
                startApplyVipDiscountRequest(time, discount, d);
            }
        });
        final Button mButtonOne = v.findViewById(R.id.buttonOne);
        mButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    private void showSelectChapterTypeDialog() {
        final Dialog d = new Dialog(mActivityFrame, R.style.dialog_1);
        final View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_select_chapter_type, null);
        int width = MethodsUtil.getScreenWidth() - ((int)(40 * MethodsUtil.getScreenDensity()));
        d.addContentView(v, new android.view.ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Unlike the confirmation dialogs, this chooser closes on a touch outside it.
        d.setCanceledOnTouchOutside(true);
        final TextView mTvTitle = v.findViewById(R.id.tvTitle);
        mTvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        View mFlMain = v.findViewById(R.id.flMainChapter);
        View mFlNotice = v.findViewById(R.id.flNoticeChapter);
        mFlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 creates a main-text chapter, which counts toward the word total that
                // refresh computes.
                Intent intent = new Intent(mActivityFrame, ActivityEditChapterDetail.class);
                intent.putExtra("novel", mNovel);
                intent.putExtra("type", 0);
                startActivity(intent);
                d.dismiss();
                // The drawer is closed 100 ms after the editor is started, so it is already shut
                // when the user comes back.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawers();
                    }
                }, 100);
            }
        });
        mFlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A notice chapter (type 1) needs an extra confirmation because, as the text says,
                // its type cannot be changed afterwards and it is left out of chapter and word
                // counts.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "请仔细阅读后确定，切记！", "类型为公告的章节(一般为作者的话，请假，和正文无关的内容)不计入本书章节数和总字数，并且章节创建后类型不可修改，你确定此章节的类型为公告吗？"
                        , "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(mActivityFrame, ActivityEditChapterDetail.class);
                        intent.putExtra("novel", mNovel);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        d.dismiss();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawerLayout.closeDrawers();
                            }
                        }, 100);
                    }
                }
                        , "取消", null, true);
            }
        });
        d.show();
    }

    private void showSelectNovelInStoreDialog() {
        final Dialog d = new Dialog(mActivityFrame, R.style.dialog_1);
        final View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_select_novel_in_store, null);
        int width = MethodsUtil.getScreenWidth() - ((int)(40 * MethodsUtil.getScreenDensity()));
        d.addContentView(v, new android.view.ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setCanceledOnTouchOutside(true);
        final TextView mTvTitle = v.findViewById(R.id.tvTitle);
        mTvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        View mFlMain = v.findViewById(R.id.fl1);
        View mFlNotice = v.findViewById(R.id.fl2);
        // The first option opens this book in the store, the second opens the ActivityNovelApp
        // screen; both close the chooser first.
        mFlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                openBookInStore();
            }
        });
        mFlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                Intent intent = new Intent(mActivityFrame, ActivityNovelApp.class);
                startActivity(intent);
            }
        });
        d.show();
    }

    private boolean checkNeedPromptBackUp(){
        // True as soon as any record changed after its last upload, checking the novel, then each
        // chapter, then each draft idea, in that order.
        if(mNovel.getLastUpdateTime() > mNovel.getLastUploadTime())
            return true;
        for(ModelNovelChapter item: chapters)
            if(item.getLastUpdateTime() > item.getLastUploadTime())
                return true;
        // Reloads ideas into the shared field, which is also the list an idea backup in progress
        // iterates.
        ideas = NovelIdeaDao.getInstance().loadNovelIdeas(mNovel.getLocalId());
        for(ModelNovelIdea item: ideas)
            if(item.getLastUpdateTime() > item.getLastUploadTime())
                return true;

        return false;
    }

    private void setDrawerLeftEdgeSize(){
        //获取左侧菜单的dragger，并将其拖动区域的边界 mEdgeSize 至少设为屏幕宽度的10%
        try {
            // Reads the drawer's private left drag helper and its edge width by reflection; if the
            // fields cannot be found or accessed the exception is printed and the default edge
            // stays.
            Field mLeftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            mLeftDraggerField.setAccessible(true);
            ViewDragHelper mLeftDragger = (ViewDragHelper) mLeftDraggerField.get(drawerLayout);
            Field mEdgeSizeField = mLeftDragger.getClass().getDeclaredField("mEdgeSize");
            mEdgeSizeField.setAccessible(true);

            int oldEdgeSize = mEdgeSizeField.getInt(mLeftDragger);
            Point p = new Point();
            mActivityFrame.getWindowManager().getDefaultDisplay().getSize(p);
            // Edge width becomes the larger of the current edge and 10% of the display width: on a
            // 1080-pixel screen an old edge of 60 becomes 108.
            mEdgeSizeField.setInt(mLeftDragger, Math.max(oldEdgeSize, (int)(p.x * 0.10)));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void showChapterSortPrompt1(){
        // The four sort prompts are chained through their button handlers, so the sort screen
        // opens only after all of them are acknowledged.
        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请务必看一下接下来的提示!", "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showChapterSortPrompt2();
            }
        }, true);
    }
    private void showChapterSortPrompt2(){
        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "为了章节过多的时候方便写作，本软件写作的时候章节采用倒序排列，如下列顺序是正确的：\n\n第3章 xxx\n第2章 xxx\n第1章 xxx", "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showChapterSortPrompt3();
            }
        }, true);
    }
    private void showChapterSortPrompt3(){
        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "如果写作的时候将章节顺序由倒序改成正序，会导致发布到书城以后的目录是反的", "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showChapterSortPrompt4();
            }
        }, true);
    }

    private void showChapterSortPrompt4() {
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "章节排序功能仅用于章节顺序错乱的时候调整章节顺序（如插入章节）"
                + "\n\n你确认要使用章节排序功能吗?", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mActivityFrame,ActivitySortChapter.class);
                intent.putExtra("novel",mNovel);
                // Started for a result so onActivityResult can offer syncing the new order when
                // the sort screen reports a change.
                startActivityForResult(intent,CODE_SORT_CHAPTER);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawers();
                    }
                },100);
            }
        }, "取消", null, true);
    }

    private void startUpdateOrderIds() {
        showProgressDialog("正在发送请求,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpUpdateOrderIds = null;
            }
        });

        String orderIds = "";
        // Only chapters with a cloud copy are sent, as "remoteId,orderId;" pairs: remote 11 at
        // order 3, an unsynced chapter and remote 9 at order 1 give "11,3;9,1;".
        for (ModelNovelChapter chapter : chapters) {
            if (chapter.getRemoteId() > 0) {
                orderIds = orderIds + chapter.getRemoteId() + "," + chapter.getOrderId() + ";";
            }
        }

        mHttpUpdateOrderIds = HttpUpdateOrderIds.runTask(mNovel.getRemoteId(), orderIds, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> self) {
                if (mHttpUpdateOrderIds == self && !isFinishing()) {
                    dismissProgressDialog();
                    // The field is cleared once the reply is handled, so no further callback can
                    // match it.
                    mHttpUpdateOrderIds = null;
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", data + "", "知道了", null, true);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object self) {
                if (mHttpUpdateOrderIds == self && !isFinishing()) {
                    dismissProgressDialog();
                    mHttpUpdateOrderIds = null;
                    if (modelHttpFailed != null && modelHttpFailed.getValue() != null && modelHttpFailed.getValue().length() > 0) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", modelHttpFailed.getValue(), "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseSuccess(String data) {
                ;
            }

            @Override
            public void responseException(Exception ex, Object self) {
                if (mHttpUpdateOrderIds == self && !isFinishing()) {
                    dismissProgressDialog();
                    mHttpUpdateOrderIds = null;

                    if (ex != null) {
                        String msg = "提交失败," + ex.getClass();
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
                    }
                }
            }
        });
    }

    private void startServerNovelRequest() {
        showProgressDialog("正在发送请求,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetServerNovelDetail = null;
            }
        });

        // The cloud copy is fetched first, then its detail object is passed to the server chapter
        // list screen.
        mHttpGetServerNovelDetail = HttpGetServerNovelDetail.runTask(mNovel.getRemoteId(), new HttpRequestBaseTask.OnHttpRequestListener<ModelServerNovel>() {
            @Override
            public void responseSuccess(ModelServerNovel data, HttpRequestBaseTask<ModelServerNovel> self) {
                if (mHttpGetServerNovelDetail == self && !isFinishing()) {
                    dismissProgressDialog();
                    mHttpGetServerNovelDetail = null;
                    Intent intent = new Intent(mActivityFrame,ActivityServerNovelChapterList.class);
                    intent.putExtra("novel",data);
                    startActivity(intent);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object self) {
                if (mHttpGetServerNovelDetail == self && !isFinishing()) {
                    dismissProgressDialog();
                    mHttpGetServerNovelDetail = null;
                    if (modelHttpFailed != null && modelHttpFailed.getValue() != null && modelHttpFailed.getValue().length() > 0) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", modelHttpFailed.getValue(), "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseSuccess(ModelServerNovel data) {
                ;
            }

            @Override
            public void responseException(Exception ex, Object self) {
                if (mHttpGetServerNovelDetail == self && !isFinishing()) {
                    dismissProgressDialog();
                    mHttpGetServerNovelDetail = null;

                    if (ex != null) {
                        String msg = "提交失败," + ex.getClass();
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
                    }
                }
            }
        });

    }

    private void showEnable3OpDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_novel_enable3_op, null);
        int screenWidth = MethodsUtil.getScreenWidth();
        int dialogHorMargin = (int) (MethodsUtil.getScreenDensity() * 40);
        int dialogWidth = screenWidth - dialogHorMargin;
        dialog.addContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Closes on a touch outside; each of the three options also closes the dialog before
        // acting.
        dialog.setCanceledOnTouchOutside(true);

        View tvApplyOpen = view.findViewById(R.id.tvApplyOpen);
        View tvApplySign = view.findViewById(R.id.tvApplySign);
        View tvCancel = view.findViewById(R.id.tvCancel);

        tvApplyOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(mActivityFrame,ActivityApplyOpen.class);
                intent.putExtra("BOOK",mNovel);
                startActivity(intent);
            }
        });
        tvApplySign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(mActivityFrame,ActivityApplySign.class);
                intent.putExtra("BOOK",mNovel);
                startActivity(intent);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void checkNovelVersionCode() {
        // Without a remote id there is no cloud copy to compare with.
        if (mNovel == null || mNovel.getRemoteId() == 0) {
            return;
        }

        final int localVersionCode = NovelVersionCodeDao.getInstance().getNovelVersionCode(mNovel.getRemoteId());
        // A stored version of 0 skips the check.
        if (localVersionCode == 0) {
            return;
        }

        HttpGetNovelVersionCode.runTask(mNovel.getRemoteId(), new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer data) {
                ;
            }

            @Override
            public void responseSuccess(Integer serverVersionCode, HttpRequestBaseTask<Integer> self) {
                // Warns only when the cloud version is newer: local 4 and server 6 show the
                // warning, local 6 and server 6 do not.
                if (serverVersionCode > localVersionCode) {
                    if (!isFinishing()) {
                        BusinessUtil.getTopActivity();
                        // The warning asks the user to restore the cloud copy before editing; the
                        // view-cloud button checks login before fetching.
                        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "检测到你可能在其它设备备份了内容，未将云端最新备份的内容恢复到本手机上。"
                                        + "\n\n请先去查看云端备份里将最新备份的内容恢复到本手机上后再添加章节和编辑章节，不然会造成章节错乱和内容丢失！"
                                        + "\n\n恢复前请确保本地没有修改或者添加过章节，如有，请将修改的内容复制到其它地方临时保存后再恢复。"
                                , "查看云端备份", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (!BusinessUtil.isBindAccount()) {
                                            AccountManager.promptLogin(mActivityFrame);
                                        } else {
                                            startServerNovelRequest();
                                        }
                                    }
                                }, "忽略提示"
                                , null, true);
                    }
                }
            }

            // A failed version check is ignored silently, so a network problem does not block the
            // screen.
            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object self) {
                ;
            }

            @Override
            public void responseException(Exception ex, Object self) {
                ;
            }
        });
    }

    private void doExport() {

        showProgressDialog("正在导出,请稍后...", null);

        new Thread() {
            @Override
            public void run() {
                // A time-of-day suffix in the file name keeps exports made at different times
                // apart.
                final String nWriteDate = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "(HH时mm分ss秒)");
                String filePathName = MethodsUtil.replaceDot(mNovel.getTitle()) + nWriteDate + ".txt";
                final String filePath = ConstantsUtil.CACHE_BOOK_DIR + filePathName;

                File file = new File(filePath);
                // Any file already at the cache path is removed, and its parent folders are
                // created before writing.
                if (file.exists()) {
                    file.delete();
                }
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }

                List<ModelNovelChapter> chapterList;
                try {
                    BusinessUtil.listDir(ConstantsUtil.CACHE_BOOK_DIR);
                    // The title is written first with append false, starting a new file; every
                    // chapter after it is appended.
                    FileUtil.writeToFile(filePath, "\n" + mNovel.getTitle(), false, "gbk");
                    // Chapters are reloaded on the worker thread, and the loop runs from the last
                    // element, the first chapter, down to index 0, so the file reads in chapter
                    // order.
                    chapterList = LocalNovelChapterDao.getInstance().loadAllChapters(mNovel.getLocalId());
                    for (int i = chapterList.size() - 1; i >= 0; i--) {
                        String chapterContent = LocalNovelChapterDao.getInstance().loadChapterContent(chapterList.get(i).getLocalId());
                        FileUtil.writeToFile(filePath, "\n\n" + chapterList.get(i).getTitle() + "\n" + chapterContent, true, "gbk");
                    }
                    BusinessUtil.listDir(ConstantsUtil.CACHE_BOOK_DIR);
                    // The cached file is copied to a public folder, then the cache copy is
                    // deleted; the public path is what the success dialog shows and shares.
                    final String savePath = FileUtil.writeTxtToPublicDir(filePath);

                    // 删除APP缓存目录下已导出的文件
                    new File(filePath).delete();

                    // Dialogs are shown through runOnUiThread because this code runs on the worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            String msg = "导出成功，已保存到" + savePath;
                            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg,
                                    "分享文件",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MethodsUtil.shareTxtFile(mActivityFrame,savePath);
                                        }
                                    }, "取消", null, true);
                        }
                    });
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            // The failure text asks the user to remove spaces and punctuation from
                            // the title and appends the exception message.
                            String msg = "导出失败，请检查书名是否有空格或标点符号，有的话先删除。" + ex.getMessage();
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == RC_PERMISSION_EXPORT) {
            // The permission is checked again here instead of reading grantResults, and the export
            // starts only if it is now granted.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                doExport();
            } else {
                String msg = "\n" + getString(R.string.app_name) + "需要获取存储权限才能导出文件。\n\n请点击下个界面中的\"权限\"开启存储权限后再试。\n";
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg,
                        "去设置",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The settings button opens this app's own details page, built
                                // from its package name, where the user can grant storage access.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        }, "取消", null, false);
            }
        }
    }
}
