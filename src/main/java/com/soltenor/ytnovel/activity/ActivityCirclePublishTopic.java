/*
 * Lets a user compose and publish a topic to a circle. The post holds text capped by the chosen
 * topic type's word count, up to nine images, optional vote items and a can-copy flag. The
 * ActivityFrame hooks run first: initValues, initViews, setValuesForViews, setListeners,
 * setAdapters and initOver prepare defaults, views and handlers. Publishing goes from the publish
 * button's checks to checkImage, then uploadImage through QiNiuUploadCircleImage when images
 * exist, then doPublish through HttpAddCircleTopic. The images list is shared by the grid adapter,
 * the picker results and deleteImage. onPause saves the text as a draft unless publishing
 * succeeded.
 */
package com.soltenor.ytnovel.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSnsAddImageList;
import com.soltenor.ytnovel.asynctask.HttpAddCircleTopic;
import com.soltenor.ytnovel.asynctask.HttpGetQiniuUploadToken;
import com.soltenor.ytnovel.asynctask.HttpGetSexWords;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.dbs.TopicDraftDao;
import com.soltenor.ytnovel.imageselects.ActivityLocalSmallImageList;
import com.soltenor.ytnovel.imageuploads.QiNiuUploadCircleImage;
import com.soltenor.ytnovel.manager.NetworkManager;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.model.ModelTopicDraft;
import com.soltenor.ytnovel.model.ModelTopicType;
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
 * 圈子发布主题
 */
public class ActivityCirclePublishTopic extends ActivityFrame{

    private MyGridView imageGridView;
    private AdapterSnsAddImageList imageAdapter;
    /**
     * Selected local image paths shown by the grid. A trailing null stands for the add-image cell,
     * so images.get(0)==null means no image is chosen yet.
     */
    private List<String> images;
    private TextView tvImageCount;
    private View llImageCount;
    private EditText etContent;

    private TextView tvWordCount;

    /**
     * tvCanCopy's tag holds "1" or "0" as the can-copy state. Its check icon is kept in step with
     * the tag, and doPublish sends 1 or 0 from it.
     */
    private TextView tvType,tvCanCopy;

    /**
     * Intent extra key for the ModelCircle passed by the caller; doPublish reads its id, so
     * callers must supply it.
     */
    public static final String CIRCLE = "circle";
    private ModelCircle mCircle;
    /**
     * Currently chosen type. Its word count sets the input limit, and id 9 is the type for which
     * vote rows are shown and collected.
     */
    private ModelTopicType topicType;

    public static final int REQUEST_CODE_SELECT_TYPE = 275;
    public static final int RC_PERMISSION_SELECT_PHOTO = 1025;
    /**
     * Latest publish request. Response callbacks compare their task with this field, so a response
     * from a cancelled request is ignored.
     */
    private HttpAddCircleTopic mAddTopicTask;

    private View llVoteCount;
    private TextView tvVoteCount;

    private LinearLayout llVoteItem;
    private Button btnAddNewItem;
    /**
     * One EditText per vote row, in display order; used to number the hints and to join the vote
     * items.
     */
    private List<EditText> ets;

    private Button btnDraft;

    /**
     * Created on the first pause without a successful publish. An id above zero marks a stored
     * draft that is deleted once publishing succeeds.
     */
    private ModelTopicDraft mDraft;

    public static final int REQUEST_SELECT_PHOTO = 274;//系统文档选择器选择图片的请求码


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_player_activity_write_topic);
    }

    @Override
    protected void initValues() {
        mCircle = (ModelCircle) getIntent().getSerializableExtra(CIRCLE);
        ets = new ArrayList<>();
        // Default type "其它" (id 1, 2500-character cap), used until the user picks another type.
        topicType = new ModelTopicType();
        topicType.setId(1);
        topicType.setName("其它");
        topicType.setReadDes("");
        topicType.setWriteDes("禁止发布涉黄、骂人、撕逼、反动等违规内容");
        topicType.setWordCount(2500);
        images = new ArrayList<>();
        // A single null seeds the grid, so it starts with only the add cell.
        images.add(null);
        imageAdapter = new AdapterSnsAddImageList(images, mActivityFrame);
    }

    @Override
    protected void initViews() {
        tvCanCopy = (TextView)findViewById(R.id.tvCanCopy);
        etContent = (EditText) findViewById(R.id.etContent);
        tvWordCount = (TextView) findViewById(R.id.tvWordCount);
        btnDraft = (Button)findViewById(R.id.btnDraft);
        btnAddNewItem = (Button)findViewById(R.id.btnAddNewItem);

        llVoteItem = (LinearLayout)findViewById(R.id.llVoteItem);
        llVoteCount = findViewById(R.id.llVoteCount);
        tvVoteCount = (TextView)findViewById(R.id.tvVoteCount);
        tvType = (TextView) findViewById(R.id.tvType);
        tvImageCount = (TextView)findViewById(R.id.tvImageCount);
        imageGridView = (MyGridView)findViewById(R.id.imageGridView);
        llImageCount = findViewById(R.id.llImageCount);
    }

    @Override
    protected void setValuesForViews() {
        if(topicType==null){//竟然异常了，那就退出了呗,反正需要参数
            return;
        }
        btnRight.setText("发 布");
        btnRight.setVisibility(View.VISIBLE);
        tvTitle.setText("发布圈子动态");
        etContent.requestFocus();//自动获得焦点
        tvType.setText("分类："+topicType.getName());
        etContent.setHint(topicType.getWriteDes()+"");
        // The LengthFilter truncates input beyond the type's cap, for example 2500 for the default
        // type. It is reapplied on every type switch because onActivityResult calls this method
        // again.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(topicType.getWordCount())});//最大字数为所选分类的字数
        tvWordCount.setText(etContent.length()+"/"+topicType.getWordCount());

        BusinessUtil.setButtonBackground(btnAddNewItem);
        // The tag is null only on the first call, so the can-copy box starts checked and later
        // calls keep the user's choice.
        if(tvCanCopy.getTag()==null) {
            tvCanCopy.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(),0,0,0);
            tvCanCopy.setTag("1");
        }
    }

    @Override
    protected void setListeners() {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads topicType at change time, so after a type switch the counter's denominator
                // follows the new type.
                tvWordCount.setText(etContent.length()+"/"+topicType.getWordCount());
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String myContent = etContent.getText().toString();
                // A text-only post needs at least five characters, while a post with an image
                // needs at least one. For example, "abc" is rejected with no image and accepted
                // with one.
                if(myContent.length()<5 && images.get(0) == null){
                    MethodsUtil.showToast("内容不能少于5个字哦");
                    return;
                }else if(myContent.length()<=0 && images.get(0) != null){
                    MethodsUtil.showToast("内容不能为空哦");
                    return;
                }
                // The sensitive-word check runs before confirmation. On a hit, the matched range
                // from getStartPos to getEndPos is selected in the field and publishing stops.
                ModelIllegalPos findSen = BusinessUtil.checkIllegalContent(etContent.getText().toString());
                if(findSen!=null){
                    etContent.clearFocus();
                    etContent.requestFocus();
                    etContent.setSelection(findSen.getStartPos(),findSen.getEndPos());
                    String msg = "内容中含有'"+findSen.getKeyword()+"'等敏感词,无法发布,请先修改!";
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示",msg,"知道了",null,true);
                    return;
                }
                // Only the confirm button continues into checkImage; cancel just closes the
                // dialog.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n检查好了吗?确定要发布了吗?\n", "取消", null, "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkImage();
                            }
                        }, true);
            }
        });

        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the null add cell reacts; taps on chosen images do nothing here.
                if(images.get(i)==null){
                    List<ModelPermission> ps = new ArrayList<>();
                    ModelPermission p = new ModelPermission();
                    p.setTitle("存储权限");
                    p.setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    p.setPrompt("读取图片需要此权限");
                    ps.add(p);
                    // When this returns false, selectPicFromLocal can still run later from
                    // onRequestPermissionsResult under RC_PERMISSION_SELECT_PHOTO.
                    if(BusinessUtil.showPermissionPromptDialog(mActivityFrame,ps,RC_PERMISSION_SELECT_PHOTO)){
                        selectPicFromLocal();
                    }
                }
            }
        });

        findViewById(R.id.llType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivityFrame,ActivityCircleSelectTopicType.class);
                // The chosen type comes back in the REQUEST_CODE_SELECT_TYPE branch of
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
            }
        });

        btnDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivityFrame,ActivityTopicDraftList.class);
                startActivity(intent);
            }
        });

        btnAddNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addVoteItem();
            }
        });

        tvCanCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the tag between "0" and "1" and swaps the icon to match.
                if(tvCanCopy.getTag().equals("0")){
                    tvCanCopy.setTag("1");
                    tvCanCopy.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(),0,0,0);
                }else{
                    tvCanCopy.setTag("0");
                    tvCanCopy.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(),0,0,0);
                }
            }
        });
    }

    @Override
    protected void setAdapters() {
        imageGridView.setAdapter(imageAdapter);
    }

    @Override
    protected void initOver() {
        // Fetches the upload token and the sensitive-word list as soon as the screen is ready,
        // ahead of any upload or content check.
        HttpGetQiniuUploadToken.runTask(false, true, null);
        HttpGetSexWords.runTask();
    }

    /**
     * 从本地选择图片
     */
    private void selectPicFromLocal() {
        // There are three paths. With the permission on SDK 29, or without the permission, the
        // system document picker opens and returns under REQUEST_SELECT_PHOTO. With the permission
        // on any other SDK, the in-app list opens with the current selection and returns under
        // REQUEST_CODE_ADD_IMAGE.
        if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
            if(BusinessUtil.getSdkInt()==29) {//android10使用系统文档选择器
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    this.startActivityForResult(intent, REQUEST_SELECT_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                    MethodsUtil.showToast("无法打开图片选择器");
                }
            }else {
                Intent intent = new Intent(mActivityFrame, ActivityLocalSmallImageList.class);
                // Nulls are stripped so only real paths go over as the preselection.
                List<String> myImages = new ArrayList<>();
                for (String s : images) {
                    if (s != null) {
                        myImages.add(s);
                    }
                }
                intent.putExtra("selectedImages", (Serializable) myImages);
                // Matches the nine-image cap that onActivityResult and the "/9" counters enforce.
                int limit = 9;
                intent.putExtra("limit", limit);//最多只能选limit张图片
                startActivityForResult(intent, REQUEST_CODE_ADD_IMAGE);
            }
        }else{//权限被禁止时用系统文档选择器读取图片
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                this.startActivityForResult(intent, REQUEST_SELECT_PHOTO);
            } catch (Exception e) {
                e.printStackTrace();
                MethodsUtil.showToast("无法打开图片选择器");
            }
        }
    }

    /**
     * 删除图片
     * @param image
     */
    public void deleteImage(String image) {
        // Removes the first equal path, then makes sure a trailing null add cell exists. Example:
        // [a,b,c,null] minus b gives [a,c,null] and shows 2/9. Nine paths minus one leaves eight
        // with a non-null last entry, so a null is appended and 8/9 is shown.
        images.remove(image);
        int size = images.size();
        if(size==0){
            images.add(null);
        }else if(images.get(size-1)!=null){
            images.add(null);
        }
        size = images.size();
        // The count leaves out the trailing add cell.
        if(images.get(size-1)==null){
            tvImageCount.setText((size-1)+"/9");
        }else{
            tvImageCount.setText(size+"/9");
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Set when the upload progress dialog is cancelled and reset at the start of each publish, so
     * a cancelled upload does not go on to doPublish.
     */
    private boolean isCancelPublish;
    /**
     * 检查图片
     */
    private void checkImage() {
        String voteItems = null;
        // Only type 9 collects vote items, joined with ":;:". For example, rows "Yes" and "No"
        // give "Yes:;:No". Any row blank after trimming aborts. For other types voteItems stays
        // null.
        if(topicType.getId()==9){
            voteItems = "";
            for (EditText et : ets) {
                if(et.getText().toString().trim().length()==0){
                    MethodsUtil.showToast("不能有内容为空的投票项");
                    return;
                }
                if(voteItems.length()==0){
                    voteItems = et.getText().toString();
                }else{
                    voteItems += (":;:"+et.getText().toString());
                }
            }
        }
        // The network check comes after vote validation, so field errors are reported first.
        if(!NetworkManager.checkNetworkAvailable(mActivityFrame)){
            MethodsUtil.showToast("请检查网络");
            return;
        }
        List<String> localImages = new ArrayList<>();
        for (String s : images) {
            if(s!=null){
                localImages.add(s);
            }
        }
        isCancelPublish = false;
        // With no images, doPublish gets a null display list and an empty save string.
        if(localImages.size()>0){
            uploadImage(localImages, voteItems);
        }else {
            doPublish(null, "", voteItems);
        }
    }

    /**
     * 上传图片
     * @param localImages 本地图片list
     */
    private void uploadImage(List<String> localImages, String finalVoteItems) {
        // Every file is checked before the upload starts, so one missing file aborts the whole
        // publish.
        for (String s : localImages) {//务必判断本地图文是否存在【可能用户倔强的把手机里原图删了】
            if(!new File(s).exists()){
                DialogUtil.showOneButtonDialog(mActivityFrame,"提示","\n选择的图片不存在或无法访问\n","知道了",null,true);
                return;
            }
        }
        showProgressDialog("正在上传图片...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancelPublish=true;
            }
        });
        // On success the dialog closes and publishing continues unless the user cancelled
        // meanwhile. On failure only the dialog closes, leaving the user on the screen. Progress
        // text updates the dialog while it exists.
        new QiNiuUploadCircleImage(localImages, mActivityFrame, new QiNiuUploadCircleImage.UploadPictureListener() {
            @Override
            public void uploadSuccess(List<String> uploadUrls4Show, String uploadUrls4Save) {
                dismissProgressDialog();
                if(!isCancelPublish) {
                    doPublish(uploadUrls4Show, uploadUrls4Save, finalVoteItems);
                }
            }

            @Override
            public void uploadFailed() {
                dismissProgressDialog();
            }

            @Override
            public void uploadProgress(String text) {
                if(mProgressDialog!=null) {
                    mProgressDialog.setMessage(text);
                }
            }
        }).startUpload();
    }

    /**
     * 发布
     *
     * @param uploadUrls4Show 显示的图片路径
     * @param uploadUrls4Save 保存到数据库的图片路径
     */
    private void doPublish(List<String> uploadUrls4Show, String uploadUrls4Save, String voteItems) {
        // Cancelling this dialog clears mAddTopicTask, which makes each callback below ignore a
        // later response.
        showProgressDialog("正在提交数据,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mAddTopicTask = null;
            }
        });
        String allContent = etContent.getText().toString();
        // The can-copy flag is sent as 1 when the tag is "1", else 0.
        mAddTopicTask = HttpAddCircleTopic.runTask(tvCanCopy.getTag().equals("1")?1:0,mCircle.getId(), allContent, uploadUrls4Show, uploadUrls4Save, topicType.getId(), voteItems,
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
                        // Ignores the response if the activity is finishing or it belongs to a
                        // task other than the current one.
                        if(isFinishing() || mAddTopicTask!=task){
                            return;
                        }
                        MethodsUtil.hideKeybord(mActivityFrame);
                        dismissProgressDialog();
                        Intent intent = new Intent();
                        setResult(RESULT_OK,intent);
                        // Set before finish() so the following onPause deletes the stored draft
                        // instead of saving the text again.
                        publishSuccess=true;
                        finish();
                        MethodsUtil.showToast("发布成功");
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        if(isFinishing() || mAddTopicTask!=task){
                            return;
                        }
                        dismissProgressDialog();
                        // Only a non-empty server message is shown; otherwise the failure ends
                        // quietly once the dialog is closed.
                        if(failed!=null && failed.getValue()!=null && failed.getValue().length()>0){
                            DialogUtil.showOneButtonDialog(mActivityFrame,"提示",failed.getValue(),"知道了",null,true);
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if(isFinishing() || mAddTopicTask!=task){
                            return;
                        }
                        dismissProgressDialog();
                        if(e!=null) {
                            // The message carries the exception's class, as String.valueOf
                            // produces it, for example "class java.net.SocketTimeoutException".
                            String msg = "发布失败,"+String.valueOf(e.getClass());
                            DialogUtil.showOneButtonDialog(mActivityFrame,"提示",msg,"知道了",null,true);
                        }
                    }

                    // Left empty; this screen handles success in the two-argument overload above.
                    @Override
                    public void responseSuccess(String value) {

                    }
                });
    }

    private boolean publishSuccess;

    @Override
    protected void onPause() {//只要是onPause且未发布就保存草稿
        super.onPause();
        // After success, a stored draft (id above zero) is deleted. Otherwise the text is saved
        // only when its trimmed length exceeds 10, so 10 characters are not saved and 11 are.
        // mDraft is reused, so repeated pauses update the same draft object.
        if(publishSuccess){
            if(mDraft!=null && mDraft.getId()>0){//草稿已发布
                TopicDraftDao.getInstance().delete(mDraft.getId());
            }
        }else{
            if(mDraft==null){
                mDraft = new ModelTopicDraft();
            }
            String des = etContent.getText().toString();
            if(des.trim().length()>10) {//只存大于10个字的草稿哦!
                mDraft.setContent(des);
                TopicDraftDao.getInstance().updateDraft(mDraft);
            }
        }
    }

    private void addVoteItem() {
        final View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_item_sns_edit_vote,null);
        EditText et = view.findViewById(R.id.etContent);
        // The row's EditText is kept as the view's tag so the delete handler can remove the
        // matching entry from ets.
        view.setTag(et);
        ets.add(et);
        ImageView ivDelete = view.findViewById(R.id.ivDelete);

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llVoteItem.removeView(view);
                ets.remove(view.getTag());
                updateEditTextHint();
                // Rows are inserted before the last child of llVoteItem, and that child is not
                // counted, hence the minus one.
                tvVoteCount.setText(llVoteItem.getChildCount()-1+"/10");
            }
        });
        // Inserting at getChildCount()-1 keeps the existing last child at the end.
        llVoteItem.addView(view,llVoteItem.getChildCount()-1);
        // After the first two rows are inserted, the count is at most 3 (two rows plus the
        // trailing child). Those rows get no delete icon, so at least two vote rows always remain;
        // later rows can be deleted.
        if(llVoteItem.getChildCount()<=3){
            ivDelete.setVisibility(View.GONE);
        }else{
            ivDelete.setVisibility(View.VISIBLE);
        }
        updateEditTextHint();
        tvVoteCount.setText(llVoteItem.getChildCount()-1+"/10");
    }

    private void updateEditTextHint(){
        int i=0;
        for (EditText et : ets) {
            ++i;
            et.setHint(i+".");
        }
        // Eleven children means ten vote rows plus the trailing child, the "/10" limit, so the add
        // button hides.
        if(llVoteItem.getChildCount()>=11){
            btnAddNewItem.setVisibility(View.GONE);
        }else{
            btnAddNewItem.setVisibility(View.VISIBLE);
        }
    }

    //__________________________________________________________ 系统回调________________________________________________________

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after the permission prompt. selectPicFromLocal checks the permission again and
        // uses the document picker if it was denied.
        if (requestCode == RC_PERMISSION_SELECT_PHOTO) {
            selectPicFromLocal();
        }
    }

    public static final int REQUEST_CODE_ADD_IMAGE = 273;//添加图片的请求码

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode== REQUEST_CODE_ADD_IMAGE && resultCode== RESULT_OK){
            // The in-app list returns the full selection, so the list is replaced rather than
            // merged.
            images.clear();
            List<String> selectedImages = (List<String>) data.getSerializableExtra("selectedImages");
            images.addAll(selectedImages);
            if(images.size()<9) {
                images.add(null);
            }
            imageAdapter.notifyDataSetChanged();
            tvImageCount.setText(selectedImages.size()+"/9");
        }else if(requestCode==REQUEST_SELECT_PHOTO && resultCode==RESULT_OK){
            List<Uri> selectedImages = new ArrayList<>();
            // A multiple selection arrives as ClipData and a single one through getData; items
            // with a null URI are skipped.
            if(data.getClipData()!=null){
                ClipData clipData = data.getClipData();
                int count = clipData.getItemCount();
                for (int index = 0; index < count; index++) {
                    Uri tempUri = clipData.getItemAt(index).getUri();
                    if(tempUri!=null){//从相册、云服务选到了图片
                        selectedImages.add(tempUri);
                    }
                }
            }else{
                if(data.getData()!=null){//相册或云服务选择选择一种图片
                    selectedImages.add(data.getData());
                }
            }
            List<String> paths = new ArrayList<>();
            int i=0;
            for (Uri uri : selectedImages) {//根据uri转成path。先写入缓存文件夹，再显示
                // Each URI is copied to a cache file named from the current time and its index, so
                // files from one batch get distinct names.
                String path=ConstantsUtil.IMAGE_CACHE_DIR+"deleteAfterUpload"+System.currentTimeMillis()+"_"+i+".jpg";
                FileUtil.writeUriToPrivateFile(uri,path);
                paths.add(path);
                i++;
            }
            images.addAll(paths);
            // Removes the old add-cell null, which now sits before the newly appended paths.
            images.remove(null);
            // Trims from the end, dropping the newest paths. For example, 7 existing plus 4 new
            // gives 11, and the last 2 are removed.
            if(images.size()>9){
                MethodsUtil.showToast("最多添加9张图片");
                while (true) {
                    if (images.size() > 9) {
                        images.remove(images.size()-1);
                    }else{
                        break;
                    }
                }
            }
            if(images.size()<9) {
                images.add(null);
            }
            imageAdapter.notifyDataSetChanged();
            //末尾的添加按钮占位不计入图片数
            int imageCount = images.get(images.size()-1)==null ? images.size()-1 : images.size();
            tvImageCount.setText(imageCount+"/9");
        }else if(requestCode==REQUEST_CODE_SELECT_TYPE && resultCode==RESULT_OK){//选择类型的返回码
            ModelTopicType newType = (ModelTopicType) data.getSerializableExtra("type");
            // Picking the same type does nothing. A switch is refused when the text is longer than
            // the new type's cap.
            if(newType.getId()!=topicType.getId()) {//同一种类型无需切换
                int contentLength = etContent.getText().toString().length();
                if (contentLength > newType.getWordCount()) {//已输入的字数大于新分类的最大字数,尝试切换类型失败
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "切换失败,输入框的字数大于所选分类的最大字数,请减少输入框字数后再试.", "知道了", null, true);
                }else{
                    // Leaving type 9 hides the vote section. Entering it shows the section and
                    // adds two rows if only the trailing child exists. Rows hidden this way stay
                    // in ets, but checkImage reads them only while the type id is 9.
                    if (topicType.getId() == 9) {
                        llVoteCount.setVisibility(View.GONE);
                        llVoteItem.setVisibility(View.GONE);
                    }else if (newType.getId() == 9) {
                        llVoteCount.setVisibility(View.VISIBLE);
                        llVoteItem.setVisibility(View.VISIBLE);
                        if(llVoteItem.getChildCount()==1) {
                            addVoteItem();
                            addVoteItem();
                        }
                    }
                    topicType = newType;
                    // Reapplies the type label, hint, length filter and counter for the new type.
                    setValuesForViews();
                }
            }
        }

    }

}
