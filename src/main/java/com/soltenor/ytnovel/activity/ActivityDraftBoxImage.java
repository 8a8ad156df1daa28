/*
 * Shows the cloud-stored images attached to a novel in a grid, and lets the user add one image at
 * a time. The novel arrives through the intent, and its remote id keys every server request here.
 * On start the activity requests an upload token and loads the image list into the shared mItem
 * list that the adapter draws. Adding an image runs as a chain: sync and account checks, a server
 * rights check, a storage-permission prompt, a picker, a confirmation dialog, the upload,
 * registration of the returned URL, and finally a reload of the list. Tapping an image opens a
 * full-size preview.
 */
package com.soltenor.ytnovel.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterNovelIdeaImageList;
import com.soltenor.ytnovel.asynctask.HttpAddNovelIdeaImage;
import com.soltenor.ytnovel.asynctask.HttpCheckNovelIdeaImagerRight;
import com.soltenor.ytnovel.asynctask.HttpGetQiniuUploadToken;
import com.soltenor.ytnovel.asynctask.HttpNovelIdeaImages;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.imageselects.ActivityLocalSmallImageList;
import com.soltenor.ytnovel.imageselects.ActivitySingleBigImagePreview;
import com.soltenor.ytnovel.imageselects.LocalSmallImageLoadManager;
import com.soltenor.ytnovel.imageuploads.QiNiuUploadImage;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelIdeaImage;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityDraftBoxImage extends ActivityFrame {

    /**
     * Request code for the in-app image list picker; onActivityResult reads its "selectedImages"
     * extra only for results that carry this code.
     */
    public static final int REQUEST_CODE_ADD_IMAGE = 0x111;
    /**
     * Passed to the permission prompt; onRequestPermissionsResult routes this code back into
     * selectPicFromLocal.
     */
    public static final int RC_PERMISSION_SELECT_PHOTO = 1025;

    //Intent传入数据
    public static final String NOVEL = "novel";         //(传入) 草稿箱Model

    /**
     * Set once in initValues; a remote id of zero or less means the book has no cloud copy yet.
     */
    private ModelNovel mNovel; //(传入)草稿箱Model
    private AdapterNovelIdeaImageList adapter;
    /**
     * The adapter holds this same list, so it is only ever changed in place (clear and addAll) and
     * never reassigned.
     */
    private List<ModelIdeaImage> mItem;

    private GridView gridView;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_draft_box_image);
    }

    @Override
    protected void initValues() {
        //上一个页面传入的值
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);

        mItem = new ArrayList<>();
        adapter = new AdapterNovelIdeaImageList(mItem, mActivityFrame);
    }

    @Override
    protected void initViews() {
        gridView = (GridView) findViewById(R.id.gridView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("草稿箱图片");

        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("添 加");
    }

    @Override
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a cloud copy there is no remote id to attach images to, so the chain
                // stops here with a notice.
                if (mNovel.getRemoteId() <= 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "本书还没有备份到云端，将本书备份后才能上传图片。", "知道了", null, true);
                    return;
                }

                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                // Starts the asynchronous chain; the picker opens only after the server grants
                // upload rights.
                checkImageRight();
            }
        });

        //当点击一个图片时
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions that have no backing item, so mItem.get cannot go out of
                // range.
                if (position >= mItem.size()) {
                    return;
                }

                //显示的大图url去掉多余的参数
                String ideaImageUrl = mItem.get(position).getImageUrl();
                // split takes a regex, so the question mark is escaped; element 0 always exists,
                // so "a.jpg?w=100" gives "a.jpg" and a URL without a query comes back unchanged.
                ideaImageUrl = ideaImageUrl.split("\\?")[0];

                //查看
                Intent intent = new Intent(mActivityFrame, ActivitySingleBigImagePreview.class);
                intent.putExtra("imageUrl", ideaImageUrl);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAdapters() {
        gridView.setAdapter(adapter);
    }

    /**
     * Starts the upload-token request without waiting for its result, then loads the image list.
     */
    @Override
    protected void initOver() {
        //获取云存储图片Token
        HttpGetQiniuUploadToken.runTask(false, true, null);

        //获取草稿箱图片
        getNovelIdeaImages();
    }

    /**
     * 获取草稿箱图片
     */
    private void getNovelIdeaImages() {
        showProgressDialog("正在获取封面列表...", null);
        // The list is refreshed only in the two-argument success callback; the one-argument
        // variant and both failure paths just close the progress dialog, leaving the previous list
        // on screen.
        HttpNovelIdeaImages.runTask(mNovel.getRemoteId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelIdeaImage>>() {
            @Override
            public void responseSuccess(List<ModelIdeaImage> result) {
                dismissProgressDialog();
            }

            @Override
            public void responseSuccess(List<ModelIdeaImage> result, HttpRequestBaseTask<List<ModelIdeaImage>> task) {
                // Clearing and refilling the same list keeps the adapter's reference valid before
                // notifyDataSetChanged redraws the grid.
                mItem.clear();
                mItem.addAll(result);
                adapter.notifyDataSetChanged();

                dismissProgressDialog();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object TAG) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object TAG) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 显示上传确认窗口
     */
    private void showUploadDialog(final List<String> selectList) {
        // Only the first path is previewed, but the whole list is handed on to uploadImage.
        final String path = selectList.get(0);

        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_idea_image_upload_prompt, null);

        //设置对话框长宽
        int width = MethodsUtil.getScreenWidth() - ((int)(MethodsUtil.getScreenDensity() * (10 + 10 + 10 + 10)));
        // The width is the screen width minus four 10 dp margins converted to pixels; for example,
        // 1080 px at density 3.0 gives 1080 − 120 = 960 px, and the height wraps the content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.addContentView(view, layoutParams);
        // Taps outside the dialog do not close it, so the user answers with one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);

        ImageView ivCover = (ImageView) view.findViewById(R.id.ivCover);
        LocalSmallImageLoadManager.getInstance().setImageViewImage(path, ivCover);

        ((TextView) view.findViewById(R.id.tvTitle)).setBackgroundColor(BusinessUtil.getTitleBgColor());

        final Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
        Button buttonTwo = (Button) view.findViewById(R.id.buttonTwo);

        buttonOne.setTextColor(BusinessUtil.getButtonTextColor());
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the confirmation before uploadImage puts up its own progress dialog.
                dialog.dismiss();
                uploadImage(selectList);
            }
        });
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 获取上传权限
     */
    private void checkImageRight() {
        showProgressDialog("正在获取数据...", null);
        // A nonzero result means uploading is allowed; zero means the task's ext text holds the
        // reason to show.
        HttpCheckNovelIdeaImagerRight.runTask(mNovel.getRemoteId(), new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer result) {

            }

            @Override
            public void responseSuccess(Integer result, HttpRequestBaseTask<Integer> task) {
                // Each callback returns early if the activity is closing, so no dialog is shown on
                // a finishing window.
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();

                if (result != 0) {
                    //可以上传图片
                    gotoSelectImage();
                } else {
                    //不能上传图片 提示原因
                    String ext = ((HttpCheckNovelIdeaImagerRight) task).getExt();
                    // A reason that mentions membership gets a second button leading to the VIP
                    // center; any other reason gets a single-button notice.
                    if (ext.contains("会员")) {
                        //弹窗提示可以开通会员
                        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", ext,
                                "加入特权会员", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BusinessUtil.gotoVipCenter(mActivityFrame, 1);
                                    }
                                }, "取消", null,
                                true);
                    } else {
                        //提示
                        DialogUtil.showOneButtonDialog(mActivityFrame,"提示",ext,"知道了",null,true);
                    }
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object TAG) {
                if (isFinishing()) {
                    return;
                }
                // Only a non-empty server message is shown; otherwise the failure ends quietly
                // once the progress dialog closes.
                dismissProgressDialog();

                //错误消息提示
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示",failed.getValue(),"知道了",null,true);
                }
            }

            @Override
            public void responseException(Exception e, Object TAG) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();

                //异常消息提示
                if (e != null) {
                    // The message carries the exception's class, not its text.
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示","发布失败," + e.getClass(),"知道了",null,true);
                }
            }
        });
    }

    /**
     * 去选择图片 检查权限
     */
    private void gotoSelectImage() {
        // Builds a one-entry list describing the storage permission and why it is needed.
        List<ModelPermission> permissions = new ArrayList<>();

        ModelPermission modelPermission = new ModelPermission();
        modelPermission.setTitle("存储权限");
        modelPermission.setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        modelPermission.setPrompt("读取图片需要此权限");
        permissions.add(modelPermission);

        // When this returns true the picker opens at once; otherwise selection waits for
        // onRequestPermissionsResult with RC_PERMISSION_SELECT_PHOTO.
        boolean isPromptDialog = BusinessUtil.showPermissionPromptDialog(mActivityFrame, permissions, RC_PERMISSION_SELECT_PHOTO);
        if (isPromptDialog) {
            selectPicFromLocal();
        }
    }

    /******************************************** 选择图片平台权限 **********************************/

    public static final int REQUEST_SELECT_PHOTO = 0x112;

    /**
     * Chooses the picker: with storage permission on exactly API level Q, or without the
     * permission at all, it opens the system document picker (REQUEST_SELECT_PHOTO); with the
     * permission on any other level it opens the in-app list (REQUEST_CODE_ADD_IMAGE).
     */
    public void selectPicFromLocal() {
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // This is an equality test, so levels above Q also take the in-app list.
            if (BusinessUtil.getSdkInt() == Build.VERSION_CODES.Q) {
                // startActivityForResult throws when no app can handle the intent; that case is
                // caught and ends in a toast.
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, REQUEST_SELECT_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();

                    MethodsUtil.showToast("无法打开图片选择器");
                }
            } else {
                //选择图片
                List<String> selectedImages = new ArrayList<>();
                Intent intent = new Intent(mActivityFrame, ActivityLocalSmallImageList.class);
                // Starts with nothing preselected, and the limit of 1 keeps the selection to a
                // single image.
                intent.putExtra("selectedImages", (Serializable) selectedImages);
                intent.putExtra("limit",1);
                startActivityForResult(intent, REQUEST_CODE_ADD_IMAGE);
            }
        } else {
            try {
                // The document picker grants access to the chosen URI itself, so this path works
                // even when storage permission is denied.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_SELECT_PHOTO);
            } catch (Exception e) {
                e.printStackTrace();

                MethodsUtil.showToast("无法打开图片选择器");
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(final List<String> imagePaths) {
        // One progress dialog spans both stages, the cloud upload and the server registration;
        // every path that ends the chain dismisses it.
        showProgressDialog("正在上传图片...", null);
        new QiNiuUploadImage(imagePaths, mActivityFrame, new QiNiuUploadImage.UploadPictureListener() {
            @Override
            public void uploadSuccess(List<String> urls, String qiniuToken) {
                // Only the first uploaded URL is registered with the server, matching the
                // single-image pickers.
                HttpAddNovelIdeaImage.runTask(mNovel.getRemoteId(), urls.get(0), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String result) {

                    }

                    @Override
                    public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        MethodsUtil.showToast("上传成功");
                        // Reloads the grid, which puts up its own progress dialog, so the new
                        // image appears.
                        getNovelIdeaImages();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object TAG) {
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();

                        //错误消息提示
                        if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame,"提示",failed.getValue(),"知道了",null,true);
                        } else {
                            // Falls back to a generic toast when the server gives no message.
                            MethodsUtil.showToast("上传失败");
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object TAG) {
                        if (isFinishing()) {
                            return;
                        }
                        // An exception only closes the progress dialog, with no message to the
                        // user.
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void uploadFailed() {
                // A failed upload ends the chain without registering anything or showing a
                // message.
                dismissProgressDialog();
            }

            // Progress reports are ignored; the progress dialog text stays fixed.
            @Override
            public void uploadProgress(String percent) {
            }
        }).startUpload();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is not checked, so a denial also reaches selectPicFromLocal, which then
        // falls back to the document picker.
        switch (requestCode) {
            case RC_PERMISSION_SELECT_PHOTO:
                //选择本地图片
                selectPicFromLocal();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the in-app list picker, which already returns file paths.
        if (requestCode == REQUEST_CODE_ADD_IMAGE && resultCode == RESULT_OK) {
            // 设置选择之后的图片列表
            List<String> selectedImages = (List<String>) data.getSerializableExtra("selectedImages");

            // An empty selection stops here with a toast rather than opening the confirmation
            // dialog.
            if (selectedImages.size() < 1) {
                MethodsUtil.showToast("没有选择图片");
                return;
            }

            //显示上传确认窗口
            showUploadDialog(selectedImages);
        } else if (requestCode == REQUEST_SELECT_PHOTO && resultCode == RESULT_OK) {
            // The document picker returns a content URI rather than a path, so the image is copied
            // into a cache file that the uploader can read like the in-app picker's paths.
            Uri uri = data.getData();
            if (uri == null) {
                MethodsUtil.showToast("读取图片失败");
                return;
            }

            //写出到文件
            String writePath = ConstantsUtil.IMAGE_CACHE_DIR + "deleteAfterUpload" + System.currentTimeMillis() + ".jpg";
            FileUtil.writeUriToPrivateFile(uri, writePath);

            List<String> selectList = new ArrayList<>();
            selectList.add(writePath);
            showUploadDialog(selectList);
        }
    }
}
