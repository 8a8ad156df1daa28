package com.soltenor.ytnovel.activity;
import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.drawerlayout.widget.DrawerLayout;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpGetNovelVersionCode;
import com.soltenor.ytnovel.asynctask.HttpGetServerNovelDetail;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpUpdateOrderIds;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.NovelVersionCodeDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelServerNovel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Chapter list screen for one novel. Each network request is kept in a field so that a cancelled
 * or replaced request can be told apart from the current one.
 */
public class ActivityChapterList extends ActivityFrame {

    private DrawerLayout drawerLayout;

    private ModelNovel mNovel;
    private List<ModelNovelChapter> chapters;

    private HttpGetServerNovelDetail mHttpGetServerNovelDetail;
    private HttpUpdateOrderIds mHttpUpdateOrderIds;

    private void showChapterSortPrompt4() {
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "章节排序功能仅用于章节顺序错乱的时候调整章节顺序（如插入章节）"
                + "\n\n你确认要使用章节排序功能吗?", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mActivityFrame,ActivitySortChapter.class);
                intent.putExtra("novel",mNovel);
                // The request code 4372 must match the one checked where the sort screen's result
                // is received.
                startActivityForResult(intent,4372);

                // The drawer is closed 100 ms after the sort screen is launched, not at the same
                // moment.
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
                // Clearing the field on cancel makes a late response fail the identity check
                // below, so it is ignored.
                mHttpUpdateOrderIds = null;
            }
        });

        // Builds "remoteId,orderId;" pairs, e.g. remote ids 12 and 15 with orders 1 and 2 give
        // "12,1;15,2;". Chapters without a remote id (0 or less) are left out, so the string can
        // be empty.
        String orderIds = "";
        for (ModelNovelChapter chapter : chapters) {
            if (chapter.getRemoteId() > 0) {
                orderIds = orderIds + chapter.getRemoteId() + "," + chapter.getOrderId() + ";";
            }
        }

        mHttpUpdateOrderIds = HttpUpdateOrderIds.runTask(mNovel.getRemoteId(), orderIds, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> self) {
                // Only the request still held in the field is handled, and nothing is shown once
                // the activity is finishing.
                if (mHttpUpdateOrderIds == self && !isFinishing()) {
                    dismissProgressDialog();
                    mHttpUpdateOrderIds = null;
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", data + "", "知道了", null, true);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object self) {
                if (mHttpUpdateOrderIds == self && !isFinishing()) {
                    dismissProgressDialog();
                    mHttpUpdateOrderIds = null;
                    // An empty or missing failure message closes the progress dialog without any
                    // prompt.
                    if (modelHttpFailed != null && modelHttpFailed.getValue() != null && modelHttpFailed.getValue().length() > 0) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", modelHttpFailed.getValue(), "知道了", null, true);
                    }
                }
            }

            // The single-argument callback is left empty; all handling is in the overload that
            // receives the task.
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
                        // The message shows only the exception class, e.g. "提交失败,class
                        // java.net.SocketTimeoutException".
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

        // On success the server's copy of the novel is opened in its own chapter list.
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
        // The dialog is 40 dp narrower than the screen, e.g. density 3.0 on a 1080 px screen gives
        // 1080 - 120 = 960 px.
        int dialogHorMargin = (int) (MethodsUtil.getScreenDensity() * 40);
        int dialogWidth = screenWidth - dialogHorMargin;
        dialog.addContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);

        View tvApplyOpen = view.findViewById(R.id.tvApplyOpen);
        View tvApplySign = view.findViewById(R.id.tvApplySign);
        View tvCancel = view.findViewById(R.id.tvCancel);

        tvApplyOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(mActivityFrame,ActivityApplyOpen.class);
                // The novel is passed under the key "BOOK" here, not "novel", so the receiving
                // screens must read that key.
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
        // Novels without a remote id are not checked.
        if (mNovel == null || mNovel.getRemoteId() == 0) {
            return;
        }

        final int localVersionCode = NovelVersionCodeDao.getInstance().getNovelVersionCode(mNovel.getRemoteId());
        // A local version code of 0 skips the check entirely.
        if (localVersionCode == 0) {
            return;
        }

        // This task is not stored in a field and cannot be cancelled; its callbacks only check
        // isFinishing.
        HttpGetNovelVersionCode.runTask(mNovel.getRemoteId(), new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer data) {
                ;
            }

            @Override
            public void responseSuccess(Integer serverVersionCode, HttpRequestBaseTask<Integer> self) {
                // The warning appears only when the server version is strictly newer than the
                // local one. Failures and exceptions are silently ignored.
                if (serverVersionCode > localVersionCode) {
                    if (!isFinishing()) {
                        BusinessUtil.getTopActivity();
                        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "检测到你可能在其它设备备份了内容，未将云端最新备份的内容恢复到本手机上。"
                                        + "\n\n请先去查看云端备份里将最新备份的内容恢复到本手机上后再添加章节和编辑章节，不然会造成章节错乱和内容丢失！"
                                        + "\n\n恢复前请确保本地没有修改或者添加过章节，如有，请将修改的内容复制到其它地方临时保存后再恢复。"
                                , "查看云端备份", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Without a bound account the user is asked to log in
                                        // instead of fetching the backup.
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

        // No cancel listener is given, so the export thread always runs to completion.
        showProgressDialog("正在导出,请稍后...", null);

        // File and database work runs off the UI thread; every dialog change goes back through
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                // The time in the name, e.g. "(14时05分09秒)", keeps exports of the same book apart
                // unless they happen within the same second.
                final String nWriteDate = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "(HH时mm分ss秒)");
                String filePathName = MethodsUtil.replaceDot(mNovel.getTitle()) + nWriteDate + ".txt";
                final String filePath = ConstantsUtil.CACHE_BOOK_DIR + filePathName;

                File file = new File(filePath);
                // Removes a file left by an export made within the same second.
                if (file.exists()) {
                    file.delete();
                }
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }

                List<ModelNovelChapter> chapterList;
                try {
                    BusinessUtil.listDir(ConstantsUtil.CACHE_BOOK_DIR);
                    // The first write does not append, so the file starts with a newline and the
                    // title. All writes use GBK encoding.
                    FileUtil.writeToFile(filePath, "\n" + mNovel.getTitle(), false, "gbk");
                    chapterList = LocalNovelChapterDao.getInstance().loadAllChapters(mNovel.getLocalId());
                    // Chapters are written from the last list entry to the first, so the file
                    // order is the reverse of the order the DAO returns.
                    for (int i = chapterList.size() - 1; i >= 0; i--) {
                        String chapterContent = LocalNovelChapterDao.getInstance().loadChapterContent(chapterList.get(i).getLocalId());
                        FileUtil.writeToFile(filePath, "\n\n" + chapterList.get(i).getTitle() + "\n" + chapterContent, true, "gbk");
                    }
                    BusinessUtil.listDir(ConstantsUtil.CACHE_BOOK_DIR);
                    // The cache file is copied to a public directory. The returned path is shown
                    // to the user and used for sharing, and the cache copy is deleted afterward.
                    final String savePath = FileUtil.writeTxtToPublicDir(filePath);

                    // 删除APP缓存目录下已导出的文件
                    new File(filePath).delete();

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
                            // The exception message is appended after the hint about the book
                            // title.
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

        // 1027 must match the request code used when storage permission was requested.
        if (requestCode == 1027) {
            // The current permission state is read instead of grantResults, which is empty when
            // the request is interrupted.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                doExport();
            } else {
                String msg = "\n" + getString(R.string.app_name) + "需要获取存储权限才能导出文件。\n\n请点击下个界面中的\"权限\"开启存储权限后再试。\n";
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg,
                        "去设置",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's system details page, where storage permission
                                // can be turned on by hand.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        }, "取消", null, false);
            }
        }
    }

}
