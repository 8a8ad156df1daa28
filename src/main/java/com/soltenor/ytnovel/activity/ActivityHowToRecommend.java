/*
 * Shows a fixed page of tips for promoting one's own book. Buttons open this app's store listing
 * or external profile pages, and text views copy fixed account identifiers to the clipboard. The
 * layout is set first, then tvPrompt is looked up and filled with the tip text, and finally the
 * click listeners are attached. Every action leaves through a system intent or the clipboard, and
 * no state is kept between clicks.
 */
package com.soltenor.ytnovel.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.util.MethodsUtil;

/**
 * 如何推荐书籍
 */
public class ActivityHowToRecommend extends ActivityFrame {
    /**
     * Body text view. It is assigned in initViews and must exist before setValuesForViews writes
     * the tips into it.
     */
    private TextView tvPrompt;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_how_to_recommend);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {
        tvPrompt=findViewById(R.id.tvPrompt);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("推广自己作品的一些方法");
        // The first two paragraphs each start with two full-width spaces as a paragraph indent.
        // Every line ends with a newline, so the three numbered tips show on separate lines.
        String stringBuilder = "　　" + "在没有申请所有人可见之前，可以通过操作面板上的【分享本书】功能，将书分享给其它人看。" + "\n" +
                "　　" + "申请所有人可见成功后或者申请签约成功后，可以通过以下方式推广自己的书。" + "\n" +
                "1，在应用商店搜索示例小说APP，在评论里给5星好评，并留下自己的书名。" + "\n" +
                "2，关注示例官方抖音号、快手号、小红书号、B站号，在官方视频评论里留下自己的书名。" + "\n" +
                "3，在自己的抖音号、快手号、小红书号、B站号、微博号发视频或图文宣传自己的书。" + "\n";

        tvPrompt.setText(stringBuilder);
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {

    }

    @Override
    protected void setListeners() {
        findViewById(R.id.btnAppStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the market scheme with this app's own package name, so whichever store
                    // app handles the intent opens this app's listing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MyApp.mInstance.getApplicationInfo().packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    MethodsUtil.showToast("手机上没有找到应用商店");
                }
            }
        });
        findViewById(R.id.btnBZhan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four profile buttons passes its own fixed URL to gotoWeb, which
                // opens it outside this activity.
                String url="https://space.bilibili.example/1000000003";
                gotoWeb(url);
            }
        });
        findViewById(R.id.btnXiaoHS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url="https://www.xiaohongshu.example/user/profile/demo";
                gotoWeb(url);
            }
        });
        findViewById(R.id.btnDouYin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url="https://www.douyin.example/user/demo";
                gotoWeb(url);
            }
        });
        findViewById(R.id.btnKuiShou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url="https://www.kuaishou.example/profile/demo";
                gotoWeb(url);
            }
        });
        findViewById(R.id.tvBZhan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four copy views replaces the primary clip with a fixed plain-text
                // value labelled "content", then confirms with a toast.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("content","示例小说"));
                MethodsUtil.showToast("已复制");
            }
        });
        findViewById(R.id.tvXiaoHS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("content","1000000001"));
                MethodsUtil.showToast("已复制");
            }
        });
        findViewById(R.id.tvKuaiShou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("content","demonovel"));
                MethodsUtil.showToast("已复制");
            }
        });
        findViewById(R.id.tvDouYin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("content","10000000002"));
                MethodsUtil.showToast("已复制");
            }
        });
    }
    /**
     * Opens url with an implicit ACTION_VIEW intent. The page therefore shows in whatever external
     * app the system chooses for that URI, not inside this screen.
     */
    private void gotoWeb(String url){
        ModelWeb modelWeb=new ModelWeb();
        modelWeb.setTitle("主页");
        modelWeb.setUrl(url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }
}
