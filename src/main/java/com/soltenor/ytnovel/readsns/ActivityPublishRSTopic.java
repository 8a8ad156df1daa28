/*
 * Lets the user compose a book-recommendation post (type 0) or a book-request post (other types)
 * and publish it. Setup runs through the ActivityFrame hooks: the intent extras are read, the
 * views are bound, and background fetches of an upload token and a sensitive-word list are
 * started. Publishing validates the inputs, asks for confirmation, uploads any selected images
 * through QiNiuUploadImage, and then sends the post with HttpAddRSTopic. The images list is shared
 * by the grid adapter, the pickers and the delete path, and it always keeps a trailing null "add"
 * slot while fewer than nine images are chosen. A draft is saved in onPause until a publish
 * succeeds.
 */
package com.soltenor.ytnovel.readsns;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityTopicDraftList;
import com.soltenor.ytnovel.adapter.AdapterSnsAddImageList;
import com.soltenor.ytnovel.asynctask.HttpGetQiniuUploadToken;
import com.soltenor.ytnovel.asynctask.HttpGetSexWords;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.dbs.TopicDraftDao;
import com.soltenor.ytnovel.imageselects.ActivityLocalSmallImageList;
import com.soltenor.ytnovel.imageuploads.QiNiuUploadImage;
import com.soltenor.ytnovel.manager.NetworkManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.model.ModelTopicDraft;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布推书贴或者求书贴的界面
 */
public class ActivityPublishRSTopic extends ActivityFrame {

    public static final String TYPE = "type";
    public static final String BOOK = "book";
    /**
     * Three request codes that onActivityResult uses to tell apart results from the in-app image
     * list, the book search screen and the system document picker.
     */
    public static final int REQUEST_CODE_ADD_IMAGE = 0x111;
    public static final int REQUEST_CODE_ADD_BOOK = 0x112;
    public static final int REQUEST_SELECT_PHOTO = 0x113;

    private View llAddBook;
    private TextView tvBookName;
    private TextView tvLable;
    private EditText etTitle;
    private EditText etContent;
    private TextView tvWordCount;
    private Button btnDraft;
    private TextView tvImageCount;
    private MyGridView imageGridView;

    //图片名称(包括路径)，末尾为null时添加，否则为已选的图片
    private List<String> images;
    /**
     * The adapter is built over the same images list instance, so changes to that list only appear
     * after notifyDataSetChanged.
     */
    private AdapterSnsAddImageList imageAdapter;
    /**
     * Holds the most recent publish task. Response callbacks compare against it and ignore any
     * task that no longer matches, such as one whose progress dialog was cancelled.
     */
    private HttpAddRSTopic mAddTopicTask;

    private ModelBook mBook;
    //1求书贴  0为推书贴
    private int mType;

    private ModelTopicDraft mDraft;
    /**
     * Set when the upload progress dialog is cancelled, so a later upload success does not go on
     * to publish.
     */
    private boolean isCancelPublish;
    /**
     * Read in onPause to choose between deleting the draft and saving it.
     */
    private boolean publishSuccess;
    /**
     * Passed to showPermissionPromptDialog and checked again in onRequestPermissionsResult to
     * resume image selection.
     */
    public static final int RC_PERMISSION_SELECT_PHOTO = 0X401;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_readsns_activity_write_topic);
    }

    @Override
    protected void initValues() {
        mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);
        images = new ArrayList<String>();
        // Seeds the list with only the null "add" slot, so the grid first shows a single add cell.
        images.add(null);
        imageAdapter = new AdapterSnsAddImageList(images, mActivityFrame);
        // A missing extra defaults to 0, which makes this a recommendation post.
        mType = getIntent().getIntExtra(TYPE, 0);
    }

    @Override
    protected void initViews() {
        llAddBook = findViewById(R.id.llAddBook);
        tvBookName = (TextView) findViewById(R.id.tvBookName);
        tvLable = (TextView) findViewById(R.id.tvLable);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        tvWordCount = (TextView) findViewById(R.id.tvWordCount);
        btnDraft = (Button) findViewById(R.id.btnDraft);
        tvImageCount = (TextView) findViewById(R.id.tvImageCount);
        imageGridView = (MyGridView) findViewById(R.id.imageGridView);
    }

    @Override
    protected void setValuesForViews() {
        btnRight.setText("发 布");
        btnRight.setVisibility(View.VISIBLE);
        etTitle.setBackgroundResource(BusinessUtil.getInputBg());

        if (mBook != null) {
            // The BOOK extra is optional. Without it the name stays empty until a book comes back
            // from the search screen.
            tvBookName.setText("《" + mBook.getBookName() + "》");
        }
        // Only type 0 keeps the add-book row and counts against 5000. Every other type hides the
        // row, relabels the first field as a title, and limits the content to 200 characters
        // through an InputFilter.
        if (mType == 0) {
            tvTitle.setText("发布推书贴");
            tvWordCount.setText(etContent.length() + "/5000");
        } else {
            tvTitle.setText("发布求书贴");
            llAddBook.setVisibility(View.GONE);
            tvLable.setText("标题");
            tvWordCount.setText(etContent.length() + "/200");
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
            etContent.setHint("详细信息描述，如书名，类型，主角等相关信息");
            etTitle.setHint("重点信息，20字以内");
        }
    }

    @Override
    protected void setListeners() {
        llAddBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivitySearchResultForRecommend.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_BOOK);
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the limit choice from setValuesForViews so the counter keeps the same
                // denominator on every edit.
                if (mType == 0) {
                    tvWordCount.setText(etContent.length() + "/5000");
                } else {
                    tvWordCount.setText(etContent.length() + "/200");
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: book chosen (type 0 only),
                // title not blank, content at least 200 characters (type 0 only), then sensitive
                // words in the title and then in the content.
                if (mType == 0 && mBook == null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请选择你要推的书", "知道了", null, true);
                    return;
                }
                if (etTitle.getText().toString().trim().length() == 0) {
                    // The first field is a title for type 1 and an introduction for other types,
                    // so the prompt text follows the type.
                    String message = (mType == 1) ? "请填写标题" : "请填写介绍语";
                    DialogUtil.showOneButtonDialog(
                            mActivityFrame, "提示", message, "知道了", null, true);
                    return;
                }
                String content = etContent.getText().toString();
                // Uses the untrimmed length, so spaces and line breaks count toward the
                // 200-character minimum.
                if (mType == 0 && content.length() < 200) {
                    DialogUtil.showOneButtonDialog(
                            mActivityFrame, "提示", "书评不能少于200个字哦", "知道了", null, true);
                    return;
                }
                ModelIllegalPos illegalPos = BusinessUtil.checkIllegalContent(
                        etTitle.getText().toString());
                if (illegalPos != null) {
                    String message = "标题中含有'" + illegalPos.getKeyword() + "'等敏感词,无法发布,请先修改!";
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                    return;
                }

                illegalPos = BusinessUtil.checkIllegalContent(etContent.getText().toString());
                if (illegalPos != null) {
                    // Clearing focus and then requesting it again moves the cursor into the
                    // content field so that the offending span from startPos to endPos can be
                    // selected and shown to the user.
                    etContent.clearFocus();
                    etContent.requestFocus();
                    etContent.setSelection(illegalPos.getStartPos(), illegalPos.getEndPos());

                    String message = "内容中含有'" + illegalPos.getKeyword() + "'等敏感词,无法发布,请先修改!";
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                    return;
                }
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n检查好了吗?确定要发布了吗?\n", "取消", null, "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uploading and publishing start only after the user confirms.
                                // checkImage still checks the network first.
                                checkImage();
                            }
                        }, true);
            }
        });

        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //如果不是添加按钮,不要求权限
                if (images.get(position) != null) return;
                List<ModelPermission> permissions = new ArrayList<>();

                ModelPermission permission = new ModelPermission();
                permission.setTitle("存储权限");
                permission.setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                permission.setPrompt("读取图片需要此权限");
                permissions.add(permission);

                // Opens the picker right away only when showPermissionPromptDialog returns true.
                // Otherwise the flow continues in onRequestPermissionsResult with
                // RC_PERMISSION_SELECT_PHOTO.
                if (BusinessUtil.showPermissionPromptDialog(mActivityFrame, permissions, RC_PERMISSION_SELECT_PHOTO)) {
                    selectPicFromLocal();
                }
            }
        });

        btnDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityTopicDraftList.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAdapters() {
        imageGridView.setAdapter(imageAdapter);
    }

    @Override
    protected void initOver() {
        // Both fetches start as soon as setup ends, ahead of any publish attempt.
        HttpGetQiniuUploadToken.runTask(false, true, null);
        HttpGetSexWords.runTask();
    }

    /**
     * 从本地图片列表中选择图片
     */
    private void selectPicFromLocal() {
        // With storage permission granted, the Q SDK level uses the system document picker and
        // other levels use the in-app image list. Without the permission the system document
        // picker is used, and it needs no storage permission.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // An exact match, so only the Q level takes this branch. Levels above and below it use
            // the in-app list.
            if (BusinessUtil.getSdkInt() == Build.VERSION_CODES.Q) {
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, REQUEST_SELECT_PHOTO);
                }catch (Exception e){
                    e.printStackTrace();
                    MethodsUtil.showToast("无法打开图片选择器");
                }
            } else {
                Intent intent = new Intent(mActivityFrame, ActivityLocalSmallImageList.class);
                // Sends only real paths, with the null slot removed, so the in-app list can show
                // them as already selected. The limit of 9 matches the cap applied elsewhere.
                List<String> selectedImages = new ArrayList<String>();
                for (String image : images) {
                    if (image == null) continue;
                    selectedImages.add(image);
                }
                intent.putExtra("selectedImages", (Serializable) selectedImages);
                intent.putExtra("limit", 9);
                startActivityForResult(intent, REQUEST_CODE_ADD_IMAGE);
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_SELECT_PHOTO);
            }catch (Exception e){
                e.printStackTrace();
                MethodsUtil.showToast("无法打开图片选择器");

            }
        }
    }

    public void deleteImage(String imageName) {
        // Removes the first matching entry. After that the trailing null slot is restored if the
        // list became empty or now ends in a real path.
        images.remove(imageName);
        //移除后如果最后一个没有加,则在列表末尾追加一个图片
        int size = images.size();
        if (size == 0) {
            images.add(null);
        } else {
            if (images.get(size - 1) != null) {
                images.add(null);
            }
        }
        // The count leaves out the null slot. For example, nine images with no slot, minus one,
        // gives eight paths plus null, so size 9 and "8/9".
        size = images.size();
        if (images.get(size - 1) == null) {
            tvImageCount.setText((size - 1) + "/9");
        } else {
            tvImageCount.setText(size + "/9");
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * 检查网络,有已选图片则先上传图片再发布,否则直接发布
     */
    private void checkImage() {
        if (!NetworkManager.checkNetworkAvailable(mActivityFrame)) {
            MethodsUtil.showToast("请检查网络");
            return;
        }
        // Builds a list without null slots, so the size is the number of real images to upload.
        List<String> selectedImages = new ArrayList<String>();
        for (String image : images) {
            if (image == null) continue;
            selectedImages.add(image);
        }
        // Resets the cancel flag from any earlier attempt before a new upload can check it.
        isCancelPublish = false;
        if (selectedImages.size() > 0) {
            uploadImage(selectedImages);
        } else {
            // With no images, the post is sent with null keys and an empty bucket.
            doPublish(null, "", null);
        }
    }

    /**
     * 上传图片到七牛
     */
    private void uploadImage(List<String> images) {
        // Every path is checked before anything is uploaded. One missing file stops the whole
        // publish and shows a dialog.
        for (String image : images) {
            File file = new File(image);
            if (!file.exists()) {
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                        "\n选择的图片不存在或无法访问\n", "知道了", null, true);
                return;
            }
        }
        showProgressDialog("正在上传图片...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancelPublish = true;
            }
        });
        QiNiuUploadImage uploadImage = new QiNiuUploadImage(images, mActivityFrame,
                new QiNiuUploadImage.UploadPictureListener() {
                    @Override
                    public void uploadSuccess(List<String> imageKeys, String bucket) {
                        dismissProgressDialog();
                        // The upload is not stopped on cancel. Its result is simply discarded by
                        // not publishing.
                        if (!isCancelPublish) {
                            doPublish(imageKeys, bucket, null);
                        }
                    }

                    @Override
                    public void uploadFailed() {
                        // On failure only the dialog is dismissed and the user stays on the form,
                        // so a new attempt starts again from the confirmation dialog.
                        dismissProgressDialog();
                    }

                    @Override
                    public void uploadProgress(String message) {
                        if (mProgressDialog != null) {
                            mProgressDialog.setMessage(message);
                        }
                    }
                });
        uploadImage.startUpload();
    }

    private void doPublish(final List<String> imageKeys, String bucket, final String extra) {
        showProgressDialog("正在提交数据,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the field makes the identity checks in the callbacks below drop this
                // task's eventual response.
                mAddTopicTask = null;
            }
        });

        String content = etContent.getText().toString();
        String title = etTitle.getText().toString();
        // Book id 0 is sent when no book is set, which is the normal case for request posts.
        int bookId = 0;
        if (mBook != null) {
            bookId = mBook.getBookId();
        }

        mAddTopicTask = HttpAddRSTopic.runTask(mType, bookId, title, content, imageKeys, bucket,
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String result) {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed bizFailed, Object httpTask) {
                        // Skips the response if the activity is finishing or the task is not the
                        // current one. The dialog is dismissed, and a message is shown only when
                        // the server supplied non-empty text.
                        if (isFinishing() || mAddTopicTask != httpTask) return;
                        dismissProgressDialog();
                        if (bizFailed != null && bizFailed.getValue() != null &&
                                bizFailed.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(
                                    mActivityFrame, "提示", bizFailed.getValue(), "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception exception, Object task) {
                        if (isFinishing() || mAddTopicTask != task) return;
                        dismissProgressDialog();
                        if (exception == null) return;
                        // The message names the exception's class, for example "发布失败,class
                        // java.net.SocketTimeoutException".
                        String message = "发布失败," + exception.getClass();
                        DialogUtil.showOneButtonDialog(
                                mActivityFrame, "提示", message, "知道了", null, true);
                    }

                    @Override
                    public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                        if (isFinishing() || mAddTopicTask != task) return;
                        MethodsUtil.hideKeybord(mActivityFrame);
                        dismissProgressDialog();

                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        // Must be set before finish() so that the onPause that follows deletes the
                        // draft instead of saving it.
                        publishSuccess = true;
                        finish();
                        MethodsUtil.showToast("发布成功");
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A draft is deleted only if it has a positive id. A draft whose id is not positive is
        // left alone.
        if (publishSuccess) {  //如果已经发布成功则删除草稿
            if (mDraft != null && mDraft.getId() > 0) {
                TopicDraftDao.getInstance().delete(mDraft.getId());
            }
        } else {
            if (mDraft == null) {
                mDraft = new ModelTopicDraft();
            }
            String content = etContent.getText().toString();
            // Text of 10 trimmed characters or fewer is not saved. The draft object is still
            // created, but only its content is set, not the title or images.
            if (content.trim().length() > 10) {  //内容大于10个字才保存草稿
                mDraft.setContent(content);
                TopicDraftDao.getInstance().updateDraft(mDraft);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs selectPicFromLocal again whether or not the permission was granted. Without the
        // grant it falls back to the document picker.
        if (requestCode == RC_PERMISSION_SELECT_PHOTO){
            selectPicFromLocal();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ADD_IMAGE && resultCode == Activity.RESULT_OK) {
            // The in-app list returns the complete selection, so it replaces the current list
            // instead of being appended to it.
            images.clear();
            List<String> selectedImages = (List<String>) data.getSerializableExtra("selectedImages");
            images.addAll(selectedImages);
            // The null add slot is added back only when fewer than nine images are selected. The
            // counter uses the selection size, so the slot is never counted.
            if (images.size() < 9) {
                images.add(null);
            }
            imageAdapter.notifyDataSetChanged();
            tvImageCount.setText(selectedImages.size() + "/9");
        } else if (requestCode == REQUEST_SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            List<Uri> uris = new ArrayList<Uri>();
            // When several items are picked they arrive in ClipData, and a single pick arrives in
            // getData. Items with no Uri are skipped.
            if (data.getClipData()!= null) {
                ClipData clipData = data.getClipData();
                ClipData.Item item;
                Uri uri;
                for (int i = 0, count = clipData.getItemCount(); i < count; i++) {
                    item = clipData.getItemAt(i);
                    uri = item.getUri();
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            }else if (data.getData() != null){
                uris.add(data.getData());
            }

            List<String> deleteAfterUploadImgPaths = new ArrayList<String>();
            String path;
            int index = 0;
            for (Uri uri : uris) {
                // Each Uri is copied to a private cache file named with the current time plus a
                // running index, so files from one pick stay distinct even when the timestamp
                // repeats.
                path = ConstantsUtil.IMAGE_CACHE_DIR + "deleteAfterUpload"
                        + System.currentTimeMillis() + "_" + (index++) + ".jpg";
                FileUtil.writeUriToPrivateFile(uri, path);
                deleteAfterUploadImgPaths.add(path);
            }

            //所选图片已复制到缓存目录,使用复制后的路径
            images.addAll(deleteAfterUploadImgPaths);
            images.remove(null);
            // Extra images are trimmed from the end, so the newest picks are dropped first. For
            // example, seven images plus a slot, plus four picks, gives eleven paths after the
            // null is removed, which is trimmed to nine, and then no slot is added back.
            if (images.size() > 9) {
                MethodsUtil.showToast("最多添加9张图片");
                while (images.size() > 9) {
                    images.remove(images.size() - 1);
                }
            }
            if (images.size() < 9) {
                images.add(null);
            }
            imageAdapter.notifyDataSetChanged();
            // The display count subtracts one when the last entry is the add slot. In the example
            // above it shows "9/9".
            tvImageCount.setText((images.get(images.size() - 1) == null
                    ? images.size() - 1 : images.size()) + "/9");
        } else if (requestCode == REQUEST_CODE_ADD_BOOK && resultCode == Activity.RESULT_OK) {
            // Replaces the book chosen earlier, which then becomes the bookId sent by doPublish.
            mBook = (ModelBook) data
                    .getSerializableExtra(BOOK);
            tvBookName.setText("《" + mBook.getBookName() + "》");
        }
    }
}
