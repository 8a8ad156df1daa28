/*
 * Lets the user write a report, attach up to nine images and submit it. The chosen images live in
 * the images list, which the grid adapter draws; a trailing null entry stands for the add button
 * and is present only while fewer than nine images are chosen. Tapping that entry checks the
 * storage permission and opens either ActivityLocalSmallImageList or the system document picker,
 * and onActivityResult merges what comes back into the list. Submitting goes through a confirm
 * dialog and then checkImage, which uploads any images through QiNiuUploadImage before doPublish
 * sends the text and the remote URLs through HttpAddReport.
 */
package com.soltenor.ytnovel.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSnsAddImageList;
import com.soltenor.ytnovel.asynctask.HttpAddReport;
import com.soltenor.ytnovel.asynctask.HttpGetQiniuUploadToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.imageselects.ActivityLocalSmallImageList;
import com.soltenor.ytnovel.imageuploads.QiNiuUploadImage;
import com.soltenor.ytnovel.manager.NetworkManager;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * name: ActivityAddReport
 * describe:提交举报
 */
public class ActivityAddReport extends ActivityFrame {


    /**
     * Request codes that tell apart which picker or permission prompt is answering in
     * onActivityResult and onRequestPermissionsResult; they only need to differ from each other.
     */
    public static final int REQUEST_CODE_ADD_IMAGE = 273;
    public static final int REQUEST_SELECT_PHOTO = 274;
    public static final int RC_PERMISSION_SELECT_PHOTO = 277;
    private EditText etContent;
    private TextView tvImageCount;//显示图片数量
    private MyGridView imageGridView;
    /**
     * Local file paths shared with imageAdapter; at most one null entry exists, it is kept last,
     * and it is absent once nine paths are present.
     */
    private List<String> images;//被选中的图片列表
    private AdapterSnsAddImageList imageAdapter;//发布图片九宫格的列表适配器
    /**
     * Handle of the submission in flight; callbacks carrying any other task, or arriving after a
     * cancel has nulled this, are ignored.
     */
    private HttpAddReport mAddTopicTask;//提交举报任务


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_add_report);
    }

    @Override
    protected void initValues() {
        images = new ArrayList<>();
        images.add(null);//让界面显示出加号按钮
        // The adapter is built over this same list, so later edits to images appear after
        // notifyDataSetChanged.
        imageAdapter = new AdapterSnsAddImageList(images, mActivityFrame);
    }

    @Override
    protected void initViews() {
        etContent = (EditText) findViewById(R.id.etContent);
        tvImageCount = (TextView) findViewById(R.id.tvImageCount);
        imageGridView = (MyGridView) findViewById(R.id.imageGridView);
    }

    @Override
    protected void setValuesForViews() {
        etContent.requestFocus();
    }

    @Override
    protected void setListeners() {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //提交的点击事件
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查内容的合法性
                if (etContent.getText().toString().length() < 5) {
                    MethodsUtil.showToast("举报内容不能少于5个字哦");
                } else {
                    //询问提交
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n检查好了吗?确定要提交吗?\n", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the confirm button starts the submission; the cancel button has
                            // no listener and just closes the dialog.
                            checkImage();
                        }
                    }, "取消", null, true);
                }
            }
        });

        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on a cell holding a path are ignored by this listener; only the null
                // placeholder opens the picker.
                String item = images.get(position);
                if (item == null) {//空位需要去新增图片
                    List<ModelPermission> permissions = new ArrayList<>();
                    ModelPermission mp = new ModelPermission();
                    mp.setTitle("存储权限");
                    mp.setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    mp.setPrompt("读取图片需要此权限");
                    permissions.add(mp);
                    //检查本地图片读取权限
                    if (BusinessUtil.showPermissionPromptDialog(mActivityFrame, permissions, RC_PERMISSION_SELECT_PHOTO)) {//有权限则直接启动
                        //跳转到图片选择界面
                        selectPicFromLocal();
                    }
                }
            }
        });

    }

    @Override
    protected void setAdapters() {
        //配置图片适配器
        imageGridView.setAdapter(imageAdapter);
    }

    @Override
    protected void initOver() {
        //预请求上传凭证
        HttpGetQiniuUploadToken.runTask(false, true, null);
    }





    /**
     * 检查读取权限后,  跳转到图片选择界面
     */
    private void selectPicFromLocal() {
        // Three routes: on API level Q exactly, the document picker is used even with the
        // permission; on other levels with the permission, the in-app grid picker gets the current
        // paths and a limit of 9; without the permission, the document picker is used.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {//有权限
            if (BusinessUtil.getSdkInt() == Build.VERSION_CODES.Q) {
                try {
                    // ACTION_OPEN_DOCUMENT returns content URIs rather than file paths, so
                    // onActivityResult copies them into private files under REQUEST_SELECT_PHOTO.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("image/*");
                    //启用多选
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, REQUEST_SELECT_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                    MethodsUtil.showToast("无法打开图片选择器");
                }
            } else {
                // The in-app picker receives the whole current selection and returns the whole new
                // selection, which onActivityResult swaps in.
                Intent intent = new Intent(mActivityFrame, ActivityLocalSmallImageList.class);
                //告诉它哪些图片(本地路径)是已经被选择的
                List<String> selectedImages = new ArrayList<>();
                for (String i : this.images) {
                    if (i != null) {//空位或默认显示的十字按钮会为空
                        selectedImages.add(i);
                    }
                }
                intent.putExtra("selectedImages", (Serializable) selectedImages);
                //最多选择9张图片
                intent.putExtra("limit", 9);
                startActivityForResult(intent, REQUEST_CODE_ADD_IMAGE);
            }

        } else {//如果没有权限,就用安卓原生方式获取图片
            // Same launch as the Q branch; the document picker needs no storage permission, so it
            // also serves when the permission was refused.
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/*");
                //启用多选
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_SELECT_PHOTO);
            } catch (Exception e) {
                e.printStackTrace();
                MethodsUtil.showToast("无法打开图片选择器");
            }
        }
    }


    /**
     * 移除一个九宫格图，显示删除按钮后，点击九宫格图会将该图删除，Item的删除调用此函数
     *
     * @param image 要删除的Item对应的数据
     */
    public void deleteImage(String image) {
        // Removes the first entry equal to image, then reshapes the list so a single trailing null
        // exists again. Example: with nine paths and one deleted, eight remain and the last is
        // non-null, so null is appended and the label reads 8/9.
        images.remove(image);
        //现在总长度
        int size = images.size();
        if (size == 0) {//最少需要一个空位来显示加号图标
            images.add(null);
        } else if (images.get(size - 1) != null) {//确保最后一个有空位
            images.add(null);
        }
        int l = images.size();
        if (images.get(l - 1) == null) {//最后一位是空位,显示数量时要减去1
            tvImageCount.setText((l - 1) + "/9");
        } else {//没有空位，值和当前总长度相等
            tvImageCount.setText(l + "/9");
        }
        imageAdapter.notifyDataSetChanged();
    }


    /**
     * 做检查是否有图片,然后才去执行上传。
     */
    private void checkImage() {
        // Returns before any upload or request when offline, so no progress dialog is shown.
        if (!NetworkManager.checkNetworkAvailable(mActivityFrame)) {
            MethodsUtil.showToast("请检查网络");
            return;
        }
        List<String> imageUrls = new ArrayList<>();
        for (String path : this.images) {
            if (path != null) {
                imageUrls.add(path);
            }
        }
        // With no images, doPublish gets a null URL list and an empty extra string.
        if (imageUrls.size() > 0) {//有图片需要上传
            uploadImage(imageUrls);
        } else {//没有图片,直接走发布接口
            doPublish(null, "");
        }
    }


    /**
     * 请求上传图片
     *
     * @param imageUrls 待上传的图片本地路径list
     */
    private void uploadImage(List<String> imageUrls) {
        // A one-element array lets the anonymous listener change the flag; cancelling the dialog
        // only sets it, which makes a later uploadSuccess skip the publish.
        final boolean[] cancelled = {false};
        showProgressDialog("正在上传图片...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled[0] = true;
            }
        });
        new QiNiuUploadImage(imageUrls, mActivityFrame, new QiNiuUploadImage.UploadPictureListener() {
            @Override
            public void uploadSuccess(List<String> remoteUrls, String extra) {
                if (cancelled[0]) {
                    return;
                }
                dismissProgressDialog();
                doPublish(remoteUrls, extra);
            }

            @Override
            public void uploadProgress(String msg) {
                // Guarded because the progress dialog field may be null when progress arrives.
                if (mProgressDialog != null) {
                    mProgressDialog.setMessage(msg);
                }
            }

            @Override
            public void uploadFailed() {
                // On failure the dialog closes with no message from this screen and the report
                // stays unsent, so submit can be tapped again.
                dismissProgressDialog();
            }
        }).startUpload();
    }

    private void doPublish(List<String> urls, String extraDatas) {
        showProgressDialog("正在提交数据,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the handle makes every later callback of that task fail the identity
                // check, so a cancelled submission never closes the screen.
                mAddTopicTask = null;
            }
        });
        // The text is read at send time, after any upload, so it is whatever the field holds at
        // that moment.
        mAddTopicTask = HttpAddReport.runTask(etContent.getText().toString(), urls, extraDatas, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                // Callbacks are dropped when the screen is finishing or the task is not the
                // current one.
                if (isFinishing() || mAddTopicTask != task) {
                    return;
                }

                MethodsUtil.hideKeybord(mActivityFrame);
                dismissProgressDialog();

                // The last argument is false here, unlike the failure dialogs; the button finishes
                // this screen.
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result, "知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, false);
            }

            @Override
            public void responseSuccess(String mt) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (isFinishing() || mAddTopicTask != task) {
                    return;
                }
                dismissProgressDialog();
                // A failure without message text only closes the progress dialog.
                if (!(failed == null || failed.getValue() == null || failed.getValue().length() <= 0)) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing() || mAddTopicTask != task) {
                    return;
                }
                dismissProgressDialog();
                if (e != null) {
                    // Only the exception's class reaches the user, e.g. "class
                    // java.net.SocketTimeoutException" after the prefix.
                    String s = "提交失败," + e.getClass();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", s, "知道了", null, true);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens whether or not the permission was granted; selectPicFromLocal then uses
        // the document picker when it was not.
        if (requestCode == RC_PERMISSION_SELECT_PHOTO) {//获取数据库图片选择时，获取读取权限的回调
            //无论是否通过都进行跳转
            selectPicFromLocal();
        }
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The in-app picker's list replaces the current paths, and the placeholder returns when
        // fewer than nine are chosen. Example: five chosen gives five paths plus null and the
        // label 5/9.
        if (requestCode == REQUEST_CODE_ADD_IMAGE && resultCode == Activity.RESULT_OK) {//从图片选择器得到的数据
            //清空当前数据并重新获取总数据
            images.clear();
            @SuppressWarnings("unchecked")
            List<String> selectedImages = (List<String>) data.getSerializableExtra("selectedImages");
            //更新当前数据
            images.addAll(selectedImages);
            //确保最多显示9张图片
            if (images.size() < 9) {//需要有1个空位置用以显示加号
                images.add(null);
            }
            imageAdapter.notifyDataSetChanged();
            tvImageCount.setText(selectedImages.size() + "/9");
        } else if (requestCode == REQUEST_SELECT_PHOTO && resultCode == Activity.RESULT_OK) {//安卓原生图片选择器的数据
            // A multi-select arrives as ClipData and a single pick as getData; both are gathered
            // as URIs, and null URIs are skipped.
            List<Uri> imageUris = new ArrayList<>();
            //多选的情况
            if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    Uri uri = item.getUri();
                    if (uri != null) {
                        imageUris.add(uri);
                    }
                }
            } else if (data.getData() != null) {//单选的情况
                imageUris.add(data.getData());
            }
            //将已选图片都转换为本地路径
            List<String> imageUrls = new ArrayList<>();
            int i = 0;
            for (Uri uri : imageUris) {
                // Each URI is copied into its own cache file named from the current time and the
                // loop index, so picks in one batch get distinct names.
                String path = ConstantsUtil.IMAGE_CACHE_DIR + "deleteAfterUpload" + System.currentTimeMillis() + "_" + i + ".jpg";
                FileUtil.writeUriToPrivateFile(uri, path);
                imageUrls.add(path);
                i++;
            }


            //追加新图片并移除空位
            images.addAll(imageUrls);
            images.remove(null);
            //确保最多显示9张图片
            if (images.size() > 9) {//超出了限制，裁切数据
                MethodsUtil.showToast("最多添加9张图片");
                //安卓原生的图片选择器多选是没有限制图片数量的，所以需要自己处理下
                while (images.size() > 9) {
                    images.remove(images.size() - 1);
                }
            }
            if (images.size() < 9) {//需要有1个空位置用以显示加号
                images.add(null);
            }

            imageAdapter.notifyDataSetChanged();
            //最后一位是空位时,显示数量要减去1
            int l = images.size();
            tvImageCount.setText((images.get(l - 1) == null ? l - 1 : l) + "/9");
        }
    }
}
