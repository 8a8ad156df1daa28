/*
 * Full-screen pager over remote images passed as a list in the Intent, with a page counter and a
 * button that saves the current image to a public directory. initValues strips each URL at the
 * first '?', '!' or '@' before building the adapter, and initOver jumps to the requested start
 * page. Page changes update both counters and curIndex, which the save path reads. Saving first
 * checks storage permission; onRequestPermissionsResult resumes the save after a grant or offers
 * the app's settings page after a denial. Saving only copies a file already in the image cache,
 * and onDestroy clears the load manager's images.
 */
package com.soltenor.ytnovel.activity;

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
import com.soltenor.ytnovel.control.ImageOriginPager;
import com.soltenor.ytnovel.imageselects.AdapterRemoteBigImagePreview;
import com.soltenor.ytnovel.imageselects.RemoteBigImageLoadManager;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityChatBigImagePreview extends ActivityFrame {

    public static final String IMAGES = "images";
    public static final String CUR_INDEX = "curIndex";

    private List<String> images;
    private int curIndex;

    private AdapterRemoteBigImagePreview adapter;

    private ImageOriginPager viewPager;
    private TextView tvExit, tvSave;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_player_activity_big_image_preview);
    }

    @Override
    protected void initValues() {
        images = new ArrayList<>();
        List<String> images1 = (List<String>) getIntent().getSerializableExtra(IMAGES);
        for (String s : images1) {
            // Strip query / image-processing suffixes to get the original image URL
            String result = s;
            // Markers are checked in the order '?', '!', '@', and only the first match applies;
            // for example, "a.jpg!x@y" becomes "a.jpg", while "a.jpg@x?y" is cut at '?' and
            // becomes "a.jpg@x".
            if (result.contains("?")) {
                result = s.split("\\?")[0];
            } else if (result.contains("!")) {
                result = s.split("!")[0];
            } else if (result.contains("@")) {
                result = s.split("@")[0];
            }
            images.add(result);
        }
        // The adapter gets the stripped list, so the pages and doSaveImage work from the same
        // URLs.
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
        // Both labels start at page 1 of the list size; onPageSelected updates them afterwards.
        tvTitle.setText((1) + "／" + images.size());
        tvExit.setText(1 + "／" + images.size() + "\n退出");
    }

    @Override
    protected void setListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so page 0 shows as "1／n"; curIndex follows it so the
                // save button acts on the visible page.
                tvTitle.setText((position + 1) + "／" + images.size());
                tvExit.setText((position + 1) + "／" + images.size() + "\n退出");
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
                // Guards against an index beyond the list, for example when the list is empty.
                if (curIndex < images.size()) {
                    List<ModelPermission> permissions = new ArrayList<>();
                    ModelPermission p = new ModelPermission();
                    p.setTitle("存储权限");
                    p.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    p.setPrompt("保存图片需要此权限");
                    permissions.add(p);
                    // When the prompt helper returns false, the save stops here; a later
                    // onRequestPermissionsResult with RC_PERMISSION_SAVE_PHOTO retries it if
                    // permission was granted.
                    if (!BusinessUtil.showPermissionPromptDialog(mActivityFrame, permissions, RC_PERMISSION_SAVE_PHOTO)) {
                        return;
                    }
                    doSaveImage();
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
        // Clears the images held by the shared load manager when the pager closes.
        RemoteBigImageLoadManager.getInstance().clearAllImage();
    }

    /**
     * Request code that links the permission prompt in the save listener to
     * onRequestPermissionsResult.
     */
    public static final int RC_PERMISSION_SAVE_PHOTO = 1025;

    private void doSaveImage() {
        String uri = images.get(curIndex);
        // The extension is "png" only when the URL ends in png and "jpg" otherwise; for example,
        // ".../a.png" maps to hashCode + ".png" and ".../a.webp" to hashCode + ".jpg".
        String preFix=uri.endsWith("png")?"png":"jpg";
        // Cached file name is derived from the URL's hash code
        String localPath = ConstantsUtil.IMAGE_CACHE_DIR + uri.hashCode() + "."+preFix;
        // The cache file exists only after the page image has loaded, so saving earlier shows a
        // toast and does nothing.
        if (!FileUtil.isFileExist(localPath)) {
            MethodsUtil.showToast("请图片加载成功后再试");
            return;
        }
        FileUtil.writeImageToPublicDir(mActivityFrame, localPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_PERMISSION_SAVE_PHOTO) {
            // Checks the current permission state directly rather than reading grantResults.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                doSaveImage();
            } else {
                String app_name = getString(R.string.app_name);
                String message = "\n" + app_name + "需要获取存储权限才能使用保存图片。\n\n请点击下个界面中的\"权限\"开启存储权限后再试。\n";
                // On denial, the dialog's "go to settings" button opens this app's system details
                // page through a "package:" URI; the cancel button has no listener.
                DialogUtil.showTwoButtonDialog(
                        mActivityFrame,
                        "提示",
                        message,
                        "去设置",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        },
                        "取消",
                        null,
                        false
                );
            }
        }
    }
}
