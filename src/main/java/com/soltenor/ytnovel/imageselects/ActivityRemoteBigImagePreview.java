/*
 * Shows remote images in a swipeable full-screen pager, starting at a given index, and lets the
 * user save the image on screen. initValues trims each URL at its first '?', '!' or '@', tried in
 * that order, before handing the list to the pager adapter. Page changes update the "n/total"
 * labels and curIndex. Saving runs through a storage-permission prompt and then copies a cached
 * file, named from the trimmed URL's hash, into a public directory.
 */
package com.soltenor.ytnovel.imageselects;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.control.ImageOriginPager;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityRemoteBigImagePreview extends ActivityFrame {

    /**
     * IMAGES must hold a Serializable List<String>; CUR_INDEX defaults to 0.
     */
    public static final String IMAGES = "images";
    public static final String CUR_INDEX = "curIndex";

    /**
     * Request code that onRequestPermissionsResult matches to resume a pending save.
     */
    public static final int RC_PERMISSION_SAVE_PHOTO = 1025;

    private ImageOriginPager viewPager;
    private TextView tvExit;
    private TextView tvSave;
    private AdapterRemoteBigImagePreview adapter;

    private List<String> images;
    private int curIndex;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_player_activity_big_image_preview);
    }

    @Override
    protected void initValues() {
        images = new ArrayList<>();
        for (String image : (List<String>) (getIntent().getSerializableExtra(IMAGES))) {
            if (image.contains("?")){
                image = image.split("\\?")[0];
            }else if (image.contains("!")){
                image = image.split("!")[0];
            }else if (image.contains("@")){
                image = image.split("@")[0];
            }
            images.add(image);
        }
        adapter = new AdapterRemoteBigImagePreview(mActivityFrame, images);
        curIndex = getIntent().getIntExtra(CUR_INDEX, 0);
    }

    @Override
    protected void initViews() {
        viewPager = (ImageOriginPager) findViewById(R.id.viewPager);
        tvExit = (TextView) findViewById(R.id.tvExit);
        tvSave = (TextView) findViewById(R.id.tvSave);
    }

    @Override
    protected void setValuesForViews() {
        // The labels assume the first page; onPageSelected rewrites them when another page is
        // selected.
        tvTitle.setText("1/" + images.size());
        tvExit.setText("1/" + images.size() + "\n退出");
    }

    @Override
    protected void setListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                tvTitle.setText((position + 1) + "/" + images.size());
                tvExit.setText((position + 1) + "/" + images.size() + "\n退出");
                // curIndex tracks the visible page so that a save targets the image on screen.
                curIndex = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounds guard so that doSaveImage can index images safely.
                if (curIndex < images.size()){
                    List<ModelPermission> permissions = new ArrayList<>();
                    ModelPermission modelPermission = new ModelPermission();
                    modelPermission.setTitle("存储权限");
                    modelPermission.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    modelPermission.setPrompt("保存图片需要此权限");
                    permissions.add(modelPermission);
                    // Saves right away only when the prompt helper returns true.
                    if (BusinessUtil.showPermissionPromptDialog(mActivityFrame, permissions, RC_PERMISSION_SAVE_PHOTO)){
                        doSaveImage();
                    }
                }
            }
        });
    }

    @Override
    protected void setAdapters() {
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        viewPager.setCurrentItem(curIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the load manager's cached images once this preview is destroyed.
        RemoteBigImageLoadManager.getInstance().clearAllImage();
    }

    /**
     * Chooses a "png" suffix when the URL ends in "png", otherwise "jpg", and looks up the cache
     * file named from the URL's hash code, e.g. hash -12345 gives "-12345.png". If that file is
     * missing, a toast asks the user to wait for loading, and nothing is written.
     */
    private void doSaveImage(){
        String imageUrl = images.get(curIndex);
        String suffix;
        if (imageUrl.endsWith("png")){
            suffix = "png";
        }else {
            suffix = "jpg";
        }
        String filePath = ConstantsUtil.IMAGE_CACHE_DIR + imageUrl.hashCode() + "." + suffix;
        if (!FileUtil.isFileExist(filePath)){
            MethodsUtil.showToast("请图片加载成功后再试");
            return;
        }
        FileUtil.writeImageToPublicDir(mActivityFrame, filePath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current permission state directly instead of reading grantResults.
        if (requestCode == RC_PERMISSION_SAVE_PHOTO){
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                doSaveImage();
            }else {
                String mess = ("\n"+getString(R.string.app_name)+"需要获取存储权限才能使用保存图片。\n\n请点击下个界面中的\"权限\"开启存储权限后再试。\n");
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", mess, "去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }, "取消", null, false);
            }
        }
    }
}
