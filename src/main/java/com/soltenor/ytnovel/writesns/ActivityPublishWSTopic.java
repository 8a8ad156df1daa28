/*
 * Screen for writing and publishing a post to the writing discussion area, with up to nine images,
 * an optional inserted link and a copy-allowed toggle. Pressing the title-bar button checks the
 * text length and sensitive words and asks for confirmation. checkImage then collects the real
 * image paths, uploadImage sends them through QiNiuUploadImage, and doPublish submits the text and
 * the uploaded pictures through HttpAddWSTopic. The images list is shared by the grid adapter,
 * both pickers and deleteImage; it holds the chosen paths followed by one null placeholder for the
 * add cell while fewer than nine are present. Unpublished text is saved as a draft in onPause, and
 * the stored draft is deleted once publishing succeeds.
 */
package com.soltenor.ytnovel.writesns;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.NetworkManager;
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

public class ActivityPublishWSTopic extends ActivityFrame
{
    /**
     * Intent extra key for the post kind; initValues reads the same literal "type". Going by the
     * titles set in setValuesForViews, 0 means an experience-sharing post and any other value a
     * help request.
     */
    public static final String TYPE = "type";
    /**
     * Request code for the in-app multi-image list; its result replaces the whole images list.
     */
    public static final int REQUEST_CODE_ADD_IMAGE = 273;
    /**
     * Evaluates to 1025; onRequestPermissionsResult matches it to reopen the picker after the
     * storage permission prompt.
     */
    public static final int RC_PERMISSION_SELECT_PHOTO = 1+(1<<10);
    /**
     * Request code for the system document picker; its result is copied into private files and
     * appended to images.
     */
    public static final int REQUEST_SELECT_PHOTO = 275;


    private MyGridView imageGridView;
    /**
     * Renders images; every change to that list here is followed by notifyDataSetChanged on this
     * adapter.
     */
    private AdapterSnsAddImageList imageAdapter;

    private EditText etContent;
    /**
     * Acts as a checkbox whose tag holds "1" or "0"; doPublish sends 1 or 0 from it as the first
     * argument of HttpAddWSTopic.runTask.
     */
    private TextView tvCanCopy;
    private TextView tvWordCount,tvImageCount;
    private Button btnDraft;
    private ImageView ivAddLink;

    private int mType;
    /**
     * Set to 1 by the link dialog and never cleared here; doPublish also requires the text to
     * still contain the link marker.
     */
    private int isHtml;//1表示内容含有html

    /**
     * Selected image paths plus a trailing null placeholder while fewer than nine, so
     * images.get(0)==null means no image is selected.
     */
    private List<String> images;
    /**
     * Raised when the upload progress dialog is cancelled, so a late upload success does not
     * publish; checkImage resets it at the start of each attempt.
     */
    private boolean isCancelPublish;
    private boolean publishSuccess;//发布成功

    /**
     * The in-flight publish request; callbacks compare their task against it and return early on a
     * mismatch, so nulling it on cancel turns any later response into a no-op.
     */
    private HttpAddWSTopic mAddTopicTask;
    /**
     * Created lazily in onPause and reused on later pauses, so repeated pauses update one draft
     * object.
     */
    private ModelTopicDraft mDraft;

    @Override
    protected void setMyContentView()
    {
        setContentView(R.layout.yt_writesns_activity_write_topic);
    }

    @Override
    protected void initValues()
    {
        this.mType= getIntent().getIntExtra("type",0);
        images=new ArrayList<String>();

        // Initial placeholder that the grid shows as the add cell.
        images.add(null);
        imageAdapter=new AdapterSnsAddImageList(images, mActivityFrame);
    }

    @Override
    protected void initViews()
    {
        tvCanCopy=findViewById(R.id.tvCanCopy);
        etContent = (EditText) findViewById(R.id.etContent);
        tvWordCount = (TextView) findViewById(R.id.tvWordCount);
        btnDraft= (Button) findViewById(R.id.btnDraft);
        ivAddLink=findViewById(R.id.ivAddLink);
        tvImageCount=findViewById(R.id.tvImageCount);
        imageGridView=findViewById(R.id.imageGridView);
    }

    @Override
    protected void setValuesForViews()
    {
        btnRight.setText("发 布");
        btnRight.setVisibility(View.VISIBLE);
        if(mType==0)
        {
            tvTitle.setText("发布经验分享");
        }
        else
        {
            tvTitle.setText("发布求助");
        }

        etContent.requestFocus();
        etContent.setHint("1，写作讨论区只能发布写作相关的帖子\n2，写作无关的一律删除"
                + "\n3，被设置为精华的帖子奖励10阅币");
        // Shows the character count against 5000; the number is only displayed, and nothing here
        // stops longer text.
        tvWordCount.setText(etContent.length()+"/5000");

        // The link button stays visible only for two fixed user ids; for everyone else it is
        // hidden.
        if(AccountManager.getInstance().getUserInfo().getId()!=4 &&
                AccountManager.getInstance().getUserInfo().getId()!=93350)
        {
            ivAddLink.setVisibility(View.GONE);
        }

        tvCanCopy.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(),0,0,0);
        // Starts the copy toggle checked, matching the selected icon set just above.
        tvCanCopy.setTag("1");
    }

    @Override
    protected void setListeners()
    {
        etContent.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Runs after every edit, including the setText done by the link dialog.
                tvWordCount.setText(etContent.length()+"/5000");
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content=etContent.getText().toString();
                // With no image (the first entry is the placeholder), at least 20 characters are
                // needed; with images, any non-empty text passes. Example: 5 characters and one
                // image pass both checks.
                if (content.length() < 20&&images.get(0)==null) {
                    MethodsUtil.showToast("内容不能少于20个字哦");
                    return;
                }
                if (content.length()<=0 && images.get(0)!=null) {
                    MethodsUtil.showToast("内容不能为空哦");
                    return;
                }
                // Returns the first sensitive word found, with its start and end offsets, or null
                // when the text passes.
                ModelIllegalPos modelIllegalPos=BusinessUtil.checkIllegalContent(etContent.getText().toString());
                if(modelIllegalPos!=null)
                {
                    //选中关键词
                    etContent.clearFocus();
                    // Focus is taken back before setSelection so the keyword range is highlighted
                    // in the editor while the dialog explains it.
                    etContent.requestFocus();
                    etContent.setSelection(modelIllegalPos.getStartPos(),modelIllegalPos.getEndPos());
                    String note="内容中含有'"+modelIllegalPos.getKeyword()+"'等敏感词,无法发布,请先修改!";
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", note, "知道了", null, true);
                    return;
                }

                // Only the confirm button goes on to checkImage; cancel just closes the dialog.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n检查好了吗?确定要发布了吗?\n", "取消", null, "确定",
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        checkImage();
                    }
                }, true);
            }
        });
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only the placeholder cell reacts; taps on real images do nothing here, and
                // removal is done by deleteImage.
                if(images.get(position)==null)
                {
                    List<ModelPermission> permissions=new ArrayList<>();
                    ModelPermission modelPermission=new ModelPermission();
                    modelPermission.setTitle("存储权限");
                    modelPermission.setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    modelPermission.setPrompt("读取图片需要此权限");
                    permissions.add(modelPermission);
                    // When this returns true the picker opens at once; otherwise it opens from
                    // onRequestPermissionsResult once a result with RC_PERMISSION_SELECT_PHOTO
                    // arrives.
                    boolean result=BusinessUtil.showPermissionPromptDialog(mActivityFrame, permissions,
                            RC_PERMISSION_SELECT_PHOTO);
                    if(result)
                    {
                        selectPicFromLocal();
                    }
                }
            }
        });
        btnDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mActivityFrame, ActivityTopicDraftList.class);
                startActivity(intent);
            }
        });
        ivAddLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddLinkDialog();
            }
        });
        tvCanCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag flips between "0" and "1" with the icon kept in step, so doPublish reads
                // the state from the tag alone.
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
    protected void setAdapters()
    {
        imageGridView.setAdapter(imageAdapter);
    }

    @Override
    protected void initOver()
    {
        // Starts two background requests once the screen is built; nothing in this class reads
        // their results.
        HttpGetQiniuUploadToken.runTask(false, true, null);
        HttpGetSexWords.runTask();
    }

    /**
     * With storage read permission on SDK level Q it uses the system document picker with multiple
     * selection. On other levels it uses the in-app list, seeded with the current paths and a
     * limit of 9. Without the permission it falls back to the system picker. Both system-picker
     * branches catch launch failures and show a toast.
     */
    private void selectPicFromLocal()
    {
        if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)
        {
            if(BusinessUtil.getSdkInt()==Build.VERSION_CODES.Q)
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("image/*");//"image/jpeg 、image/png等的类型"
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);//可以多选
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, REQUEST_SELECT_PHOTO);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    MethodsUtil.showToast("无法打开图片选择器");
                }
            }
            else
            {
                Intent intent = new Intent(mActivityFrame, ActivityLocalSmallImageList.class);
                List<String> temp=new ArrayList<>();
                // The placeholder is left out so the list receives only real paths.
                for(String oneImage:images)
                {
                    if(oneImage!=null)temp.add(oneImage);
                }
                intent.putExtra("selectedImages", (Serializable)temp);
                intent.putExtra("limit", 9);
                startActivityForResult(intent, REQUEST_CODE_ADD_IMAGE);
            }
        }
        else
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/*");//"image/jpeg 、image/png等的类型"
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);//可以多选
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_SELECT_PHOTO);
            }catch(Exception e)
            {
                e.printStackTrace();
                MethodsUtil.showToast("无法打开图片选择器");
            }
        }
    }
    /**
     * Removes the first entry equal to path, restores the trailing placeholder if the last entry
     * is now an image, and shows the count without the placeholder. Example: with nine images and
     * no null, deleting one leaves eight, a null is appended and the label reads 8/9; deleting a
     * from [a,b,null] gives [b,null] and 1/9.
     */
    public void deleteImage(String path)
    {
        images.remove(path);
        int index=images.size();
        // Guards the case where the removal left the list empty, so get(index-1) below stays in
        // range.
        if(index==0)
        {
            images.add(null);
        }
        else
        {
            if(images.get(index-1)!=null)
            {
                images.add(null);
            }
        }
        index=images.size();

        if(images.get(index-1)==null)
        {
            tvImageCount.setText((index-1)+"/9");
        }
        else
        {
            tvImageCount.setText((index)+"/9");
        }
        imageAdapter.notifyDataSetChanged();
    }

    //检查图片
    private void checkImage()
    {
        //检测网络状态
        if(!NetworkManager.checkNetworkAvailable(mActivityFrame))
        {
            MethodsUtil.showToast("请检查网络");
            return;
        }

        //检查选择的是否有效
        List<String> list=new ArrayList<>();
        // Drops the placeholder so only real paths are uploaded.
        for(String oneImage:images)
        {
            if(oneImage!=null)
            {
                list.add(oneImage);
            }
        }

        // Cleared before every attempt so a cancel from an earlier upload does not block this one.
        isCancelPublish=false;
        if(list.size()>0)
        {
            uploadImage(list);
        }
        else //不需要图片
        {
            // A text-only post sends no picture list and an empty token straight to doPublish.
            doPublish(null, "", null);
        }
    }
    //通用的上传图片
    private void uploadImage(List<String> list)
    {
        //检查一遍文件是否存在
        for (String file : list)
        {
            // Every path must exist on disk before any upload starts; one missing file aborts the
            // whole publish with a dialog.
            if (!new File(file).exists())
            {
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n选择的图片不存在或无法访问\n", "知道了", null, true);
                return;
            }
        }
        // Cancelling only sets the flag; the upload keeps running and its success is then ignored.
        showProgressDialog("正在上传图片...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isCancelPublish=true;
            }
        });
        new QiNiuUploadImage(list, mActivityFrame, new QiNiuUploadImage.UploadPictureListener()
        {
            @Override
            public void uploadSuccess(List<String> picture, String upToken)
            {
                // The upload dialog is closed before doPublish opens its own; the uploaded picture
                // list and token are passed on unchanged.
                dismissProgressDialog();
                if(!isCancelPublish)
                {
                    doPublish(picture, upToken, null);
                }
            }

            @Override
            public void uploadFailed()
            {
                // Failure just closes the dialog; the post stays on screen for another try.
                dismissProgressDialog();
            }

            @Override
            public void uploadProgress(String progress)
            {
                // Progress text from the uploader replaces the dialog message while the dialog is
                // showing.
                if(mProgressDialog!=null)mProgressDialog.setMessage(progress);
            }
        }).startUpload();
    }
    //发布
    private void doPublish(List<String> picture, String upToken, String videoPath)
    {
        // Cancelling clears mAddTopicTask, so each callback below returns early because its task
        // no longer matches.
        showProgressDialog("正在提交数据,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mAddTopicTask=null;
            }
        });

        String content=etContent.getText().toString();
        int isHtmlTemp=0;
        // HTML mode needs both the flag from the link dialog and the link marker still in the
        // text; only then do newlines become <br>. Example: lines "a" and "b" followed by an
        // inserted link are sent as "a<br>b" plus the link, with 1 as the html argument; if the
        // link was deleted, newlines stay and 0 is sent.
        if(isHtml==1 && content.contains("<a href="))isHtmlTemp=1;
        if(isHtmlTemp==1)
        {
            content=content.replace("\n","<br>");
        }

        // Arguments: the copy flag from the toggle tag, the post type, the text, the uploaded
        // pictures (null when there are none), the upload token and the html flag.
        mAddTopicTask= HttpAddWSTopic.runTask(tvCanCopy.getTag().equals("1")?1:0, mType, content, picture, upToken,
                isHtmlTemp,
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String nothing, HttpRequestBaseTask<String> task) {
                // Ignores responses once the screen is finishing, and responses from a task that
                // was cancelled or replaced.
                if(isFinishing())return;
                if(mAddTopicTask!=task)return;

                MethodsUtil.hideKeybord(mActivityFrame);
                dismissProgressDialog();
                Intent intent = new Intent();
                // RESULT_OK tells the caller that a post was made.
                setResult(Activity.RESULT_OK, intent);

                // Must be set before finish so the onPause that follows deletes the stored draft
                // instead of saving the text again.
                publishSuccess=true;//发布成功
                finish();
                MethodsUtil.showToast("发布成功");
            }
            @Override
            public void responseSuccess(String result)
            {

            }

            @Override
            public void responseFailed(ModelHttpFailed httpFailed, Object reTag)
            {
                if(isFinishing())return;
                if(mAddTopicTask!=reTag)return;

                dismissProgressDialog();
                // Only a non-empty server message is shown; otherwise the progress dialog just
                // closes.
                if (httpFailed != null && httpFailed.getValue() != null && httpFailed.getValue().length() > 0)
                {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", httpFailed.getValue(), "知道了", null,
                            true);
                }
            }

            @Override
            public void responseException(Exception e, Object reTag)
            {
                if(isFinishing())return;
                if(mAddTopicTask!=reTag)return;

                dismissProgressDialog();
                if(e!=null)
                {
                    // The message carries the exception class as printed by Class.toString, such
                    // as "class java.net.SocketTimeoutException", not the exception's own text.
                    String errorMsg="发布失败,"+e.getClass();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", errorMsg, "知道了", null,true);
                }

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker is opened whatever the grant results are; selectPicFromLocal checks the
        // permission again and uses the system document picker when it was refused.
        if(requestCode==RC_PERMISSION_SELECT_PHOTO)
        {
            selectPicFromLocal();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // After a successful publish, the draft is deleted instead of saved again, provided it was
        // stored with a positive id.
        if(publishSuccess)
        {
            if(mDraft!=null && mDraft.getId()>0)
            {
                TopicDraftDao.getInstance().delete(mDraft.getId());
            }
        }
        else
        {
            if(mDraft==null)mDraft=new ModelTopicDraft();
            String content=etContent.getText().toString();
            // Only text longer than 10 characters after trimming is saved; shorter text leaves any
            // earlier draft unchanged. Images are not part of the draft.
            if(content.trim().length()>10)
            {
                mDraft.setContent(content);
                TopicDraftDao.getInstance().updateDraft(mDraft);
            }

        }
    }

    //显示添加链接弹出框
    private void showAddLinkDialog()
    {
        // Builds a custom dialog for a link URL and title; confirming inserts an anchor tag at the
        // cursor and switches the post into HTML mode.
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_writesns_view_dialog_add_link, null);

        // The width is the screen width minus 40 density-scaled units; for example, 1080 px at
        // density 3 gives 1080 - 120 = 960 px.
        int width=MethodsUtil.getScreenWidth()- (int)(MethodsUtil.getScreenDensity()*40.0F);
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        TextView titleView=view.findViewById(R.id.tvTitle);
        titleView.setBackgroundColor(BusinessUtil.getTitleBgColor());


        final EditText etUrl=view.findViewById(R.id.etUrl);
        final EditText etTitle=view.findViewById(R.id.etTitle);

        etUrl.setBackgroundResource(BusinessUtil.getInputBg());
        etTitle.setBackgroundResource(BusinessUtil.getInputBg());

        Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
        Button buttonTwo = (Button) view.findViewById(R.id.buttonTwo);
        buttonTwo.setTextColor(BusinessUtil.getButtonTextColor());

        buttonOne.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        buttonTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                String linkUrl=etUrl.getText().toString();
                String linkTitle=etTitle.getText().toString();
                // Both fields are required; an empty one keeps the dialog open and shows a toast.
                if(linkUrl.length()==0)
                {
                    MethodsUtil.showToast("请输入链接地址");
                    return;
                }
                if(linkTitle.length()==0)
                {
                    MethodsUtil.showToast("请输入标题");
                    return;
                }

                dialog.dismiss();

                String contentOld=etContent.getText().toString();
                // The tag goes in at the selection start, and any selected range is kept after the
                // tag, not replaced. Example: "hello world" with the cursor at 5 becomes "hello<a
                // href=...>title</a> world", with the cursor right after the closing tag.
                String startStr=contentOld.substring(0,etContent.getSelectionStart());
                String endStr=contentOld.substring(etContent.getSelectionStart());
                String content=startStr+ String.format("<a href=\"%s\">%s</a>",linkUrl,linkTitle);
                int selectionIndex=content.length();
                content=content+endStr;
                etContent.setText(content);
                etContent.setSelection(selectionIndex);
                // Sets HTML mode; doPublish still checks that the anchor marker survives in the
                // text.
                isHtml=1;
            }
        });
        dialog.show();
    }


    /**
     * Handles both picker results; other request codes and non-OK results leave images as they
     * are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        if(requestCode==REQUEST_CODE_ADD_IMAGE  && resultCode== Activity.RESULT_OK)
        {
            // The in-app list returns the full selection, so it replaces images, and the
            // placeholder is appended only when there are fewer than nine.
            images.clear();
            List<String> list=(List<String>)data.getSerializableExtra("selectedImages");
            images.addAll(list);
            if(images.size()<9)
            {
                images.add(null);
            }
            imageAdapter.notifyDataSetChanged();
            tvImageCount.setText(list.size()+"/9");
        }
        else if(requestCode==REQUEST_SELECT_PHOTO  && resultCode== Activity.RESULT_OK)
        {
            List<Uri> uriList=new ArrayList<>();
            // Multiple picks arrive in ClipData and a single pick in getData; items without a URI
            // are skipped.
            if(data.getClipData()!=null)
            {
                ClipData clipData= data.getClipData();
                int count=clipData.getItemCount();
                for(int n=0;n<count;n++)
                {
                    Uri uri=clipData.getItemAt(n).getUri();
                    if(uri!=null)
                    {
                        uriList.add(uri);
                    }
                }
            }
            else if(data.getData()!=null)
            {
                uriList.add(data.getData());
            }
            List<String> srcList=new ArrayList<>();
            for(int n=0;n<uriList.size();n++)
            {
                Uri uri=uriList.get(n);

                // Each picked URI is copied into a private cache file; the time plus the index
                // keeps names distinct within one batch, such as ..._0.jpg and ..._1.jpg.
                String fileName=ConstantsUtil.IMAGE_CACHE_DIR+"deleteAfterUpload"+
                        System.currentTimeMillis()+"_"+n+".jpg";
                FileUtil.writeUriToPrivateFile(uri, fileName);
                srcList.add(fileName);
            }
            images.addAll(srcList);
            // Removes the first null, which is the old placeholder now sitting before the new
            // paths.
            images.remove(null);

            // Excess images are trimmed from the end, so the newest picks are dropped. Example:
            // seven images plus four picks make 11, two are removed and the label reads 9/9 with
            // no placeholder.
            if(images.size()>9)
            {
                MethodsUtil.showToast("最多添加9张图片");
                while(images.size()>9)
                {
                    images.remove(images.size()-1);
                }
            }
            //占位的null不计入图片数量
            int imageCount=images.size();
            if(images.size()<9)
            {
                images.add(null);
            }
            imageAdapter.notifyDataSetChanged();
            tvImageCount.setText(imageCount+"/9");
        }
    }
}
