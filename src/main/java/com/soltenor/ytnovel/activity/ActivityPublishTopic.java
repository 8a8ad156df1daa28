/*
 * Lets the user compose and publish a topic post with text, up to nine images, an optional vote
 * and a visibility setting. The ActivityFrame hooks set up the default topic type, the image grid
 * and the listeners. The publish button then runs validation and a confirm dialog, then
 * checkImage, an optional image upload through QiNiuUploadImage, and finally HttpAddTopic inside
 * doPublish. The images list is shared with the grid adapter and is kept ending in a null "add"
 * placeholder while fewer than nine images are chosen. The picker, type and visible-user screens
 * report back through onActivityResult, and onPause either saves or deletes a draft depending on
 * whether publishing succeeded.
 */
package com.soltenor.ytnovel.activity;

import android.Manifest;
import android.app.Dialog;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSnsAddImageList;
import com.soltenor.ytnovel.asynctask.HttpAddTopic;
import com.soltenor.ytnovel.asynctask.HttpGetQiniuUploadToken;
import com.soltenor.ytnovel.asynctask.HttpGetSexWords;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.dbs.TopicDraftDao;
import com.soltenor.ytnovel.imageselects.ActivityLocalSmallImageList;
import com.soltenor.ytnovel.imageuploads.QiNiuUploadImage;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.NetworkManager;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelTopicDraft;
import com.soltenor.ytnovel.model.ModelTopicType;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityPublishTopic extends ActivityFrame {

    /**
     * Request codes that onActivityResult uses to tell apart the in-app image list, the system
     * document picker, the topic type picker and the visible-user picker.
     */
    public static final int REQUEST_CODE_ADD_IMAGE = 273;
    public static final int REQUEST_SELECT_PHOTO = 274; //手机系统自带相册
    public static final int REQUEST_CODE_SELECT_TYPE = 275;
    public static final int REQUEST_CODE_SELECT_AT_USER = 276;
    /**
     * Current topic type; its id, word limit and hint drive the editor, and id 9 turns on the vote
     * items.
     */
    private ModelTopicType topicType; //动态分类
    /**
     * Set when the user cancels the upload progress dialog, so that a later upload success does
     * not go on to publish.
     */
    private boolean isCancelPublish; //是否取消发动态
    /**
     * Latest publish task. Response callbacks compare against it and ignore any other task, and
     * cancelling the progress dialog nulls it so the pending response is dropped.
     */
    private HttpAddTopic mAddTopicTask; //网络任务
    private TextView tvWordCount; //字数
    private TextView tvType;
    private TextView tvImageCount; //图片数量
    private EditText etContent; //内容
    private MyGridView imageGridView; //图片列表
    private AdapterSnsAddImageList imageAdapter; //图片列表适配器
    /**
     * Shared with imageAdapter; holds the chosen paths followed by a null placeholder, which the
     * grid shows as the add cell while fewer than nine images are chosen.
     */
    private List<String> images; //图片列表
    /**
     * Set only by a successful publish response; onPause then deletes the draft instead of saving
     * it.
     */
    private boolean publishSuccess; //是否发布成功
    private Button btnAddNewItem;//添加新的项目
    private Button btnDraft;//草稿箱
    private LinearLayout llVoteItem;
    /**
     * Vote item inputs in display order; their hints are numbered from this order, and checkImage
     * joins their texts in the same order.
     */
    private List<EditText> ets; //投票项输入框
    private View llVoteCount;
    private TextView tvVoteCount;

    private TextView tvTopicVisible;
    private View ivTopicVisible;
    private View scTopicVisible;
    private View llTopicVisible;
    private TextView tvAtUsers;
    private TextView tvCanCopy;
    private View llImageCount;
    /**
     * Visibility chosen in showTopicVisibleDialog: 0 is public, 2 is only self and 3 is selected
     * users; doPublish turns it into isPrivate and the id list.
     */
    private int disable = 0;
    public static final int RC_PERMISSION_SELECT_PHOTO = 0x401;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_player_activity_write_topic);
    }

    @Override
    protected void initValues() {
        ets = new ArrayList<>();
        //默认分类为用户选择的第一个分类
        try {
            topicType = (ModelTopicType) GlobalManager.getInstance().getTopicTypes().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置图片数据
        images = new ArrayList<>();
        // Starts with only the placeholder, so the grid shows a single add cell.
        images.add(null);
        imageAdapter = new AdapterSnsAddImageList(images, mActivityFrame);
        // Clears users picked for an earlier post so that this post's visible-user list starts
        // empty.
        GlobalManager.getInstance().getTopicAtUsers().clear(); //动态可见用户选择标签
    }

    @Override
    protected void initViews() {
        tvTopicVisible = (TextView) findViewById(R.id.tvTopicVisible);
        ivTopicVisible = findViewById(R.id.ivTopicVisible);
        scTopicVisible = findViewById(R.id.scTopicVisible);
        llTopicVisible = findViewById(R.id.llTopicVisible);
        tvAtUsers = (TextView) findViewById(R.id.tvAtUsers);
        tvCanCopy = (TextView) findViewById(R.id.tvCanCopy);
        etContent = (EditText) findViewById(R.id.etContent);
        tvWordCount = (TextView) findViewById(R.id.tvWordCount);
        btnDraft = (Button) findViewById(R.id.btnDraft);
        btnAddNewItem = (Button) findViewById(R.id.btnAddNewItem);
        llVoteItem = (LinearLayout) findViewById(R.id.llVoteItem);
        llVoteCount = (View) findViewById(R.id.llVoteCount);
        tvVoteCount = (TextView) findViewById(R.id.tvVoteCount);
        tvType = (TextView) findViewById(R.id.tvType);
        tvImageCount = (TextView) findViewById(R.id.tvImageCount);
        imageGridView = (MyGridView) findViewById(R.id.imageGridView);

        llImageCount = (View) findViewById(R.id.llImageCount);
    }

    @Override
    protected void setValuesForViews() {
        // Without a type there is no word limit or hint to apply; initOver shows an error and
        // finishes in that case.
        if (topicType == null) return;

        btnRight.setText("发 布");
        btnRight.setVisibility(View.VISIBLE);
        tvTitle.setText("发布动态");

        etContent.requestFocus();
        tvType.setText("分类：" + topicType.getName());
        etContent.setHint(topicType.getWriteDes() + "");

        // The length filter caps typed text at the type's word count. It is reapplied on a type
        // change because onActivityResult calls this method again.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(topicType.getWordCount())});
        tvWordCount.setText(etContent.length() + "/" + topicType.getWordCount());
        BusinessUtil.setButtonBackground(btnAddNewItem);

        //设置默认值
        tvCanCopy.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
        // The tag records the quote/forward toggle as "1" or "0", and doPublish reads it as
        // isCopy. Because this line resets it to "1", the type-change path saves and restores the
        // tag around its call to this method.
        tvCanCopy.setTag("1");

        tvTopicVisible.setVisibility(View.VISIBLE);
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
                // Keeps the counter in "typed/limit" form, e.g. "12/200" with 12 characters typed
                // under a 200 limit.
                tvWordCount.setText(etContent.length() + "/" + topicType.getWordCount());
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = etContent.getText().toString();
                // images.get(0) is null only when no image is chosen, because the placeholder then
                // sits first. Text-only posts need at least 5 characters, while posts with images
                // need just one.
                if (s.length() < 5 && images.get(0) == null) {
                    MethodsUtil.showToast("内容不能少于5个字哦");
                    return;
                } else if (s.length() <= 0 && images.get(0) != null) {
                    MethodsUtil.showToast("内容不能为空哦");
                    return;
                }
                // On a match, the keyword's range is selected in the editor so the user can find
                // and change it, and publishing stops there.
                ModelIllegalPos modelIllegalPos = BusinessUtil.checkIllegalContent(etContent.getText().toString());
                if (modelIllegalPos != null) {
                    etContent.clearFocus();
                    etContent.requestFocus();
                    etContent.setSelection(modelIllegalPos.getStartPos(), modelIllegalPos.getEndPos());
                    String prompt = "内容中含有'" + modelIllegalPos.getKeyword() + "'等敏感词,无法发布,请先修改!";
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", prompt, "知道了", null, true);
                } else {
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n检查好了吗?确定要发布了吗?\n", "取消", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Vote items and the network are checked only after the user confirms.
                            checkImage();
                        }
                    }, true);
                }
            }
        });

        //图片列表点击事件
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the null placeholder opens the picker; taps on chosen images do nothing
                // here.
                String path = images.get(position);
                if (path == null) {
                    List<ModelPermission> permissions = new ArrayList<>();
                    ModelPermission model = new ModelPermission();
                    model.setTitle("存储权限");
                    model.setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    model.setPrompt("读取图片需要此权限");
                    permissions.add(model);
                    // selectPicFromLocal runs at once only when the helper returns true;
                    // onRequestPermissionsResult also calls it when a result for
                    // RC_PERMISSION_SELECT_PHOTO arrives.
                    if (BusinessUtil.showPermissionPromptDialog(mActivityFrame, permissions, RC_PERMISSION_SELECT_PHOTO)) {
                        selectPicFromLocal();
                    }
                }
            }
        });

        //动态分类
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivitySelectTopicType.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_TYPE);
            }
        });

        //草稿箱列表
        btnDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityTopicDraftList.class));
            }
        });

        //添加新的项目
        btnAddNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addVoteItem();
            }
        });

        //动态可见
        tvTopicVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopicVisibleDialog();
            }
        });

        //引用转发
        tvCanCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the tag between "0" and "1" and swaps the checkbox icon to match.
                if (tvCanCopy.getTag().equals("0")) {
                    tvCanCopy.setTag("1");
                    tvCanCopy.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                } else {
                    tvCanCopy.setTag("0");
                    tvCanCopy.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                }
            }
        });

        // Reopens the visible-user picker so the selection can be edited; onActivityResult
        // refreshes the names shown.
        llTopicVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivitySearchFollowTopicVisible.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_AT_USER);
            }
        });

    }

    @Override
    protected void setAdapters() {
        imageGridView.setAdapter(imageAdapter);
    }

    @Override
    protected void initOver() {
        // Starts the HttpGetQiniuUploadToken and HttpGetSexWords tasks when setup ends, before the
        // type check below.
        HttpGetQiniuUploadToken.runTask(false, true, null);
        HttpGetSexWords.runTask();
        //如果没有动态分类,提示重启
        if (topicType == null) {
            MethodsUtil.showToast("系统错误,请重启应用再试");
            finish();
        }
    }

    //选择本地相册
    private void selectPicFromLocal() {
        // With the storage permission, SDK 29 uses the system document picker and other versions
        // use the in-app image list. Without the permission, control falls through to the system
        // picker further down.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (BusinessUtil.getSdkInt() == 29) { //SDK 29使用系统自带的图片选择器
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    //如果你只想显示图片，可以加上下面这句代码
                    intent.setType("image/*");
                    //允许多选
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    // EXTRA_ALLOW_MULTIPLE lets the picker return several images, which
                    // onActivityResult reads from ClipData.
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, REQUEST_SELECT_PHOTO);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    MethodsUtil.showToast("无法打开图片选择器");
                    return;
                }
            } else { //其他版本使用通用的本地图片选择器
                Intent intent = new Intent(mActivityFrame, ActivityLocalSmallImageList.class);
                // The in-app list receives the chosen paths without the null placeholder, plus a
                // limit of 9. It returns the whole new selection, not only the additions.
                List<String> aa = new ArrayList<>();
                for (String s : images) {
                    if (s != null) {
                        aa.add(s);
                    }
                }
                intent.putExtra("selectedImages", (Serializable) aa);
                intent.putExtra("limit", 9);
                startActivityForResult(intent, REQUEST_CODE_ADD_IMAGE);
                return;
            }
        }
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            //如果你只想显示图片，可以加上下面这句代码
            intent.setType("image/*");
            //允许多选
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_SELECT_PHOTO);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            MethodsUtil.showToast("无法打开图片选择器");
        }
    }

    //删除图片的回调
    public void deleteImage(String path) {
        // remove(Object) removes only the first matching path.
        images.remove(path);
        // The placeholder is re-added if the list became empty or if it had been full with no
        // placeholder. Example: deleting one of nine images leaves eight with a non-null last
        // entry, so null is appended and the count reads 8/9.
        if (images.size() == 0) {
            images.add(null);
        } else if (images.get(images.size() - 1) != null) {
            images.add(null);
        }
        // The count leaves out the placeholder when it is last.
        if (images.get(images.size() - 1) == null) {
            tvImageCount.setText(images.size() - 1 + "/9");
        } else {
            tvImageCount.setText(images.size() + "/9");
        }
        imageAdapter.notifyDataSetChanged();
    }

    //检查投票项和网络,然后上传图片并发布
    private void checkImage() {
        // vote stays null for other types, so doPublish sends null; for type id 9 it is built as a
        // ":;:"-joined string.
        String vote = null;
        if (topicType.getId() == 9) {
            vote = "";
            for (EditText editText : ets) {
                String content = editText.getText().toString().trim();
                // Emptiness is checked on trimmed text, but the untrimmed text is what gets
                // joined; items "A" and "B" give "A:;:B".
                if (content.length() == 0) {
                    MethodsUtil.showToast("不能有内容为空的投票项");
                    return;
                }
                if (vote.length() == 0) {
                    vote = editText.getText().toString();
                } else {
                    vote = vote + ":;:" + editText.getText().toString();
                }
            }
        }
        //检查网络是否可用
        if (!NetworkManager.checkNetworkAvailable(mActivityFrame)) {
            MethodsUtil.showToast("请检查网络");
            return;
        }
        //创建图片数组
        List<String> aa = new ArrayList<>();
        for (String s : images) {
            if (s != null) {
                aa.add(s);
            }
        }
        //执行上传
        isCancelPublish = false;
        // With no images, doPublish gets null paths and an empty base URL.
        if (aa.size() > 0) {
            uploadImage(aa, vote);
        } else {
            doPublish(null, "", vote);
        }
    }

    //执行图片上传
    private void uploadImage(final List<String> images, final String vote) {
        // Cancelling does not stop the upload itself; the flag only keeps the success callback
        // from publishing.
        showProgressDialog("正在上传图片...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancelPublish = true;
            }
        });

        QiNiuUploadImage task = new QiNiuUploadImage(images, mActivityFrame, new QiNiuUploadImage.UploadPictureListener() {
            @Override
            public void uploadSuccess(List<String> urls, String baseUrl) {
                dismissProgressDialog();
                if (!isCancelPublish) {
                    // The uploaded URLs and their base URL go to doPublish together with the vote
                    // string built in checkImage.
                    doPublish(urls, baseUrl, vote);
                }
            }

            @Override
            public void uploadFailed() {
                // On failure the dialog closes and nothing is published; pressing publish again
                // restarts from validation.
                dismissProgressDialog();
            }

            @Override
            public void uploadProgress(String prompt) {
                // Progress text from the uploader replaces the dialog message while the dialog
                // exists.
                if (mProgressDialog != null) {
                    mProgressDialog.setMessage(prompt);
                }
            }
        });
        task.startUpload();
    }

    //执行发布动态
    private void doPublish(List<String> paths, String baseUrl, String vote) {
        //显示加载对话框
        showProgressDialog("正在提交数据,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Nulling the task makes each response callback below return early, because
                // mAddTopicTask no longer equals the finishing task.
                mAddTopicTask = null;
            }
        });
        String content = etContent.getText().toString();
        int isCopy = tvCanCopy.getTag().equals("1") ? 1 : 0;
        //生成指定人可见的用户列表ID数据
        String ids = "";
        // Only for selected-user visibility, the ids of the globally selected users are joined
        // with spaces; users 12 and 34 give "12 34".
        if (disable == 3) { //指定人可见
            List<ModelPlayer> players = GlobalManager.getInstance().getTopicAtUsers();
            for (ModelPlayer player : players) {
                if (ids.length() == 0) {
                    ids += player.getId();
                } else {
                    //多个id之间用空格分隔
                    ids = ids + " " + player.getId();
                }
            }
        }
        //生成权限值
        //0:所有人可见
        //2:仅自己可见
        //3:指定人可见
        String isPrivate = disable == 2 ? "1" : "0";
        // isPrivate is "1" only for disable 2. Selected-user visibility sends "0" together with
        // the id list, and public sends "0" with an empty list.
        mAddTopicTask = HttpAddTopic.runTask(isCopy, content, paths, baseUrl, topicType.getId(), vote, isPrivate, ids, new HttpRequestBaseTask.OnHttpRequestListener<String>() {

            @Override
            public void responseSuccess(String t, HttpRequestBaseTask<String> task) {
                // Skips responses from a cancelled or replaced task, and any response that arrives
                // after the activity began finishing.
                if (isFinishing() || mAddTopicTask != task) return;
                MethodsUtil.hideKeybord(mActivityFrame);
                dismissProgressDialog();
                Intent intent = new Intent();
                // RESULT_OK tells the caller a topic was posted. publishSuccess must be set before
                // finish so that the onPause that follows deletes the draft.
                setResult(RESULT_OK, intent);
                publishSuccess = true;
                finish();
                MethodsUtil.showToast("发布成功");
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object object) {
                if (isFinishing() || mAddTopicTask != object) return;
                dismissProgressDialog();
                // Only a non-empty server message is shown; otherwise the progress dialog simply
                // closes.
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object object) {
                if (isFinishing() || mAddTopicTask != object) return;
                dismissProgressDialog();
                if (e != null) {
                    String s = "发布失败,";
                    // The prompt appends the exception's class, not its message.
                    s = s + e.getClass();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", s, "知道了", null, true);
                }
            }

            @Override
            public void responseSuccess(String t) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After a successful publish, a draft with a positive id is deleted. Otherwise the text is
        // saved only when its trimmed length is over 10 characters, so this method never writes
        // short or empty text to the draft store.
        if (publishSuccess) {
            if (mDraft != null && mDraft.getId() > 0) { //删除草稿
                TopicDraftDao.getInstance().delete(mDraft.getId());
            }
        } else {
            if (mDraft == null) {
                // The draft is created on the first pause and reused afterwards, so repeated
                // pauses update the same object.
                mDraft = new ModelTopicDraft();
            }
            String content = this.etContent.getText().toString();
            if (content.trim().length() > 10) {
                mDraft.setContent(content);
                TopicDraftDao.getInstance().updateDraft(mDraft);
            }
        }
    }

    /**
     * Draft object that onPause fills with the current text and hands to TopicDraftDao.
     */
    private ModelTopicDraft mDraft;

    /**
     * 添加一个投票项
     */
    private void addVoteItem() {
        // Each item is a row with an input and a delete icon. The row's tag holds its EditText so
        // that the delete handler removes that same object from ets.
        final View item = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_item_sns_edit_vote, null);

        final EditText et = (EditText) item.findViewById(R.id.etContent);
        item.setTag(et);
        ets.add(et);

        final ImageView ivDelete = (ImageView) item.findViewById(R.id.ivDelete);

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llVoteItem.removeView(item);
                ets.remove(item.getTag());
                updateEditTextHint();
                // The container holds one child besides the vote rows, so the vote count is
                // childCount - 1.
                tvVoteCount.setText((llVoteItem.getChildCount() - 1) + "/10");
            }
        });

        // Inserting at childCount - 1 keeps the container's existing last child at the end, after
        // all vote rows.
        llVoteItem.addView(item, llVoteItem.getChildCount() - 1);

        //前两个投票项不显示删除按钮
        if (llVoteItem.getChildCount() <= 3) {
            ivDelete.setVisibility(View.GONE);
        } else {
            ivDelete.setVisibility(View.VISIBLE);
        }
        updateEditTextHint();
        tvVoteCount.setText((llVoteItem.getChildCount() - 1) + "/10");
    }

    private void updateEditTextHint() {
        int i = 0;
        for (EditText editText : ets) {
            i++;
            editText.setHint(i + ".");
        }

        // Eleven children mean ten vote items, the maximum, so the add button is hidden; removing
        // an item shows it again.
        if (llVoteItem.getChildCount() >= 11) {
            btnAddNewItem.setVisibility(View.GONE);
        } else {
            btnAddNewItem.setVisibility(View.VISIBLE);
        }
    }

    //显示动态可见范围对话框
    private void showTopicVisibleDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_topic_visible, null);
        // The dialog is the screen width less 40 density-independent pixels, e.g. 1080 − 40 × 3 =
        // 960 px at density 3.
        int w = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);

        //标题栏
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

        TextView tvOpen = (TextView) view.findViewById(R.id.tvOpen);
        TextView tvPrivate = (TextView) view.findViewById(R.id.tvPrivate);
        TextView tvAt = (TextView) view.findViewById(R.id.tvAt);

        //公开
        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Public and only-self hide the selected-user row; the selected-user choice shows
                // it and opens the user picker at once.
                disable = 0;
                tvTopicVisible.setText("公开");
                ivTopicVisible.setVisibility(View.GONE);
                scTopicVisible.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        //私密
        tvPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable = 2;
                tvTopicVisible.setText("仅自己可见");
                ivTopicVisible.setVisibility(View.GONE);
                scTopicVisible.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        //指定好友
        tvAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected-user visibility is set before any users are picked, so an empty
                // selection publishes with an empty id list.
                disable = 3;
                tvTopicVisible.setText("指定人可见");
                ivTopicVisible.setVisibility(View.VISIBLE);
                scTopicVisible.setVisibility(View.VISIBLE);
                Intent intent = new Intent(mActivityFrame, ActivitySearchFollowTopicVisible.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_AT_USER);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //更新@用户列表
    private void updateAtUsers() {
        List<ModelPlayer> players = GlobalManager.getInstance().getTopicAtUsers();
        String s = "";
        // Nicknames are joined with a full-width comma; an empty selection shows the prompt text
        // instead.
        if (players.size() > 0) {
            for (ModelPlayer player : players) {
                if (s.length() == 0) {
                    s += player.getNickName();
                } else {
                    s = s + "，" + player.getNickName();
                }
            }
        } else {
            s = "点击此处选择哪些人可见";
        }
        tvAtUsers.setText(s);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Calls selectPicFromLocal whatever the grant result; that method checks the
            // permission again and uses the system picker when it is still missing.
            case RC_PERMISSION_SELECT_PHOTO:
                selectPicFromLocal();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ADD_IMAGE && resultCode == RESULT_OK) { //本地图片选择完毕回调
            // The in-app list returns the full selection, so the old list is replaced rather than
            // added to.
            images.clear(); //清空原有图片
            List<String> paths = (List<String>) data.getSerializableExtra("selectedImages");
            images.addAll(paths); //把选择好的图片地址添加进去
            if (images.size() < 9) {
                images.add(null);
            }
            imageAdapter.notifyDataSetChanged();//更新列表
            // paths.size() is used as the count, so the placeholder is not counted.
            tvImageCount.setText(paths.size() + "/9");
        } else if (requestCode == REQUEST_SELECT_PHOTO && resultCode == RESULT_OK) { //手机系统打开的相册回调
            List<Uri> uris = new ArrayList<>();
            // Multiple picks arrive in ClipData and a single pick arrives in getData.
            if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                int itemCount = clipData.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            List<String> paths = new ArrayList<>();
            int i = 0;
            for (Uri uri : uris) {
                // Each URI is copied into the image cache directory under a name built from the
                // current time and a running index, so files in one batch get distinct names.
                String iconPath = ConstantsUtil.IMAGE_CACHE_DIR + "deleteAfterUpload" + System.currentTimeMillis() + "_" + (i++) + ".jpg";
                FileUtil.writeUriToPrivateFile(uri, iconPath);
                paths.add(iconPath);
            }
            images.addAll(paths);
            // New paths are appended after the old placeholder, so remove(null) takes that first
            // null out of the middle. Example: seven images plus the placeholder and four picks
            // give 12 entries, then 11 after removing null, trimmed to 9 with a toast and no
            // placeholder, so the count reads 9/9.
            images.remove(null);
            if (images.size() > 9) {
                MethodsUtil.showToast("最多添加9张图片");
                while (images.size() > 9) {
                    images.remove(images.size() - 1);
                }
            }
            if (images.size() < 9) {
                images.add(null);
            }
            imageAdapter.notifyDataSetChanged();//更新列表
            //末尾的添加按钮占位不计入图片数量
            int count = images.get(images.size() - 1) == null ? images.size() - 1 : images.size();
            tvImageCount.setText(count + "/9");
        } else if (requestCode == REQUEST_CODE_SELECT_TYPE && resultCode == RESULT_OK) { //选择分类后的回调
            ModelTopicType type = (ModelTopicType) data.getSerializableExtra("type");
            // Picking the type already in use changes nothing.
            if (type.getId() != topicType.getId()) {
                // The switch is refused when the current text is longer than the new type's limit,
                // because the new length filter would not fit it.
                if (etContent.getText().toString().length() > type.getWordCount()) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "切换失败,输入框的字数大于所选分类的最大字数,请减少输入框字数后再试.", "知道了", null, true);
                } else {

                    // Leaving type 9 hides the vote section. Entering it shows the section and
                    // creates two empty items the first time, when only the fixed child exists.
                    // Items stay in ets while hidden, but checkImage reads them only for type 9.
                    if (topicType.getId() == 9) {
                        llVoteCount.setVisibility(View.GONE);
                        llVoteItem.setVisibility(View.GONE);
                    } else if (type.getId() == 9) {
                        llVoteCount.setVisibility(View.VISIBLE);
                        llVoteItem.setVisibility(View.VISIBLE);
                        if (llVoteItem.getChildCount() == 1) {
                            addVoteItem();
                            addVoteItem();
                        }
                    }
                    topicType = type;
                    // setValuesForViews resets the quote/forward toggle to "1", so an unchecked
                    // state is saved here and restored afterwards.
                    Object canCopy = tvCanCopy.getTag();
                    setValuesForViews();
                    if ("0".equals(canCopy)) {
                        tvCanCopy.setTag("0");
                        tvCanCopy.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_AT_USER && resultCode == RESULT_OK) { //选择指点可见用户
            // Refreshes the names from the global selection that the user picker filled.
            updateAtUsers();
        }
    }
}
