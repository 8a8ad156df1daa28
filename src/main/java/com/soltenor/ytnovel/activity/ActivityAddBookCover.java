/*
 * Lets the user manage the cover images of one novel, identified by the publish id of the
 * ModelNovel passed in the intent. On start it loads the novel's covers and its current cover from
 * the server into a grid. A new cover follows a fixed chain: add dialog, document picker,
 * onActivityResult, a preview dialog, an optional 540x720 crop, upload through
 * QiNiuUploadBookCover, then registration with the server. Tapping a cover that is not the current
 * one offers to make it current or delete it. mItem is shared by reference with the adapter, and
 * the adapter also holds the current cover's URL; both change only inside the success callbacks of
 * the server requests.
 */
package com.soltenor.ytnovel.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookCoverList;
import com.soltenor.ytnovel.asynctask.HttpAddAppEventTask;
import com.soltenor.ytnovel.asynctask.HttpAddBookCover;
import com.soltenor.ytnovel.asynctask.HttpDelBookCover;
import com.soltenor.ytnovel.asynctask.HttpGetBookCovers;
import com.soltenor.ytnovel.asynctask.HttpGetQiniuUploadToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpSetBookCover;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.cropimage.CropImageActivity;
import com.soltenor.ytnovel.imageuploads.QiNiuUploadBookCover;
import com.soltenor.ytnovel.model.ModelBookCover;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityAddBookCover extends ActivityFrame {

    /**
     * Intent extra key for the serializable ModelNovel; initValues reads it and every request uses
     * its publish id, so the activity must be started with it.
     */
    public static final String NOVEL = "novel";
    /**
     * Request code handed to BusinessUtil.showPermissionPromptDialog when storage access is
     * requested.
     */
    public static final int RC_PERMISSION_IMPORT = 1024;
    /**
     * Picker and crop request codes, told apart in onActivityResult.
     */
    public static final int SELECT_PHOTO = 3022;
    public static final int CROP_IMAGE = 5023;

    private GridView gridView;
    private ModelNovel mNovel;
    /**
     * Backing list of the grid, passed to the adapter as the same instance; it is only mutated in
     * place and followed by notifyDataSetChanged, and newly added covers go to index 0.
     */
    private List<ModelBookCover> mItem;
    /**
     * Besides the list, the adapter stores the current cover URL, which the item click handler
     * compares against.
     */
    private YtAdapterBookCoverList adapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_add_book_cover);
    }

    @Override
    protected void initValues() {
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);
        mItem = new ArrayList<>();
        // The adapter receives the list object itself, so clear and addAll in getBookCovers show
        // up without rebinding.
        adapter = new YtAdapterBookCoverList(mItem, mActivityFrame);
    }

    @Override
    protected void initViews() {
        gridView = (GridView)findViewById(R.id.gridView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("设置封面");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("添 加");
    }

    @Override
    protected void setListeners() {
        // The right title button opens the chooser of ways to add a cover.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPromptDialog();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the item whose URL equals the current cover does nothing, so the current
                // cover can be neither deleted nor set again from here; with no current cover
                // every item opens the dialog.
                if(adapter.getNowCover() != null &&
                        adapter.getNowCover().equals(mItem.get(position).getImageUrl())){
                    return;
                }
                showOpDialog(mItem.get(position));
            }
        });
    }

    @Override
    protected void setAdapters() {
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // Requests an upload token with no listener, then starts loading the cover list.
        HttpGetQiniuUploadToken.runTask(false, true, null);
        getBookCovers();
    }

    private void getBookCovers(){
        showProgressDialog("正在获取封面列表...", null);
        // Only the two-argument responseSuccess replaces the list, because it gets the task and
        // can read the current cover from HttpGetBookCovers; the other callbacks just close the
        // progress dialog and leave the list unchanged.
        HttpGetBookCovers.runTask(mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBookCover>>() {
            @Override
            public void responseSuccess(List<ModelBookCover> data, HttpRequestBaseTask<List<ModelBookCover>> task) {
                mItem.clear();
                mItem.addAll(data);
                HttpGetBookCovers task1 = (HttpGetBookCovers)task;
                adapter.setNowCover(task1.getNowCover());
                adapter.notifyDataSetChanged();
                // The toast needs both an empty list and an empty current cover; for example, no
                // list items but a current cover of "a.jpg" shows nothing.
                if(mItem.size() == 0 &&
                        (task1.getNowCover() == null || task1.getNowCover().length() == 0)){
                    MethodsUtil.showToast("本书还没有添加过封面");
                }
                dismissProgressDialog();
            }

            @Override
            public void responseSuccess(List<ModelBookCover> data) {
                dismissProgressDialog();
            }

            @Override
            public void responseFailed(ModelHttpFailed model, Object e) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception error, Object e) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Uploads a local file, either the re-encoded temp JPEG or the crop output, and on success
     * deletes that file and registers the returned path with the server.
     */
    private void uploadPicture(final String photoName){
        new QiNiuUploadBookCover(mActivityFrame, photoName, mNovel.getPublishId(), new QiNiuUploadBookCover.UploadPictureListener() {
            @Override
            public void uploadSuccess(String path) {
                FileUtil.deleteFile(photoName);
                addBookCover(path);
            }
        }).startUpload();
    }

    private void addBookCover(final String path){
        showProgressDialog("正在发送请求...", null);
        // The server answers with the new cover's id, which becomes the list item's id.
        HttpAddBookCover.runTask(mNovel.getPublishId(), path, new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer data, HttpRequestBaseTask<Integer> task) {
                ModelBookCover model = new ModelBookCover();
                model.setId(data);
                // The list item keeps the bare path, the same value that goes to setNowCover
                // below, so the item's URL matches the stored current cover.
                model.setImageUrl(path);
                // Inserted at the head so the newest cover appears first in the grid.
                mItem.add(0, model);
                adapter.notifyDataSetChanged();
                dismissProgressDialog();
                // When the novel has no current cover yet, the first cover added is made current
                // right away; setNowCover opens its own progress dialog after this one has closed.
                if(adapter.getNowCover() == null || adapter.getNowCover().length() == 0){
                    setNowCover(path);
                }
            }

            @Override
            public void responseSuccess(Integer data) {
                dismissProgressDialog();
            }

            @Override
            public void responseFailed(ModelHttpFailed model, Object e) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception error, Object e) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * The adapter's current cover changes only after the server confirms, so a failed request
     * leaves the grid marking the old cover.
     */
    private void setNowCover(final String path){
        showProgressDialog("正在发送请求...", null);
        HttpSetBookCover.runTask(mNovel.getPublishId(), path, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> task) {
                adapter.setNowCover(path);
                adapter.notifyDataSetChanged();
                dismissProgressDialog();
            }

            @Override
            public void responseSuccess(String data) {
                dismissProgressDialog();
            }

            @Override
            public void responseFailed(ModelHttpFailed model, Object e) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception error, Object e) {
                dismissProgressDialog();
            }
        });
    }

    private void delCover(final ModelBookCover cover){
        showProgressDialog("正在发送请求...", null);
        // Unlike the other requests here, removal happens in the single-argument responseSuccess;
        // the two-argument one has an empty body.
        HttpDelBookCover.runTask(cover.getId(), cover.getImageUrl(), mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> task) {

            }

            @Override
            public void responseSuccess(String data) {
                dismissProgressDialog();
                // Removes the same instance that was taken from mItem when the item was tapped.
                mItem.remove(cover);
                adapter.notifyDataSetChanged();
                MethodsUtil.showToast("删除成功");
            }

            @Override
            public void responseFailed(ModelHttpFailed model, Object e) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception error, Object e) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Opens the system document picker limited to openable images; the chosen URI returns through
     * onActivityResult under SELECT_PHOTO, and a failure to start it, such as no app handling the
     * intent, ends in a toast.
     */
    private void gotoSelectBookCover() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, SELECT_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            MethodsUtil.showToast("无法打开图片选择器");
        }
    }

    private void showOpDialog(final ModelBookCover cover){
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_write_novel_view_dialog_add_cover_more_op, null);
        // Dialog width is the screen width minus 40 dp; for example 1080 px at density 3 gives
        // 1080 - 120 = 960 px.
        int Width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(Width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Outside taps don't close this dialog; only its three options do.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvSet = (TextView)view.findViewById(R.id.tvSet);
        TextView tvDel = (TextView)view.findViewById(R.id.tvDel);
        TextView tvCancel = (TextView)view.findViewById(R.id.tvCancel);

        // Each option first closes this dialog and then asks for confirmation; the request is sent
        // only from the confirm button, and cancel passes a null listener.
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
                        "是否要将此封面设置为小说的正式封面?" +
                                "\n\n重新设置封面后由于缓存原因10分钟后才会在书城中生效",
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setNowCover(cover.getImageUrl());
                            }
                        }, "取消", null, true);
            }
        });

        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你确认要删除这张封面吗?\n", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delCover(cover);
                    }
                }, "取消", null, true);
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

    /**
     * Offers three ways to get a cover: pick a local image, open or install the cover designer
     * app, or open ActivityMgPlayerList.
     */
    private void showPromptDialog(){
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_write_novel_view_dialog_add_cover_prompt, null);
        int Width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(Width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        Button btnOne = (Button)view.findViewById(R.id.btnOne);
        Button btnTwo = (Button)view.findViewById(R.id.btnTwo);
        Button btnThree = (Button)view.findViewById(R.id.btnThree);

        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        BusinessUtil.setButtonBackground(btnOne);
        BusinessUtil.setButtonBackground(btnTwo);
        BusinessUtil.setButtonBackground(btnThree);

        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                List<ModelPermission> lists = new ArrayList<>();
                ModelPermission model = new ModelPermission();
                model.setTitle("存储权限");
                model.setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                model.setPrompt("读取图片需要此权限");
                lists.add(model);
                // The picker opens only when the permission helper returns true; otherwise the
                // click ends here.
                boolean permission = BusinessUtil.showPermissionPromptDialog(mActivityFrame, lists, RC_PERMISSION_IMPORT);
                if (!permission) {
                    return;
                }
                gotoSelectBookCover();
            }
        });
        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The app event is logged only when the designer app is actually opened, not when
                // the store page is shown instead.
                if(MethodsUtil.checkAppInstalled("com.wyfc.novelcoverdesigner")){
                    MethodsUtil.openApp(mActivityFrame, "com.wyfc.novelcoverdesigner");
                    HttpAddAppEventTask.runTaskAlways("CoverdesignerOpen");
                }else{
                    BusinessUtil.jumpToAppStore(mActivityFrame, "com.wyfc.novelcoverdesigner");
                }
            }
        });
        btnThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(mActivityFrame, ActivityMgPlayerList.class));
            }
        });
        dialog.show();
    }

    /**
     * Copies the picked image into a private cache file, decodes it at 540x720 for the preview,
     * and lets the user upload it as shown or crop it first.
     */
    private void showUploadDialog(Uri uri) {
        if(uri == null){
            MethodsUtil.showToast("获取图片内容失败");
            return;
        }
        // A fixed file name, so each pick overwrites the previous copy; this file is also the crop
        // source, so it must stay until the crop activity returns.
        final String desFileName = ConstantsUtil.IMAGE_CACHE_DIR + "uploadImage.jpg";
        FileUtil.writeUriToPrivateFile(uri, desFileName);
        final Bitmap bitmap = getBitmapFromFile(desFileName);
        // Covers both a failed copy and an undecodable image, since either leaves no bitmap.
        if(bitmap == null){
            MethodsUtil.showToast("获取图片内容失败");
            return;
        }
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_write_novel_view_dialog_cover_upload_prompt, null);
        int Width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(Width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        ImageView ivCover = (ImageView)view.findViewById(R.id.ivCover);
        TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        Button btnOne = (Button)view.findViewById(R.id.buttonOne);
        Button btnTwo = (Button)view.findViewById(R.id.buttonTwo);

        ivCover.setImageBitmap(bitmap);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        btnOne.setTextColor(BusinessUtil.getButtonTextColor());
        // Uploading as is sends the preview bitmap, already scaled to 540x720, re-encoded as JPEG
        // at quality 70, not the original file.
        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String fileName = ConstantsUtil.IMAGE_CACHE_DIR + "uploadImageTemp.jpg";
                File f = new File(fileName);
                // The old temp file is removed and its directory created, so the stream opens on a
                // fresh file even on first use.
                if(f.exists()){
                    f.delete();
                }

                if(f.getParentFile() != null){
                    f.getParentFile().mkdirs();
                }

                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(f);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
                    fOut.flush();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached even if writing the JPEG threw, as the catch only prints the stack
                // trace.
                uploadPicture(fileName);
            }
        });
        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A timestamp in the name gives each crop its own file; uploadPicture deletes it
                // after a successful upload.
                String cropFileName = ConstantsUtil.IMAGE_CACHE_DIR + System.currentTimeMillis() + "_cropImage.jpg";
                // Both size pairs are 540 by 720, matching the size getBitmapFromFile scales to.
                Intent intent = CropImageActivity.createIntentWithFixedRatio(mActivityFrame,
                        desFileName, cropFileName, 540, 720, 540, 720);
                startActivityForResult(intent, CROP_IMAGE);
            }
        });

        dialog.show();
    }

    /**
     * Chooses inSampleSize from the file's byte size rather than its pixel size, decodes, and
     * stretches the result to exactly 540x720 without keeping the aspect ratio; returns null when
     * the file cannot be decoded.
     */
    public Bitmap getBitmapFromFile(String fileName) {
        int WIDTH_SCALE = 540;
        int HEIGHT_SCALE = 720;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        int size = FileUtil.getFileSize(fileName);
        opts.inSampleSize = 1;
        // The three checks run in order and each overrides the last, so the largest threshold
        // passed wins: a 600 KB file sets 2, then 4, and stays at 4; a file over 1000 KB ends at
        // 8.
        if(size > 1024 * 200){
            opts.inSampleSize = 2;
        }

        if(size > 1024 * 500){
            opts.inSampleSize = 4;
        }

        if(size > 1024 * 1000){
            opts.inSampleSize = 8;
        }

        Bitmap bitmap0 = BitmapFactory.decodeFile(fileName, opts);
        if(bitmap0 == null){
            return null;
        }

        // Already the target size, so it is returned without copying.
        if(bitmap0.getWidth() == WIDTH_SCALE &&
                bitmap0.getHeight() == HEIGHT_SCALE){
            return bitmap0;
        }

        // createScaledBitmap returns the source itself when the size already matches, which is why
        // that case returns earlier; otherwise recycling bitmap0 here would also destroy the
        // result.
        Bitmap bitmap = Bitmap.createScaledBitmap(bitmap0, WIDTH_SCALE, HEIGHT_SCALE, true);
        bitmap0.recycle();
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished crop is uploaded straight from its output_path extra, without another
        // preview.
        if(resultCode == RESULT_OK && requestCode == CROP_IMAGE){
            String fileName = data.getStringExtra("output_path");
            uploadPicture(fileName);
            return;
        }

        // A picked image goes to the preview dialog, a result with no URI gets a toast, and
        // cancelled results are ignored.
        if (resultCode == RESULT_OK && requestCode == SELECT_PHOTO) {
            if (data != null && data.getData() != null) {
                showUploadDialog(data.getData());
                return;
            }
            MethodsUtil.showToast("没有获取到图片");
        }
    }
}
