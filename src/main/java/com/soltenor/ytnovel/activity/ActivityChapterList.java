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

/**
 * Chapter list screen of a novel: shows the chapters with their word counts,
 * lets the user search, open and delete chapters, and offers the novel
 * operations in a drawer.
 */
public class ActivityChapterList extends ActivityFrame {

    public static final String NOVEL = "novel";
    public static final int RC_PERMISSION_CREATE=1024; //创建作品的权限
    public static final int RC_PERMISSION_RECYCLE=1025;
    public static final int RC_PERMISSION_COVER=1026;
    public static final int RC_PERMISSION_EXPORT=1027;
    public static final int CODE_EDIT_NOVEL = 0x1111;
    public static final int CODE_PUBLISH_NOVEL = 0x1112;
    public static final int CODE_SELECT_TAGS = 0x1113;
    public static final int CODE_SORT_CHAPTER = 0x1114;

    private ModelNovel mNovel;
    private List<ModelNovelChapter> chapters;
    private List<ModelNovelChapter> selectedChapters;
    private AdapterNovelChapterList adapter;
    private List<ModelFunction> novelOpsAll;//所有功能
    private List<ModelFunction> novelOps;// 根据搜索而筛选出来的功能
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
    private int totalWordCount;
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

    private String ext = "";
    /**
     * Until these fields are set from the server, enable 0 makes a tap on the read count show ext.
     */
    private int enable = 0;
    private int signed = 0;
    private int disableComment = 0;
    private int end = 0;
    private HttpGetUserPenName mHttpGetUserPenName;
    private List<ModelNovelIdea> ideas = null;
    private boolean cancelPreview;
    private int curUploadChapterIndex;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_chapter_list);
    }

    @Override
    protected void initValues() {
        // The novel must arrive under NOVEL; setValuesForViews, initOver and refresh read it
        // without a null check.
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);
        selectedChapters = new ArrayList<>();
        chapters = new ArrayList<>();
        // The chapter adapter is bound to selectedChapters, the filtered list, so list positions
        // index selectedChapters and never chapters.
        adapter = new AdapterNovelChapterList(selectedChapters, mActivityFrame);
        novelOpsAll = new ArrayList<>();
        novelOps = new ArrayList<>();
        // The grid adapter is bound to novelOps, the subset of novelOpsAll that matches the op
        // search.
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
        setDrawerLeftEdgeSize();
    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        tvTitle.setText(mNovel.getTitle());
        listView.setEmptyViewEmpty();

        // A positive publishId marks the novel as published; the placeholder stays until the read
        // count request replaces it.
        if (mNovel.getPublishId() > 0) {
            tvReadCount.setVisibility(View.VISIBLE);//如果已发布,需要加载阅读人数
            tvReadCount.setText("已发布,正在获取数据...");
        } else {
            tvReadCount.setVisibility(View.GONE);
        }

        // This runs after the publish check so that it hides the read count even for a published
        // novel.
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
        // Returning true consumes every touch on the operation panel, so taps and swipes inside it
        // never fall through to the chapter list underneath.
        llOpPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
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
                if (position < selectedChapters.size() && position >= 0) {


                    if (mNovel == null) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n请退出本软件,重新启动本软件后再试\n", "知道了", null, true);
                        return;
                    }

                    Intent intent = new Intent(mActivityFrame, ActivityEditChapterDetail.class);
                    intent.putExtra(NOVEL, mNovel);
                    intent.putExtra("type", selectedChapters.get(position).getType());
                    // The cast selects the Serializable overload of putExtra for the chapter.
                    intent.putExtra("chapter", (Serializable) selectedChapters.get(position));
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position < selectedChapters.size() && position >= 0) {
                    final ModelNovelChapter chapter = selectedChapters.get(position);

                    String msg = null;
                    // The warning grows with where the chapter exists: a remote backup and a
                    // published copy, a remote backup only, or local only.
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
                            // Deletion needs two confirmations; deleteChapter runs only after the
                            // second one.
                            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你再次确定要删除本章吗?\n", "再看看", null, "确定删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteChapter(chapter);
                                }
                            }, true);
                        }
                    }, true);
                }
                // The long press is always consumed, even for an out-of-range position, so no item
                // click follows it.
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
                String msg = tvReadCount.getText().toString();

                // Order matters: enable 0 shows ext; enable 3, or enable 1 while unsigned and the
                // label holds the details hint, opens the operation dialog; only then does signed
                // 1 open the payment detail. Any other combination does nothing.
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
                // Positions index novelOps, the filtered operation list, which the op search can
                // shrink at any time.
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
                // CODE_EDIT_NOVEL identifies the result of the detail editor when it returns.
                startActivityForResult(intent, CODE_EDIT_NOVEL);
            }
        });
        ivSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message describes the state after toggling: style 1 switches to opening the
                // panel on entry, any other value switches to not opening it.
                final int style = PreferencesUtil.getInstance(mActivityFrame).getInt("chapterListStyle");

                String msg = "进入此界面时设"+(style==1?"置为立即显示所有":"置为不立即显示所有")+"操作面板";

                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only 0 becomes 1; every other stored value becomes 0.
                        if (style == 0) {
                            PreferencesUtil.getInstance(mActivityFrame).putInt("chapterListStyle", 1);
                        } else {
                            PreferencesUtil.getInstance(mActivityFrame).putInt("chapterListStyle", 0);
                        }

                        // After switching to 1 the drawer no longer opens by itself, so the
                        // message points to the button that opens it.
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


        // Read count and version check are requested only for novels that have a remote id.
        if (mNovel.getRemoteId() > 0) {
            //获去数据
            requestReadCount();
            checkNovelVersionCode();
        }

        // The returned instance is discarded, so the call matters only for what getInstance does
        // by itself.
        NovelPreviewPlayerEngineManager.getInstance();

        // Style 0 opens the operation drawer on entry; the setting dialog toggles between 0 and 1.
        if (PreferencesUtil.getInstance(mActivityFrame).getInt("chapterListStyle") == 0) {
            // Both branches defer opening the drawer past the current setup: on API 23 and below
            // by a fixed 200 ms delay, otherwise by posting to the drawer's own queue.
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

        // Fills the operation grid once at start; later runs come from the op search box.
        refreshNovelOp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Chapters are reloaded from the local database on every resume, so edits and deletions
        // made in other screens show up on return.
        refresh();
    }

    private void refresh() {
        chapters.clear();
        chapters.addAll(LocalNovelChapterDao.getInstance().loadAllChapters(mNovel.getLocalId()));
        totalWordCount = 0;
        // Only chapters of type 0 count toward the total; chapters of 1200 and 800 words of type 0
        // plus one of another type with 500 words give 2000.
        for (ModelNovelChapter chapter : chapters) {
            if (chapter.getType() == 0) {
                totalWordCount += chapter.getWordCount();
            }
        }
        tvTotalWordCount.setText("本书现在已有 " + totalWordCount + " 字,继续加油!");
        // With 10 chapters or fewer the box is hidden and its text cleared, so a leftover filter
        // cannot hide chapters while the box is out of sight; 11 or more show it.
        if (chapters.size() <= 10) {
            if (etSearchChapter.getVisibility() == View.VISIBLE) {
                etSearchChapter.setText("");
                etSearchChapter.setVisibility(View.INVISIBLE);
            }
        } else {
            etSearchChapter.setVisibility(View.VISIBLE);
        }

        // Reapplies the current search text to the freshly loaded chapters.
        searchChapters();
    }

    private void searchChapters() {
        // selectedChapters is the list the adapter holds, so it is cleared and refilled in place;
        // assigning a new list would leave the adapter showing the old one.
        selectedChapters.clear();
        String search = etSearchChapter.getText().toString();
        // A blank or whitespace-only search shows every chapter, but matching uses the untrimmed
        // text, so " a" only matches titles that contain a space before "a".
        if (search.trim().length() == 0) {
            selectedChapters.addAll(chapters);
        } else {
            for (ModelNovelChapter chapter : chapters) {
                // Chapters with a null title never match a non-blank search.
                if (chapter.getTitle() != null && chapter.getTitle().contains(search)) {
                    selectedChapters.add(chapter);
                }
            }
        }
        // This checks the untrimmed length, so a whitespace-only search lists all chapters yet, on
        // an empty book, shows the no-results text.
        if (search.length() > 0) {
            listView.getTvEmpty().setText("没有搜索结果");
        } else {
            listView.getTvEmpty().setText("赶快去添加创作作品的第一个章节吧");
        }
        adapter.notifyDataSetChanged();
    }
}
