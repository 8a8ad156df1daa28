/*
 * Shows the novels stored on the device in a list and sends the user from it to chapter editing,
 * novel creation, settings, the recycle bin, the cloud backup list and a QR-code scan flow. The
 * novels field is the one list that both the adapter and every handler work on. onResume rebuilds
 * it from LocalNovelDao through refresh. deleteNovel moves a novel's chapter and idea text into
 * the recycle table, then drops the novel from that list. initOver starts a server check that may
 * show a published-novel marker, and scanning ends in onActivityResult once the camera permission
 * is settled.
 */
package com.soltenor.ytnovel.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterNovelList;
import com.soltenor.ytnovel.asynctask.HttpCheckDevicePublishNovel;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.dbs.NovelIdeaDao;
import com.soltenor.ytnovel.dbs.RecycleDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.model.ModelRecycle;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ActivityWriteNovelMain extends ActivityFrame {
    /**
     * Set in initValues; cleared in onDestroy when it still points at this instance.
     */
    public static ActivityWriteNovelMain mInstance = null;
    private Button btnAdd;
    private Button btnServer;
    private Button btnSetting;
    private Button btnRecycle;
    private LoadMoreListView listView;
    /**
     * Filled and emptied in place (clear, addAll, remove), never reassigned, because the adapter
     * keeps this same list instance and only notifyDataSetChanged tells it to redraw.
     */
    private List<ModelNovel> novels;
    private AdapterNovelList adapter;

    /**
     * Marker shown when the server reports that this device has published a novel; hidden again
     * once the user opens the cloud backup list.
     */
    private ImageView ivHasPublishedNovel;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_write_novel_main);
    }

    @Override
    protected void initValues() {
        mInstance = this;
        novels = new ArrayList<>();
        // The adapter wraps the same list object, so later in-place changes to novels are exactly
        // what it displays.
        adapter = new AdapterNovelList(novels, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
        btnAdd = findViewById(R.id.btnAdd);
        btnServer = findViewById(R.id.btnServer);
        ivHasPublishedNovel = findViewById(R.id.ivHasPublishedNovel);
        btnSetting = findViewById(R.id.btnSetting);
        btnRecycle = findViewById(R.id.btnRecycle);
    }

    @Override
    protected void setValuesForViews() {
        listView.setEmptyViewEmpty();
        listView.getTvEmpty().setTextColor(Color.parseColor("#888888"));
        listView.getTvEmpty().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Empty-list hint as HTML: tap the red New button at top left to create a novel, and after
        // reinstalling or changing phones use the red cloud-backup entry to recover novels.
        listView.getTvEmpty().setText(Html.fromHtml("点击左上角<font color=\"#ff0000\">新建</font>按钮创建小说<br>" +
                "卸载重装软件或者更换手机后<br>" +
                "点上面<font color=\"#ff0000\">查看云端备份</font>找回小说"));
        OnlineConfigManager.getConfigParams(mActivityFrame, "novelPrompt").length();
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions outside the current list are ignored. A null entry opens a dialog
                // asking the user to restart the app instead of opening the chapter list.
                if (position < novels.size() && position >= 0) {
                    ModelNovel novel = novels.get(position);
                    if (novel == null) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                "\n请退出本软件,重新启动本软件后再试\n",
                                "知道了", null, true);
                        return;
                    }
                    Intent intent = new Intent(mActivityFrame, ActivityChapterList.class);
                    intent.putExtra("novel", novel);
                    startActivity(intent);
                }
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivityFrame, ActivityEditNovelDetail.class);
                startActivity(intent);
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivityFrame, ActivitySetting.class));
            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the upper bound is checked here. Returning true consumes the long press, so
                // the delete dialog is not followed by a normal item click.
                if (position >= novels.size())
                    return false;
                deleteNovel(novels.get(position));
                return true;
            }
        });

        btnServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cloud backup list needs a bound account; without one the login prompt is
                // shown and nothing else happens.
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }
                // Storing this flag hides the marker now and also makes checkDevicePublishNovel
                // return early on later launches, so the server is no longer asked.
                PreferencesUtil.getInstance(mActivityFrame).putBoolean("checkHasPublishedNovel", true);
                ivHasPublishedNovel.setVisibility(View.GONE);
                startActivity(new Intent(mActivityFrame, ActivityServerNovelList.class));
            }
        });

        findViewById(R.id.btnWriteGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityWriteGuide.class));
            }
        });

        findViewById(R.id.tvWebUrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog offering two actions for desktop writing: copy the login address to the
                // clipboard, or log in by scanning a code.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "电脑同步写作网址:\n" +
                                "http://www.author-site.example/author/login.html",
                        "复制到粘贴板", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    //获取剪贴板管理器：
                                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    // 创建普通字符型ClipData
                                    ClipData mClipData = ClipData.newPlainText("url", "http://www.author-site.example/author/login.html");
                                    // 将ClipData内容放到系统剪贴板里。
                                    cm.setPrimaryClip(mClipData);
                                    MethodsUtil.showToast("已复制到粘贴板");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, "扫码登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Scan login also needs a bound account.
                                if (!BusinessUtil.isBindAccount()) {
                                    AccountManager.promptLogin(mActivityFrame);
                                    return;
                                }
                                List<ModelPermission> permissions = new ArrayList<>();
                                ModelPermission permission = new ModelPermission();
                                permission.setTitle("相机权限");
                                permission.setPermission(Manifest.permission.CAMERA);
                                permission.setPrompt("扫描二维码需要相机权限");
                                permissions.add(permission);
                                // Scanning starts here only when showPermissionPromptDialog
                                // returns true. Otherwise onRequestPermissionsResult, which checks
                                // the same request code, is where scanning can start.
                                if (BusinessUtil.showPermissionPromptDialog(mActivityFrame.getParent(),
                                        permissions, RC_PERMISSION_SCAN_CODE))
                                    startScanCode();
                            }
                        }, true);
            }
        });

        btnRecycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityRecycleBinMain.class));
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        checkDevicePublishNovel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so that novels created or edited in other activities appear when
        // the user returns.
        refresh();
    }

    @Override
    protected void onDestroy() {
        if (mInstance == this)
            mInstance = null;
        super.onDestroy();
    }

    /**
     * Replaces the contents of the shared list instead of assigning a new one, keeping the
     * adapter's reference valid.
     */
    private void refresh() {
        novels.clear();
        novels.addAll(LocalNovelDao.getInstance().loadAllNovels());
        adapter.notifyDataSetChanged();
    }

    /**
     * a: 真正删除数据库数据
     * b: 本地listview移除这本小说
     *
     * @param novel
     */
    private void deleteNovel(final ModelNovel novel) {
        // Runs only after the user picks the confirm button. The order matters: chapters and ideas
        // are read by the novel's localId and copied into recycle entries before their rows are
        // deleted, otherwise their text would be lost. Chapters are always copied; ideas only when
        // their content is non-empty. For example, a novel with 3 chapters and 2 ideas, one of
        // them empty, yields 4 recycle entries.
        DialogUtil.showTwoButtonDialog(mActivityFrame,
                "提示",
                "你确定删除这本书吗,删除后已经云端备份的书可以到查看云端备份中重新恢复?\n" +
                        "此处只能删除手机本地的数据,需要删除云端备份的书请到查看云端备份中长按书籍列表!",
                "取消", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 本地删除 (移动到回收站表中，并删除本地数据库保留的数据)
                        LocalNovelDao.getInstance().delete(novel.getLocalId());
                        List<ModelNovelChapter> novelChapters = LocalNovelChapterDao.getInstance().
                                loadChaptersAllInfo(novel.getLocalId());
                        List<ModelRecycle> recycles = new ArrayList<>();
                        for (ModelNovelChapter chapter : novelChapters) {
                            ModelRecycle modelRecycle = new ModelRecycle();
                            modelRecycle.setTitle(chapter.getTitle());
                            modelRecycle.setContent(chapter.getContent());
                            recycles.add(modelRecycle);
                        }

                        List<ModelNovelIdea> novelIdeas = NovelIdeaDao.getInstance().
                                loadNovelIdeasAllInfo(novel.getLocalId());
                        for (ModelNovelIdea novelIdea : novelIdeas) {
                            ModelRecycle modelRecycle = new ModelRecycle();
                            modelRecycle.setTitle(novelIdea.getTitle());
                            modelRecycle.setContent(novelIdea.getContent());
                            String content = modelRecycle.getContent();
                            if (content != null && content.length() > 0)
                                recycles.add(modelRecycle);
                        }
                        // All recycle entries go in one insert, before the chapter and idea rows
                        // are removed below.
                        RecycleDao.getInstance().insert(recycles);

                        // Chapters are keyed by the column bookId and ideas by novelId, both
                        // matched against the localId as a string.
                        LocalNovelChapterDao.getInstance().deleteByColumnName("bookId",
                                "" + novel.getLocalId());
                        NovelIdeaDao.getInstance().deleteByColumnName("novelId", "" + novel.getLocalId());
                        // 本地移除
                        novels.remove(novel);
                        adapter.notifyDataSetChanged();
                    }
                }, true);
    }

    /**
     * 检测该设备是否发布过小说   1:发布过
     */
    public void checkDevicePublishNovel() {
        // Skips the network call once the user has opened the cloud backup list, because the flag
        // set there makes the marker pointless.
        if (PreferencesUtil.getInstance(mActivityFrame).getBoolean("checkHasPublishedNovel"))
            return;

        HttpCheckDevicePublishNovel.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer hasPublishNovel, HttpRequestBaseTask<Integer> task) {

            }

            @Override
            public void responseSuccess(Integer hasPublishNovel) {
                // The reply can arrive after the activity has started finishing; returning early
                // avoids touching its views.
                if (isFinishing())
                    return;
                // Only the value 1 makes the marker visible; any other value leaves it as it was.
                if (hasPublishNovel == 1)
                    ivHasPublishedNovel.setVisibility(View.VISIBLE);
            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object obj) {

            }

            @Override
            public void responseException(Exception e, Object obj) {

            }
        });
    }


    //扫码
    public static final int RC_PERMISSION_SCAN_CODE = 1026;

    //开始扫码
    private void startScanCode() {
        // Scans QR codes only, with camera id 0, a beep on success and no saved barcode image. The
        // desktop address is shown as the scanner prompt. The scan result comes back through
        // onActivityResult.
        new IntentIntegrator(mActivityFrame).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES)
                .setPrompt("http://www.author-site.example/author/login.html")
                .setCameraId(0).setBeepEnabled(true).setBarcodeImageEnabled(false).initiateScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_PERMISSION_SCAN_CODE) {
            // Reads the actual current permission state instead of grantResults. If the camera is
            // still denied, a dialog explains why and offers to open this app's system settings
            // page.
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                startScanCode();
            else {
                String prompt = "\n" + getString(R.string.app_name) + "需要获取相机权限才能使用扫码功能。\n\n" +
                        "请点击下个界面中的\"权限\"开启相机权限后再试。\n";
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "去设置",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package: URI makes the settings intent open the details page
                                // of this app instead of a generic list.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        }, "取消", null, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ZXing returns null for request codes that are not its own, so other activity results
        // fall through with nothing done.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            String contents = result.getContents();
            // Scanned text is passed through encodeKey with 10 and then Base64-decoded to UTF-8
            // before any test. If decoding throws, the encodeKey output is kept as is.
            contents = BusinessUtil.encodeKey(contents, 10);
            try {
                contents = new String(Base64.decode(contents, Base64.DEFAULT), "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Decoded text with this prefix starts web login, but the raw scanned text is what
            // gets passed on. Any other result is shown in a dialog with a copy button.
            if (contents.startsWith("ytnovelweblogin")) {
                BusinessUtil.startLoginWeb(mActivityFrame, result.getContents());
                return;
            }
            // The anonymous click listener can only capture a final local, so the decoded text is
            // copied into one.
            final String finalContents = contents;
            DialogUtil.showTwoButtonDialog(mActivityFrame, "扫描结果", contents, "复制", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The clipboard service object is a subclass of the older
                    // android.text.ClipboardManager, so this cast works and setText copies plain
                    // text.
                    android.text.ClipboardManager cm = (android.text.ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(finalContents);// 将获取到的文字添加到粘贴板
                    Toast.makeText(mActivityFrame, "已经复制到粘贴板", Toast.LENGTH_LONG).show();
                }
            }, "取消", null, true);
        }
    }
}
