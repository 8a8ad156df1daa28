/*
 * Lets the user pick the app's background image either from four bundled tiles or from an image
 * chosen through the system document picker. Both routes end in setBgImage, which asks for
 * confirmation, then stores the background mode and the image key or path in preferences, reloads
 * the global background drawable and refreshes the screen. A picked image travels through
 * onActivityResult, which copies it to a pending private file and passes that path on.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.io.File;

/**
 * 自定义背景图片页面
 */
public class ActivitySelfDefineBgImage extends ActivityFrame {

    private ImageView ivBg1, ivBg2, ivBg3, ivBg4;
    /**
     * Request code matched in onActivityResult to recognise the picker's result.
     */
    public static final int REQUEST_CODE_LOCAL = 19;
    public static final int RC_PERMISSION_IMPORT = 1024;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_self_define_bg_image);
    }

    @Override
    protected void initViews() {
        ivBg1 = (ImageView) findViewById(R.id.ivBg1);
        ivBg2 = (ImageView) findViewById(R.id.ivBg2);
        ivBg3 = (ImageView) findViewById(R.id.ivBg3);
        ivBg4 = (ImageView) findViewById(R.id.ivBg4);

    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("自定义图片为背景");

        // Each tile is half the screen width after 60dp of spacing, and its height keeps an
        // 800:475 ratio; e.g. a 1080px screen at density 3 gives (1080 − 180) / 2 = 450px wide and
        // 450 × 800 / 475 = 757px high after integer division.
        int width = (int) (MethodsUtil.getScreenWidth() - MethodsUtil.getScreenDensity() * 60.0F) / 2;
        // Only heights are changed, and all four tiles take the first tile's height.
        ViewGroup.LayoutParams lp = ivBg1.getLayoutParams();
        lp.height = width * 800 / 475;
        ViewGroup.LayoutParams lp2 = ivBg2.getLayoutParams();
        lp2.height = lp.height;
        ViewGroup.LayoutParams lp3 = ivBg3.getLayoutParams();
        lp3.height = lp.height;
        ViewGroup.LayoutParams lp4 = ivBg4.getLayoutParams();
        lp4.height = lp.height;

        btnRight.setText("相 册");
        btnRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectPicFromLocal();
            }
        });
        ivBg1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Bundled tiles pass a null path, so the stored value is the key "default_bg_"
                // plus the tile number.
                setBgImage(1, null);
            }
        });
        ivBg2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setBgImage(2, null);
            }
        });
        ivBg3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setBgImage(3, null);
            }
        });
        ivBg4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setBgImage(4, null);
            }
        });
    }

    @Override
    protected void setAdapters() {


    }

    @Override
    protected void initValues() {


    }

    @Override
    protected void initOver() {


    }

    public void selectPicFromLocal() {
        try {
            // The catch shows a toast when starting the picker throws, for example when no app
            // handles the document intent.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_CODE_LOCAL);
        } catch (Exception e) {
            e.printStackTrace();
            MethodsUtil.showToast("无法打开图片选择器");
        }
    }

    private void setBgImage(final int index, final String path) {

        // Nothing is stored until the user confirms; the cancel button has no listener, so
        // cancelling leaves the current background.
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n是否确定设置此张图片为软件的背景图片?\n", "确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // A non-null path takes precedence over the index. A picked image passes index 0
                // together with a file path, so "default_bg_0" is never stored.
                String temp = "default_bg_" + index;
                if (null != path) {
                    File picked = new File(path);
                    // The pending file is renamed to appBg.jpg in its own directory, so the stored
                    // background changes only after confirmation; if the rename fails, a failure
                    // dialog shows and no preference is written.
                    File target = new File(picked.getParent(), "appBg.jpg");
                    if (!picked.renameTo(target)) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n加载此图片失败\n", "知道了", null, true);
                        return;
                    }
                    temp = target.getPath();
                }
                // Mode 2 selects an image background; the colour screen writes 1 under the same
                // key.
                PreferencesUtil.getInstance(mActivityFrame).putInt("SkinBg", 2);
                PreferencesUtil.getInstance(mActivityFrame).putString("SkinBgImagePath", temp);

                //重新加载背景图片
                GlobalManager.getInstance().loadBgDrawable(true);

                mActivityFrame.onResume();
            }
        }, "取消", null, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are ignored without a message.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_LOCAL && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // The picked image is copied to a pending private file, which replaces the
                    // background copy only once confirmed. Success is judged by whether the file
                    // exists afterwards.
                    String tempPath = MyApp.mInstance.getDir("temp", MyApp.MODE_PRIVATE)
                            + File.separator + "appBgPending.jpg";
                    FileUtil.writeUriToPrivateFile(uri, tempPath);
                    File file = new File(tempPath);
                    if (file.exists()) {
                        setBgImage(0, tempPath);
                    } else {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n加载此图片失败\n", "知道了", null, true);
                    }
                } else {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n加载此图片失败\n", "知道了", null, true);
                }
            }
        }
    }
}
