/*
 * Lets the user pick local images from a grid and returns the chosen paths to the caller.
 * initValues seeds an "all images" folder whose list begins with placeholder entries for the
 * camera (unless disabled) and the system gallery. initOver then starts a thread that scans
 * MediaStore, appends paths to that shared list and groups them by parent directory, posting
 * message 4660 to refresh the grid. The grid shows imagePaths, a copy of the current folder's list
 * rebuilt under a lock on allImages. Selections are capped by the optional limit and sent back
 * under SELECTED_IMAGES.
 */
package com.soltenor.ytnovel.imageselects;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityLocalSmallImageList extends ActivityFrame {

    /**
     * Request code matched in onRequestPermissionsResult to launch the camera once access is
     * granted.
     */
    public final static int REQUEST_CAMERA_PERMISSION = 1230;

    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    public final static int TAKE_PHOTO = 5022;
    public final static int SELECT_PHOTO = 3022;

    /**
     * Compared only against 1 in onBackPressed, so the default 0 or any other value still returns
     * the selection.
     */
    public final static String FROM_CHAT = "fromChat";//值为1时，返回键不回传已选图片

    /**
     * Extra key used both to receive preselected paths and to return the final selection.
     */
    public static final String SELECTED_IMAGES = "selectedImages";
    /**
     * Only a value above 0 enforces a cap; 0 (the default) or a negative value means no limit.
     */
    public static final String LIMIT = "limit";
    public static final String NO_TAKE_PICTURE = "noTakePicture";

    private GridView gridView;
    private TextView tvFilter;
    private TextView tvPreView;

    /**
     * Starts as the all-images folder and is changed only from the filter dialog.
     */
    private ModelImageFolder curFolder;

    /**
     * File the camera is told to write; set before each capture and appended to the selection in
     * onActivityResult.
     */
    private String photoName;

    /**
     * The adapter holds this exact list, so switching folders clears and refills it instead of
     * assigning a new list.
     */
    private List<String> imagePaths;
    /**
     * Backing list of the all-images folder, and also the lock guarding every list touched by both
     * the scanning thread and the UI.
     */
    private List<String> allImages;

    /**
     * Keyed by the last directory name only, so same-named directories in different locations
     * share one folder entry.
     */
    private HashMap<String, List<String>> hashMap;
    /**
     * The all-images folder stays first; scanned folders are appended, sorted, only after the scan
     * completes.
     */
    private List<ModelImageFolder> imageFolders;
    private AdapterLocalSmallImageList adapter;
    private int fromChat;
    private int limit;
    private boolean noTakePicture;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_player_activity_image_list);
    }

    @Override
    protected void initValues() {
        fromChat = getIntent().getIntExtra(FROM_CHAT, 0);
        limit = getIntent().getIntExtra(LIMIT, 0);
        noTakePicture = getIntent().getBooleanExtra(NO_TAKE_PICTURE, false);
        imageFolders = new ArrayList<>();
        hashMap = new HashMap<>();
        imagePaths = new ArrayList<>();
        allImages = new ArrayList<>();
        // The placeholders head the list, and the grid click handler routes by comparing these
        // exact strings.
        if (!noTakePicture){
            allImages.add("拍照");
        }
        allImages.add("查看图库");
        ModelImageFolder allImageFolder = new ModelImageFolder();
        allImageFolder.setName("所有图片");
        allImageFolder.setImages(allImages);
        imageFolders.add(allImageFolder);
        curFolder = allImageFolder;
        // A copy, so the adapter's list and the folder's list stay separate objects.
        imagePaths.addAll(curFolder.getImages());
        adapter = new AdapterLocalSmallImageList(imagePaths, mActivityFrame);
        // Preselected paths enter the selection before the views exist, so the counters set in
        // setValuesForViews already include them.
        ArrayList<String> selectedImages = getIntent().getStringArrayListExtra(SELECTED_IMAGES);
        if (selectedImages != null){
            adapter.getSelectedImages().addAll(selectedImages);
        }
    }

    @Override
    protected void initViews() {
        gridView = (GridView) findViewById(R.id.gridView);
        tvFilter = (TextView) findViewById(R.id.tvFilter);
        tvPreView = (TextView) findViewById(R.id.tvPreView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("本地图片");
        btnBack.setVisibility(View.VISIBLE);

        btnRight.setVisibility(View.VISIBLE);
        // For example, 2 selected with limit 9 shows "完成(2/9)"; without a limit it shows "完成(2)".
        if (limit > 0){
            btnRight.setText("完成(" + adapter.getSelectedImages().size() + "/" + limit + ")");
        }else {
            btnRight.setText("完成(" + adapter.getSelectedImages().size() + ")");
        }

        tvPreView.setText("预览(" + adapter.getSelectedImages().size() + ")");

    }

    @Override
    protected void setListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes imagePaths, the same list the adapter draws, so the
                // placeholders occupy the first cells of the all-images folder.
                if (imagePaths.get(position).equals("拍照")){
                    // Checked before launching because a successful capture is appended to the
                    // selection without another check.
                    if (limit > 0 && adapter.getSelectedImages().size() >= limit){
                        MethodsUtil.showToast("最多只能选择" + limit + "张");
                        return;
                    }
                    // Without permission the request is made instead, and
                    // onRequestPermissionsResult repeats this launch once it is granted.
                    if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 指定调用相机拍照后照片的储存路径
                        photoName = ConstantsUtil.IMAGE_CACHE_DIR + System.currentTimeMillis() + ".jpg";
                        File file = new File(photoName);
                        // The authority must match a FileProvider configured for the app, or
                        // getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(MyApp.mInstance, MyApp.mInstance.getPackageName() + ".fileprovider", file);
                        //授予目录临时共享权限
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, TAKE_PHOTO);
                    }else {
                        String[] permissions={Manifest.permission.CAMERA};
                        requestPermissions(permissions,REQUEST_CAMERA_PERMISSION);
                    }
                }else if (imagePaths.get(position).equals("查看图库")){
                    if (limit > 0 && adapter.getSelectedImages().size() >= limit){
                        MethodsUtil.showToast("最多只能选择" + limit + "张");
                        return;
                    }
                    // ACTION_GET_CONTENT is tried first; if starting it throws, ACTION_PICK on
                    // MediaStore is tried, and if that also throws a toast is shown.
                    try {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, SELECT_PHOTO);
                    } catch (Exception e) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, SELECT_PHOTO);
                        } catch (Exception ex) {
                            e.printStackTrace();
                            MethodsUtil.showToast("没有找到选择图片的程序");
                        }
                    }
                }else {
                    // Deselecting is always allowed; selecting is refused once the count reaches
                    // the limit.
                    if (adapter.getSelectedImages().contains(imagePaths.get(position))){
                        adapter.getSelectedImages().remove(imagePaths.get(position));
                    }else {
                        if (limit > 0 && adapter.getSelectedImages().size() >= limit){
                            MethodsUtil.showToast("最多只能选择" + limit + "张");
                            return;
                        }
                        adapter.getSelectedImages().add(imagePaths.get(position));
                    }
                    // Redraws the selection marks and refreshes both counters with the new count.
                    adapter.notifyDataSetChanged();
                    if (limit > 0){
                        btnRight.setText("完成(" + adapter.getSelectedImages().size() + "/" + limit + ")");
                    }else {
                        btnRight.setText("完成(" + adapter.getSelectedImages().size() + ")");
                    }
                    tvPreView.setText("预览(" + adapter.getSelectedImages().size() + ")");
                }
            }
        });

        tvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog(mActivityFrame);
            }
        });

        tvPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview opens only with at least one selected image.
                if (adapter.getSelectedImages().size() == 0){
                    MethodsUtil.showToast("您还没选择照片");
                    return;
                }
                Intent intent = new Intent(mActivityFrame, ActivityLocalBigImageList.class);
                intent.putExtra("images", (Serializable) adapter.getSelectedImages());
                startActivity(intent);
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Done always returns the selection, whatever fromChat says.
                intent.putExtra(SELECTED_IMAGES, (Serializable) adapter.getSelectedImages());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void setAdapters() {
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        allScan();
        // Scanning runs off the UI thread after a 200 ms pause; the final 4660 message shows rows
        // added since the last batch refresh, and an interrupt during the pause skips both the
        // scan and that message.
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(200);
                    getImageList();
                    mHandler.sendEmptyMessage(4660);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void handleMyMessage(Message msg) {
        super.handleMyMessage(msg);
        switch (msg.what) {
            // 图片扫描有进展或已完成，刷新当前目录
            case 4660:
                // The first refresh swaps the progress bar for the grid. The copy is made under
                // the lock because, for the all-images folder, curFolder's list is allImages
                // itself, which the scanner may be appending to.
                if (curFolder != null){
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    synchronized (allImages) {
                        imagePaths.clear();
                        imagePaths.addAll(curFolder.getImages());
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Queries every external image, newest modified first, adding each path to its directory's
     * list and to allImages; new folders stay in a local list until the cursor is done.
     */
    private void getImageList(){
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE};
        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor = MyApp.mInstance.getContentResolver().query(mImageUri, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if(cursor!=null){
            List<ModelImageFolder> tempImageFolders = new ArrayList<>();
            cursor.moveToFirst();
            // Stops once the position passes the last row, or early when the activity is
            // finishing.
            while (cursor.getPosition() != cursor.getCount() && !isFinishing()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                // Rows whose size is zero or negative are skipped.
                if (size <= 0){
                    cursor.moveToNext();
                    continue;
                }
                // The parent directory name is the second-to-last segment, e.g.
                // "/storage/emulated/0/DCIM/Camera/a.jpg" gives "Camera"; a path with fewer than
                // two segments is skipped.
                String[] splits = path.split(File.separator);
                String s;
                if (splits.length >= 2) {
                    s = splits[splits.length - 2];
                }else {
                    cursor.moveToNext();
                    continue;
                }
                // This local list shadows the imagePaths field; it is the directory's own list.
                List<String> imagePaths = hashMap.get(s);
                if (imagePaths == null){
                    imagePaths = new ArrayList<>();
                    ModelImageFolder folder = new ModelImageFolder();
                    folder.setName(s);
                    folder.setImages(imagePaths);
                    tempImageFolders.add(folder);
                    hashMap.put(s, imagePaths);
                }
                // Uses the same lock as the UI-thread copies into imagePaths.
                synchronized (allImages) {
                    imagePaths.add(path);
                    allImages.add(path);
                }
                cursor.moveToNext();
                // Checked only after a kept row, e.g. keeping row 999 moves the position to 1000
                // and posts a refresh; if that row was skipped, that thousand gets no refresh.
                if (cursor.getPosition() % 1000 == 0){
                    mHandler.sendEmptyMessage(4660);
                }
            }
            cursor.close();
            // Folders are sorted and then published after the all-images entry, which stays first.
            MethodsUtil.sortImageFolderByName(tempImageFolders);
            imageFolders.addAll(tempImageFolders);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requires this request code and a first result of granted; every other case falls through
        // to the settings dialog.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定调用相机拍照后照片的储存路径
            photoName = ConstantsUtil.IMAGE_CACHE_DIR + System.currentTimeMillis() + ".jpg";
            File file = new File(photoName);
            Uri uri = FileProvider.getUriForFile(MyApp.mInstance, MyApp.mInstance.getPackageName() + ".fileprovider", file);
            //授予目录临时共享权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, TAKE_PHOTO);
        }else {
            String mess=("\n"+getString(R.string.app_name)+"需要获取相机权限才能使用拍照功能。\n\n请点击下个界面中的\"权限\"进行设置。\n");
            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", mess, "去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package:" URI opens this app's own details page in system settings.
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                }
            }, "取消", null, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful capture appends the photo and finishes at once with the full selection; a
        // cancelled capture changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == TAKE_PHOTO) {
            adapter.getSelectedImages().add(photoName);
            Intent intent = new Intent();
            intent.putExtra(SELECTED_IMAGES, (Serializable) adapter.getSelectedImages());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PHOTO) {
            Uri uri = data.getData();
            // The content URI is resolved to a file path; if that yields null, a toast is shown
            // and the activity stays open.
            String picPath = MethodsUtil.getPhotoPathFromContentUri(mActivityFrame, uri);
            if (picPath != null) {
                adapter.getSelectedImages().add(picPath);
                Intent intent = new Intent();
                intent.putExtra(SELECTED_IMAGES, (Serializable) adapter.getSelectedImages());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                MethodsUtil.showToast("获取图片路径失败，请查看是否开启存储权限或者换个手机再试");
            }
        }
    }

    /**
     * Shows the folder list in a full-width dialog at three quarters of the screen height, placed
     * above tvFilter. Tapping the dialog's root view dismisses it.
     */
    private void showFilterDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View view = LayoutInflater.from(activity).inflate(R.layout.yt_player_view_dialog_image_filter_list, null);
        int height = MethodsUtil.getScreenHeight() * 3 / 4;
        dialog.addContentView(view, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth(), height));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // A snapshot, so folders published by the scanner while the dialog is open do not change
        // the list it shows.
        final List<ModelImageFolder> imageFoldersTemp = new ArrayList<>();
        imageFoldersTemp.addAll(imageFolders);
        AdapterLocalImageFilterList adapter = new AdapterLocalImageFilterList(imageFoldersTemp, activity);
        listView.setAdapter(adapter);
        adapter.setCurFolder(curFolder);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picks from the snapshot, then refills the grid list under the shared lock.
                curFolder = imageFoldersTemp.get(position);
                synchronized (allImages) {
                    imagePaths.clear();
                    imagePaths.addAll(curFolder.getImages());
                }
                // Qualified because the local filter-list adapter shadows the grid adapter field.
                ActivityLocalSmallImageList.this.adapter.notifyDataSetChanged();
                tvFilter.setText(curFolder.getDisplayName());
                dialog.dismiss();
            }
        });
        int[] location = new int[2];
        tvFilter.getLocationOnScreen(location);
        dialog.getWindow().getAttributes().gravity = Gravity.LEFT | Gravity.TOP;
        // Vertical offset is tvFilter's screen top minus the dialog height minus the status bar,
        // e.g. top 1800, screen 2000 (height 1500) and status bar 60 give y = 240.
        dialog.getWindow().getAttributes().y = location[1] - height - MethodsUtil.getStatusBarHeight(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // With fromChat set to 1 no result is set here, so the activity finishes without returning
        // the selection.
        if (fromChat != 1){
            Intent intent = new Intent();
            intent.putExtra(SELECTED_IMAGES, (Serializable) adapter.getSelectedImages());
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    public void allScan(){
    }
}
