package com.soltenor.ytnovel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpAddBlackList;
import com.soltenor.ytnovel.asynctask.HttpGetPlayerById;
import com.soltenor.ytnovel.asynctask.HttpGetVipRights;
import com.soltenor.ytnovel.audios.http.HttpGetAudioChapterList;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Static helpers for reader preferences, chapter cache and download paths, and the share flows.
 * Every method goes through MyApp.mInstance, so that instance must be set before any of them is
 * called.
 */
public class BusinessUtil {
    private static HttpGetAudioChapterList mHttpGetAudioChapterList;
    private static HttpGetPlayerById mHttpGetPlayerById;
    private static HttpGetVipRights mHttpGetVipPrice;
    public static List<Activity> fragmentActivitys = new ArrayList<>();
    private static HttpAddBlackList mHttpAddBlackList = null;

    /**
     * the font size of the reading
     */
    public static int getFontSize() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("readFontSize", 20);
    }
    /**
     * the font size of the reading
     */
    public static void setFontSize(int fontSize) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("readFontSize", fontSize);
    }


    /**
     * the Line spacing of the reading
     */
    public static int getLineSpacing() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("LineSpacing", 8);
    }
    /**
     * the Line spacing of the reading
     */
    public static void setLineSpacing(int value) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("LineSpacing", value);
    }


    /**
     * whether or not the screen stays always bright
     */
    public static boolean isAlwaysBright() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("alwaysBright", true);
    }

    /**
     * set whether or not the screen stays always bright
     */
    public static void setAlwaysBright(boolean isAlwaysBright) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("alwaysBright", isAlwaysBright);
    }

    /**
     * the reading mode
     */
    public static int getReadMode() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("ReadModeBg", 2);
    }

    /**
     * the reading mode use image
     */
    public static int getReadModeBgUseImage() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("ReadModeBgUseImage", 1);//默认使用设置的图片
    }

    public static String getReaderBgImagePath() {
        // Falls back to the default path when the key is unset. Whether a file exists at either
        // path is not checked here.
        return PreferencesUtil.getInstance(MyApp.mInstance).getString("readerBgImagePath", getDefaultReaderBgImagePath());
    }

    public static String getDefaultReaderBgImagePath() {
        // Context.getDir creates the private "image" directory on first use, so the parent folder
        // always exists even when the image does not.
        return MyApp.mInstance.getDir("image", Activity.MODE_PRIVATE).getAbsolutePath() + File.separator + "defaultReadBg.jpg";
    }

    /**
     * set the reading mode
     */
    public static void setReadMode(int readMode) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("ReadModeBg", readMode);
    }

    /**
     * whether or not to open the reading highlight
     */
    public static boolean isReadingHighlight() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("isReadingHighlight", true);
    }

    /**
     * set whether or not to open the reading highlight
     */
    public static void setReadingHighlight(boolean isReadingHighlight) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isReadingHighlight", isReadingHighlight);
    }

    /**
     * whether or not auto reading the chapter
     */
    public static boolean isAutoRead() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("isAutoRead", false);
    }

    /**
     * set whether or not auto reading the chapter
     */
    public static void setAutoRead(boolean isReadingHighlight) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isAutoRead", isReadingHighlight);
    }

    /**
     * 获取播放器字体颜色
     */
    public static int getPlayerTextColor(int playerBgColor) {
        // Mode 7 returns the self-chosen reader text colour straight away, as a colour value, and
        // skips the resource lookup below.
        if (playerBgColor == 7) {
            return getSelfReadTextColor();
        }
        // Any value not matched below, including 0 and negatives, keeps player_text_color_0.
        int color = R.color.player_text_color_0;
        switch (playerBgColor) {
            case 1:
                color = R.color.player_text_color_1;
                break;
            case 2:
                color = R.color.player_text_color_2;
                break;
            case 3:
                color = R.color.player_text_color_3;
                break;
            case 4:
                color = R.color.player_text_color_4;
                break;
            case 5:
                color = R.color.player_text_color_5;
                break;
            case 6:
                color = R.color.player_text_color_6;
                break;
            case 7:
                color = R.color.player_text_color_7;
                break;
        }
        return MyApp.mInstance.getResources().getColor(color);
    }

    /**
     * 获取播放器背景颜色
     */
    public static int getPlayerBgColor(int playerBgColor) {
        // Mode 7 returns the self-chosen reader background colour straight away, as a colour
        // value, and skips the resource lookup below.
        if (playerBgColor == 7) {
            return getSelfReadBgColor();
        }
        // Any value not matched below, including 0 and negatives, keeps player_bg_color_0.
        int color = R.color.player_bg_color_0;
        switch (playerBgColor) {
            case 1:
                color = R.color.player_bg_color_1;
                break;
            case 2:
                color = R.color.player_bg_color_2;
                break;
            case 3:
                color = R.color.player_bg_color_3;
                break;
            case 4:
                color = R.color.player_bg_color_4;
                break;
            case 5:
                color = R.color.player_bg_color_5;
                break;
            case 6:
                color = R.color.player_bg_color_6;
                break;
            case 7:
                color = R.color.player_bg_color_7;
                break;
        }
        return MyApp.mInstance.getResources().getColor(color);
    }

    /**
     * is full the screen
     */
    public static boolean isFullScreen() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("isFullScreen", true);
    }
    /**
     * set is full the screen
     */
    public static void setFullScreen(boolean isFullScreen) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isFullScreen", isFullScreen);
    }

    /**
     * is not Hide the operation bar
     */
    public static boolean isNotHideOp() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("notHideOp", false);
    }
    /**
     * set is not Hide the operation bar
     */
    public static void setNotHideOp(boolean isNotHideOp) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("notHideOp", isNotHideOp);
    }


    /**
     * page mode
     */
    public static int getPageMode() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("pageMode", 2);
    }
    /**
     * set page mode
     */
    public static void setPageMode(int pageMode) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("pageMode", pageMode);
    }

    /**
     * is volume key page
     */
    public static boolean isVolumePage() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("volumePage", false);
    }
    /**
     * set is volume key page
     */
    public static void setVolumePage(boolean volumePage) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("volumePage", volumePage);
    }


    /**
     * 翻页动画
     */
    public static boolean isPageAnimation() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("pageAnimation", true);
    }
    /**
     * 设置翻页动画
     */
    public static void setPageAnimation(boolean pageAnimation) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("pageAnimation", pageAnimation);
    }

    /**
     * 翻页动画顶部设置
     */
    public static boolean isPageAnimationTop() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("pageAnimationTop");
    }
    /**
     * 设置翻页动画顶部设置
     */
    public static void setPageAnimationTop(boolean pageAnimationTop) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("pageAnimationTop", pageAnimationTop);
    }

    /**
     * 密码
     */
    public static String getPassword() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getString("password");
    }
    /**
     * 密码
     */
    public static void setPassword(String password) {
        PreferencesUtil.getInstance(MyApp.mInstance).putString("password", password);
    }


    /**
     * 获取章节缓存路径
     */
    public static String getChapterCachePath(int bookId, String chapterCode, long chapterUpdateTime) {
        Calendar calendar = Calendar.getInstance();
        //用今天的日期来补充，便于每天重新获取缓存
        String dateStr = MethodsUtil.formatTime(calendar.getTime(), "yyyy-MM-dd");
        // The name embeds both the chapter update time and today's date (yyyy-MM-dd), so a changed
        // chapter or a new day gives a new file name and yesterday's file is no longer found.
        // Example: bookId 12, chapterCode "c5" and update time 1000 give CACHE_BOOK_DIR +
        // "12/c5_t1000_d" + today's date + ".bestnovel".
        String fileCache = ConstantsUtil.CACHE_BOOK_DIR + bookId + File.separator + chapterCode + "_t" + chapterUpdateTime + "_d" + dateStr + ".bestnovel";
        return fileCache;
    }
    /**
     * 是否有缓存内容
     */
    public static boolean isChapterCached(int bookId, String chapterCode, long chapterUpdateTime) {
        String cachePath = getChapterCachePath(bookId, chapterCode, chapterUpdateTime);
        long fileCacheSize = FileUtil.getFileSize(cachePath);
        // A zero-byte file counts as not cached, so an empty leftover file is treated as a miss.
        if(fileCacheSize > 0) {
            return true;
        }
        return false;
    }
    /**
     * 获取章节下载路径
     */
    public static String getChapterDownloadPath(int bookId,String chapterCode, long chapterUpdateTime) {
        // Downloads sit under a "d"-prefixed book folder with no date part, so they survive across
        // days and never share a folder with that book's daily cache files. Only a new update time
        // changes the name.
        String fileDownload = ConstantsUtil.CACHE_BOOK_DIR + "d" + bookId + File.separator + chapterCode + "_t" + chapterUpdateTime + ".bestnovel";
        return fileDownload;
    }
    /**
     * 是否有下载内容
     */
    public static boolean isChapterDownloaded(int bookId,String chapterCode, long chapterUpdateTime) {
        // Same rule as the cache check: only a file with more than zero bytes counts as
        // downloaded.
        long fileCacheSize = FileUtil.getFileSize(getChapterDownloadPath(bookId, chapterCode, chapterUpdateTime));
        if(fileCacheSize > 0) {
            return true;
        }
        return false;
    }

    /**
     * 显示分享对话框
     */
    public static void showShareDialog(final Activity activity, final ModelShareContent shareContent) {
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_share, null);
        // The dialog is 40 dp narrower than the screen. For example, a 1080 px screen at density
        // 3.0 gives 1080 - 120 = 960 px.
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(contentView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A touch outside does not close the dialog, and the share buttons leave it open, so
        // tvCancel is the on-screen way to close it.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvSina = (TextView) contentView.findViewById(R.id.tvSina);
        tvSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The portrait Weibo share sends getWeiBoContent, while the other targets use
                // getContent or the book.
                AccountManager.getInstance().shareToWeibo(activity, shareContent.getWeiBoContent());
            }
        });

        TextView tvWeiXinQuan = (TextView) contentView.findViewById(R.id.tvWeiXinLine);
        tvWeiXinQuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeiXinLine(activity, shareContent);
            }
        });

        TextView tvQqZone = (TextView) contentView.findViewById(R.id.tvQzone);
        tvQqZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToQQZone(activity, shareContent);
            }
        });

        TextView tvWeiXin = (TextView) contentView.findViewById(R.id.tvWeiXin);
        tvWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeiXin(activity, shareContent);
            }
        });

        TextView tvQq = (TextView) contentView.findViewById(R.id.tvQQ);
        tvQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToQQ(activity, shareContent);
            }
        });

        TextView tvMore = (TextView) contentView.findViewById(R.id.tvMore);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/*");
                textIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                textIntent.putExtra(Intent.EXTRA_TEXT,shareContent.getContent());
                textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(Intent.createChooser(textIntent, "分享"));
            }
        });

        TextView tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shares arbitrary text through the system chooser without showing the share dialog.
     */
    public static void shareContent(ActivityFrame activity, String content) {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/*");
        textIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        textIntent.putExtra(Intent.EXTRA_TEXT,content);
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(textIntent, "分享"));
    }

    /**
     * 显示分享对话框(横屏)
     */
    public static void showLandscapeShareDialog(final Activity activity, final ModelShareContent shareContent) {
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_share_landscape, null);
        // Same width rule as the portrait dialog: screen width minus 40 dp.
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(contentView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        TextView tvSina = (TextView) contentView.findViewById(R.id.tvSina);
        tvSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In landscape, Weibo receives getContent rather than getWeiBoContent.
                AccountManager.getInstance().shareToWeibo(activity, shareContent.getContent());
            }
        });

        TextView tvWeiXinQuan = (TextView) contentView.findViewById(R.id.tvWeiXinLine);
        tvWeiXinQuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeiXinLine(activity, shareContent);
            }
        });

        TextView tvQqZone = (TextView) contentView.findViewById(R.id.tvQzone);
        tvQqZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToQQZone(activity, shareContent);
            }
        });

        TextView tvWeiXin = (TextView) contentView.findViewById(R.id.tvWeiXin);
        tvWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeiXin(activity, shareContent);
            }
        });

        TextView tvQq = (TextView) contentView.findViewById(R.id.tvQQ);
        tvQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToQQ(activity, shareContent);
            }
        });

        TextView tvMore = (TextView) contentView.findViewById(R.id.tvMore);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/*");
                textIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                textIntent.putExtra(Intent.EXTRA_TEXT,shareContent.getContent());
                textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(Intent.createChooser(textIntent, "分享"));
            }
        });

        TextView tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 分享到QQ空間
     */
    public static void shareToQQZone(final Activity activity, ModelShareContent shareContent) {
        // Returns early with a toast when the QQ package is absent, so no Qzone call is made.
        if(!MethodsUtil.checkAppInstalled("com.tencent.mobileqq")) {
            MethodsUtil.showToast("您还没有安装QQ,不能分享到QQ空间");
            return;
        }
        Bundle params = new Bundle();
        // Branch order matters. A book wins over isShareShort, and only content with neither
        // reaches the plain-text publish path.
        if (shareContent.getBook() != null) {//网站内容
            ModelBook book = shareContent.getBook();
            // req_type 1 goes to shareToQzone with title, summary, target URL and image list.
            // req_type 3 below goes to publishToQzone with only a summary.
            params.putInt("req_type", 1);
            params.putString("title", "《" + book.getBookName() + "》");
            String summary = "作者: " + book.getAuthor();
            // The summary wording depends on whether the local database marks the book as the
            // user's own work.
            if (LocalNovelDao.getInstance().isMyBook(book.getBookId())) {
                summary += "，这是我写的作品，推给大家看看";
            } else {
                summary += "，我正在阅读这部作品，推给大家看看";
            }
            params.putString("summary", summary);
            params.putString("targetUrl", "https://m.readerapp.example/list.php?id="+book.getBookId());
            // Qzone takes imageUrl as an ArrayList of strings, while shareToQQ puts a single
            // string under the same key.
            ArrayList<String> imageUrls = new ArrayList<String>();
            // A null or empty cover falls back to a fixed default cover image.
            if (book.getBookCover() == null || book.getBookCover().length() == 0) {
                imageUrls.add("http://images.readerapp.example/default_cover4.jpg");
            } else {
                imageUrls.add(book.getBookCover());
            }
            params.putStringArrayList("imageUrl", imageUrls);
            params.putString("appName", "云吞小说");
            AccountManager.getInstance().getTencent().shareToQzone(activity, params, null);
        } else if (shareContent.isShareShort()) {// 分享写的小说
            params.putInt("req_type", 1);
            params.putString("title", shareContent.getContent());
            params.putString("summary", shareContent.getTitle());
            // The short-share branch puts the content into "title" and the title into "summary".
            params.putString("targetUrl", getWriteNovelRecommendUrl());
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add("http://static.readerapp.example/logo_share.png");
            params.putStringArrayList("imageUrl", imageUrls);
            params.putString("appName", "云吞小说");
            AccountManager.getInstance().getTencent().shareToQzone(activity, params, null);
        } else {//纯文本
            params.putInt("req_type", 3);
            // Concatenating with "" turns a null content into the literal text "null" instead of
            // passing null.
            params.putString("summary", "" + shareContent.getContent());
            params.putString("appName", "云吞小说");
            AccountManager.getInstance().getTencent().publishToQzone(activity, params, null);
        }
        // The toast appears after any of the three branches, whatever the outcome of the SDK call.
        MethodsUtil.showToast("正在跳转到QQ...");
    }

    /**
     * 分享到qq好友（也可以用来启动qq客户端）
     */
    public static void shareToQQ(final Activity activity, ModelShareContent shareContent) {
        if(!MethodsUtil.checkAppInstalled("com.tencent.mobileqq")) {
            MethodsUtil.showToast("您还没有安装QQ,不能分享到QQ");
            return;
        }
        // Plain text (no book, not a short share) bypasses the SDK and sends a text ACTION_SEND
        // straight to the QQ client.
        if (shareContent.getBook() == null && !shareContent.isShareShort()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, shareContent.getContent());
            intent.setType("text/plain");
            intent.setPackage("com.tencent.mobileqq");
            try {
                // setClassName pins the exact QQ activity. If starting it throws, the exception is
                // only printed and the toast below still shows.
                intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MethodsUtil.showToast("正在跳转到QQ...");
            return;
        }
        Bundle params = new Bundle();
        // Both remaining cases, book or short share, use req_type 1, because the plain-text case
        // has already returned.
        params.putInt("req_type", 1);
        if (shareContent.getBook() != null) {
            ModelBook book = shareContent.getBook();
            params.putString("title", "《" + shareContent.getBook().getBookName() + "》" );
            String summary = "作者: " + book.getAuthor();
            if (LocalNovelDao.getInstance().isMyBook(book.getBookId())) {
                summary += "，这是我写的作品，推给你看看";
            } else {
                summary += "，我正在阅读这部作品，推给你看看";
            }
            params.putString("summary",summary);
            params.putString("targetUrl", "https://m.readerapp.example/list.php?id="+book.getBookId());
            // A null or empty cover falls back to the same default cover image as the Qzone share.
            if (book.getBookCover() == null || book.getBookCover().length() == 0) {
                params.putString("imageUrl", "http://images.readerapp.example/default_cover4.jpg");
            } else {
                params.putString("imageUrl", book.getBookCover());
            }
        } else if (shareContent.isShareShort()) {// 分享写的小说
            params.putString("title", shareContent.getTitle());
            params.putString("summary",shareContent.getContent());
            params.putString("targetUrl", getWriteNovelRecommendUrl());
            params.putString("imageUrl", "http://static.readerapp.example/logo_share.png");
        }
        params.putString("appName", "云吞小说");
        // Share results are ignored: every callback of this listener is empty.
        AccountManager.getInstance().getTencent().shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int i) {

            }
        });
        MethodsUtil.showToast("正在跳转到QQ...");
    }
}
