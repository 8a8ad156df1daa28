/*
 * Static helpers for a reading and listening app, grouped into a few families. Reader and UI
 * settings are read and written through PreferencesUtil under fixed string keys. Skin-dependent
 * drawables and colours are chosen from the "Skin" preference, whose default comes from
 * getDefaultSkin. Share, pay, reward, report and moderation dialogs pass the user's choice on to
 * QQ, WeChat, Weibo and the payment utilities. Network helpers show a progress dialog on an
 * ActivityFrame and dismiss it from the OnHttpRequestListener callbacks; several keep the latest
 * task in a static field and drop any callback whose task is not that one. File helpers build
 * chapter cache paths, detect text encodings and convert .docx, .doc and .pdf files into .txt
 * files.
 */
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
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import com.soltenor.ytnovel.adapter.AdapterBuyCoinList;
import com.soltenor.ytnovel.asynctask.HfAPayUtil;
import com.soltenor.ytnovel.asynctask.HfWPayUtil;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelCoinPrice;
import com.soltenor.ytnovel.model.ModelVipPrice;
import com.soltenor.ytnovel.qqpays.QQPayUtil;
import com.soltenor.ytnovel.wxpay.WXPayUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import com.soltenor.ytnovel.activity.YtActivityBookRewardList;
import com.soltenor.ytnovel.adapter.AdapterSpeakerList;
import com.soltenor.ytnovel.asynctask.HttpGetCoinCount;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.HttpRewardCoin;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityAudioRewardList;
import com.soltenor.ytnovel.audios.http.HttpRewardAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelUserInfo;
import android.graphics.Color;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.content.DialogInterface;
import android.util.Base64;
import com.soltenor.ytnovel.activity.ActivityPlayerHomePage;
import com.soltenor.ytnovel.activity.YtActivityBookDetail;
import com.soltenor.ytnovel.asynctask.HttpCircleDisableUser;
import com.soltenor.ytnovel.asynctask.HttpGetNovelDetailById1;
import com.soltenor.ytnovel.audios.ActivityAudioBookDetail;
import com.soltenor.ytnovel.audios.http.HttpGetAudioBookDetailById;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelPlayer;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import android.content.ContentResolver;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ImageView;
import com.githang.statusbar.StatusBarCompat;
import com.soltenor.ytnovel.activity.ActivityCircleTopicList;
import com.soltenor.ytnovel.activity.ActivityCircleTopicList1;
import com.soltenor.ytnovel.activity.ActivityMyTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetTopicBlackList;
import com.soltenor.ytnovel.audios.ActivityBookPlayer;
import com.soltenor.ytnovel.audios.AudioBookChapterManager;
import com.soltenor.ytnovel.audios.model.ModelAudioChapter;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelTopicBlackList;
import java.io.FileFilter;
import java.util.HashMap;
import androidx.core.content.FileProvider;
import com.soltenor.ytnovel.activity.ActivityBindPhone;
import com.soltenor.ytnovel.activity.ActivityMyVipCenter;
import com.soltenor.ytnovel.asynctask.HttpReportBook;
import com.soltenor.ytnovel.audios.db.PlayHistoryDao;
import com.soltenor.ytnovel.audios.model.ModelAudioRecommendChannel;
import com.soltenor.ytnovel.audios.model.ModelPlayHistory;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import java.util.Random;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;
import androidx.core.app.ActivityCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpBackUpBookShelf;
import com.soltenor.ytnovel.asynctask.HttpLoginQrCode;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.dbs.LocalUserDao;
import com.soltenor.ytnovel.model.ModelLastReadHistory;
import com.soltenor.ytnovel.model.ModelLocalUser;
import com.soltenor.ytnovel.model.ModelPermission;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import android.util.Xml;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.soltenor.ytnovel.activity.ActivityLocalBookReader;
import com.soltenor.ytnovel.activity.ActivityOnlineBookReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.xmlpull.v1.XmlPullParser;

/**
 * Every member is static and most reach storage or resources through MyApp.mInstance, so the
 * application instance must exist before any of these helpers run.
 */
public class BusinessUtil {
    /**
     * Latest chapter-list request started by playAudioBook; cancelling its progress dialog sets
     * this to null, so any late callback fails the identity check and is ignored.
     */
    private static HttpGetAudioChapterList mHttpGetAudioChapterList;
    /**
     * Latest profile request from requestPlayerInfo; callbacks act only when their task is this
     * one, and cancelling the progress dialog clears it.
     */
    private static HttpGetPlayerById mHttpGetPlayerById;
    /**
     * Latest VIP rights and price request from startVipPriceRequest; cleared when its progress
     * dialog is cancelled so a slow response cannot open the VIP centre afterwards.
     */
    private static HttpGetVipRights mHttpGetVipPrice;
    /**
     * Stack of activities read by getTopActivity1, which treats the last element as the topmost,
     * so anything added here has to be appended in the order the activities appear.
     */
    public static List<Activity> fragmentActivitys = new ArrayList<>();
    /**
     * Latest blacklist request from startAddBlacklistRequest; compared with the callback's task
     * before any dialog is shown.
     */
    private static HttpAddBlackList mHttpAddBlackList = null;

    /**
     * the font size of the reading
     */
    public static int getFontSize() {
        // Returns 20 when no size has been stored yet; setFontSize writes the same "readFontSize"
        // key.
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("readFontSize", 20);
    }
    /**
     * the font size of the reading
     */
    public static void setFontSize(int fontSize) {
        // Overwrites the stored size that getFontSize returns; no range is checked here.
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("readFontSize", fontSize);
    }


    /**
     * the Line spacing of the reading
     */
    public static int getLineSpacing() {
        // Returns 8 when nothing is stored under "LineSpacing".
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("LineSpacing", 8);
    }
    /**
     * the Line spacing of the reading
     */
    public static void setLineSpacing(int value) {
        // Stores the spacing under the key getLineSpacing reads; any int is accepted.
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("LineSpacing", value);
    }


    /**
     * whether or not the screen stays always bright
     */
    public static boolean isAlwaysBright() {
        // Defaults to true, so a new install keeps the screen on while reading;
        // setAlwaysBright(Activity, boolean) further down applies the flag to a window.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("alwaysBright", true);
    }

    /**
     * set whether or not the screen stays always bright
     */
    public static void setAlwaysBright(boolean isAlwaysBright) {
        // Only records the choice; the window flag changes only when setAlwaysBright(Activity,
        // boolean) is called.
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("alwaysBright", isAlwaysBright);
    }

    /**
     * the reading mode
     */
    public static int getReadMode() {
        // Defaults to mode 2. Mode 7 is the custom one: getPlayerBgColor, getPlayerTextColor and
        // setReaderBg then use user-chosen colours or a background image.
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("ReadModeBg", 2);
    }

    /**
     * the reading mode use image
     */
    public static int getReadModeBgUseImage() {
        // Defaults to 1, meaning the background image is preferred; only setReaderBg reads this,
        // and only when the read mode is 7.
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("ReadModeBgUseImage", 1);//默认使用设置的图片
    }

    public static String getReaderBgImagePath() {
        // Falls back to the default file path when no path has been stored under
        // "readerBgImagePath".
        return PreferencesUtil.getInstance(MyApp.mInstance).getString("readerBgImagePath", getDefaultReaderBgImagePath());
    }

    public static String getDefaultReaderBgImagePath() {
        // Builds a path to a fixed file name inside the app-private "image" directory; the file
        // itself is not checked or created here.
        return MyApp.mInstance.getDir("image", Activity.MODE_PRIVATE).getAbsolutePath() + File.separator + "defaultReadBg.jpg";
    }

    /**
     * set the reading mode
     */
    public static void setReadMode(int readMode) {
        // Read back by getReadMode, and through it by setReaderBg and the colour getters.
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("ReadModeBg", readMode);
    }

    /**
     * whether or not to open the reading highlight
     */
    public static boolean isReadingHighlight() {
        // Highlighting is on by default.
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
        // Auto reading is off unless it has been turned on.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("isAutoRead", false);
    }

    /**
     * set whether or not auto reading the chapter
     */
    public static void setAutoRead(boolean isReadingHighlight) {
        // The parameter name does not match the setting, but the value is stored under
        // "isAutoRead", the key isAutoRead reads.
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isAutoRead", isReadingHighlight);
    }

    /**
     * 获取播放器字体颜色
     */
    public static int getPlayerTextColor(int playerBgColor) {
        // Index 7 is resolved from the user's custom text colour before the switch, so the
        // switch's own case 7 is not reached by this path.
        if (playerBgColor == 7) {
            return getSelfReadTextColor();
        }
        // Starting value for index 0 and for any value the switch does not list; for example 9 or
        // -1 both end with player_text_color_0.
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
        // Turns the chosen resource id into a packed ARGB colour using the application's
        // resources.
        return MyApp.mInstance.getResources().getColor(color);
    }

    /**
     * 获取播放器背景颜色
     */
    public static int getPlayerBgColor(int playerBgColor) {
        // Index 7 returns the custom reading background colour held in preferences instead of a
        // resource.
        if (playerBgColor == 7) {
            return getSelfReadBgColor();
        }
        // Fallback for index 0 and for any value outside 1 to 7, such as 12.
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
        // Resolves the resource id into a colour int through the application resources.
        return MyApp.mInstance.getResources().getColor(color);
    }

    /**
     * is full the screen
     */
    public static boolean isFullScreen() {
        // Full screen is on by default.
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
        // Defaults to false, so the operation bar can be hidden unless the user changes this.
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
        // Defaults to page mode 2 when no value is stored.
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
        // Paging with the volume keys is off by default.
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
        // Page-turn animation is on by default.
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
        // Uses the getBoolean overload without a default, so an unset value is whatever
        // PreferencesUtil supplies for a missing key.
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
        // Reads "password" with the one-argument getString, so a missing value follows
        // PreferencesUtil's own default.
        return PreferencesUtil.getInstance(MyApp.mInstance).getString("password");
    }
    /**
     * 密码
     */
    public static void setPassword(String password) {
        // Stores the given string as-is under "password".
        PreferencesUtil.getInstance(MyApp.mInstance).putString("password", password);
    }


    /**
     * 获取章节缓存路径
     */
    public static String getChapterCachePath(int bookId, String chapterCode, long chapterUpdateTime) {
        // A Calendar for the current moment supplies the date part of the file name.
        Calendar calendar = Calendar.getInstance();
        //用今天的日期来补充，便于每天重新获取缓存
        String dateStr = MethodsUtil.formatTime(calendar.getTime(), "yyyy-MM-dd");
        // The path combines book id, chapter code, update time and today's date, for example
        // <CACHE_BOOK_DIR>12/c5_t1000_d<yyyy-MM-dd>.bestnovel. A new day or a new update time
        // gives a different name, so older files no longer count as the chapter's cache.
        String fileCache = ConstantsUtil.CACHE_BOOK_DIR + bookId + File.separator + chapterCode + "_t" + chapterUpdateTime + "_d" + dateStr + ".bestnovel";
        return fileCache;
    }
    /**
     * 是否有缓存内容
     */
    public static boolean isChapterCached(int bookId, String chapterCode, long chapterUpdateTime) {
        // Uses today's cache path, so a file written on an earlier day is not found.
        String cachePath = getChapterCachePath(bookId, chapterCode, chapterUpdateTime);
        long fileCacheSize = FileUtil.getFileSize(cachePath);
        // Only a positive size counts as cached; an empty file is treated the same as no file.
        if(fileCacheSize > 0) {
            return true;
        }
        return false;
    }
    /**
     * 获取章节下载路径
     */
    public static String getChapterDownloadPath(int bookId,String chapterCode, long chapterUpdateTime) {
        // A "d" before the book id keeps downloads in their own folder, and the name has no date
        // part, so a download stays valid across days until the chapter's update time changes.
        String fileDownload = ConstantsUtil.CACHE_BOOK_DIR + "d" + bookId + File.separator + chapterCode + "_t" + chapterUpdateTime + ".bestnovel";
        return fileDownload;
    }
    /**
     * 是否有下载内容
     */
    public static boolean isChapterDownloaded(int bookId,String chapterCode, long chapterUpdateTime) {
        // Checks the file that getChapterDownloadPath names for the same three inputs; a zero size
        // returns false.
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
        // Builds the portrait share sheet. Each target button stays wired to this activity and
        // share content, and tapping a target leaves the dialog open.
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_share, null);
        // Dialog width is the screen width minus 40 density-independent pixels, giving about 20dp
        // of margin on each side.
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(contentView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touching outside does not close the sheet; the cancel button dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvSina = (TextView) contentView.findViewById(R.id.tvSina);
        tvSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Weibo receives getWeiBoContent, while the landscape version of this sheet passes
                // getContent.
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
                // The "more" target builds a plain-text ACTION_SEND intent and shows the system
                // chooser, so any installed app that accepts text can receive it.
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/*");
                textIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                textIntent.putExtra(Intent.EXTRA_TEXT,shareContent.getContent());
                // FLAG_ACTIVITY_NEW_TASK is set on the intent before the chooser wraps it.
                textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(Intent.createChooser(textIntent, "分享"));
            }
        });

        TextView tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only listener in this sheet that closes the dialog.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void shareContent(ActivityFrame activity, String content) {
        // The same plain-text ACTION_SEND chooser as the share sheet's "more" target, started
        // straight from a String with no dialog.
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
        // Landscape variant built from its own layout; it differs from showShareDialog in that
        // Weibo receives the general content string.
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_share_landscape, null);
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(contentView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        TextView tvSina = (TextView) contentView.findViewById(R.id.tvSina);
        tvSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes getContent rather than getWeiBoContent.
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
        // Checks for the QQ package before building any parameters and returns after a toast when
        // it is missing.
        if(!MethodsUtil.checkAppInstalled("com.tencent.mobileqq")) {
            MethodsUtil.showToast("您还没有安装QQ,不能分享到QQ空间");
            return;
        }
        // Qzone parameters are keyed by the strings the Tencent SDK reads, such as "req_type",
        // "title", "summary", "targetUrl" and "imageUrl".
        Bundle params = new Bundle();
        // A book share is a link share (req_type 1) with the title in book-title brackets, an
        // author summary, the book's page as target and one cover image.
        if (shareContent.getBook() != null) {//网站内容
            ModelBook book = shareContent.getBook();
            params.putInt("req_type", 1);
            params.putString("title", "《" + book.getBookName() + "》");
            String summary = "作者: " + book.getAuthor();
            // The summary wording depends on whether LocalNovelDao marks the book as the user's
            // own work.
            if (LocalNovelDao.getInstance().isMyBook(book.getBookId())) {
                summary += "，这是我写的作品，推给大家看看";
            } else {
                summary += "，我正在阅读这部作品，推给大家看看";
            }
            params.putString("summary", summary);
            params.putString("targetUrl", "https://m.readerapp.example/list.php?id="+book.getBookId());
            ArrayList<String> imageUrls = new ArrayList<String>();
            // An empty or null cover falls back to a fixed default cover image address.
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
            // The target link comes from getWriteNovelRecommendUrl, so the online config can
            // change it.
            params.putString("targetUrl", getWriteNovelRecommendUrl());
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add("http://static.readerapp.example/logo_share.png");
            params.putStringArrayList("imageUrl", imageUrls);
            params.putString("appName", "云吞小说");
            AccountManager.getInstance().getTencent().shareToQzone(activity, params, null);
        } else {//纯文本
            // Content with no book and no short flag goes to publishToQzone with req_type 3 and
            // only a summary, so no link card is built.
            params.putInt("req_type", 3);
            params.putString("summary", "" + shareContent.getContent());
            params.putString("appName", "云吞小说");
            AccountManager.getInstance().getTencent().publishToQzone(activity, params, null);
        }
        // Reached by all three branches; only the missing-QQ check returns earlier.
        MethodsUtil.showToast("正在跳转到QQ...");
    }

    /**
     * 分享到qq好友（也可以用来启动qq客户端）
     */
    public static void shareToQQ(final Activity activity, ModelShareContent shareContent) {
        // Same installed-package check as the Qzone share, with its own message.
        if(!MethodsUtil.checkAppInstalled("com.tencent.mobileqq")) {
            MethodsUtil.showToast("您还没有安装QQ,不能分享到QQ");
            return;
        }
        // Plain text skips the SDK and sends an ACTION_SEND intent straight to a named activity
        // inside the QQ package.
        if (shareContent.getBook() == null && !shareContent.isShareShort()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, shareContent.getContent());
            intent.setType("text/plain");
            intent.setPackage("com.tencent.mobileqq");
            // Any failure to start that activity is printed and swallowed, and the toast below
            // still appears.
            try {
                intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MethodsUtil.showToast("正在跳转到QQ...");
            return;
        }
        // From here on the share is a link card (req_type 1), filled from either the book or the
        // short-share fields.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        if (shareContent.getBook() != null) {
            ModelBook book = shareContent.getBook();
            // Builds the bracketed title from the book name.
            params.putString("title", "《" + shareContent.getBook().getBookName() + "》" );
            String summary = "作者: " + book.getAuthor();
            if (LocalNovelDao.getInstance().isMyBook(book.getBookId())) {
                summary += "，这是我写的作品，推给你看看";
            } else {
                summary += "，我正在阅读这部作品，推给你看看";
            }
            params.putString("summary",summary);
            params.putString("targetUrl", "https://m.readerapp.example/list.php?id="+book.getBookId());
            if (book.getBookCover() == null || book.getBookCover().length() == 0) {
                params.putString("imageUrl", "http://images.readerapp.example/default_cover4.jpg");
            } else {
                params.putString("imageUrl", book.getBookCover());
            }
        } else if (shareContent.isShareShort()) {// 分享写的小说
            // Here the title stays the title and the content becomes the summary.
            params.putString("title", shareContent.getTitle());
            params.putString("summary",shareContent.getContent());
            params.putString("targetUrl", getWriteNovelRecommendUrl());
            params.putString("imageUrl", "http://static.readerapp.example/logo_share.png");
        }
        // The app name is added for both link-card cases.
        params.putString("appName", "云吞小说");
        // The listener's four callbacks do nothing, so the result of the QQ share does not reach
        // this app.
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

    public static void shareToWeiXin(final Activity activity, ModelShareContent shareContent){
        // Checks for WeChat through the API object held by GlobalManager and stops with a toast
        // when it is missing.
        if(!GlobalManager.getInstance().getWxapi().isWXAppInstalled()){
            MethodsUtil.showToast("您还没有安装微信");
            return;
        }
        WXMediaMessage wxMediaMessage;
        // A book becomes a webpage card pointing at the book's page, with an author line and a
        // phrase that depends on isMyBook.
        if(shareContent.getBook() != null){
            final ModelBook book = shareContent.getBook();
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = "https://m.novelsite.example/list.php?id=" + book.getBookId();
            wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            wxMediaMessage.mediaObject = wxWebpageObject;
            wxMediaMessage.description = "作者: " + book.getAuthor();
            if(LocalNovelDao.getInstance().isMyBook(book.getBookId())){
                wxMediaMessage.description += "\n这是我写的作品，推给你看看";
            }else{
                wxMediaMessage.description += "\n我正在阅读这部作品，推给你看看";
            }
            wxMediaMessage.title = "《" + book.getBookName() + "》";
            Bitmap bitmap = null;
            String bookCover = book.getBookCover();
            if(bookCover != null && bookCover.length() != 0){
                // Looks for a cached cover whose file name is the cover address's hashCode plus
                // ".jpg" under IMAGE_CACHE_DIR; only an existing file is decoded.
                String dstPath = ConstantsUtil.IMAGE_CACHE_DIR + bookCover.hashCode() + ".jpg";
                if(new File(dstPath).exists()){
                    bitmap = BitmapFactory.decodeFile(dstPath);
                }
            }
            // A missing cache file, or one BitmapFactory cannot decode, falls back to the bundled
            // default cover.
            if(bitmap == null){
                bitmap = BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.default_cover4);
            }
            wxMediaMessage.setThumbImage(bitmap);
        }else if(shareContent.isShareShort()){
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = BusinessUtil.getWriteNovelRecommendUrl();
            wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            wxMediaMessage.mediaObject = wxWebpageObject;
            wxMediaMessage.title = shareContent.getTitle();
            wxMediaMessage.description = shareContent.getContent();
            wxMediaMessage.setThumbImage(BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.logo_share));
        }else{
            // Anything else is sent as a text object whose description is the app name.
            WXTextObject wxTextObject = new WXTextObject();
            wxTextObject.text = shareContent.getContent();
            wxMediaMessage = new WXMediaMessage(wxTextObject);
            wxMediaMessage.mediaObject = wxTextObject;
            wxMediaMessage.description = "云吞小说";
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, so each request gets its
        // own tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        // WXSceneSession targets a chat, not the timeline that shareToWeiXinLine uses.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = wxMediaMessage;
        GlobalManager.getInstance().getWxapi().sendReq(req);
        MethodsUtil.showToast("正在跳转到微信...");
    }

    /**
     * Timeline version of shareToWeiXin; it differs in its text layout, its thumbnail and the
     * scene it targets.
     */
    public static void shareToWeiXinLine(final Activity activity, ModelShareContent shareContent){
        if(!GlobalManager.getInstance().getWxapi().isWXAppInstalled()){
            MethodsUtil.showToast("您还没有安装微信");
            return;
        }
        WXMediaMessage wxMediaMessage;
        if(shareContent.getBook() != null){
            ModelBook book = shareContent.getBook();
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = "https://m.novelsite.example/list.php?id=" + book.getBookId();
            wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            wxMediaMessage.mediaObject = wxWebpageObject;
            // Timeline cards show the title most prominently, so the author moves into the title
            // and the description is a fixed label.
            wxMediaMessage.description = "阅听文学";
            wxMediaMessage.title = "《" + book.getBookName() + "》 作者: " + book.getAuthor();
            Bitmap bitmap = null;
            String bookCover = book.getBookCover();
            if(bookCover != null && bookCover.length() != 0){
                String dstPath = ConstantsUtil.IMAGE_CACHE_DIR + bookCover.hashCode() + ".jpg";
                if(new File(dstPath).exists()){
                    bitmap = BitmapFactory.decodeFile(dstPath);
                }
            }
            if(bitmap == null){
                bitmap = BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.default_cover4);
            }
            wxMediaMessage.setThumbImage(bitmap);
        }else if(shareContent.isShareShort()){
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = BusinessUtil.getWriteNovelRecommendUrl();
            wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            wxMediaMessage.mediaObject = wxWebpageObject;
            // The timeline text is used for both description and title of a short share, with the
            // app logo as thumbnail.
            wxMediaMessage.description = shareContent.getWxLineContent();
            wxMediaMessage.title = shareContent.getWxLineContent();
            wxMediaMessage.setThumbImage(BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.logo));
        }else{
            WXTextObject wxTextObject = new WXTextObject();
            wxTextObject.text = shareContent.getContent();
            wxMediaMessage = new WXMediaMessage(wxTextObject);
            wxMediaMessage.mediaObject = wxTextObject;
            wxMediaMessage.description = "云吞小说";
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        // WXSceneTimeline posts to the timeline instead of a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        req.message = wxMediaMessage;
        GlobalManager.getInstance().getWxapi().sendReq(req);
        MethodsUtil.showToast("正在跳转到微信...");
    }

    public static String getTxtReaderDownloadUrl(){
        // The online config value "txtreader" wins; an empty value means the built-in download
        // address is used.
        String link = OnlineConfigManager.getConfigParams(MyApp.mInstance, "txtreader");
        if(link.length() == 0){
            link = "http://download.novelsite.example/txtreader.apk";
        }
        return link;
    }

    public static String getEncoding(String filePath) throws IOException {
        // Detects a text file's encoding and reduces it to one of three names. The opened stream
        // is used to measure and sample the file and is closed in the finally block.
        File file = new File(filePath);
        FileInputStream inputStream = new FileInputStream(file);
        try {
        int available = inputStream.available();
        // Files over 1024 bytes are sampled: their first 1024 bytes are copied into a private
        // charset.txt, and detection runs on that copy.
        if(available > 1024){
            byte[] buffer = new byte[1024];
            inputStream.read(buffer);
            // The sample always overwrites the same file in the app-private "charset" directory,
            // so its earlier content is replaced on each call.
            File dir = MyApp.mInstance.getDir("charset", Context.MODE_PRIVATE);
            String absolutePath = dir.getAbsolutePath() + "/charset.txt";
            FileOutputStream fileOutputStream = new FileOutputStream(absolutePath);
            try {
                fileOutputStream.write(buffer);
            } finally {
                fileOutputStream.close();
            }
            // From here detection reads the sample instead of the original file.
            file = new File(absolutePath);
        }
        // 大文件，先取出前面的1024进行判断
        CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
        // Adds four detectors to the proxy: a parsing detector for declared charsets, JChardet, an
        // ASCII detector and a Unicode detector.
        detector.add(new ParsingDetector(false));
        detector.add(JChardetFacade.getInstance());
        detector.add(ASCIIDetector.getInstance());
        detector.add(UnicodeDetector.getInstance());
        // The proxy reads the file through a file: URL and returns the detected Charset, or null.
        Charset charset = detector.detectCodepage(file.toURI().toURL());
        String charsetName;
        // Only three answers are possible: a UTF-8 match returns "UTF-8".
        if(charset != null && charset.name() != null && charset.name().toUpperCase().equals("UTF-8")){
            charsetName = "UTF-8";
        }else{
            // "windows-1252" or "utf-16be" are mapped to "UTF-16"; for example, a detector
            // reporting windows-1252 produces "UTF-16", not a Western single-byte charset.
            if(charset != null && charset.name() != null && (charset.name().toLowerCase().equals("windows-1252") || charset.name().toLowerCase().equals("utf-16be"))){
                charsetName = "UTF-16";
            }else{
                // Every other result, including a null charset, is treated as GBK.
                charsetName = "GBK";
            }
        }
        return charsetName;
        } finally {
            inputStream.close();
        }
    }

    public static void showBuyCoinDialog(final ActivityFrame activity){
        // Recharging requires a logged-in user; otherwise the login prompt is shown and no price
        // list is built.
        if(AccountManager.getInstance().getUserInfo() == null){
            AccountManager.promptLogin(activity);
            return;
        }
        // Price tiers come from the "coinPrice" online config as "money,coin" pairs separated by
        // ";".
        String coinPrice = OnlineConfigManager.getConfigParams(activity, "coinPrice");
        if(coinPrice.length() == 0){
            // Built-in tiers used when the config is empty; "5,510", for example, means paying 5
            // for 510 coins.
            coinPrice = "1,100;5,510;10,1030;30,3150;50,5300;100,10800";
        }
        final ArrayList<ModelCoinPrice> coinArray = new ArrayList<ModelCoinPrice>();
        // Each tier must be two integers separated by a comma; a malformed tier throws from
        // Integer.valueOf or the array index, and no dialog is shown.
        String[] prices = coinPrice.split(";");
        for(String price : prices){
            String[] p = price.split(",");
            ModelCoinPrice coinPrice1 = new ModelCoinPrice();
            coinPrice1.setMoney(Integer.valueOf(p[0]));
            coinPrice1.setCoin(Integer.valueOf(p[1]));
            coinArray.add(coinPrice1);
        }
        // A config of only separators, such as ";", splits into no tiers and ends here with a
        // toast.
        if(coinArray.size() == 0){
            MethodsUtil.showToast("暂不支持充值");
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View view = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_buy_coin, null);
        int maxWidth = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        ListView listView = (ListView) view.findViewById(R.id.listView);
        final AdapterBuyCoinList adapter = new AdapterBuyCoinList(coinArray, activity);
        // With more than three tiers the fourth is preselected (with the built-in list that is 30
        // for 3150); otherwise the first is.
        if(coinArray.size() > 3){
            adapter.setCurCoin(coinArray.get(3));
        }else{
            adapter.setCurCoin(coinArray.get(0));
        }
        listView.setAdapter(adapter);
        // Tapping a row only moves the selection; nothing is bought until the confirm button.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCurCoin(coinArray.get(position));
                adapter.notifyDataSetChanged();
            }
        });
        Button buttonTwo = (Button) view.findViewById(R.id.buttonTwo);
        buttonTwo.setTextColor(BusinessUtil.getButtonTextColor());
        Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirm closes this dialog and hands the selected tier to showPayWayDialog.
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ModelCoinPrice curCoin = adapter.getCurCoin();
                showPayWayDialog(activity, curCoin);
            }
        });
        dialog.show();
    }

    public static void showVipPayWayDialog(final ActivityFrame activity, final int otherId, final ModelVipPrice vipPrice, final int type, final String typeStr){
        // VIP purchases need a logged-in account; type, typeStr and otherId are passed through
        // unchanged to the chosen payment utility.
        if(!isBindAccount()){
            AccountManager.promptLogin(activity);
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View view = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_select_pay_way, null);
        int maxWidth = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        TextView tvApSend = (TextView) view.findViewById(R.id.tvApSend);
        TextView tvWxSend = (TextView) view.findViewById(R.id.tvWxSend);
        TextView tvWxSend1 = (TextView) view.findViewById(R.id.tvWxSend1);
        TextView tvQqSend = (TextView) view.findViewById(R.id.tvQqSend);
        // The bonus-vote labels are hidden in this dialog; they belong to coin purchases.
        tvApSend.setVisibility(View.GONE);
        tvWxSend.setVisibility(View.GONE);
        tvWxSend1.setVisibility(View.GONE);
        tvQqSend.setVisibility(View.GONE);
        view.findViewById(R.id.rlAliPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The discount price string is parsed as a double, multiplied by 100 and
                // truncated, so "12.5" becomes 1250 and is sent as the string "1250".
                int price = (int) (Double.valueOf(vipPrice.getDiscountPrice()) * 100);
                HfAPayUtil.pay(activity, type, price + "", otherId);
            }
        });
        view.findViewById(R.id.rlWxPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int price = (int) (Double.valueOf(vipPrice.getDiscountPrice()) * 100);
                HfWPayUtil.pay(typeStr, activity, type, price + "", otherId);
            }
        });
        view.findViewById(R.id.rlWxPay1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int price = (int) (Double.valueOf(vipPrice.getDiscountPrice()) * 100);
                WXPayUtil.pay(typeStr, activity, type, price + "", otherId);
            }
        });
        view.findViewById(R.id.rlQqPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int price = (int) (Double.valueOf(vipPrice.getDiscountPrice()) * 100);
                QQPayUtil.getInstance().pay(activity, type, price + "", otherId);
            }
        });
        // The online flag "hideHfWPay" set to "1" hides the rlWxPay entry; the other channels stay
        // visible.
        String hideHfPay = OnlineConfigManager.getConfigParams(MyApp.mInstance, "hideHfWPay");
        if(hideHfPay.equals("1")){
            view.findViewById(R.id.rlWxPay).setVisibility(View.GONE);
        }
        dialog.show();
    }

    public static void showPayWayDialog(final ActivityFrame activity, final ModelCoinPrice coinPrice){
        // Pay-way picker for a coin tier; each channel sends the tier's money in hundredths with
        // type 0 and id 0.
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View view = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_select_pay_way, null);
        int maxWidth = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        TextView tvApSend = (TextView) view.findViewById(R.id.tvApSend);
        TextView tvWxSend = (TextView) view.findViewById(R.id.tvWxSend);
        TextView tvWxSend1 = (TextView) view.findViewById(R.id.tvWxSend1);
        TextView tvQqSend = (TextView) view.findViewById(R.id.tvQqSend);
        // The bonus lines appear only for a logged-in user whose tier brings at least 150 bonus
        // coins.
        if(!BusinessUtil.isBindAccount() || coinPrice.getSendCoin() < 150){
            tvApSend.setVisibility(View.GONE);
            tvWxSend.setVisibility(View.GONE);
            tvWxSend1.setVisibility(View.GONE);
            tvQqSend.setVisibility(View.GONE);
        }else{
            //赠点赞票
            int sendVoteCount = coinPrice.getSendCoin() / 75 * 2;
            // Together with the line above this gives sendCoin / 75 * 2 / 2, which is sendCoin /
            // 75 in whole numbers: 300 gives 4 tickets and 200 gives 2.
            sendVoteCount = sendVoteCount / 2;
            tvApSend.setText("送点赞票 " + sendVoteCount + " 张");
            tvWxSend.setText("送点赞票 " + sendVoteCount + " 张");
            tvWxSend1.setText("送点赞票 " + sendVoteCount + " 张");
            tvQqSend.setText("送点赞票 " + sendVoteCount + " 张");
            tvApSend.setVisibility(View.VISIBLE);
            tvWxSend.setVisibility(View.VISIBLE);
            tvQqSend.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.rlAliPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // getMoney holds whole units and the payment utilities take hundredths, so a tier
                // of 5 is sent as "500".
                int price = coinPrice.getMoney();
                HfAPayUtil.pay(activity, 0, price * 100 + "", 0);
            }
        });
        view.findViewById(R.id.rlWxPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int price = coinPrice.getMoney();
                HfWPayUtil.pay("购买阅币", activity, 0, price * 100 + "", 0);
            }
        });
        view.findViewById(R.id.rlWxPay1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int price = coinPrice.getMoney();
                WXPayUtil.pay("购买阅币", activity, 0, price * 100 + "", 0);
            }
        });
        view.findViewById(R.id.rlQqPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int price = coinPrice.getMoney();
                QQPayUtil.getInstance().pay(activity, 0, price * 100 + "", 0);
            }
        });
        // Same "hideHfWPay" switch as the VIP dialog.
        String hideHfPay = OnlineConfigManager.getConfigParams(MyApp.mInstance, "hideHfWPay");
        if(hideHfPay.equals("1")){
            view.findViewById(R.id.rlWxPay).setVisibility(View.GONE);
        }
        // The QQ channel appears only when the online config "qqPay" is exactly "1".
        String qqPay = OnlineConfigManager.getConfigParams(MyApp.mInstance, "qqPay");
        if(!qqPay.equals("1")){
            view.findViewById(R.id.rlQqPay).setVisibility(View.GONE);
        }
        dialog.show();
    }

    public static int getVipStart(){
        // Defaults to 70000 when the config is empty; a non-numeric value throws
        // NumberFormatException to the caller.
        String vipStart = OnlineConfigManager.getConfigParams(MyApp.mInstance, "vipStart");
        if(vipStart.length() == 0){
            return 70000;
        }else{
            return Integer.valueOf(vipStart);
        }
    }

    public static ActivityFrame getTopActivity(){
        // GlobalManager's list holds the open ActivityFrames in order, and the last one is taken
        // as the top; an empty list gives null.
        List<ActivityFrame> activitys = GlobalManager.getInstance().getActivitys();
        if(activitys.size() == 0){
            return null;
        }else{
            return activitys.get(activitys.size() - 1);
        }
    }


    public static Activity getTopActivity1(){
        // Same rule over the static fragmentActivitys list, which holds plain Activities.
        if(fragmentActivitys.size() == 0){
            return null;
        }else{
            return fragmentActivitys.get(fragmentActivitys.size() - 1);
        }
    }

    public static ActivityFrame getSecondTopActivity(){
        // Returns the one below the top, or null when fewer than two are open.
        List<ActivityFrame> activitys = GlobalManager.getInstance().getActivitys();
        if(activitys.size() < 2){
            return null;
        }else{
            return activitys.get(activitys.size() - 2);
        }
    }

    public static boolean isBindAccount(){
        // A non-null user info from AccountManager is the only test for being logged in.
        if(AccountManager.getInstance().getUserInfo() == null){
            return false;
        }else{
            return true;
        }
    }

	/** 打赏提示框 */
	public static void showRewardDialog(final ActivityFrame activity, final ModelBook book,
			final boolean showRewardList) {
		// Builds the tip dialog for a text book. It shows the balance, lets the user pick one of
		// five amounts, and sends the tip through HttpRewardCoin.
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.yt_view_dialog_reward, null);
		int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(view, new LayoutParams(width, LayoutParams.WRAP_CONTENT));

		((TextView) view.findViewById(R.id.tvTitle)).setBackgroundColor(getTitleBgColor());

		final TextView tvLeftCoin = (TextView) view.findViewById(R.id.tvLeftCoin);
		Button btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
		// Shows the cached balance at once; with no user info the label keeps its layout text.
		ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null) {
			tvLeftCoin.setText("账户余额: " + userInfo.getCoinStr() + " 阅币");
		}
		setButtonBackground(btnUpdate);
		btnUpdate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.showProgressDialog("正在请求数据...", null);
				// Refreshing the balance asks the server again. All four callbacks dismiss the
				// progress dialog, and only the single-argument success updates the label.
				HttpGetCoinCount.runTask(false, new OnHttpRequestListener<ModelUserInfo>() {

					@Override
					public void responseException(Exception e, Object object) {
						activity.dismissProgressDialog();
					}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object object) {
						activity.dismissProgressDialog();
					}

					// A null result is shown as a zero balance.
					@Override
					public void responseSuccess(ModelUserInfo result) {
						activity.dismissProgressDialog();
						if (result != null) {
							tvLeftCoin.setText("账户余额: " + result.getCoin() + " 阅币");
						} else {
							tvLeftCoin.setText("账户余额: " + "0" + " 阅币");
						}
					}

					@Override
					public void responseSuccess(ModelUserInfo result, HttpRequestBaseTask<ModelUserInfo> task) {
						activity.dismissProgressDialog();
					}
				});
			}
		});
		final EditText etContent = (EditText) view.findViewById(R.id.etContent);
		etContent.setBackgroundResource(getInputBg());
		final ListView listView = (ListView) view.findViewById(R.id.listView);

		// Five fixed amounts; each id holds the coin count as a string, which the confirm handler
		// parses.
		final ArrayList<ModelFunction> speakers = new ArrayList<ModelFunction>();
		ModelFunction func = new ModelFunction();
		func.setName("打赏 10 阅币");
		func.setId("10");
		speakers.add(func);

		func = new ModelFunction();
		func.setName("打赏 100 阅币");
		func.setId("100");
		speakers.add(func);

		func = new ModelFunction();
		func.setName("打赏 500 阅币");
		func.setId("500");
		speakers.add(func);

		func = new ModelFunction();
		func.setName("打赏 1000 阅币");
		func.setId("1000");
		speakers.add(func);

		func = new ModelFunction();
		func.setName("打赏 10000 阅币");
		func.setId("10000");
		speakers.add(func);
		final AdapterSpeakerList adapterSpeakerList = new AdapterSpeakerList(speakers, activity);
		// Preselects the second entry, 100 coins.
		adapterSpeakerList.setCurSpeaker(speakers.get(1));
		listView.setAdapter(adapterSpeakerList);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterSpeakerList.setCurSpeaker(speakers.get(position));
				adapterSpeakerList.notifyDataSetChanged();
			}
		});

		Button buttonConfirm = (Button) view.findViewById(R.id.buttonTwo);
		buttonConfirm.setTextColor(getButtonTextColor());
		Button buttonCancel = (Button) view.findViewById(R.id.buttonOne);
		// Without a reward list the left button is relabelled and only closes; with one it closes
		// and opens YtActivityBookRewardList for the same book.
		if (!showRewardList) {
			buttonCancel.setText("取 消");
			buttonCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			buttonCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(activity, YtActivityBookRewardList.class);
					intent.putExtra("book", book);
					activity.startActivity(intent);
				}
			});
		}
		buttonConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The selected row's id is the coin count, for example "500" becomes 500.
				int coin = Integer.valueOf(adapterSpeakerList.getCurSpeaker().getId());
				String page = etContent.getText().toString();
				String nickName = MethodsUtil.getDeviceName();
				if (AccountManager.getInstance().getUserInfo() != null) {
					String s = AccountManager.getInstance().getUserInfo().getNickName();
					if (s != null && s.length() > 0)
						nickName = s;
				}
				// Fields are joined with "@@", so every "@" in the nickname is turned into "a" to
				// keep the name from adding a field separator.
				nickName = nickName.replace("@", "a");
				// Device-id form of the request, for example
				// writenovel@@rewardNovel@@<deviceId>@@name@@12@@100@@<message>; it is used when
				// no open id is available.
				String data = "writenovel@@rewardNovel@@" + MethodsUtil.getDeviceID() + "@@" + nickName + "@@"
						+ book.getBookId() + "@@" + coin + "@@" + page;

				String uid = "";
				if (AccountManager.getInstance().getUserInfo() != null) {
					uid = AccountManager.getInstance().getUserInfo().getOpenId();
				}
				// A non-empty open id replaces the device id with "uid:" plus the open id, and the
				// other fields stay in the same order.
				if (uid.length() > 0) {
					data = "writenovel@@rewardNovel@@uid:" + uid + "@@" + nickName + "@@" + book.getBookId() + "@@"
							+ coin + "@@" + page;
				}

				activity.showProgressDialog("正在发送请求...", null);
				HttpRewardCoin.runTask(data, new OnHttpRequestListener<Double>() {

					public void responseException(Exception e, Object object) {
						activity.dismissProgressDialog();
					}

					// Error code "1" with a value such as "x:230" means the tip was refused; the
					// number after the colon is shown as the current balance.
					public void responseFailed(ModelHttpFailed failed, Object object) {
						activity.dismissProgressDialog();
						if (failed != null && failed.getValue() != null && failed.getErrorCode() != null) {
							if (failed.getErrorCode().equals("1")) {
								// Only the second part is used, and a non-numeric part is caught
								// and printed.
								String[] vals = failed.getValue().split(":");
								if (vals.length >= 2) {
									try {
										int coinCount = Integer.valueOf(vals[1]);
										tvLeftCoin.setText("账户余额: " + coinCount + " 阅币");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}

					// The result is the new balance: it is stored on the cached user info and
					// shown through getCoinStr so the format matches the initial label.
					public void responseSuccess(Double result) {
						activity.dismissProgressDialog();
						ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
						if (userInfo != null) {
							userInfo.setCoin(result);
							String coinStr = AccountManager.getInstance().getUserInfo().getCoinStr();
							tvLeftCoin.setText("账户余额: " + coinStr + " 阅币");
						} else {
							tvLeftCoin.setText("账户余额: " + result + " 阅币");
						}
						MethodsUtil.showToast("打赏成功,感谢您的支持,谢谢!");
					}

					public void responseSuccess(Double result, HttpRequestBaseTask<Double> task) {
						activity.dismissProgressDialog();
					}
				});
			}
		});
		// The third button opens the coin purchase dialog on top of this one.
		Button buttonThree = (Button) view.findViewById(R.id.buttonThree);
		buttonThree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showBuyCoinDialog(activity);
			}
		});
		dialog.show();
	}

	/** 打赏提示框 */
	public static void showAudioRewardDialog(final ActivityFrame activity, final ModelAudioBook book,
			final boolean showRewardList) {
		// Audio-book version of the tip dialog; it also checks login before the refresh, confirm
		// and buy actions, and sends through HttpRewardAudioBook.
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.yt_view_dialog_reward, null);
		int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(view, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
		((TextView) view.findViewById(R.id.tvTitle)).setBackgroundColor(getTitleBgColor());
		final TextView tvLeftCoin = (TextView) view.findViewById(R.id.tvLeftCoin);
		Button btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
		ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null) {
			tvLeftCoin.setText("账户余额: " + userInfo.getCoinStr() + " 阅币");
		}
		setButtonBackground(btnUpdate);
		btnUpdate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Unlike the text-book dialog, refreshing the balance requires a login first.
				if (!isBindAccount()) {
					AccountManager.promptLogin(activity);
					return;
				}
				activity.showProgressDialog("正在请求数据...", null);
				HttpGetCoinCount.runTask(false, new OnHttpRequestListener<ModelUserInfo>() {

					@Override
					public void responseException(Exception e, Object object) {
						activity.dismissProgressDialog();
					}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object object) {
						activity.dismissProgressDialog();
					}

					@Override
					public void responseSuccess(ModelUserInfo result) {
						activity.dismissProgressDialog();
						if (result != null) {
							tvLeftCoin.setText("账户余额: " + result.getCoin() + " 阅币");
						} else {
							tvLeftCoin.setText("账户余额: " + "0" + " 阅币");
						}
					}

					@Override
					public void responseSuccess(ModelUserInfo result, HttpRequestBaseTask<ModelUserInfo> task) {
						activity.dismissProgressDialog();
					}
				});
			}
		});
		final EditText etContent = (EditText) view.findViewById(R.id.etContent);
		etContent.setBackgroundResource(getInputBg());
		final ListView listView = (ListView) view.findViewById(R.id.listView);
		final ArrayList<ModelFunction> speakers = new ArrayList<ModelFunction>();
		ModelFunction func = new ModelFunction();
		func.setName("打赏 10 阅币");
		func.setId("10");
		speakers.add(func);
		func = new ModelFunction();
		func.setName("打赏 100 阅币");
		func.setId("100");
		speakers.add(func);
		func = new ModelFunction();
		func.setName("打赏 500 阅币");
		func.setId("500");
		speakers.add(func);
		func = new ModelFunction();
		func.setName("打赏 1000 阅币");
		func.setId("1000");
		speakers.add(func);
		func = new ModelFunction();
		func.setName("打赏 10000 阅币");
		func.setId("10000");
		speakers.add(func);
		final AdapterSpeakerList adapterSpeakerList = new AdapterSpeakerList(speakers, activity);
		adapterSpeakerList.setCurSpeaker(speakers.get(1));
		listView.setAdapter(adapterSpeakerList);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterSpeakerList.setCurSpeaker(speakers.get(position));
				adapterSpeakerList.notifyDataSetChanged();
			}
		});
		Button buttonConfirm = (Button) view.findViewById(R.id.buttonTwo);
		buttonConfirm.setTextColor(getButtonTextColor());
		Button buttonCancel = (Button) view.findViewById(R.id.buttonOne);
		if (!showRewardList) {
			buttonCancel.setText("取 消");
			buttonCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			buttonCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(activity, ActivityAudioRewardList.class);
					intent.putExtra("book", book);
					activity.startActivity(intent);
				}
			});
		}
		buttonConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isBindAccount()) {
					AccountManager.promptLogin(activity);
					return;
				}

				int coin = Integer.valueOf(adapterSpeakerList.getCurSpeaker().getId());
				String page = etContent.getText().toString();
				String nickName = MethodsUtil.getDeviceName();
				if (AccountManager.getInstance().getUserInfo() != null) {
					String s = AccountManager.getInstance().getUserInfo().getNickName();
					if (s != null && s.length() > 0)
						nickName = s;
				}
				nickName = nickName.replace("@", "a");
				// Always uses the "uid:" form with the audio book's getId; a missing user gives an
				// empty uid field, for example
				// writenovel@@rewardAudio@@uid:@@name@@7@@10@@<message>.
				String data = "writenovel@@rewardAudio@@" + "uid:"
						+ (AccountManager.getInstance().getUserInfo() != null ? AccountManager.getInstance()
								.getUserInfo().getOpenId() : "") + "@@" + nickName + "@@" + book.getId() + "@@" + coin
						+ "@@" + page;
				activity.showProgressDialog("正在发送请求...", null);
				HttpRewardAudioBook.runTask(data, new OnHttpRequestListener<Double>() {
					public void responseException(Exception e, Object object) {
						activity.dismissProgressDialog();
					}

					public void responseFailed(ModelHttpFailed failed, Object object) {
						activity.dismissProgressDialog();
						if (failed != null && failed.getValue() != null && failed.getErrorCode() != null) {
							if (failed.getErrorCode().equals("1")) {
								String[] vals = failed.getValue().split(":");
								if (vals.length >= 2) {
									try {
										int coinCount = Integer.valueOf(vals[1]);
										tvLeftCoin.setText("账户余额: " + coinCount + " 阅币");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}

					public void responseSuccess(Double result) {
						activity.dismissProgressDialog();
						ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
						if (userInfo != null) {
							userInfo.setCoin(result);
							String coinStr = AccountManager.getInstance().getUserInfo().getCoinStr();
							tvLeftCoin.setText("账户余额: " + coinStr + " 阅币");
						} else {
							tvLeftCoin.setText("账户余额: " + result + " 阅币");
						}
						MethodsUtil.showToast("打赏成功,感谢您的支持,谢谢!");
					}

					public void responseSuccess(Double result, HttpRequestBaseTask<Double> task) {
						activity.dismissProgressDialog();
					}
				});
			}
		});
		Button buttonThree = (Button) view.findViewById(R.id.buttonThree);
		buttonThree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isBindAccount()) {
					AccountManager.promptLogin(activity);
					return;
				}
				showBuyCoinDialog(activity);
			}
		});
		dialog.show();
	}

	/** 自动排版 */
	public static String autoFormat(String text) {
		// Normalises CRLF to LF and turns ideographic and no-break spaces into ASCII spaces, so
		// that trim() below, which only removes characters up to U+0020, can strip them.
		String s = text.replace("\r\n", "\n");
		s = s.replace("\u3000", " ");
		s = s.replace("\u00a0", " ");
		String[] content = s.split("\n");
		ArrayList<String> result = new ArrayList<String>();
		for (String s2 : content) {
			// Blank lines are dropped after trimming, so runs of empty lines disappear.
			String text2 = s2.trim();
			if (text2.length() == 0)
				continue;
			result.add(text2);
		}
		String val = "";
		for (int i = 0; i < result.size(); i++) {
			if (i == result.size() - 1) {
				val += "\u3000\u3000" + result.get(i);
			} else {
				val += "\u3000\u3000" + result.get(i) + "\n";
			}
		}
		return val;
	}

	/** 统计字数 */
	public static int getWordCount(String str) {
		// Counts characters after removing line breaks, ASCII spaces, tabs and ideographic spaces;
		// "ab c\n" counts 3, and a character outside the Basic Multilingual Plane counts 2 because
		// length() counts UTF-16 units.
		str = str.replace("\r\n", "");
		str = str.replace("\n", "");
		str = str.replace(" ", "");
		str = str.replace("\t", "");
		str = str.replace("\u3000", "");
		return str.length();
	}

	/** 关注新浪微博选项 */
	public static boolean followSinaWeiBo() {
		// Getter and setter share the name and the "followSinaWeiBo" key; the option is off by
		// default.
		return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("followSinaWeiBo", false);
	}

	/** 设置是否关注新浪微博 */
	public static void followSinaWeiBo(boolean show) {
		PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("followSinaWeiBo", show);
	}

	/** 获取被选中的颜色 */
	public static int getSelectedColor() {
		// Skins 0, 1, 2, 4 and 5 have their own selected colour; skin 3 and any other value reuse
		// the skin-0 colour.
		int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
		if (skin == 0) {
			return MyApp.mInstance.getResources().getColor(R.color.selected_color);
		} else if (skin == 1) {
			return MyApp.mInstance.getResources().getColor(R.color.selected_color_1);
		} else if (skin == 2) {
			return MyApp.mInstance.getResources().getColor(R.color.selected_color_2);
		} else if (skin == 4) {
			return MyApp.mInstance.getResources().getColor(R.color.selected_color_4);
		} else if (skin == 5) {
			return MyApp.mInstance.getResources().getColor(R.color.selected_color_5);
		} else {
			return MyApp.mInstance.getResources().getColor(R.color.selected_color);
		}
	}

	/** 按皮肤获取绑定编辑框的背景 */
	public static int getBindingEditorBg() {
		// Edit-box background for the binding screen; values outside 0, 1, 2, 4 and 5 share the
		// skin-0 drawable.
		int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
		if (skin == 0) {
			return R.drawable.binding_bg_phonenumber;
		} else if (skin == 1) {
			return R.drawable.binding_bg_phonenumber_1;
		} else if (skin == 2) {
			return R.drawable.binding_bg_phonenumber_2;
		} else if (skin == 4) {
			return R.drawable.binding_bg_phonenumber_4;
		} else if (skin == 5) {
			return R.drawable.binding_bg_phonenumber_5;
		} else {
			return R.drawable.binding_bg_phonenumber;
		}
	}

	/** 按皮肤获取 gz 背景 */
	public static int getGzBg() {
		// Background drawable chosen per skin, with the skin-0 drawable for any unlisted value.
		int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
		if (skin == 0) {
			return R.drawable.gz_bg;
		} else if (skin == 1) {
			return R.drawable.gz_bg_1;
		} else if (skin == 2) {
			return R.drawable.gz_bg_2;
		} else if (skin == 4) {
			return R.drawable.gz_bg_4;
		} else if (skin == 5) {
			return R.drawable.gz_bg_5;
		} else {
			return R.drawable.gz_bg;
		}
	}

	/** 按皮肤获取绑定按钮的背景 */
	public static int getBindingButtonBg() {
		// Selector drawable for the binding button; unknown skins fall back to the skin-0
		// selector.
		int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
		if (skin == 0) {
			return R.drawable.yt_binding_button_selector;
		} else if (skin == 1) {
			return R.drawable.yt_binding_button_1_selector;
		} else if (skin == 2) {
			return R.drawable.yt_binding_button_2_selector;
		} else if (skin == 4) {
			return R.drawable.yt_binding_button_4_selector;
		} else if (skin == 5) {
			return R.drawable.yt_binding_button_5_selector;
		} else {
			return R.drawable.yt_binding_button_selector;
		}
	}

    /*
     * Static getters that pick a drawable or colour for the current skin.
     */
    public static int getBgPopRecommendRead() {
        // Unlisted skins, 3 included, get the skin-0 recommend-read background.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.bg_pop_recommend_read;
        } else if (skin == 1) {
            return R.drawable.bg_pop_recommend_read_1;
        } else if (skin == 2) {
            return R.drawable.bg_pop_recommend_read_2;
        } else if (skin == 4) {
            return R.drawable.bg_pop_recommend_read_4;
        } else if (skin == 5) {
            return R.drawable.bg_pop_recommend_read_5;
        } else {
            return R.drawable.bg_pop_recommend_read;
        }
    }

    public static int getBuyChapterButtonBg() {
        // Selector for the buy-chapter button, with the skin-0 selector for unlisted values.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_btn_buy_chapter_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_buy_chapter_1_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_buy_chapter_2_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_buy_chapter_4_selector;
        } else if (skin == 5) {
            return R.drawable.yt_btn_buy_chapter_5_selector;
        } else {
            return R.drawable.yt_btn_buy_chapter_selector;
        }
    }

    public static int getTitleBgColor() {
        // Unlike most skin getters, an unlisted skin here means a custom colour, so getSelfColor
        // builds it from the stored R, G and B values.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return MyApp.mInstance.getResources().getColor(R.color.title_bar_bg_color);
        } else if (skin == 1) {
            return MyApp.mInstance.getResources().getColor(R.color.title_bar_bg_color_1);
        } else if (skin == 2) {
            return MyApp.mInstance.getResources().getColor(R.color.title_bar_bg_color_2);
        } else if (skin == 4) {
            return MyApp.mInstance.getResources().getColor(R.color.title_bar_bg_color_4);
        } else if (skin == 5) {
            return MyApp.mInstance.getResources().getColor(R.color.title_bar_bg_color_5);
        } else {
            return getSelfColor();
        }
    }

    public static int getBgColor() {
        // Reads "SkinBg" rather than "Skin", without a default argument; 0 gives the bundled
        // background colour and any other value the user's custom background.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("SkinBg");
        if (skin == 0) {
            return MyApp.mInstance.getResources().getColor(R.color.bg_color);
        } else {
            return getSelfBgColor();
        }
    }

    /**
     * Text colour for dialog confirm buttons; unlisted skins use the skin-0 colour.
     */
    public static int getButtonTextColor() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return MyApp.mInstance.getResources().getColor(R.color.button_text_color);
        } else if (skin == 1) {
            return MyApp.mInstance.getResources().getColor(R.color.button_text_color_1);
        } else if (skin == 2) {
            return MyApp.mInstance.getResources().getColor(R.color.button_text_color_2);
        } else if (skin == 4) {
            return MyApp.mInstance.getResources().getColor(R.color.button_text_color_4);
        } else if (skin == 5) {
            return MyApp.mInstance.getResources().getColor(R.color.button_text_color_5);
        } else {
            return MyApp.mInstance.getResources().getColor(R.color.button_text_color);
        }
    }

    /**
     * Colours are parsed from literal hex strings instead of resources; skin 3 and unknown values
     * share the skin-0 pink.
     */
    public static int getRoomNumberTextColor() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return Color.parseColor("#ff6191");
        } else if (skin == 1) {
            return Color.parseColor("#fff82f");
        } else if (skin == 2) {
            return Color.parseColor("#ffce57");
        } else if (skin == 4) {
            return Color.parseColor("#ff81f5");
        } else if (skin == 5) {
            return Color.parseColor("#77ffed");
        } else {
            return Color.parseColor("#ff6191");
        }
    }

    /**
     * Placeholder avatar per skin, used where a user has no head image.
     */
    public static int getDefaultHead() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.default_head;
        } else if (skin == 1) {
            return R.drawable.default_head_1;
        } else if (skin == 2) {
            return R.drawable.default_head_2;
        } else if (skin == 4) {
            return R.drawable.default_head_4;
        } else if (skin == 5) {
            return R.drawable.default_head_5;
        } else {
            return R.drawable.default_head;
        }
    }

    /**
     * Category icon per skin; unlisted values use the base icon.
     */
    public static int getFenLeiIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_fenlei;
        } else if (skin == 1) {
            return R.drawable.icon_fenlei_1;
        } else if (skin == 2) {
            return R.drawable.icon_fenlei_2;
        } else if (skin == 4) {
            return R.drawable.icon_fenlei_4;
        } else if (skin == 5) {
            return R.drawable.icon_fenlei_5;
        } else {
            return R.drawable.icon_fenlei;
        }
    }

    /**
     * Ranking icon chosen the same way, with the base icon as fallback.
     */
    public static int getPaiHangIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_paihang;
        } else if (skin == 1) {
            return R.drawable.icon_paihang_1;
        } else if (skin == 2) {
            return R.drawable.icon_paihang_2;
        } else if (skin == 4) {
            return R.drawable.icon_paihang_4;
        } else if (skin == 5) {
            return R.drawable.icon_paihang_5;
        } else {
            return R.drawable.icon_paihang;
        }
    }

    /**
     * Per-skin icon with the skin-0 file as fallback.
     */
    public static int getWanBenIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_wanben;
        } else if (skin == 1) {
            return R.drawable.icon_wanben_1;
        } else if (skin == 2) {
            return R.drawable.icon_wanben_2;
        } else if (skin == 4) {
            return R.drawable.icon_wanben_4;
        } else if (skin == 5) {
            return R.drawable.icon_wanben_5;
        } else {
            return R.drawable.icon_wanben;
        }
    }

    /**
     * Member icon per skin; skin 3 shares the skin-0 file.
     */
    public static int getHuiYuanIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_huiyuan;
        } else if (skin == 1) {
            return R.drawable.icon_huiyuan_1;
        } else if (skin == 2) {
            return R.drawable.icon_huiyuan_2;
        } else if (skin == 4) {
            return R.drawable.icon_huiyuan_4;
        } else if (skin == 5) {
            return R.drawable.icon_huiyuan_5;
        } else {
            return R.drawable.icon_huiyuan;
        }
    }

    /**
     * Per-skin icon with the skin-0 file for unknown values.
     */
    public static int getXinShuIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_xinshu;
        } else if (skin == 1) {
            return R.drawable.icon_xinshu_1;
        } else if (skin == 2) {
            return R.drawable.icon_xinshu_2;
        } else if (skin == 4) {
            return R.drawable.icon_xinshu_4;
        } else if (skin == 5) {
            return R.drawable.icon_xinshu_5;
        } else {
            return R.drawable.icon_xinshu;
        }
    }

    /**
     * Per-skin icon with the skin-0 file for unknown values.
     */
    public static int getZhuanTiIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_zhuanti;
        } else if (skin == 1) {
            return R.drawable.icon_zhuanti_1;
        } else if (skin == 2) {
            return R.drawable.icon_zhuanti_2;
        } else if (skin == 4) {
            return R.drawable.icon_zhuanti_4;
        } else if (skin == 5) {
            return R.drawable.icon_zhuanti_5;
        } else {
            return R.drawable.icon_zhuanti;
        }
    }

    /**
     * Per-skin icon; only skins 0, 1, 2, 4 and 5 have their own file.
     */
    public static int getCCWordIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_word;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_word_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_word_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_word_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_word_5;
        } else {
            return R.drawable.yt_cc_icon_word;
        }
    }

    /**
     * Per-skin icon with the skin-0 fallback.
     */
    public static int getCCShiJianIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_shijian;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_shijian_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_shijian_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_shijian_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_shijian_5;
        } else {
            return R.drawable.yt_cc_icon_shijian;
        }
    }

    /**
     * Per-skin search icon with the skin-0 fallback.
     */
    public static int getIconSearchY() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_search_y;
        } else if (skin == 1) {
            return R.drawable.icon_search_y_1;
        } else if (skin == 2) {
            return R.drawable.icon_search_y_2;
        } else if (skin == 4) {
            return R.drawable.icon_search_y_4;
        } else if (skin == 5) {
            return R.drawable.icon_search_y_5;
        } else {
            return R.drawable.icon_search_y;
        }
    }

    /**
     * Lock icon per skin, falling back to the skin-0 file.
     */
    public static int getCCSuoIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_suo;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_suo_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_suo_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_suo_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_suo_5;
        } else {
            return R.drawable.yt_cc_icon_suo;
        }
    }

    /**
     * Per-skin icon with the skin-0 fallback.
     */
    public static int getCCRankingIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_ranking_finished;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_ranking_finished_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_ranking_finished_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_ranking_finished_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_ranking_finished_5;
        } else {
            return R.drawable.yt_cc_icon_ranking_finished;
        }
    }

    /**
     * Per-skin background drawable with the skin-0 fallback.
     */
    public static int getBgBzbk() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_bg_bzbk;
        } else if (skin == 1) {
            return R.drawable.yt_bg_bzbk_1;
        } else if (skin == 2) {
            return R.drawable.yt_bg_bzbk_2;
        } else if (skin == 4) {
            return R.drawable.yt_bg_bzbk_4;
        } else if (skin == 5) {
            return R.drawable.yt_bg_bzbk_5;
        } else {
            return R.drawable.yt_bg_bzbk;
        }
    }

    /**
     * Returns a selector drawable, so pressed and normal states come from the resource.
     */
    public static int getCCPingIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_btn_cc_ping_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_cc_ping_1_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_cc_ping_2_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_cc_ping_4_selector;
        } else if (skin == 5) {
            return R.drawable.yt_btn_cc_ping_5_selector;
        } else {
            return R.drawable.yt_btn_cc_ping_selector;
        }
    }

    /**
     * Voice icon per skin, falling back to the skin-0 file.
     */
    public static int getCCVoicePromptIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_voice;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_voice_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_voice_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_voice_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_voice_5;
        } else {
            return R.drawable.yt_cc_icon_voice;
        }
    }

    /**
     * "On" image for settings switches, tinted by skin; the off image is not chosen here.
     */
    public static int getConfigSwitchOnIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.config_switch_on;
        } else if (skin == 1) {
            return R.drawable.config_switch_on_1;
        } else if (skin == 2) {
            return R.drawable.config_switch_on_2;
        } else if (skin == 4) {
            return R.drawable.config_switch_on_4;
        } else if (skin == 5) {
            return R.drawable.config_switch_on_5;
        } else {
            return R.drawable.config_switch_on;
        }
    }

    /**
     * Per-skin icon with the skin-0 fallback.
     */
    public static int getYouShengIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_yousheng;
        } else if (skin == 1) {
            return R.drawable.icon_yousheng_1;
        } else if (skin == 2) {
            return R.drawable.icon_yousheng_2;
        } else if (skin == 4) {
            return R.drawable.icon_yousheng_4;
        } else if (skin == 5) {
            return R.drawable.icon_yousheng_5;
        } else {
            return R.drawable.icon_yousheng;
        }
    }

    /**
     * Create-room icon per skin.
     */
    public static int getCreateRoomIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_chuangjian;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_chuangjian_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_chuangjian_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_chuangjian_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_chuangjian_5;
        } else {
            return R.drawable.yt_cc_icon_chuangjian;
        }
    }

    /**
     * Join-room icon per skin.
     */
    public static int getJoinRoomIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_jinru;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_jinru_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_jinru_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_jinru_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_jinru_5;
        } else {
            return R.drawable.yt_cc_icon_jinru;
        }
    }

    /**
     * Per-skin icon with the skin-0 fallback.
     */
    public static int getTuiShuIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_tuishu;
        } else if (skin == 1) {
            return R.drawable.icon_tuishu_1;
        } else if (skin == 2) {
            return R.drawable.icon_tuishu_2;
        } else if (skin == 4) {
            return R.drawable.icon_tuishu_4;
        } else if (skin == 5) {
            return R.drawable.icon_tuishu_5;
        } else {
            return R.drawable.icon_tuishu;
        }
    }

    /**
     * Per-skin icon with the skin-0 fallback.
     */
    public static int getQiuShuIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_qiushu;
        } else if (skin == 1) {
            return R.drawable.icon_qiushu_1;
        } else if (skin == 2) {
            return R.drawable.icon_qiushu_2;
        } else if (skin == 4) {
            return R.drawable.icon_qiushu_4;
        } else if (skin == 5) {
            return R.drawable.icon_qiushu_5;
        } else {
            return R.drawable.icon_qiushu;
        }
    }

    /**
     * Per-skin icon with the skin-0 fallback.
     */
    public static int getJingYanIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_jingyan;
        } else if (skin == 1) {
            return R.drawable.icon_jingyan_1;
        } else if (skin == 2) {
            return R.drawable.icon_jingyan_2;
        } else if (skin == 4) {
            return R.drawable.icon_jingyan_4;
        } else if (skin == 5) {
            return R.drawable.icon_jingyan_5;
        } else {
            return R.drawable.icon_jingyan;
        }
    }

    /**
     * Per-skin icon with the skin-0 fallback.
     */
    public static int getQiuZhuIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_qiuzhu;
        } else if (skin == 1) {
            return R.drawable.icon_qiuzhu_1;
        } else if (skin == 2) {
            return R.drawable.icon_qiuzhu_2;
        } else if (skin == 4) {
            return R.drawable.icon_qiuzhu_4;
        } else if (skin == 5) {
            return R.drawable.icon_qiuzhu_5;
        } else {
            return R.drawable.icon_qiuzhu;
        }
    }

    /**
     * Back-to-top icon per skin.
     */
    public static int getBackTopIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_back_top;
        } else if (skin == 1) {
            return R.drawable.icon_back_top_1;
        } else if (skin == 2) {
            return R.drawable.icon_back_top_2;
        } else if (skin == 4) {
            return R.drawable.icon_back_top_4;
        } else if (skin == 5) {
            return R.drawable.icon_back_top_5;
        } else {
            return R.drawable.icon_back_top;
        }
    }

    /**
     * Add icon used for publishing a topic, chosen per skin.
     */
    public static int getPublishTopicIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_tianjia;
        } else if (skin == 1) {
            return R.drawable.icon_tianjia_1;
        } else if (skin == 2) {
            return R.drawable.icon_tianjia_2;
        } else if (skin == 4) {
            return R.drawable.icon_tianjia_4;
        } else if (skin == 5) {
            return R.drawable.icon_tianjia_5;
        } else {
            return R.drawable.icon_tianjia;
        }
    }

    /**
     * Popup menu background per skin.
     */
    public static int getPopMenuBg() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.bg_menu;
        } else if (skin == 1) {
            return R.drawable.bg_menu_1;
        } else if (skin == 2) {
            return R.drawable.bg_menu_2;
        } else if (skin == 4) {
            return R.drawable.bg_menu_4;
        } else if (skin == 5) {
            return R.drawable.bg_menu_5;
        } else {
            return R.drawable.bg_menu;
        }
    }

    /**
     * Per-skin button image with the skin-0 fallback.
     */
    public static int getMorePmdIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.button_wangqijingpin;
        } else if (skin == 1) {
            return R.drawable.button_wangqijingpin_1;
        } else if (skin == 2) {
            return R.drawable.button_wangqijingpin_2;
        } else if (skin == 4) {
            return R.drawable.button_wangqijingpin_4;
        } else if (skin == 5) {
            return R.drawable.button_wangqijingpin_5;
        } else {
            return R.drawable.button_wangqijingpin;
        }
    }

    /**
     * Per-skin icon with the skin-0 fallback.
     */
    public static int getSqdtIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_shequdongtai;
        } else if (skin == 1) {
            return R.drawable.ic_shequdongtai_1;
        } else if (skin == 2) {
            return R.drawable.ic_shequdongtai_2;
        } else if (skin == 4) {
            return R.drawable.ic_shequdongtai_4;
        } else if (skin == 5) {
            return R.drawable.ic_shequdongtai_5;
        } else {
            return R.drawable.ic_shequdongtai;
        }
    }

    /**
     * Per-skin icon with the skin-0 fallback.
     */
    public static int getXqqzIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_xingququanzi;
        } else if (skin == 1) {
            return R.drawable.ic_xingququanzi_1;
        } else if (skin == 2) {
            return R.drawable.ic_xingququanzi_2;
        } else if (skin == 4) {
            return R.drawable.ic_xingququanzi_4;
        } else if (skin == 5) {
            return R.drawable.ic_xingququanzi_5;
        } else {
            return R.drawable.ic_xingququanzi;
        }
    }

    public static int getXztlqIcon() {
        // From here several getters end with a plain return rather than an else; the result is the
        // same, with the skin-0 drawable for unlisted values.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_xiezuotaolunqu;
        } else if (skin == 1) {
            return R.drawable.ic_xiezuotaolunqu_1;
        } else if (skin == 2) {
            return R.drawable.ic_xiezuotaolunqu_2;
        } else if (skin == 4) {
            return R.drawable.ic_xiezuotaolunqu_4;
        } else if (skin == 5) {
            return R.drawable.ic_xiezuotaolunqu_5;
        }
        return R.drawable.ic_xiezuotaolunqu;
    }

    public static int getTstlqIcon() {
        // Per-skin icon; the final return covers skin 3 and unknown values.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_tuishutaolunqu;
        } else if (skin == 1) {
            return R.drawable.ic_tuishutaolunqu_1;
        } else if (skin == 2) {
            return R.drawable.ic_tuishutaolunqu_2;
        } else if (skin == 4) {
            return R.drawable.ic_tuishutaolunqu_4;
        } else if (skin == 5) {
            return R.drawable.ic_tuishutaolunqu_5;
        }
        return R.drawable.ic_tuishutaolunqu;
    }

    public static int getPzdtIcon() {
        // Per-skin icon; the final return covers skin 3 and unknown values.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_pingzidating;
        } else if (skin == 1) {
            return R.drawable.ic_pingzidating_1;
        } else if (skin == 2) {
            return R.drawable.ic_pingzidating_2;
        } else if (skin == 4) {
            return R.drawable.ic_pingzidating_4;
        } else if (skin == 5) {
            return R.drawable.ic_pingzidating_5;
        }
        return R.drawable.ic_pingzidating;
    }

    public static int getSdIcon() {
        // Per-skin icon; the final return covers skin 3 and unknown values.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_shudan;
        } else if (skin == 1) {
            return R.drawable.ic_shudan_1;
        } else if (skin == 2) {
            return R.drawable.ic_shudan_2;
        } else if (skin == 4) {
            return R.drawable.ic_shudan_4;
        } else if (skin == 5) {
            return R.drawable.ic_shudan_5;
        }
        return R.drawable.ic_shudan;
    }

    public static int getWyxzybIcon() {
        // Per-skin icon; the final return covers skin 3 and unknown values.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_wyxzyb;
        } else if (skin == 1) {
            return R.drawable.ic_wyxzyb_1;
        } else if (skin == 2) {
            return R.drawable.ic_wyxzyb_2;
        } else if (skin == 4) {
            return R.drawable.ic_wyxzyb_4;
        } else if (skin == 5) {
            return R.drawable.ic_wyxzyb_5;
        }
        return R.drawable.ic_wyxzyb;
    }

    public static int getMoreAppIcon() {
        // Per-skin icon; the final return covers skin 3 and unknown values.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_moreapp;
        } else if (skin == 1) {
            return R.drawable.ic_moreapp_1;
        } else if (skin == 2) {
            return R.drawable.ic_moreapp_2;
        } else if (skin == 4) {
            return R.drawable.ic_moreapp_4;
        } else if (skin == 5) {
            return R.drawable.ic_moreapp_5;
        }
        return R.drawable.ic_moreapp;
    }

    public static int getButtonBg() {
        // Checks from skin 5 down; skin 0, 3 and any other value land on the base selector.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_button_bg_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_button_bg_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_button_bg_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_button_bg_1_selector;
        } else {
            return R.drawable.yt_button_bg_selector;
        }
    }

    public static void setButtonBackground(View view) {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());

        // Every listed preset skin and every system below API 21 takes the resource path; only an
        // unlisted skin on API 21 or later reaches the tinted drawable.
        if (skin == 0 || skin == 1 || skin == 2 || skin == 4 || skin == 5 || BusinessUtil.getSdkInt() < 21) {
            // preset skins (and old systems) use the skin's drawable resource
            view.setBackgroundResource(getButtonBg());
        } else {
            // setBackground exists from API 16; older systems would need the deprecated
            // setBackgroundDrawable.
            if (BusinessUtil.getSdkInt() >= 16) {
                view.setBackground(getCustomButtonBg());
            } else {
                view.setBackgroundDrawable(getCustomButtonBg());
            }
        }
    }

    public static Drawable getCustomButtonBg() {
        getTitleBgColor();
        // getDrawable is called twice so the normal and pressed states get separate instances and
        // can be tinted and faded independently.
        Drawable normalDrawable = MyApp.mInstance.getResources().getDrawable(R.drawable.button_bg);
        // SRC_ATOP paints the title colour only over the drawable's non-transparent pixels, which
        // keeps the button's shape.
        normalDrawable.setColorFilter(BusinessUtil.getTitleBgColor(), PorterDuff.Mode.SRC_ATOP);
        Drawable pressedDrawable = MyApp.mInstance.getResources().getDrawable(R.drawable.button_bg);
        pressedDrawable.setColorFilter(BusinessUtil.getTitleBgColor(), PorterDuff.Mode.SRC_ATOP);
        // The pressed state is the same colour at alpha 200 of 255, about 78% opaque.
        pressedDrawable.setAlpha(200);

        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry is added first because a StateListDrawable picks the first matching
        // entry and the empty state set matches everything.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{}, normalDrawable); // Normal state
        return drawable;
    }

    public static int getContinuePlayIcon() {
        // Continue-play icon checked from skin 5 down; unlisted values get the base icon.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_continue_play_5;
        } else if (skin == 4) {
            return R.drawable.icon_continue_play_4;
        } else if (skin == 2) {
            return R.drawable.icon_continue_play_2;
        } else if (skin == 1) {
            return R.drawable.icon_continue_play_1;
        } else {
            return R.drawable.icon_continue_play;
        }
    }

    public static int getDownloadContinueIcon() {
        // Selector for the resume-download button per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_download_continue_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_download_continue_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_download_continue_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_download_continue_1_selector;
        } else {
            return R.drawable.yt_btn_download_continue_selector;
        }
    }

    public static int getDownloadPauseIcon() {
        // Selector for the pause-download button per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_download_pause_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_download_pause_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_download_pause_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_download_pause_1_selector;
        } else {
            return R.drawable.yt_btn_download_pause_selector;
        }
    }

    public static int getDownloadRetryIcon() {
        // Selector for the retry-download button per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_download_retry_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_download_retry_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_download_retry_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_download_retry_1_selector;
        } else {
            return R.drawable.yt_btn_download_retry_selector;
        }
    }

    public static int getAddIcon() {
        // Add-button selector per skin, with the base selector for unlisted values.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_add_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_add_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_add_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_add_1_selector;
        } else {
            return R.drawable.yt_btn_add_selector;
        }
    }

    public static int getAddBookIcon() {
        // Add-book icon per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_add_book_5;
        } else if (skin == 4) {
            return R.drawable.icon_add_book_4;
        } else if (skin == 2) {
            return R.drawable.icon_add_book_2;
        } else if (skin == 1) {
            return R.drawable.icon_add_book_1;
        } else {
            return R.drawable.icon_add_book;
        }
    }

    public static int getSkin() {
        // getDefaultSkin returns 0, so a fresh install reports skin 0.
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
    }

    public static int getInputBg() {
        // Input field background per skin; the reward and report dialogs apply it to their edit
        // boxes.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.input_bg_5;
        } else if (skin == 4) {
            return R.drawable.input_bg_4;
        } else if (skin == 2) {
            return R.drawable.input_bg_2;
        } else if (skin == 1) {
            return R.drawable.input_bg_1;
        } else {
            return R.drawable.input_bg;
        }
    }

    public static int getCheckBoxSelectorIcon() {
        // Checkbox selector per skin; showReportBookDialog uses it for its three reason markers.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_checkbox_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_checkbox_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_checkbox_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_checkbox_1_selector;
        } else {
            return R.drawable.yt_checkbox_selector;
        }
    }

    public static ColorStateList getRankingTextColor() {
        // Returns a ColorStateList, so ranking text can change colour with its selected or pressed
        // state.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.ranking_text_color_5_selector);
        } else if (skin == 4) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.ranking_text_color_4_selector);
        } else if (skin == 2) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.ranking_text_color_2_selector);
        } else if (skin == 1) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.ranking_text_color_1_selector);
        } else {
            return MyApp.mInstance.getResources().getColorStateList(R.color.ranking_text_color_selector);
        }
    }

    public static ColorStateList getBookFilterTextColor() {
        // Filter text colours as a ColorStateList per skin, with the base list as fallback.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.yt_book_filter_text_color_5_selector);
        } else if (skin == 4) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.yt_book_filter_text_color_4_selector);
        } else if (skin == 2) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.yt_book_filter_text_color_2_selector);
        } else if (skin == 1) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.yt_book_filter_text_color_1_selector);
        } else {
            return MyApp.mInstance.getResources().getColorStateList(R.color.yt_book_filter_text_color_selector);
        }
    }

    public static int getCheckBoxUnselectedIcon() {
        // Unchecked box image per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.checkbox_unselected_5;
        } else if (skin == 4) {
            return R.drawable.checkbox_unselected_4;
        } else if (skin == 2) {
            return R.drawable.checkbox_unselected_2;
        } else if (skin == 1) {
            return R.drawable.checkbox_unselected_1;
        } else {
            return R.drawable.checkbox_unselected;
        }
    }

    public static int getCheckBoxSelectedIcon() {
        // Checked box image per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.checkbox_selected_5;
        } else if (skin == 4) {
            return R.drawable.checkbox_selected_4;
        } else if (skin == 2) {
            return R.drawable.checkbox_selected_2;
        } else if (skin == 1) {
            return R.drawable.checkbox_selected_1;
        } else {
            return R.drawable.checkbox_selected;
        }
    }

    public static int getRightIcon() {
        // Right-arrow icon per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_right_5;
        } else if (skin == 4) {
            return R.drawable.icon_right_4;
        } else if (skin == 2) {
            return R.drawable.icon_right_2;
        } else if (skin == 1) {
            return R.drawable.icon_right_1;
        } else {
            return R.drawable.icon_right;
        }
    }

    public static int getCoverLoadingIcon() {
        // Cover placeholder per skin, shown while a cover image loads.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.cover_loading_5;
        } else if (skin == 4) {
            return R.drawable.cover_loading_4;
        } else if (skin == 2) {
            return R.drawable.cover_loading_2;
        } else if (skin == 1) {
            return R.drawable.cover_loading_1;
        } else {
            return R.drawable.cover_loading;
        }
    }

    public static int getHomePlayBg() {
        // Home play-button background per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.home_play_bg_5;
        } else if (skin == 4) {
            return R.drawable.home_play_bg_4;
        } else if (skin == 2) {
            return R.drawable.home_play_bg_2;
        } else if (skin == 1) {
            return R.drawable.home_play_bg_1;
        } else {
            return R.drawable.home_play_bg;
        }
    }

    public static int getPlayerMenuIcon() {
        // Player menu icon per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_player_menu_5;
        } else if (skin == 4) {
            return R.drawable.icon_player_menu_4;
        } else if (skin == 2) {
            return R.drawable.icon_player_menu_2;
        } else if (skin == 1) {
            return R.drawable.icon_player_menu_1;
        } else {
            return R.drawable.icon_player_menu;
        }
    }

    public static int getPlayerDownloadIcon() {
        // Player download icon per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_player_download_5;
        } else if (skin == 4) {
            return R.drawable.icon_player_download_4;
        } else if (skin == 2) {
            return R.drawable.icon_player_download_2;
        } else if (skin == 1) {
            return R.drawable.icon_player_download_1;
        } else {
            return R.drawable.icon_player_download;
        }
    }

    public static int getPlayerPre15Icon() {
        // Skip-back icon for the player per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_player_pre15_5;
        } else if (skin == 4) {
            return R.drawable.icon_player_pre15_4;
        } else if (skin == 2) {
            return R.drawable.icon_player_pre15_2;
        } else if (skin == 1) {
            return R.drawable.icon_player_pre15_1;
        } else {
            return R.drawable.icon_player_pre15;
        }
    }

    public static int getPlayerNext15Icon() {
        // Skip-forward icon for the player per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_player_next15_5;
        } else if (skin == 4) {
            return R.drawable.icon_player_next15_4;
        } else if (skin == 2) {
            return R.drawable.icon_player_next15_2;
        } else if (skin == 1) {
            return R.drawable.icon_player_next15_1;
        } else {
            return R.drawable.icon_player_next15;
        }
    }

    public static int getPlayerInfoBgIcon() {
        // Player info background per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.player_infobg_5;
        } else if (skin == 4) {
            return R.drawable.player_infobg_4;
        } else if (skin == 2) {
            return R.drawable.player_infobg_2;
        } else if (skin == 1) {
            return R.drawable.player_infobg_1;
        } else {
            return R.drawable.player_infobg;
        }
    }

    public static int getPlayerFlagIcon() {
        // Player flag icon per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_player_flag_5;
        } else if (skin == 4) {
            return R.drawable.icon_player_flag_4;
        } else if (skin == 2) {
            return R.drawable.icon_player_flag_2;
        } else if (skin == 1) {
            return R.drawable.icon_player_flag_1;
        } else {
            return R.drawable.icon_player_flag;
        }
    }

    public static int getPlayerProgressBarLoadingIcon() {
        // Loading progress drawable for the player per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.progressbar_player_loading_5;
        } else if (skin == 4) {
            return R.drawable.progressbar_player_loading_4;
        } else if (skin == 2) {
            return R.drawable.progressbar_player_loading_2;
        } else if (skin == 1) {
            return R.drawable.progressbar_player_loading_1;
        } else {
            return R.drawable.progressbar_player_loading;
        }
    }

    public static int getPlayerPlayIcon() {
        // Play button selector for the player per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_player_play_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_player_play_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_player_play_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_player_play_1_selector;
        } else {
            return R.drawable.yt_btn_player_play_selector;
        }
    }

    public static int getPlayerPauseIcon() {
        // Pause button selector for the player per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_player_pause_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_player_pause_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_player_pause_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_player_pause_1_selector;
        } else {
            return R.drawable.yt_btn_player_pause_selector;
        }
    }

    public static int getDownloadAudioIcon() {
        // Audio download button selector per skin.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_download_audio_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_download_audio_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_download_audio_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_download_audio_1_selector;
        } else {
            return R.drawable.yt_btn_download_audio_selector;
        }
    }

    public static int getSelfColor() {
        // Builds the custom title colour from "selfColorR", "selfColorG" and "selfColorB"; no
        // defaults are given, so unset parts follow PreferencesUtil's missing-key value.
        return Color.rgb(PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorR"), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorG"), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorB"));//自定义的色值
    }

    public static int getSelfBgColor() {
        // Custom page background from the three "selfColorBg" channels, used by getBgColor for any
        // non-zero "SkinBg".
        return Color.rgb(PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorBgR"), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorBgG"), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorBgB"));//自定义的背景色
    }

    public static int getSelfReadBgColor() {
        // Custom reading background with defaults (11, 25, 43) when the channels are unset;
        // getPlayerBgColor returns this for index 7.
        return Color.rgb(PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadBgR", 11), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadBgG", 25), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadBgB", 43));//自定义的阅读背景色
    }

    public static int getSelfReadTextColor() {
        // Custom reading text colour with defaults (77, 100, 131); getPlayerTextColor returns this
        // for index 7.
        return Color.rgb(PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadTextR", 77), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadTextG", 100), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadTextB", 131));//自定义的阅读字体颜色
    }


    public static int getKpMinute() {
        // The online value "kpMinute" is parsed as an int; an empty or non-numeric value gives 60
        // * 4 * 60 = 14400.
        String msg = OnlineConfigManager.getConfigParams(MyApp.mInstance,"kpMinute");
        if (msg.length() == 0) {
            return 60 * 4 * 60;
        }
        try {
            return Integer.valueOf(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 60 * 4 * 60;
    }

    public static String getHighlightTextColor(){
        // Highlight colour channels default to 0x22, 0xac and 0xec.
        int r = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightR",0x22);
        int g = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightG",0xac);
        int b = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightB",0xec);
        // Formats each channel as two lowercase hex digits, so the defaults give "#22acec"; a
        // channel above 255 would print more than two digits.
        return String.format("#%02x%02x%02x",r,g,b);
    }

    public static boolean likeFemale(){
        // Defaults to true.
        return  PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("likeFemale",true);
    }

    public static void setLikeFemale(boolean female){
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("likeFemale",female);
    }


    public static boolean likeBL(){
        // Defaults to false.
        return  PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("likeBL",false);
    }

    public static void setLikeBL(boolean bl){
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("likeBL",bl);
    }

    public static int getShelfMode(){
        // Bookshelf display mode, 0 unless changed.
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("shelfMode", 0);
    }

    public static void setShelfMode(int mode){
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("shelfMode", mode);
    }

    public static void requestBookInfo(final Context context, int bookId){
        // A progress dialog is shown only when the context is an ActivityFrame; other contexts
        // start the request silently.
        if (context instanceof ActivityFrame) {
            ((ActivityFrame) context).showProgressDialog("正在获取书的信息...", null);
        }
        // The detail request passes 1 and false along with the book id; the two-argument success
        // callback is the one that acts.
        HttpGetNovelDetailById1.runTask(bookId, 1, false, new HttpRequestBaseTask.OnHttpRequestListener<ModelBook>() {
            @Override
            public void responseSuccess(ModelBook data) {
            }

            // The detail screen gets the book plus extra lists read from the finished task: book
            // user id, hot comments, the author's other books and similar books.
            @Override
            public void responseSuccess(ModelBook book, HttpRequestBaseTask<ModelBook> task) {
                if (context instanceof ActivityFrame) {
                    ActivityFrame activity = (ActivityFrame) context;
                    // A finishing activity gets nothing: the progress dialog is left as is and no
                    // screen opens.
                    if (activity.isFinishing()) { //如果关闭,不需要显示对话框
                        return;
                    }
                    activity.dismissProgressDialog();
                    HttpGetNovelDetailById1 http = (HttpGetNovelDetailById1) task;
                    Intent it = new Intent(activity, YtActivityBookDetail.class);
                    it.putExtra(YtActivityBookDetail.BOOK, book);
                    it.putExtra(YtActivityBookDetail.BOOK_USER_ID, http.getBookUserId());
                    it.putExtra(YtActivityBookDetail.HOT_COMMENT, (Serializable) http.getHotComment());
                    it.putExtra(YtActivityBookDetail.OTHERS_BOOKS, (Serializable) http.getOthersBooks());
                    it.putExtra(YtActivityBookDetail.SIMILAR_BOOKS, (Serializable) http.getSimilarBooks());

                    activity.startActivity(it);
                }else{
                    // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start the detail
                    // screen, and FROM_REMOTE_CALL tells that screen how it was opened.
                    HttpGetNovelDetailById1 http = (HttpGetNovelDetailById1) task;
                    Intent it = new Intent(context, YtActivityBookDetail.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra(YtActivityBookDetail.BOOK, book);
                    it.putExtra(YtActivityBookDetail.FROM_REMOTE_CALL, true);
                    it.putExtra(YtActivityBookDetail.BOOK_USER_ID, http.getBookUserId());
                    it.putExtra(YtActivityBookDetail.HOT_COMMENT, (Serializable) http.getHotComment());
                    it.putExtra(YtActivityBookDetail.OTHERS_BOOKS, (Serializable) http.getOthersBooks());
                    it.putExtra(YtActivityBookDetail.SIMILAR_BOOKS, (Serializable) http.getSimilarBooks());
                    context.startActivity(it);
                }
            }

            // Failure and exception only dismiss the progress dialog; no message is shown.
            @Override
            public void responseFailed(ModelHttpFailed failed, Object sourceTask) {
                if (context instanceof ActivityFrame) {
                    ActivityFrame activity = (ActivityFrame) context;
                    if (!activity.isFinishing()) {
                        activity.dismissProgressDialog();
                    }
                }
            }

            @Override
            public void responseException(Exception e, Object sourceTask) {
                if (context instanceof ActivityFrame) {
                    ActivityFrame activity = (ActivityFrame) context;
                    if (!activity.isFinishing()) {
                        activity.dismissProgressDialog();
                    }
                }
            }
        });
    }

    public static void requestAudioBookInfo(final Context context, String bookId){
        // Same pattern as requestBookInfo for audio books, keyed by a String id.
        if (context instanceof ActivityFrame) {
            ((ActivityFrame) context).showProgressDialog("正在获取书的信息...", null);
        }
        HttpGetAudioBookDetailById.runTask(bookId, false, new HttpRequestBaseTask.OnHttpRequestListener<ModelAudioBook>() {
            @Override
            public void responseSuccess(ModelAudioBook data) {
            }

            // This callback casts context to ActivityFrame without a type check, so callers pass
            // an ActivityFrame.
            @Override
            public void responseSuccess(ModelAudioBook book, HttpRequestBaseTask<ModelAudioBook> task) {
                ActivityFrame activity = (ActivityFrame) context;
                if (activity.isFinishing()) { //如果关闭,不需要显示对话框
                    return;
                }
                activity.dismissProgressDialog();
                HttpGetAudioBookDetailById http = (HttpGetAudioBookDetailById) task;
                Intent it = new Intent(activity, ActivityAudioBookDetail.class);
                it.putExtra(ActivityAudioBookDetail.BOOK, book);
                it.putExtra(ActivityAudioBookDetail.HOT_COMMENT, (Serializable) http.getHotComment());
                it.putExtra(ActivityAudioBookDetail.OTHERS_BOOKS, (Serializable) http.getOtherBooks());
                // The book user id comes back as a string and is parsed with Integer.valueOf
                // before being passed on.
                it.putExtra(ActivityAudioBookDetail.BOOK_USER_ID, Integer.valueOf(http.getBookUserId()));
                activity.startActivity(it);
            }

            // Only dismisses the progress dialog, and only when the context is a running
            // ActivityFrame.
            @Override
            public void responseFailed(ModelHttpFailed failed, Object sourceTask) {
                if (context instanceof ActivityFrame) {
                    ActivityFrame activity = (ActivityFrame) context;
                    if (!activity.isFinishing()) {
                        activity.dismissProgressDialog();
                    }
                }
            }

            @Override
            public void responseException(Exception e, Object sourceTask) {
                if (context instanceof ActivityFrame) {
                    ActivityFrame activity = (ActivityFrame) context;
                    if (!activity.isFinishing()) {
                        activity.dismissProgressDialog();
                    }
                }
            }
        });
    }

    public static void requestPlayerInfo(final ActivityFrame activity, int userId){
        // Id 0 stands for a user who is not logged in, so no profile is requested.
        if(userId == 0){
            MethodsUtil.showToast("未登录的用户");
            return;
        }
        // -999 is turned into 0 before the request, so a real request for id 0 goes out only
        // through this value.
        if(userId == -999){
            userId = 0;
        }
        // Copied to a final local so the blacklist action in the failure dialog can use the id
        // after translation.
        final int opUserId = userId;
        // Cancelling the progress dialog clears the static task, which makes every later callback
        // for it fail the identity check.
        activity.showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetPlayerById = null;
            }
        });
        mHttpGetPlayerById = HttpGetPlayerById.runTask(userId, 0, true, new HttpRequestBaseTask.OnHttpRequestListener<ModelPlayer>() {
            @Override
            public void responseSuccess(ModelPlayer data) {

            }

            // Opens the profile screen only when the activity is alive and this task is still the
            // current one; relationship and topic counts are read from the finished task.
            @Override
            public void responseSuccess(ModelPlayer player, HttpRequestBaseTask<ModelPlayer> task) {
                //请求完成
                if (!activity.isFinishing() && task == mHttpGetPlayerById) {
                    activity.dismissProgressDialog();
                    Intent intent = new Intent(activity, ActivityPlayerHomePage.class);
                    intent.putExtra("player", player);
                    HttpGetPlayerById tmpTask = (HttpGetPlayerById)task;
                    intent.putExtra("ship", tmpTask.getRelationship());
                    intent.putExtra("specialFollow", tmpTask.getSpecialFollow());
                    intent.putExtra("wsTopicCount", tmpTask.getWsTopicCount());
                    intent.putExtra("rsTopicCount", tmpTask.getRsTopicCount());
                    intent.putExtra("wsEssenceTopicCount", tmpTask.getWsEssenceTopicCount());
                    intent.putExtra("wsTopicReplyCount", tmpTask.getWsTopicReplyCount());
                    intent.putExtra("ymFlower", tmpTask.getYmFlower());
                    activity.startActivity(intent);
                }
            }

            // A server message containing the blacklisted text offers a two-button dialog whose
            // positive choice blacklists that user in return; any other failure shows its message
            // with one button.
            @Override
            public void responseFailed(ModelHttpFailed failed, Object sourceTask) {
                //请求失败
                if (!activity.isFinishing() && sourceTask == mHttpGetPlayerById) {
                    activity.dismissProgressDialog();
                    if(failed!=null&&failed.getValue()!=null&&failed.getValue().contains("你已被TA拉入黑名单")){
                        DialogUtil.showTwoButtonDialog(activity,"提示",""+failed.getValue(),
                                "拉黑TA",new DialogInterface.OnClickListener(){

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                       startAddBlacklistRequest(activity,opUserId);
                                    }
                                },
                                "取 消",null,true);
                    } else if (failed != null) {
                        DialogUtil.showOneButtonDialog(activity, "提示", "" + failed.getValue(),
                                "知道了", null, true);
                    }
                }
            }

            // Shows the exception message in a one-button dialog, again only for the current task
            // on a running activity.
            @Override
            public void responseException(Exception e, Object sourceTask) {
                if (!activity.isFinishing() && sourceTask == mHttpGetPlayerById) {//出现异常
                    activity.dismissProgressDialog();
                    DialogUtil.showOneButtonDialog(activity, "提示", "" + e.getMessage(),
                            "知道了", null, true);
                }
            }
        });
    }

    public static void startAddBlacklistRequest(final ActivityFrame activity, int userId){
        // Cancelling the progress dialog clears the static task, so the dialog-showing callbacks
        // are skipped afterwards.
        activity.showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpAddBlackList = null;
            }
        });
        // The user id is sent with a true flag and three zero arguments, whose meaning is defined
        // by HttpAddBlackList.
        mHttpAddBlackList = HttpAddBlackList.runTask(true,userId,0,0,0,
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data) {

            }

            // The user is added to GlobalManager's blacklist before the staleness check, so the
            // local list updates even if the dialog was cancelled or the activity closed.
            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> task) {
                GlobalManager.getInstance().addToBlackList(userId);
                if (!activity.isFinishing() && mHttpAddBlackList == task) {
                    activity.dismissProgressDialog();
                    DialogUtil.showOneButtonDialog(activity, "提示", "" + data,
                            "知道了", null, true);
                }
            }

            // Shows the server's message only when it is non-empty.
            @Override
            public void responseFailed(ModelHttpFailed failed, Object sourceTask) {
                if (!activity.isFinishing() && sourceTask == mHttpAddBlackList) {
                    activity.dismissProgressDialog();
                    if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                        DialogUtil.showOneButtonDialog(activity, "提示", failed.getValue(),
                                "知道了", null, true);
                    }
                }
            }

            // Shows a generic failure text with the exception's class name.
            @Override
            public void responseException(Exception e, Object sourceTask) {
                //出现异常
                if (!activity.isFinishing() && sourceTask == mHttpAddBlackList) {
                    activity.dismissProgressDialog();
                    if (e != null) {
                        String errorMsg = "添加失败," + e.getClass();
                        DialogUtil.showOneButtonDialog(activity, "提示", errorMsg,
                                "知道了", null, true);
                    }
                }
            }
        });
    }

    /**
     * Returns the first stored keyword found in s, taking the keywords in their stored order
     * rather than by earliest position; null input or no match returns null.
     */
    public static ModelIllegalPos checkIllegalContent(String s){
        if(s == null){
            return null;
        }
        // Keywords come from the "sexWords" preference as one string separated by ";".
        String[] sexWords = PreferencesUtil.getInstance(MyApp.mInstance).getString("sexWords").split(";");
        for(String word:sexWords){
            // Blank entries are skipped, because an empty word would match at position 0 of any
            // text.
            if(word.trim().length() == 0){
                continue;
            }
            int pos = s.indexOf(word);
            if(pos >= 0){
                ModelIllegalPos mip = new ModelIllegalPos();
                mip.setKeyword(word);
                mip.setStartPos(pos);
                // The end position is exclusive: for s = "abcxyz" and word "cx", start is 2 and
                // end is 4.
                mip.setEndPos(pos+word.length());
                return mip;
            }
        }
        return null;
    }

    public static String getLocation() {
        String province = PreferencesUtil.getInstance(MyApp.mInstance).getString("province");
        String city = PreferencesUtil.getInstance(MyApp.mInstance).getString("city");
        // Returns an empty string when neither part is stored.
        if (province.length() == 0 && city.length() == 0) {
            return "";
        }
        // Identical province and city are shown once; when only the city is set the result is
        // ",city", because the check above needs both parts to be empty.
        if (province.equals(city)) {
            return city;
        }
        return province + "," + city;
    }

    public static String decodeKeyForObject(String key){
        // Rearranges the characters with encodeKey using a step of 10, then reads the result as
        // Base64 holding UTF-8 text.
        key = encodeKey(key, 10);
        try {
            return new String(Base64.decode(key, Base64.DEFAULT),"utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // Reached only if UTF-8 is unsupported; it returns the rearranged string, not the original
        // one. Invalid Base64 throws IllegalArgumentException out of this method instead.
        return key;
    }

    public static String encodeKey(String key, int posInterval){
        // A key shorter than posInterval comes back unchanged.
        if(key.length()<posInterval){
            return key;
        }
        int length = key.length();
        StringBuilder sb = new StringBuilder();
        // Reverses the key; the two substrings below then move its first posInterval characters to
        // the end.
        for(int i=length-1; i>=0; i--){
            sb.append(key.charAt(i));
        }
        key = sb.toString();
        String str2 = key.substring(posInterval,length);
        String str3 = key.substring(0,posInterval);
        // Example with "abcdefghijkl" and 10: reversed it is "lkjihgfedcba", and moving the first
        // ten to the end gives "balkjihgfedc".
        return str2+str3;
    }

    public static String decodeAudioUrl(String key){
        // Same transform as decodeKeyForObject, but every exception is caught, so bad input
        // returns the rearranged string.
        try {
            key = encodeKey(key, 10);
            return new String(Base64.decode(key, Base64.DEFAULT), "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        return key;
    }

    public static void showCircleUserHeadClickOpDialog(final ActivityFrame activity, int userId,
                                                       final String nickName, final int circleId,String role){
        // Small action sheet for a circle member's avatar: view the profile, mute the user, or
        // cancel.
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        final View view = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_circle_user_head_click_op, null);
        int dialogWidth = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);

        final int uid = userId;
        TextView tvView = view.findViewById(R.id.tvView);
        tvView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Opens the profile through requestPlayerInfo, so ids 0 and -999 are handled
                // there.
                requestPlayerInfo(activity,uid);
            }
        });

        TextView tvDisable = view.findViewById(R.id.tvDisable);
        tvDisable.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Moves on to the mute-duration picker for the same user and circle.
                showDisableCircleUserDialog(activity, uid, nickName, circleId);
            }
        });

        TextView tvCancel = view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showDisableCircleUserDialog(final ActivityFrame activity, final int userId,
                                                   final String nickName, final int circleId){
        // Offers four mute lengths; each choice closes this dialog and asks for confirmation
        // first.
        final Dialog dialog = new Dialog(activity,R.style.dialog_1);
        View view = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_circle_disable_user,null);
        int dialogWidth = MethodsUtil.getScreenWidth() - (int)(40*MethodsUtil.getScreenDensity());

        dialog.addContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        // The title names the user being muted and takes the skin's title colour.
        tvTitle.setText("禁言 " + nickName);
        tvTitle.setBackgroundColor(getTitleBgColor());

        TextView tv = view.findViewById(R.id.tv1);
        tv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Options tv1 to tv4 map to 1, 3, 10 and 100 days.
                startDisableCircleUserRequest(activity, userId, 1, nickName, circleId);
            }
        });

        tv = view.findViewById(R.id.tv2);
        tv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startDisableCircleUserRequest(activity, userId, 3, nickName, circleId);
            }
        });

        tv = view.findViewById(R.id.tv3);
        tv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startDisableCircleUserRequest(activity, userId, 10, nickName, circleId);
            }
        });

        tv = view.findViewById(R.id.tv4);
        tv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startDisableCircleUserRequest(activity, userId, 100, nickName, circleId);
            }
        });
        dialog.show();
    }

    public static void startDisableCircleUserRequest(final ActivityFrame activity, final int userId,
                                                     final int days, final String nickName, final int circleId){
        // Confirms the number of days before any request is sent; the negative button only closes
        // the dialog.
        DialogUtil.showTwoButtonDialog(activity,"提示","你确定要将"+nickName+"禁言"+days+"天吗?",
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doStartDisableCircleUserRequest(activity, userId, days, circleId);
                    }
                }, "取消", null, true);
    }

    public static void doStartDisableCircleUserRequest(final ActivityFrame activity, int userId,
                                                       int days, int circleId){
        // Unlike the profile and blacklist requests, this one keeps no static task, so callbacks
        // check only that the activity is still alive.
        activity.showProgressDialog("正在发送请求...",null);
        HttpCircleDisableUser.runTask(circleId, userId, days, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data) {

            }

            // Shows the server's reply text in a one-button dialog.
            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> task) {
                if (activity.isFinishing()) {
                    return;
                }
                activity.dismissProgressDialog();
                DialogUtil.showOneButtonDialog(activity, "提示", ""+data, "知道了", null, true);
            }

            // Shows a failure message only when the server supplied a non-empty one.
            @Override
            public void responseFailed(ModelHttpFailed failed, Object sourceTask) {
                if (!activity.isFinishing()) {
                    activity.dismissProgressDialog();
                    if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                        DialogUtil.showOneButtonDialog(activity, "提示", failed.getValue(),
                                "知道了", null, true);
                    }
                }
            }

            // Shows a generic error with the exception class; a failure while showing that dialog
            // is caught.
            @Override
            public void responseException(Exception e, Object sourceTask) {
                if (!activity.isFinishing()) {
                    activity.dismissProgressDialog();
                    if (e != null) {
                        try{
                            String errorMsg = "发布失败," + e.getClass();
                            DialogUtil.showOneButtonDialog(activity, "提示", errorMsg,
                                    "知道了", null, true);
                        }catch (Exception e2){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public static int getRtExchangeCount(){
        // The online value "rtExchangeCount" is parsed; an empty or non-numeric value gives 1.
        String msg = OnlineConfigManager.getConfigParams(MyApp.mInstance,"rtExchangeCount");
        try {
            return Integer.valueOf(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

	public static String getXunFeiUrl() {
		// Online config value, replaced by a built-in download link when empty.
		String url = OnlineConfigManager.getConfigParams(MyApp.mInstance,"iflytekspeechurl");
		if (url.length() == 0) {
			url = "http://openbox.mobilem.360.cn/index/d/sid/676960";//讯飞语音
		}
		return url;
	}

	public static String getGoogleTtsUrl() {
		// Online config value, replaced by a built-in link when empty.
		String url = OnlineConfigManager.getConfigParams(MyApp.mInstance,"googletts");
		if (url.length() == 0) {
			url = "http://openbox.mobilem.360.cn/index/d/sid/885077";
		}
		return url;
	}

	public static String getYuJiUrl() {
		// Online config value, replaced by a built-in link when empty.
		String url = OnlineConfigManager.getConfigParams(MyApp.mInstance,"yujiurl");
		if (url.length() == 0) {
			url = "http://openbox.mobilem.360.cn/index/d/sid/676960";
		}
		return url;
	}

	public static boolean playBgMusic() {
		// Background music during reading aloud is on by default; showBgMusicPrompt tells the user
		// about it once.
		return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("playBgMusic", true);
	}

	public static void setPlayBgMusic(boolean b) {
		PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("playBgMusic", b);
	}

	public static int getSaveTempChapterMinute() {
		// Defaults to 2, and a stored value of 0 or below is also read as 2, so callers get a
		// positive interval.
		int v = PreferencesUtil.getInstance(MyApp.mInstance).getInt("saveTempChapterMinute", 2);
		if (v <= 0) {
			v = 2;
		}
		return v;
	}

	public static void setSaveTempChapterMinute(int minute) {
		PreferencesUtil.getInstance(MyApp.mInstance).putInt("saveTempChapterMinute", minute);
	}

	public static int bgMusicVolume() {
		// Defaults to 10 when nothing is stored.
		return PreferencesUtil.getInstance(MyApp.mInstance).getInt("bgMusicVolume", 10);
	}

	public static void setBgMusicVolume(int v) {
		PreferencesUtil.getInstance(MyApp.mInstance).putInt("bgMusicVolume", v);
	}

	public static String getBgMusicPath() {
		// Default track path inside the app-private "temp" directory (mode 0 is MODE_PRIVATE);
		// getDir returns a File, and string concatenation uses its path.
		String defaultPath = MyApp.mInstance.getDir("temp",0) + File.separator+"gaoshanliushui.mp3";
		return PreferencesUtil.getInstance(MyApp.mInstance).getString("bgMusicPath",defaultPath);
	}

	public static void setBgMusicPath(String path) {
		PreferencesUtil.getInstance(MyApp.mInstance).putString("bgMusicPath", path);
	}

	public static String getSystemTtsEngine() {
		// "systemdefault" is the value used when no engine has been picked.
		return PreferencesUtil.getInstance(MyApp.mInstance).getString("systemTtsEngine", "systemdefault");
	}

	public static void setSystemTtsEngine(String v) {
		PreferencesUtil.getInstance(MyApp.mInstance).putString("systemTtsEngine", v);
	}

	/**
	 * @return Build.VERSION.SDK_INT
	 */
	public static int getSdkInt() {
		// Wrapped in a method so other helpers here compare API levels through one call.
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 设置自动购买的书
	 */
	public static void setAutoBuy(ModelBook book, boolean autoBuy) {
		// Turning auto-buy off removes the book's key; turning it on stores the book name as the
		// value under the book id.
		if (!autoBuy) {
			PreferencesUtilAutoBuy.getInstance(MyApp.mInstance).remove("" + book.getBookId());
		} else {
			PreferencesUtilAutoBuy.getInstance(MyApp.mInstance).putString("" + book.getBookId(), "" + book.getBookName());
		}
	}

	//判断是否是自动购买的书
	public static boolean isAutoBuy(int bookId) {
		// A missing key means auto-buy is off.
		if (!PreferencesUtilAutoBuy.getInstance(MyApp.mInstance).containKey("" + bookId)) {
			return false;
		} else {
			// The stored value is the book name, not a boolean; if reading it as a boolean throws,
			// the exception is printed and the method returns true, so in that case a present key
			// counts as on.
			try {
				return PreferencesUtilAutoBuy.getInstance(MyApp.mInstance).getBoolean("" + bookId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 设置自动购买的音频
	 */
	public static void setAutoBuyAudio(ModelAudioBook book, boolean autoBuy) {
		// Same scheme for audio books, stored separately in PreferencesUtilAutoBuyAudio under the
		// audio id.
		if (!autoBuy) {
			PreferencesUtilAutoBuyAudio.getInstance(MyApp.mInstance).remove("" + book.getId());
		} else {
			PreferencesUtilAutoBuyAudio.getInstance(MyApp.mInstance).putString("" + book.getId(), "" + book.getName());
		}
	}

	//判断是否是自动购买的音频
	public static boolean isAutoBuyAudio(int bookId) {
		// Only the presence of the id decides the result; the stored name is not read.
		if (!PreferencesUtilAutoBuyAudio.getInstance(MyApp.mInstance).containKey("" + bookId)) {
			return false;
		} else {
			return true;
		}
	}




	/**
	 * 在帖文内容中添加超链接
	 *
	 * @param content
	 * @param bookNames
	 * @return
	 */
	public static String addTopicContentBookLink(String content, String bookNames) {
		// Entries are separated by "#y#u#e#" and each has the form "id,name"; for example
		// "12,Foo#y#u#e#13,Bar" yields two books.
		String[] bookNamelist = bookNames.split("#y#u#e#");
		for (int i = 0; i < bookNamelist.length; i++) {
			String bookInfo = bookNamelist[i];
			if (bookInfo.length() == 0) {
				continue;
			}
			String[] tempBookInfo = bookInfo.split(",");
			// An entry without a comma is skipped.
			if (tempBookInfo == null || tempBookInfo.length < 2) {
				continue;
			}
			int bookId;
			try {
				bookId = Integer.valueOf(tempBookInfo[0]);
			} catch (Exception e) {
				// An entry whose first field is not an integer is skipped.
				continue;
			}
			// Only the leading "id," is removed, so a name that contains commas stays whole;
			// "12,A,B" gives the name "A,B".
			String bookName = bookInfo.replaceFirst(tempBookInfo[0]+",","");
			// Every occurrence of the name is wrapped, so "read Foo" with "12,Foo" becomes read <a
			// href="book:12">Foo</a>.
			content = content.replace(bookName, "<a href=\"book:" + bookId + "\">" + bookName + "</a>");
		}
		return content;
	}

	/**
	 * 在帖文内容中添加用户超链接
	 * @param content
	 * @param userNames
	 * @return
	 */
	public static String addTopicContentUserLink(String content, String userNames) {
		// Same format as the book list, producing "user:" links.
		String[] userNamelist = userNames.split("#y#u#e#");
		for (int i = 0; i < userNamelist.length; i++) {
			String userInfo = userNamelist[i];
			if (userInfo.length() == 0) {
				continue;
			}
			String[] tempUserInfo = userInfo.split(",");
			if (tempUserInfo == null || tempUserInfo.length < 2) {
				continue;
			}
			int userId;
			try {
				userId = Integer.valueOf(tempUserInfo[0]);
			} catch (Exception e) {
				continue;
			}
			// Strips only the leading "id," so nicknames may contain commas.
			String userName = userInfo.replaceFirst(tempUserInfo[0]+",","");
			content = content.replace(userName, "<a href=\"user:" + userId + "\">" + userName + "</a>");
		}
		return content;
	}

	/**
	 * 在帖文内容中头部添加@用户链接
	 *
	 * @param content
	 * @param userNames
	 * @return
	 */
	public static String addTopicAtUserLink(String content, List<ModelPlayer> userNames) {
		// Each link is put in front of what is already there, so the last user ends up first: [A,
		// B] gives "@B @A " before the content.
		for (ModelPlayer user : userNames) {
			String userLink = "<a href=\"user:" + user.getId() + "\">@" + user.getNickName() + "</a> ";
			content = userLink + content;
		}
		return content;
	}

	/**
	 * 保存到临时文件夹中
	 * @param content
	 */
	public static void saveToTempFiles(String content) {
		// Null or empty content is not saved.
		if (content == null || content.length() == 0) {
			return;
		}
		// Drafts are grouped into one folder per day, named yyyy-MM-dd, under
		// TEMP_NOVEL_CONTENT_NEW_DIR.
		String dir = MethodsUtil.formatTime(Calendar.getInstance().getTime(),"yyyy-MM-dd");
		final File tempDir = new File(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR+dir+"/");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		// If the folder still does not exist after mkdirs, nothing is saved.
		if (!tempDir.exists()) {
			return;
		}
		// Only files ending in ".novel" are compared with the new content.
		File[] files = tempDir.listFiles(new FileFilter(){
			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().endsWith(".novel")) {
					return  true;
				}
				return false;
			}});
		List<File> list = new ArrayList<File>();
		if (files != null && files.length > 0) {
			for (File f : files) {
				list.add(f);
			}
			//排序
			MethodsUtil.sortFileByTime(list);

			// After MethodsUtil.sortFileByTime the first entry is taken as the latest saved draft.
			File lastFile = list.get(0);
			String lastFileContent = FileUtil.readFile(lastFile.getAbsolutePath(),"utf-8");
			// Identical content means this version is already saved, so no new file is written.
			if (lastFileContent.equals(content)) {//还是同一个版本
				return;
			}else if (content.contains(lastFileContent)) {//新添加了内容
				lastFile.delete();
			}
		}
		// 文件名取内容的头尾各30个字符
		String name = content;
		// Names longer than 60 characters keep the first and last 30 characters around a "\n……\n"
		// marker; a 100-character text becomes 30 + marker + 30.
		if (name.length() > 60) {
			name = name.substring(0,30) + "\n……\n" + name.substring(name.length()-30,name.length());
		}
		name = name.trim();
		// Characters that file systems reject in names are turned into spaces, and "_" too, so the
		// "__" added below stays the only double underscore before the time.
		name = name.replace("?"," ").replace("*"," ").replace(":"," ").replace("\"", " ");

		name = name.replace("<"," ").replace(">"," ").replace("\\"," ").
				replace("/"," ").replace("|"," ").replace("_"," ");
		// The time of day (HH_mm_ss) makes several saves on one day produce different names.
		name = name+"__" + MethodsUtil.formatTime(Calendar.getInstance().getTime(),"HH_mm_ss");
		try {
			// Written as UTF-8 without appending; if the content-based name cannot be used, the
			// catch retries with a fixed prefix and the time.
			FileUtil.writeToFile(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR+dir+"/"+name + ".novel",content,false,"utf-8");
		} catch (Exception e) {
			//因为有些书中有特殊字符，无法创建为文件名。此时就在随便创建一个
			name = "临时保存内容_"+MethodsUtil.formatTime(Calendar.getInstance().getTime(),"HH_mm_ss");
			try {
				FileUtil.writeToFile(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR+dir+"/"+name + ".novel",content,false,"utf-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}


	public static void setUserFlagView(int status, int userLevel, boolean isVip,boolean isYvip,boolean isTvip, ImageView flag_qy) {
		// Short form with the three separate VIP badge views left null, so only the main flag view
		// changes.
		setUserFlagView(status, userLevel, isVip, isYvip,isTvip,flag_qy,null,null,null);
	}
	/**
	 * 设置用户标志
	 */
	public static void setUserFlagView(int status, int userLevel, boolean isVip,boolean isYvip,boolean isTvip, ImageView flag_qy, ImageView imgVip, ImageView imgVip2,ImageView imgVip3) {
		// Each separate badge is shown or hidden to match its flag, but only when that view was
		// passed in.
		if (imgVip != null) {
			if (isVip) {
				imgVip.setVisibility(View.VISIBLE);
			} else {
				imgVip.setVisibility(View.GONE);
			}
		}
		if (imgVip2 != null) {
			if (isYvip) {
				imgVip2.setVisibility(View.VISIBLE);
			} else {
				imgVip2.setVisibility(View.GONE);
			}
		}

		if (imgVip3 != null) {
			if (isTvip) {
				imgVip3.setVisibility(View.VISIBLE);
			} else {
				imgVip3.setVisibility(View.GONE);
			}
		}

		// Status 1 with a level from 1 to 10 picks an entry from the ic_qy_array resource; level 3
		// uses index 2, because the array starts at level 1.
		if (status == 1 && userLevel > 0 && userLevel<= 10) {
			TypedArray typedArray = MyApp.mInstance.getResources().obtainTypedArray(R.array.ic_qy_array);
			int resourceId = typedArray.getResourceId(userLevel - 1, 0);
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(resourceId);
			// The TypedArray is recycled once the id has been read.
			typedArray.recycle();
		} else if (status == 5) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_zb);
		} else if (status == 6) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_gly);
		} else if (status == 7) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_gf);
		} else if (status == 8) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_mg);
		} else if (status == 9) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_dp);
		} else if (isVip) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_vip);
			if (imgVip != null) {
				imgVip.setVisibility(View.GONE);
			}
		} else if (isYvip) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_vip_y);
			if (imgVip2 != null) {
				imgVip2.setVisibility(View.GONE);
			}
		}else if (isTvip) {
			flag_qy.setVisibility(View.VISIBLE);
			flag_qy.setBackgroundResource(R.drawable.wn_my_icon_vip_t);
			if (imgVip3 != null) {
				imgVip3.setVisibility(View.GONE);
			}
		} else  {
			// No role and no VIP hides the flag view.
			flag_qy.setVisibility(View.GONE);
		}
	}





	public static boolean isTodayInstall() {
		// Compares today's yyyy-MM-dd with the install date string held by GlobalManager; the two
		// must use the same format to match.
		String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(),"yyyy-MM-dd");
		if (date.equals(GlobalManager.getInstance().getInstallDate())) {
			return true;
		}
		return false;
	}

	public static String getWriteNovelRecommendUrl() {
		// The online value "ytnovelurl" wins; empty means the built-in page address is used.
		String url = OnlineConfigManager.getConfigParams(MyApp.mInstance, "ytnovelurl");
		if (url.length() == 0) {
			url = "https://h5coml.vivo.com.cn/h5coml/appdetail_h5/browser_v2/index.html?appId=3562785";
		}
		return url;
	}

	public static void requestTopicBlackList() {
		// Loaded only once while GlobalManager already holds a list; a non-null list, even an
		// empty one, stops further requests.
		if (GlobalManager.getInstance().getTopicBlackListArray() != null) {
			return;
		}
		// Requires a logged-in account.
		if (!isBindAccount()) {
			return;
		}
		// Requests entries from offset 0 with a limit of 200; only the single-argument success
		// stores them, and failures are ignored.
		HttpGetTopicBlackList.runTask(0, 200, true, new  HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopicBlackList>>() {

			@Override
			public void responseFailed(ModelHttpFailed object, Object tag) {


			}

			@Override
			public void responseException(Exception ex, Object tag) {


			}

			@Override
			public void responseSuccess(List<ModelTopicBlackList> object, HttpRequestBaseTask<List<ModelTopicBlackList>> task) {


			}

			@Override
			public void responseSuccess(List<ModelTopicBlackList> object) {
				GlobalManager.getInstance().setTopicBlackListArray(object);
			}
		});
	}

	public static String queryLastImageIn30Second() {
		String path = null;
		Cursor cursor = null;
		try{
			// Queries the shared image collection for the single most recently modified image.
			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String[] projection = new String[]{
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DISPLAY_NAME,
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.SIZE,
					MediaStore.Images.ImageColumns.DATE_MODIFIED};
			// The "limit 0,1" is appended to the sort order, which is how this query limits the
			// result to one row.
			cursor = MyApp.mInstance.getContentResolver().query( mImageUri, projection,
					null,
					null,
					projection[4]+" desc limit 0,1" );
			if( cursor != null && cursor.getCount() == 1) {
				if( cursor.moveToFirst() ){
					int size = cursor.getInt(cursor.getColumnIndex(projection[3]));
					long dateModified = cursor.getLong(cursor.getColumnIndex(projection[4]));
					// DATE_MODIFIED is in seconds, so the current time is divided by 1000 before
					// subtracting.
					long nowModified = System.currentTimeMillis()/1000;
					long costTime = nowModified - dateModified;
					//大于0的才是真正最新的图片，然后是在30秒内的
					if( size > 0 && costTime < 30 && costTime > 0 ){
						// Accepted only when the size is positive and the age is between 1 and 29
						// seconds; an image modified 10 seconds ago returns its DATA path, and
						// anything else leaves path null.
						path = cursor.getString(cursor.getColumnIndex(projection[2]));//DATA
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The cursor is closed in every case, and any exception gives a null result.
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	public static String getUserRemarkName(int userId, String nickName) {
		// Zero or negative ids skip the remark lookup, and the nickname is returned as given,
		// possibly null.
		if (userId <= 0) {
			return nickName;
		}
		// A remark stored for the id, keyed by the id as a string, replaces the nickname.
		String remarkName = GlobalManager.getInstance().getRemarkUsers().get(""+userId);
		if (remarkName != null) {
			nickName = remarkName;
		}
		// Known ids get an empty string instead of null.
		if (nickName == null) {
			nickName = "";
		}
		return nickName;
	}

	public static void setUserRemarkName(int userId, String remarkName) {
		// Clears the old remark in both the in-memory map and the preference file before deciding
		// whether to store a new one, so a null or empty remark removes it.
		HashMap<String,String> remarkUsers = GlobalManager.getInstance().getRemarkUsers();
		remarkUsers.remove(""+userId);
		PreferencesRemarkUtil.getInstance(MyApp.mInstance).remove(""+userId);
		// A non-empty remark is written to both places so the map and the file stay in step.
		if (remarkName != null && remarkName.length() != 0) {//有备注
			remarkUsers.put(""+userId,remarkName);
			PreferencesRemarkUtil.getInstance(MyApp.mInstance).putString(""+userId,remarkName);
		}
	}

	//判断忽略聊天消息
	public static boolean isIgnoreImMsg(String text) {
		try {
			// The "ignoreImMsg" online value holds Base64 entries separated by ";"; each is
			// decoded to UTF-8 and checked as a substring of the message.
			String ignoreImMsgs = OnlineConfigManager.getConfigParams(MyApp.mInstance,"ignoreImMsg");
			String[] mIgnoreImMsgs = ignoreImMsgs.split(";");
			for (String item: mIgnoreImMsgs) {
				if (item.trim().length() == 0) {
					continue;
				}
				item = new String(Base64.decode(item, Base64.DEFAULT), "utf-8");
				// The first decoded entry found in the text ignores the message.
				if (text.contains(item)) {
					return true;
				}
			}
		} catch (Exception e) {
			// A decode failure or a null text ends the check with false rather than an exception.
			e.printStackTrace();
		}
		return false;
	}

	public static void setStatusBarColor(Activity act) {
		// Uses the current skin's title colour, so the status bar follows the title bar.
		StatusBarCompat.setStatusBarColor(act, BusinessUtil.getTitleBgColor());
	}


	public static void setStatusBarColor(Activity act,int color) {
		StatusBarCompat.setStatusBarColor(act,color);
	}




	public static boolean isNightMode() {
		// One-argument getBoolean, so an unset value follows PreferencesUtil's missing-key
		// default.
		return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("isNightMode");
	}

	public static void setNightMode(boolean b) {
		PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isNightMode",b);
	}

	//设置亮度
	/**
	 *
	 * @param act
	 * @param brightness  0-255
	 */
	public static void setScreenBrightness(Activity act, int brightness) {
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		// Scales 0 to 255 into the 0 to 1 range of screenBrightness; 128 gives about 0.502. This
		// affects only this window, not the system setting.
		lp.screenBrightness = Float.valueOf(brightness)  * (1f / 255f) ;
		act.getWindow().setAttributes(lp);
	}

	public static int getSystemScreenBrightness() {
		ContentResolver contentResolver = MyApp.mInstance.getContentResolver();
		int defVal = 0;
		try {
			// Reads the system brightness setting, 0 to 255 on most devices.
			return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the setting cannot be read, 0 is returned.
		return defVal;
	}






	/**
	 * 是否保持常亮
	 * @param act
	 * @param isKeepScreenOn
	 */
	public static void setAlwaysBright(Activity act, boolean isKeepScreenOn) {
		// Adds or clears FLAG_KEEP_SCREEN_ON on this activity's window only; the preference of the
		// same name is not touched.
		if (isKeepScreenOn) {
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持常亮
		} else {
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	//0列表一样   1卡片
	public static int getTopicStyle() {
		// Defaults to 1; 0 selects the list layout and 1 the card layout, as the comment above
		// notes.
		return PreferencesUtil.getInstance(MyApp.mInstance).getInt("topicStyle",1);
	}
	public static void setTopicStyle(int topicStyle) {
		PreferencesUtil.getInstance(MyApp.mInstance).putInt("topicStyle",topicStyle);
	}

	public static void changeTopicStyle(final Activity activity) {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, and the start is deferred until the current work returns.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Both branches start ActivityMyTopicList, so the style value does not change the
				// outcome here.
				if (BusinessUtil.getTopicStyle() == 0) {
					activity.startActivity(new Intent(activity, ActivityMyTopicList.class));
				} else {
					activity.startActivity(new Intent(activity, ActivityMyTopicList.class));
				}
			}
		});
	}

	public static void changeCircleTopicStyle(final Activity activity, final ModelCircle circle) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Style 0 opens ActivityCircleTopicList1 and anything else
				// ActivityCircleTopicList, each with the circle as an extra.
				if (BusinessUtil.getTopicStyle() == 0) {
					Intent intent = new Intent(activity, ActivityCircleTopicList1.class);
					intent.putExtra("circle", circle);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity, ActivityCircleTopicList.class);
					intent.putExtra("circle", circle);
					activity.startActivity(intent);
				}
			}
		});

	}

	public static void gotoAudioPlayer(Context context) {
		// Opens the player only when AudioPlayerManager holds a book.
		if (AudioPlayerManager.getInstance().getBook() == null) {
			MethodsUtil.showToast("没有正在播放的书");
			return;
		}
		Intent intent = new Intent(context,ActivityBookPlayer.class);
		// Only a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (context instanceof  Activity) {
			context.startActivity(intent);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void playAudioBook(final ModelAudioBook audioBook, final ActivityFrame activity) {
		// Uses chapters already stored for the book when there are any, so no network request is
		// made.
		List<ModelAudioChapter> bookChapters = AudioBookChapterManager.getInstance().getBookChapterDao(audioBook.getId()).getBookChapters();
		if (bookChapters.size() != 0) {
			playAudioBook(audioBook,activity,bookChapters);
			return;
		}
		// Cancelling the progress dialog clears the static task, so a late chapter list is
		// ignored.
		activity.showProgressDialog("正在获取本书...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpGetAudioChapterList = null;
			}
		});
		// Asks for up to 10000 chapters starting at offset 0, enough to cover a whole book in one
		// request.
		mHttpGetAudioChapterList = HttpGetAudioChapterList.runTask(0, 10000, audioBook.getId(), 0, false, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioChapter>>() {
			@Override
			public void responseSuccess(List<ModelAudioChapter> object, HttpRequestBaseTask<List<ModelAudioChapter>> task) {
				if (activity.isFinishing()) {
					return;
				}

				// Only the current request may continue, and an empty list is reported as a book
				// without a table of contents instead of starting playback.
				if (task == mHttpGetAudioChapterList) {
					activity.dismissProgressDialog();
					if (object.size() == 0) {
						MethodsUtil.showToast("本书没有目录");
					} else {
						playAudioBook(audioBook,activity,object);
					}
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed object, Object tag) {
				if (activity.isFinishing()) {
					return;
				}

				if (tag == mHttpGetAudioChapterList) {
					activity.dismissProgressDialog();
				}
			}

			@Override
			public void responseException(Exception ex, Object tag) {
				if (activity.isFinishing()) {
					return;
				}

				if (tag == mHttpGetAudioChapterList) {
					activity.dismissProgressDialog();
				}
			}

			@Override
			public void responseSuccess(List<ModelAudioChapter> object) {
			}
		});
	}

    /**
     * Expects a non-empty chapter list; both callers check that before calling.
     */
    private static void playAudioBook(ModelAudioBook book, ActivityFrame activity, List<ModelAudioChapter> audioChapters) {
        ModelPlayHistory modelPlayHistory = PlayHistoryDao.getInstance().getHistory(book.getId());
        ModelAudioChapter lastChapter = null;
        // Resumes at the chapter whose id matches the play history, if that chapter is still in
        // the list.
        if (modelPlayHistory != null) {
            for (ModelAudioChapter audioChapter : audioChapters) {
                if (audioChapter.getId() == modelPlayHistory.getLastPlayChapterId()) {
                    lastChapter = audioChapter;
                    break;
                }
            }
        }
        // Without history, or when the saved chapter is gone, playback starts at the first
        // chapter.
        if (lastChapter == null) lastChapter = audioChapters.get(0);

        // If the player already holds this book and chapter and is not IDLE, it only opens the
        // player screen, so the current position is kept.
        if (AudioPlayerManager.getInstance().getBook() != null && AudioPlayerManager.getInstance().getChapter() != null &&
                AudioPlayerManager.getInstance().getBook().getId() == book.getId() &&
                AudioPlayerManager.getInstance().getChapter().getId() == lastChapter.getId() &&
                AudioPlayerManager.getInstance().getState() != AudioPlayerManager.PlayState.IDLE) {
            gotoAudioPlayer(activity);
            return;
        }

        // Starts from 0 unless history supplies a saved position.
        long playPos = 0;
        if (modelPlayHistory != null)
            playPos = modelPlayHistory.getLastPlayPos();
        // PlayType.BOOK plays the chapter with the whole list, so playback can move on to later
        // chapters.
        AudioPlayerManager.getInstance().startPlay(book, lastChapter, audioChapters, AudioPlayerManager.PlayType.BOOK, playPos);
        gotoAudioPlayer(activity);
    }

    public static void installApp(Context context, String localPath) {
        // A null path does nothing.
        if (localPath == null) return;
        // From API 26 an ActivityFrame checks whether the app may install packages; older systems
        // and other contexts skip to the install intent.
        if (context instanceof ActivityFrame && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                Uri uri = Uri.parse("package:" + context.getPackageName());
                Intent intent;
                // Opens this app's "install unknown apps" settings page and stops here; the
                // install happens only after permission is granted.
                intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                // The path is kept in three places: this intent, the activity's own intent and the
                // "apkLocalPath" preference, so the result handler can find it again.
                intent.putExtra("path", localPath);
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.getIntent() != null)
                        activity.getIntent().putExtra("apkLocalPath", localPath);
                    PreferencesUtil.getInstance(MyApp.mInstance).putString("apkLocalPath", localPath);
                    // Started for a result with ActivityFrame.ACTION_MANAGE_UNKNOWN_APP_SOURCES as
                    // the request code.
                    activity.startActivityForResult(intent, ActivityFrame.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                } else
                    context.startActivity(intent);
                return;
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24 a plain file URI cannot be handed to another app, so a FileProvider content
        // URI is used and read access is granted with the intent.
        if (getSdkInt() >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider" and has to match the provider
            // declared in the manifest.
            Uri contentUri = FileProvider.getUriForFile(MyApp.mInstance, MyApp.mInstance.getPackageName() + ".fileprovider", new File(localPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else
            intent.setDataAndType(Uri.fromFile(new File(localPath)), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareAudioToWeiXin(ModelAudioBook book, ModelAudioChapter chapter) {
        // Stops with a toast when WeChat is not installed.
        if (!GlobalManager.getInstance().getWxapi().isWXAppInstalled()) {
            MethodsUtil.showToast("您还没有安装微信客户端");
            return;
        }
        WXMusicObject musicObj = new WXMusicObject();
        musicObj.musicUrl = "http://www.novelapp.example";
        musicObj.musicLowBandUrl = musicObj.musicUrl;
        // The playable address is the chapter's stored audio URL passed through decodeAudioUrl,
        // and it is used for the low-bandwidth field too.
        musicObj.musicDataUrl = decodeAudioUrl(chapter.getAudioUrl());
        musicObj.musicLowBandDataUrl = musicObj.musicDataUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = musicObj;
        msg.title = chapter.getTitle();
        msg.description = book.getName();

        // Use the cached cover as thumbnail, falling back to the default cover
        String url = book.getCoverImage();
        Bitmap thumbBitmap = null;
        if (url != null && url.length() != 0) {
            // Same cache file naming as the text-book shares: the cover address's hashCode plus
            // ".jpg".
            String path = ConstantsUtil.IMAGE_CACHE_DIR + url.hashCode() + ".jpg";
            if (new File(path).exists())
                thumbBitmap = BitmapFactory.decodeFile(path);
        }
        if (thumbBitmap == null)
            thumbBitmap = BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.default_cover4);
        msg.setThumbImage(thumbBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Sent to a chat (WXSceneSession); unlike the text shares, no toast is shown.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        GlobalManager.getInstance().getWxapi().sendReq(req);
    }

    public static void setNovelOpPromptAdd(boolean bShow) {
        // Prompt flags default to true and are stored false once the prompt has been seen; the
        // pairs below follow the same pattern with their own keys.
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptAdd", bShow);
    }

    public static boolean isNovelOpPromptAdd() {
        // True until setNovelOpPromptAdd(false) has been called.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptAdd", true);
    }

    public static void setNovelOpPromptSign(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptSign", bShow);
    }

    public static boolean isNovelOpPromptSign() {
        // True until the sign prompt has been turned off.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptSign", true);
    }

    public static void setNovelOpPromptPopRecommend(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptPopRecommend", bShow);
    }

    public static boolean isNovelOpPromptPopRecommend() {
        // True until the recommend popup prompt has been turned off.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptPopRecommend", true);
    }

    public static void setNovelOpPromptPublish(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptPublish", bShow);
    }

    public static boolean isNovelOpPromptPublish() {
        // True until the publish prompt has been turned off.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptPublish", true);
    }

    public static void setNovelOpPromptPreview(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptPreview", bShow);
    }

    public static boolean isNovelOpPromptPreview() {
        // True until the preview prompt has been turned off.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptPreview", true);
    }


    public static void setNovelOpPromptShare(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptShare", bShow);
    }

    public static boolean isNovelOpPromptShare() {
        // True until the share prompt has been turned off.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptShare", true);
    }

    public static void setNovelOpPromptCourse(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptCourse", bShow);
    }

    public static boolean isNovelOpPromptCourse() {
        // True until the course prompt has been turned off.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptCourse", true);
    }

    public static void setNovelOpPromptUrl(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptUrl", bShow);
    }

    public static boolean isNovelOpPromptUrl() {
        // True until the URL prompt has been turned off.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptUrl", true);
    }

    public static void setNovelOpTimeFree(boolean bShow) {
        // Stored under "novelOpPromptTimeFree", a key name that differs from the method name.
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptTimeFree", bShow);
    }

    public static boolean isNovelOpTimeFree() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptTimeFree", true);
    }

    public static int getTtsType() {
        // Stored under "ttsType1" with 0 as the default.
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("ttsType1", 0);
    }

    public static void setTtsType(int ttsType) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("ttsType1", ttsType);
    }

    public static boolean checkNBPhone(ActivityFrame activity) {
        // A missing or finishing activity is replaced by the current top ActivityFrame.
        if (activity == null || activity.isFinishing()) activity = getTopActivity();
        // Returns true when the caller should stop; with no usable activity it returns true
        // without showing anything.
        if (activity == null || activity.isFinishing()) return true;
        boolean bIsBind = isBindAccount();
        // Not logged in: prompt to log in and tell the caller to stop.
        if (!bIsBind) {
            AccountManager.promptLogin(activity);
            return true;
        } else {
            // An NBPhone value of 1 sends the user to ActivityBindPhone and also tells the caller
            // to stop; false means the user may go on.
            if (AccountManager.getInstance().getUserInfo().getNBPhone() == 1) {
                Intent intent = new Intent(activity, ActivityBindPhone.class);
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    public static boolean showBgMusicPrompt(ActivityFrame activity) {
        // A stored 1 means the notice has already been shown, so it appears once per install.
        int show = PreferencesUtil.getInstance(activity).getInt("promptBgMusic");
        if (show == 1) return false;
        // The flag is written before the dialog is shown, so closing the dialog early still counts
        // as seen.
        PreferencesUtil.getInstance(activity).putInt("promptBgMusic", 1);
        DialogUtil.showOneButtonDialog(activity, "提示", "为了避免软件在后台自动停止朗读，已为你默认开启朗读背景音乐，可以在设置里更换和取消", "知道了", null, true);
        return true;
    }

    public static void showReportBookDialog(ModelBook book, ActivityFrame activity, ModelOnlineChapter chapter) {
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View vDialogContent = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_report_book, null);
        // Dialog width is the screen width minus 40 density-independent pixels.
        int dialogWidth = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 40.0F);
        dialog.addContentView(vDialogContent, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) vDialogContent.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(getTitleBgColor());
        final View vLayout1 = vDialogContent.findViewById(R.id.ll1);
        final View vLayout2 = vDialogContent.findViewById(R.id.ll2);
        final View vLayout3 = vDialogContent.findViewById(R.id.ll3);
        final EditText etContent1 = (EditText) vDialogContent.findViewById(R.id.etContent1);
        etContent1.setBackgroundResource(getInputBg());
        final EditText etContent2 = (EditText) vDialogContent.findViewById(R.id.etContent2);
        etContent2.setBackgroundResource(getInputBg());
        final EditText etContent3 = (EditText) vDialogContent.findViewById(R.id.etContent3);
        etContent3.setBackgroundResource(getInputBg());
        final ImageView ivLine2 = (ImageView) vDialogContent.findViewById(R.id.ivLine2);
        final ImageView ivState1 = (ImageView) vDialogContent.findViewById(R.id.ivState1);
        final ImageView ivState2 = (ImageView) vDialogContent.findViewById(R.id.ivState2);
        final ImageView ivState3 = (ImageView) vDialogContent.findViewById(R.id.ivState3);
        ivState1.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
        ivState2.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
        ivState3.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());

        // Prefills the chapter box with the chapter name up to its first space, and puts the
        // cursor at the end.
        if (chapter != null) {
            String chapterName = chapter.getChapter_name();
            if (chapterName != null) {
                etContent1.setText(chapterName.split(" ")[0]);
                etContent1.setSelection(etContent1.getText().toString().length());
            }
        }
        // The plagiarism option only applies to books with source type 2
        if (book.getFrom() != 2) {
            vLayout2.setVisibility(View.GONE);
            etContent2.setVisibility(View.GONE);
            ivLine2.setVisibility(View.GONE);
        }

        // The three rows work as a single choice: tapping one selects it and clears the other two.
        vLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivState1.setSelected(true);
                ivState2.setSelected(false);
                ivState3.setSelected(false);
            }
        });
        vLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivState1.setSelected(false);
                ivState2.setSelected(true);
                ivState3.setSelected(false);
            }
        });
        vLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivState1.setSelected(false);
                ivState2.setSelected(false);
                ivState3.setSelected(true);
            }
        });
        Button btnOne = (Button) vDialogContent.findViewById(R.id.buttonOne);
        Button btnTwo = (Button) vDialogContent.findViewById(R.id.buttonTwo);
        btnTwo.setTextColor(getButtonTextColor());
        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent until one reason is selected.
                if (!ivState1.isSelected() && !ivState2.isSelected() && !ivState3.isSelected()) {
                    MethodsUtil.showToast("请选择举报原因");
                    return;
                }

                String content1 = etContent1.getText().toString().trim();
                String content2 = etContent2.getText().toString().trim();
                String content3 = etContent3.getText().toString().trim();

                String msg = "";
                // The first reason needs a chapter; when it is not selected, msg gets a plain
                // label that the selected reason below replaces.
                if (ivState1.isSelected()) {
                    if (content1.length() == 0) {
                        MethodsUtil.showToast("请输入涉黄的章节");
                        return;
                    }
                    msg = "涉黄:" + content1;
                } else
                    msg = "涉黄";
                // The plagiarism reason needs the name of the copied book.
                if (ivState2.isSelected()) {
                    if (content2.length() == 0) {
                        MethodsUtil.showToast("请输入被抄袭的书名");
                        return;
                    }
                    msg = "抄袭:" + content2;
                }
                if (ivState3.isSelected()) {
                    // Mentioning plagiarism under "other" for a book whose source is not 2 ends
                    // with an explanation toast and closes the dialog without sending.
                    if (content3.contains("抄袭") && book.getFrom() != 2) {
                        MethodsUtil.showToast("本书内容来自网络搜索引擎,不是首发小说,不是抄袭");
                        dialog.dismiss();
                        return;
                    }
                    // The "other" reason needs some text.
                    if (content3.length() == 0) {
                        MethodsUtil.showToast("请输入其它举报理由");
                        return;
                    }
                    msg = "其它:" + content3;
                }

                activity.showProgressDialog("正在发送数据...", null);
                // Sends the book id, name and composed reason; only success closes the dialog, so
                // a failed send leaves the form filled in.
                HttpReportBook.runTask(book.getBookId(), book.getBookName(), msg, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String info, HttpRequestBaseTask<String> httpRequestBaseTask) {
                    }

                    @Override
                    public void responseSuccess(String info) {
                        dialog.dismiss();
                        activity.dismissProgressDialog();
                        MethodsUtil.showToast(info);
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        activity.dismissProgressDialog();
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        activity.dismissProgressDialog();
                    }
                });
            }
        });
        dialog.show();
    }

    public static List<ModelBook> getRandBooks(List<ModelBook> books, int count) {
        // When the list has count items or fewer, the same list instance is returned, not a copy.
        if (books.size() <= count) return books;
        List<ModelBook> bookList = new ArrayList<>();
        // Draws random indexes until count different books (by equals) are collected, so the list
        // must hold at least count distinct books for the loop to end.
        do {
            int size = books.size();
            int randId = new Random().nextInt(size);
            ModelBook book = books.get(randId);
            if (!bookList.contains(book)) bookList.add(book);
        } while (bookList.size() < count);
        return bookList;
    }

    public static List<String> getRandStrings(List<String> books, int count, int sortType) {
        List<String> bookList = new ArrayList<>();
        // Short lists are copied, so the caller gets a new list in this branch.
        if (books.size() <= count) {
            bookList.addAll(books);
            return bookList;
        } else if (sortType == 0) {
            // Sort type 0 keeps the leading items in their original order
            for (int i = 0; i < count; i++) {
                bookList.add(books.get(i));
            }
            return bookList;
        }

        // Same random draw as getRandBooks: it continues until count different strings are picked.
        do {
            int size = books.size();
            int randId = new Random().nextInt(size);
            String book = books.get(randId);
            if (!bookList.contains(book)) bookList.add(book);
        } while (bookList.size() < count);
        return bookList;
    }

    public static void resortAudioBooks(ModelAudioRecommendChannel channel) {
        // Moves books one at a time from a random index into a new list; the channel's original
        // list ends up empty and is replaced by the shuffled one.
        List<ModelAudioBook> modelContainers = channel.getBooks();
        List<ModelAudioBook> containers = new ArrayList<>();

        Random rand = new Random();
        while (modelContainers.size() > 0) {
            int randIndex = rand.nextInt(modelContainers.size());
            ModelAudioBook container = modelContainers.get(randIndex);
            containers.add(container);
            modelContainers.remove(randIndex);
        }
        channel.setBooks(containers);
    }

    public static void resortBooks(ModelRecommendChannel channel) {
        // A resort flag of "0" keeps the order.
        if (channel.getResort() != null && channel.getResort().equals("0")) return;
        if (channel.getResort() == null) {
            // Channels in this list keep their order when no resort flag is set
            List<String> types = new ArrayList<>();
            types.add("31006");
            types.add("31007");
            types.add("5");
            types.add("6");
            types.add("7");
            types.add("1202");
            types.add("12");
            types.add("13");
            types.add("20");
            types.add("18");
            types.add("14");
            types.add("15");
            types.add("7");
            types.add("1101");
            types.add("1102");
            types.add("1103");
            types.add("1104");
            types.add("1105");
            types.add("1106");
            types.add("1107");
            types.add("1108");
            types.add("1109");
            types.add("1110");

            types.add("32006");
            types.add("32007");

            types.add("2");
            types.add("3");
            types.add("4");
            types.add("2007");
            types.add("2202");

            types.add("3003");
            types.add("3004");
            types.add("3202");
            types.add("33003");
            types.add("32003");
            types.add("31003");

            types.add("3008");
            types.add("3009");
            types.add("3019");
            types.add("3017");

            types.add("8");
            types.add("9");
            types.add("19");
            types.add("17");

            types.add("10");
            types.add("11");

            types.add("8100000");
            // With no flag, a channel whose id appears in the list above keeps its order; any
            // other flag value, or an id not listed, is shuffled below.
            if (types.contains("" + channel.getId())) return;
        }

        // Drains the channel's list in random order into a new list, which then replaces the
        // original.
        List<ModelBook> modelContainers = channel.getBooks();
        List<ModelBook> containers = new ArrayList<>();

        Random rand = new Random();
        while (modelContainers.size() > 0) {
            int randIndex = rand.nextInt(modelContainers.size());
            ModelBook container = modelContainers.get(randIndex);
            containers.add(container);
            modelContainers.remove(randIndex);
        }
        channel.setBooks(containers);
    }

    public static List<ModelBook> resortBooks(List<ModelBook> books) {
        // Shuffles by removing from the argument list, which is left empty; null or empty input
        // returns a new empty list.
        List<ModelBook> modelContainers = books;
        List<ModelBook> containers = new ArrayList<>();
        if (modelContainers == null || modelContainers.size() == 0)
            return containers;
        Random rand = new Random();
        while (modelContainers.size() > 0) {
            int randIndex = rand.nextInt(modelContainers.size());
            ModelBook container = modelContainers.get(randIndex);
            containers.add(container);
            modelContainers.remove(randIndex);
        }
        return containers;
    }

    public static void gotoVipCenter(ActivityFrame activity, int vipType) {
        // Does nothing for a missing or finishing activity.
        if (activity == null || activity.isFinishing())
            return;
        boolean bIsBind = isBindAccount();
        if (!bIsBind) {
            AccountManager.promptLogin(activity);
        } else {
            // Cached prices open the VIP centre at once; otherwise they are fetched first and the
            // centre opens when they arrive.
            if (GlobalManager.getInstance().getVipPrices().size() > 0) {
                Intent intent = new Intent(activity, ActivityMyVipCenter.class);
                intent.putExtra("gotoVipType", vipType);
                activity.startActivity(intent);
            } else {
                startVipPriceRequest(activity, vipType);
            }
        }
    }

    /*
     * Static business helpers for VIP pricing, permission prompts, reader background, local user sync,
     * book shelf backup, free mode and last-read history.
     */

    // 开始VIP价格请求
    private static void startVipPriceRequest(final ActivityFrame activity, final int vipType) {
        // Cancelling the progress dialog clears the static task so the response is ignored.
        activity.showProgressDialog("正在请求数据...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetVipPrice = null;
            }
        });

        mHttpGetVipPrice = HttpGetVipRights.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<String>>() {
            @Override
            public void responseSuccess(List<String> vipRights, HttpRequestBaseTask<List<String>> task) {
                // Ignores responses for a finishing activity or for a task other than the current
                // one.
                if (activity.isFinishing() == true || task != mHttpGetVipPrice) {
                    return;
                }

                activity.dismissProgressDialog();
                // The cached rights are replaced by the new list.
                GlobalManager.getInstance().getVipRights().clear();
                GlobalManager.getInstance().getVipRights().addAll(vipRights);

                String price = ((HttpGetVipRights) task).getPrice();
                // Prices are cleared before decoding, so a decode failure leaves the cache empty
                // and the next gotoVipCenter call requests them again.
                GlobalManager.getInstance().getVipPrices().clear();

                // The price field is rearranged by encodeKey with a step of 10 and then read as
                // Base64 UTF-8 JSON, the same scheme as decodeKeyForObject.
                price = BusinessUtil.encodeKey(price, 10);
                try {
                    price = new String(Base64.decode(price, Base64.DEFAULT), "utf-8");

                    // A TypeToken carries the generic List<ModelVipPrice> type to Gson.
                    Type type = new TypeToken<List<ModelVipPrice>>(){}.getType();
                    List<ModelVipPrice> vipPrices = new Gson().fromJson(price, type);
                    GlobalManager.getInstance().getVipPrices().addAll(vipPrices);

                    Intent intent = new Intent(activity, ActivityMyVipCenter.class);
                    intent.putExtra("gotoVipType", vipType);
                    activity.startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void responseSuccess(List<String> vipRights) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // Shows the server's message, if any, only for the current task.
                if (activity.isFinishing() == true || tag != mHttpGetVipPrice ) {
                    return;
                }

                activity.dismissProgressDialog();

                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(activity, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception err, Object tag) {
                // Shows the exception class, again only for the current task.
                if (activity.isFinishing() == true || tag != mHttpGetVipPrice ) {
                    return;
                }

                activity.dismissProgressDialog();

                if (err != null) {
                    String str = "" + err.getClass();
                    DialogUtil.showOneButtonDialog(activity, "提示", str, "知道了", null, true);
                }
            }
        });
    }

    // 隐私协议是否同意
    public static boolean isAgreePrivacy() {
        // Only the exact value 1 means the privacy terms were accepted.
        int value = PreferencesUtil.getInstance(MyApp.mInstance).getInt("privacyPrompt");
        return value == 1;
    }

    // 隐私协议是否同意
    public static boolean isAgreePrivacy(Context context) {
        // Same check through a given Context, for callers that run before MyApp.mInstance is
        // ready.
        int value = PreferencesUtil.getInstance(context).getInt("privacyPrompt");
        return value == 1;
    }

    // 设置阅读器背景（背景图或背景色）
    public static void setReaderBg(View rlBg, View rlReaderTop) {
        // Mode 7 with "use image" set and an image loaded paints both views with that drawable and
        // returns; every other case falls through to a colour.
        int curBgMode = BusinessUtil.getReadMode();
        if (curBgMode == 7) {
            boolean useImage = (BusinessUtil.getReadModeBgUseImage() == 1);
            if (useImage == true) {
                // The drawable comes from GlobalManager; when it is null the mode-7 colour is used
                // instead.
                Drawable bgImage = GlobalManager.getInstance().getReaderBgDrawable();
                if (bgImage != null) {
                    if (rlBg != null) {
                        if (BusinessUtil.getSdkInt() >= 16) {
                            rlBg.setBackground(bgImage);
                        } else {
                            rlBg.setBackgroundDrawable(bgImage);
                        }
                    }

                    if (rlReaderTop != null) {
                        if (BusinessUtil.getSdkInt() >= 16) {
                            rlReaderTop.setBackground(bgImage);
                        } else {
                            rlReaderTop.setBackgroundDrawable(bgImage);
                        }
                    }

                    return;
                }
            }
        }

        // getPlayerBgColor maps mode 7 to the custom reading background colour and other modes to
        // the resource colours.
        if (rlBg != null) {
            rlBg.setBackgroundColor(BusinessUtil.getPlayerBgColor(curBgMode));
        }

        if (rlReaderTop != null) {
            rlReaderTop.setBackgroundColor(BusinessUtil.getPlayerBgColor(curBgMode));
        }
    }

    // 权限申请提示
    public static boolean showPermissionPromptDialog(final Activity activity, final List<ModelPermission> permissions, final int reqCode) {
        // Below API 23 permissions are granted at install, so nothing needs asking.
        if (getSdkInt() < 23) {
            return true;
        }

        final List<ModelPermission> lackedPermissions = new ArrayList<>();
        String str_privacyPermissions = "";
        // Collects the permissions not yet granted, and joins their names into one string that
        // works as the key for the rate limit.
        for (ModelPermission permission : permissions) {
            int result = activity.checkSelfPermission(permission.getPermission());
            if (result != PackageManager.PERMISSION_GRANTED) {
                lackedPermissions.add(permission);
                str_privacyPermissions += permission.getPermission();
            }
        }

        // Returns true only when everything is already granted.
        if (lackedPermissions.size() == 0) {
            return true;
        }

        final String[] permissionsArr = new String[lackedPermissions.size()];
        int index = 0;
        for (ModelPermission str_permission : lackedPermissions) {
            permissionsArr[index] = str_permission.getPermission();
            index += 1;
        }

        // The explanation dialog appears at most once per 24 hours for the same set of missing
        // permissions; a negative interval, as after the clock moves back, also shows it.
        long pre_time = PreferencesUtil.getInstance(MyApp.mInstance).getLong(str_privacyPermissions, 0);
        long interval = System.currentTimeMillis() - pre_time;
        long offset24Hours = 24 * 3600 * 1000;
        if (interval < 0 || interval >= offset24Hours) {
            // The time is saved before the dialog is shown, so dismissing it still counts toward
            // the 24 hours.
            PreferencesUtil.getInstance(MyApp.mInstance).putLong(str_privacyPermissions, System.currentTimeMillis());

            final Dialog dialog = new Dialog(activity, R.style.dialog_1);
            LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_permission, null);

            int dialogWidth = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 60);
            dialog.addContentView(contentLayout, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setCanceledOnTouchOutside(false);

            for (ModelPermission permission : lackedPermissions) {
                View item_pri = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_permission_sub, null);
                TextView tvTitle = (TextView) item_pri.findViewById(R.id.tvTitle);
                TextView tvPrompt = (TextView) item_pri.findViewById(R.id.tvPrompt);

                tvTitle.setText(permission.getTitle());
                tvPrompt.setText(permission.getPrompt());

                // Each item is inserted at index 1, so later items appear above earlier ones:
                // missing [A, B] shows B above A.
                contentLayout.addView(item_pri, 1);
            }

            Button btConfirm = (Button) contentLayout.findViewById(R.id.buttonOne);
            btConfirm.setTextColor(BusinessUtil.getSelectedColor());
            btConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    String strDesc = "";
                    for (ModelPermission permission : lackedPermissions) {
                        strDesc += "\n" + permission.getTitle() + "使用说明\n" + permission.getPrompt() + "\n";
                    }
                    DialogUtil.showNoButtonDialog(activity, strDesc);

                    // The system request follows the explanation, and the result comes back to the
                    // activity with reqCode.
                    ActivityCompat.requestPermissions(activity, permissionsArr, reqCode);
                }
            });

            Button btCancel = (Button) contentLayout.findViewById(R.id.buttonTwo);
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            // Within 24 hours of the last explanation the system request is made without the
            // custom dialog.
            ActivityCompat.requestPermissions(activity, permissionsArr, reqCode);
        }

        // False tells the caller the permissions are not all granted yet and the result will come
        // back through the request code.
        return false;
    }

    // 获取朗读语速
    public static int getSpeakSpeed() {
        // Speech rate is stored under "speakSpeedNew" with 20 as the default.
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("speakSpeedNew", 20);
    }

    // 设置朗读语速
    public static void setSpeakSpeed(int speed) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("speakSpeedNew", speed);
    }

    // 设置小说续写提示信息
    public static void setNovelOpWriteMore(boolean showPrompt) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptWriteMore", showPrompt);
    }

    // 是否小说续写提示信息
    public static boolean isNovelOpWriteMore() {
        // True until the write-more prompt has been turned off.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptWriteMore", true);
    }

    // 字符串转整型
    public static int formatConfigStrToInt(String key, int defaultValue) {
        // Reads an online config value; an empty or non-numeric value gives defaultValue.
        String str = OnlineConfigManager.getConfigParams(MyApp.mInstance, key);
        if (str.length() > 0) {
            try {
                return Integer.valueOf(str);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }

        return defaultValue;
    }

    // 字符串转整型
    public static int formatStrToInt(String str, int defaultValue) {
        // Null, empty and non-numeric strings all give defaultValue.
        if (str != null && str.length() > 0) {
            try {
                return Integer.valueOf(str);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }

        return defaultValue;
    }

    // 获取第二次弹出价格
    public static int getSecondPrice(int orgPrice, int defPrice) {
        // Without a usable "secondPriceType" the default price is returned.
        int newPrice = defPrice;
        String str = OnlineConfigManager.getConfigParams(MyApp.mInstance, "secondPriceType");
        if (str.length() > 0) {
            int type = 0;
            try {
                type = Integer.valueOf(str);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A positive type t takes off 5 plus a random amount below orgPrice / t, and never
            // goes below defPrice: orgPrice 100 and t 10 give 86 to 95.
            if (type > 0) {
                int range = orgPrice / type;
                // range is at least 1, so nextInt always gets a valid bound and the offset is at
                // least 5.
                if (range <= 0) {
                    range = 1;
                }

                int offset = 5 + new Random().nextInt(range);
                newPrice = orgPrice - offset;
                if (newPrice <= defPrice) {
                    newPrice = defPrice;
                }
            }
        }

        return newPrice;
    }

    // 更新本机用户
    public static void updateLocalUsers(JSONObject jo_param) {
        // Tracks open ids already handled, so an account in both "value" and "accounts" is written
        // once.
        List<String> accounts = new ArrayList<>();
        List<ModelLocalUser> localUsers = LocalUserDao.getInstance().getLocalUsers();
        try {
            // "value" holds the current account with openId and nickName; it is matched against
            // stored local users by open id.
            if (jo_param.has("value")) {
                JSONObject jo_user = jo_param.getJSONObject("value");
                if (jo_user.has("openId") && jo_user.has("nickName")) {
                    String openId = jo_user.getString("openId");
                    String nickName = jo_user.getString("nickName");
                    accounts.add(openId);

                    ModelLocalUser user_found = null;
                    for (ModelLocalUser user : localUsers) {
                        if (user.getOpenId().equals(openId)) {
                            user_found = user;
                            break;
                        }
                    }

                    // A known open id updates the stored row's nickname through
                    // LocalUserDao.update.
                    if (user_found != null) {
                        if (!user_found.getNickName().equals("nickName")) {
                            user_found.setNickName(nickName);
                            LocalUserDao.getInstance().update(user_found);
                        }
                    } else {
                        ModelLocalUser newUser = new ModelLocalUser();
                        newUser.setOpenId(openId);
                        newUser.setNickName(nickName);
                        // A new account is inserted, the returned row id is cast to int, and the
                        // user is added to the in-memory list so later entries can match it.
                        newUser.setId((int) LocalUserDao.getInstance().insert(newUser));

                        localUsers.add(newUser);
                    }
                }
            }

            // The "accounts" array is handled the same way, skipping open ids already seen.
            if (jo_param.has("accounts")) {
                JSONArray ja_user = jo_param.getJSONArray("accounts");
                for (int i = 0; i < ja_user.length(); ++i) {
                    JSONObject jo_user = ja_user.getJSONObject(i);
                    if (jo_user.has("openId") && jo_user.has("nickName")) {
                        String openId = jo_user.getString("openId");
                        String nickName = jo_user.getString("nickName");
                        if (accounts.contains(openId)) {
                            continue;
                        }

                        accounts.add(openId);

                        ModelLocalUser user_found = null;
                        for (ModelLocalUser user : localUsers) {
                            if (user.getOpenId().equals(openId)) {
                                user_found = user;
                                break;
                            }
                        }

                        if (user_found != null) {
                            if (!user_found.getNickName().equals("nickName")) {
                                user_found.setNickName(nickName);
                                LocalUserDao.getInstance().update(user_found);
                            }
                        } else {
                            ModelLocalUser newUser = new ModelLocalUser();
                            newUser.setOpenId(openId);
                            newUser.setNickName(nickName);
                            newUser.setId((int) LocalUserDao.getInstance().insert(newUser));

                            localUsers.add(newUser);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // One try covers the whole method, so a JSON error stops processing of the remaining
            // entries.
            e.printStackTrace();
        }
    }

    // 开始登录网站
    public static void startLoginWeb(final ActivityFrame activity, String url) {
        // Logging in on a website with a QR code needs a logged-in account in the app.
        if (BusinessUtil.isBindAccount() == false) {
            AccountManager.promptLogin(activity);
            return;
        }

        activity.showProgressDialog("正在发送请求...", null);
        // The server's text is shown as a toast on success; failure and exception only dismiss the
        // progress dialog.
        HttpLoginQrCode.runTask(url, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String resultData, HttpRequestBaseTask<String> task) {
                if (activity.isFinishing() == true) {
                    return;
                }

                MethodsUtil.showToast(resultData);
                activity.dismissProgressDialog();
            }

            @Override
            public void responseSuccess(String resultData) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (activity.isFinishing() == true) {
                    return;
                }

                activity.dismissProgressDialog();
            }

            @Override
            public void responseException(Exception err, Object tag) {
                if (activity.isFinishing() == true) {
                    return;
                }

                activity.dismissProgressDialog();
            }
        });
    }

    // 备份书架
    public static void backUpBookShelf(final boolean background, final ActivityFrame activity) {
        // Without a logged-in user nothing is backed up and no callback runs.
        if (AccountManager.getInstance().getUserInfo() == null) {
            return;
        }

        // Background mode shows no progress dialog and no result toast.
        if (!background) {
            if (activity != null && !activity.isFinishing()) {
                activity.showProgressDialog("正在备份...", null);
            }
        }

        // Play history is indexed by book id as a string, so each audio book's record can be found
        // below.
        List<ModelPlayHistory> playHistory = PlayHistoryDao.getInstance().getAllHistory();
        Map<String, ModelPlayHistory> mpHistory = new HashMap<>();
        for (ModelPlayHistory history : playHistory) {
            mpHistory.put("" + history.getBookId(), history);
        }

        JSONArray ja_data = new JSONArray();
        List<ModelBook> books = BookDao.getInstance().getBookshelfBooks();
        for (ModelBook book : books) {
            // Local files are not included in the backup.
            if (book.isLocalBook()) {
                continue;
            }

            JSONObject jo_data = new JSONObject();
            try {
                if (book.getIsAudioBook() == 1) {
                    // Audio books are stored on the shelf under the negative of their id; negating
                    // it again gives the server id and the play-history key, so shelf id -37 is
                    // sent as 37 and looks up history "37".
                    jo_data.put("book_id", 0-book.getBookId());
                    jo_data.put("is_audio_book", "" + book.getIsAudioBook());
                    ModelPlayHistory history = mpHistory.get("" + (0-book.getBookId()));
                    if (history != null) {
                        jo_data.put("last_read_chapter", "" + history.getLastPlayChapterId());
                        jo_data.put("start_pos", "" + history.getLastPlayPos());
                        jo_data.put("last_read_time", "" + history.getLastPlayTime());
                    } else {
                        // An audio book with no play history is sent with zero chapter, position
                        // and time.
                        jo_data.put("last_read_chapter", "0");
                        jo_data.put("start_pos", "0");
                        jo_data.put("last_read_time", "0");
                    }
                } else {
                    // Text books send their own reading position fields, each as a string.
                    jo_data.put("book_id", "" + book.getBookId());
                    jo_data.put("is_audio_book", "" + book.getIsAudioBook());
                    jo_data.put("last_read_chapter", "" + book.getLastReadChapter());
                    jo_data.put("start_pos", "" + book.getStartPos());
                    jo_data.put("last_read_time", "" + book.getLastReadTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ja_data.put(jo_data);
        }

        // Sends the whole array as one JSON string; success shows a toast only in foreground mode.
        HttpBackUpBookShelf.runTask(background, ja_data.toString(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String resultData, HttpRequestBaseTask<String> task) {
                if (!background) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.dismissProgressDialog();
                        MethodsUtil.showToast("备份成功");
                    }
                }
            }

            @Override
            public void responseSuccess(String resultData) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (!background) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.dismissProgressDialog();
                    }
                }
            }

            @Override
            public void responseException(Exception err, Object tag) {
                if (!background) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.dismissProgressDialog();
                    }
                }
            }
        });
    }

    // 是否隐藏免费模式
    public static boolean isHideFreeMode() {
        // Free mode is hidden while the app is in audit.
        if (GlobalManager.getInstance().isAppAudit() == true) {
            return true;
        }

        String str = OnlineConfigManager.getConfigParams(MyApp.mInstance, "defaultFreeMode");
        // Only "0", "1" and "2" in "defaultFreeMode" show the option; any other value, including
        // empty, hides it.
        if (!str.equals("0") && !str.equals("1") && !str.equals("2")) {
            return true;
        }

        return false;
    }

    // 是否免费模式
    public static boolean isFreeMode() {
        // A hidden option always reads as off.
        if (isHideFreeMode()) {
            return false;
        }

        String defaultFreeMode = OnlineConfigManager.getConfigParams(MyApp.mInstance, "defaultFreeMode");
        // Config "2" uses the stored choice when there is one, otherwise its default: on after
        // more than 600 seconds (10 minutes) of total reading time, off before that.
        if (defaultFreeMode.equals("2")) {
            int readSec = PreferencesUtilReadTime.getInstance(MyApp.mInstance).getInt("allBookReadSec");
            if (readSec > 10 * 60) {
                return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("freeMode", true);
            } else {
                return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("freeMode", false);
            }
        } else if (defaultFreeMode.equals("1")) {
            // Config "1" defaults to free mode on; "0" defaults to off; in both cases a stored
            // choice wins.
            return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("freeMode", true);
        } else {
            return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("freeMode", false);
        }
    }

    // 设置是否免费模式
    public static void setFreeMode(boolean isFree) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("freeMode", isFree);
    }

    // 获取阅读页间多少页显示获取广告
    public static int getPagesPerReaderAd() {
        // Parses "pagesPerReaderAd"; an empty or invalid value gives 4.
        String str = OnlineConfigManager.getConfigParams(MyApp.mInstance, "pagesPerReaderAd");
        try {
            return Integer.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
            return 4;
        }
    }

    // 是否没书
    public static boolean noBook() {
        // Before the privacy terms are accepted, books are withheld.
        if (BusinessUtil.isAgreePrivacy() == false) {
            return true;
        }

        // "forceBook" overrides the remaining checks and shows books.
        if (PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("forceBook", false)) {
            return false;
        }

        // "appAuditUser" defaults to 1; a stored 0 shows books.
        int appAuditUser = PreferencesUtil.getInstance(MyApp.mInstance).getInt("appAuditUser", 1);
        if (appAuditUser == 0) {
            return false;
        }

        Date date = Calendar.getInstance().getTime();
        String curDate = MethodsUtil.formatTime(date, "yyyy-MM-dd");
        // Otherwise books are withheld only on the install day, matched by yyyy-MM-dd with
        // GlobalManager's install date.
        if (curDate.equals(GlobalManager.getInstance().getInstallDate())) {
            return true;
        }

        return false;
    }

    // 是否写作模式
    public static boolean isWriteMode() {
        // Writing mode is off by default.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("writeMode", false);
    }

    // 设置写作模式
    public static void setWriteMode(boolean isWriteMode) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("writeMode", isWriteMode);
    }

    // 保存上次阅读记录
    public static void saveLastReadHistory(int bookType, int bookId, String bookName, String chapterId) {
        ModelLastReadHistory prevReadHistory = new ModelLastReadHistory();
        prevReadHistory.setBookType(bookType);
        prevReadHistory.setBookName(bookName);
        prevReadHistory.setBookId(bookId);
        prevReadHistory.setChapterId(chapterId);

        // The record is written as JSON by Gson.
        Gson gson = new Gson();
        String str_prevReadHistory = gson.toJson(prevReadHistory);
        // Encoded with the payment SDK's Base64 helper; getLastReadHistory reads it back with
        // android.util.Base64, so the two encodings must match.
        str_prevReadHistory = com.alipay.sdk.pay.demo.Base64.encode(str_prevReadHistory.getBytes());
        PreferencesUtil.getInstance(MyApp.mInstance).putString("lastReadHistory", str_prevReadHistory);
    }

    // 获取上次阅读记录
    public static ModelLastReadHistory getLastReadHistory() {
        String strReadHistory = PreferencesUtil.getInstance(MyApp.mInstance).getString("lastReadHistory");
        // An empty string means no history has been saved.
        if (strReadHistory.length() == 0) {
            return null;
        }

        ModelBook book;
        try {
            strReadHistory = new String(Base64.decode(strReadHistory, Base64.DEFAULT), "utf-8");
            Gson gson = new Gson();
            ModelLastReadHistory prevReadHistory = gson.fromJson(strReadHistory, ModelLastReadHistory.class);

            // A saved record is returned only while its book is still in BookDao, so books removed
            // from the shelf give null.
            book = BookDao.getInstance().getBook(prevReadHistory.getBookId());
            if (book == null) {
                return null;
            }

            return prevReadHistory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Static helpers for opening history entries, moving stored files and preferences, importing text,
    // Word and PDF documents, reading price rates and install settings, and opening an app store page.
    public static void jumpToLastReadHistory(ActivityFrame activity, ModelLastReadHistory history){
        // Looks up the book again so the reader gets the current shelf record.
        ModelBook book = BookDao.getInstance().getBook(history.getBookId());
        if(book == null){
            MethodsUtil.showToast("此书没有添加到书架上");
            return;
        }
        // Audio entries go through playAudioBook, which may load the chapter list first.
        if(book.getIsAudioBook() == 1){
            playAudioBook(book.toAudioBook(), activity);
        }else{
            if(book.isLocalBook()){
                Intent intent = new Intent(activity, ActivityLocalBookReader.class);
                intent.putExtra("book", book);
                activity.startActivity(intent);
            }else{
                // Online books open the online reader with fromBookShelf set.
                Intent intent = new Intent(activity, ActivityOnlineBookReader.class);
                intent.putExtra("book", book);
                intent.putExtra("fromBookShelf", true);
                activity.startActivity(intent);
            }
        }
    }

    //将临时文件目录下的所有文件全部复制到新的目录下
    public static void moveTempNovelContent(){
        Thread t = new Thread(){
            public void run(){
                super.run();
                // A one-time migration: once "moveTempNovelContentOver" is true the copy is
                // skipped.
                if(PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("moveTempNovelContentOver")){
                    return;
                }
                try {
                    // The directory is copied, not moved; an IOException is printed.
                    FileUtil.copyDir(ConstantsUtil.TEMP_NOVEL_CONTENT_DIR, ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Set even after an IOException, so the copy is attempted only once.
                PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("moveTempNovelContentOver", true);
            }
        };
        t.start();
    }

    //将书架上未下载到新导入目录的书移到该目录下
    public static void moveBookShelf(){
        Thread t = new Thread(){
            public void run(){
                // Runs once per install, guarded by "moveBookShelfOver".
                if(PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("moveBookShelfOver")){
                    return;
                }
                List<ModelBook> list = BookDao.getInstance().getBookshelfBooks();
                List<ModelBook> list2 = new ArrayList<>();
                // Iterates over a copy of the shelf list while the books are updated in the
                // database.
                list2.addAll(list);
                for(ModelBook book : list2){
                    if(!book.isLocalBook()){
                        continue;
                    }
                    String downloadPath = book.getDownloadPath();
                    if(downloadPath == null || downloadPath.length() == 0){
                        continue;
                    }
                    // Local books already inside DOWNLOAD_BOOK_DIR, or without a path, are left
                    // alone.
                    if(downloadPath.startsWith(ConstantsUtil.DOWNLOAD_BOOK_DIR)){
                        continue;
                    }
                    String fileName = new File(downloadPath).getName();
                    String newPath = ConstantsUtil.DOWNLOAD_BOOK_DIR + fileName;
                    // A name clash adds "(1)" once, so "a.txt" becomes "(1)a.txt"; the original
                    // file stays where it was.
                    if((new File(newPath)).exists()){
                        newPath = ConstantsUtil.DOWNLOAD_BOOK_DIR + "(1)" + fileName;
                    }
                    try {
                        FileUtil.copyFile(downloadPath, newPath);
                        // The book record is updated only after the copy succeeds; a failure
                        // leaves the old path.
                        book.setDownloadPath(newPath);
                        BookDao.getInstance().updateBook(book);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("moveBookShelfOver", true);
            }
        };
        t.start();
    }

    public static void listDownloadDir(){
        File file = new File(ConstantsUtil.DOWNLOAD_BOOK_DIR);
        // listFiles returns null for a missing directory, which ends the method.
        File[] regulerlist = file.listFiles();
        if(regulerlist == null){
            return;
        }
        for (int i = 0; i < regulerlist.length; i++) {
            File fl = regulerlist[i];
            // Writes one log line per entry under the "GdtUtil" tag.
            LogUtil.writeLog("GdtUtil", "listDownloadDir path="+fl.getAbsolutePath());
        }
    }

    public static void listDir(String path){
        LogUtil.writeLog("GdtUtil", "begin listDir path=");
        File file = new File(path);
        // A missing or unreadable directory returns without logging entries.
        File[] regulerlist = file.listFiles();
        if(regulerlist == null){
            return;
        }
        for (int i = 0; i < regulerlist.length; i++) {
            File fl = regulerlist[i];
            if(fl.isDirectory()){
                LogUtil.writeLog("GdtUtil", "listDir path="+fl.getAbsolutePath() + " directory");
                // Recurses into subdirectories, so the whole tree below path is logged.
                listDir(fl.getAbsolutePath());
            }else{
                LogUtil.writeLog("GdtUtil", "listDir path="+fl.getAbsolutePath());
            }
        }
    }

    public static float getYJPriceRate(){
        // Rate from "yjPriceRate"; an empty or invalid value gives 0.85.
        String result = OnlineConfigManager.getConfigParams(MyApp.mInstance, "yjPriceRate");
        try{
            return Float.valueOf(result).floatValue();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0.85f;
    }

    public static float getMTPriceRate(){
        // Rate from "mtPriceRate"; an empty or invalid value gives 0.90.
        String result = OnlineConfigManager.getConfigParams(MyApp.mInstance, "mtPriceRate");
        try{
            return Float.valueOf(result).floatValue();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0.90f;
    }

    public static boolean importTxt(){
        // Text import is on by default.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("importTxt", true);
    }

    public static void setImportTxt(boolean value){
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("importTxt", value);
    }

    public static boolean importDoc(){
        // Word import is on by default.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("importDoc", true);
    }

    public static void setImportDoc(boolean value){
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("importDoc", value);
    }

    public static boolean importPdf(){
        // PDF import is on by default.
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("importPdf", true);
    }

    public static void setImportPdf(boolean value){
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("importPdf", value);
    }

    /**
     * Converts .docx, .doc or .pdf into a .txt file in DOWNLOAD_BOOK_DIR and returns its path;
     * other extensions or any failure return null. On failure the message is toasted on the UI
     * thread.
     */
    public static String readDoc(File file, final Activity activity) {
        String fileName = file.getAbsolutePath();
        String newFileName = null;
        if (fileName.toLowerCase().endsWith(".docx")) {
            ZipFile docxFile = null;
            InputStream is = null;
            BufferedWriter bufw = null;
            FileOutputStream out = null;
            OutputStreamWriter bfw = null;
            try {
                // A .docx file is a zip archive; the body text is in its "word/document.xml"
                // entry.
                docxFile = new ZipFile(fileName);
                Enumeration enumeration = docxFile.getEntries();
                ZipEntry zipEntry = null;
                while (enumeration.hasMoreElements()) {
                    zipEntry = (ZipEntry) enumeration.nextElement();
                    if (zipEntry.getName().equals("word/document.xml")) {
                        is = docxFile.getInputStream(zipEntry);
                        break;
                    }
                }
                //没有正文内容
                if (is == null) {
                    // Without that entry there is no body text, and null is returned; the finally
                    // block below still closes what was opened.
                    return null;
                }
                XmlPullParser pullParser = Xml.newPullParser();
                // Namespace processing is off, so element names keep their prefix and can be
                // matched as "w:p" and "w:t".
                pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                pullParser.setInput(is, null);
                pullParser.nextTag();
                // The output name is the lowercase file name with ".docx" replaced by ".txt", so
                // "Story.DOCX" becomes "story.txt"; any older file of that name is deleted first.
                newFileName = ConstantsUtil.DOWNLOAD_BOOK_DIR + file.getName().toLowerCase().replace(".docx", ".txt");
                FileUtil.deleteFile(newFileName);
                out = new FileOutputStream(newFileName, false);
                // Written as UTF-8 through a BufferedWriter.
                bfw = new OutputStreamWriter(out, "utf-8");
                bufw = new BufferedWriter(bfw);
                String nodeName = "";
                boolean hasText = false;
                while (pullParser.next() != XmlPullParser.END_DOCUMENT) {
                    if (pullParser.getEventType() == XmlPullParser.START_TAG) {
                        // nodeName keeps the last start tag, so a TEXT event belongs to a text run
                        // when that tag was "w:t".
                        nodeName = pullParser.getName();
                        if (nodeName.equals("w:p")) {
                            hasText = false;
                        }
                    }
                    if (pullParser.getEventType() == XmlPullParser.TEXT) {
                        if (nodeName.equals("w:t")) {
                            String lineText = pullParser.getText();
                            if (lineText != null) {
                                // Each text run is written on its own line, so a paragraph split
                                // into several runs spans several lines.
                                bufw.write(lineText + "\n");
                            }
                            hasText = true;
                        }
                    }
                    if (pullParser.getEventType() == XmlPullParser.END_TAG) {
                        // A paragraph that produced no text run writes one empty line, which keeps
                        // blank paragraphs as blank lines.
                        if (pullParser.getName().equals("w:p")) {
                            if (!hasText) {
                                bufw.write("\n");
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                // Any failure returns null even if part of the file was already written.
                newFileName = null;
                e.printStackTrace();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            MethodsUtil.showToast(e.getMessage() + "");
                        }
                    });
                }
            } finally {
                // Streams are closed one by one, each in its own try, so one failed close does not
                // skip the others.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (docxFile != null) {
                    try {
                        docxFile.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (bufw != null) {
                    try {
                        bufw.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (bfw != null) {
                    try {
                        bfw.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (fileName.toLowerCase().endsWith(".doc")) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(fileName);
                // HWPF reads the older binary .doc format.
                HWPFDocument doc = new HWPFDocument(in);
                // Paragraph ends come back as "\r" and are turned into "\n".
                String text = doc.getText().toString().replace("\r", "\n");
                newFileName = ConstantsUtil.DOWNLOAD_BOOK_DIR + file.getName().toLowerCase().replace(".doc", ".txt");
                FileUtil.deleteFile(newFileName);
                out = new FileOutputStream(newFileName, false);
                // getBytes() uses the platform's default charset, while the .docx branch writes
                // UTF-8.
                out.write(text.getBytes());
            } catch (final Exception e) {
                newFileName = null;
                e.printStackTrace();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            MethodsUtil.showToast(e.getMessage() + "");
                        }
                    });
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }else if (fileName.toLowerCase().endsWith(".pdf")) {
            PdfReader reader = null;
            FileOutputStream out = null;
            try {
                // The output file is created before the PDF is opened, so a PDF that fails to open
                // still leaves an empty .txt behind while the method returns null.
                newFileName = ConstantsUtil.DOWNLOAD_BOOK_DIR + file.getName().toLowerCase().replace(".pdf", ".txt");
                FileUtil.deleteFile(newFileName);
                out = new FileOutputStream(newFileName, false);
                reader = new PdfReader(file.getAbsolutePath());// 读取pdf文件
                int number = reader.getNumberOfPages();
                // PdfTextExtractor counts pages from 1, hence num = i + 1; each page's text is
                // trimmed and ends with "\n".
                for(int i=0;i<number;i++){
                    int num = i + 1;
                    String text = PdfTextExtractor.getTextFromPage(reader, num).trim() + "\n";
                    out.write(text.getBytes());
                }
            } catch (final Exception e) {
                newFileName = null;
                e.printStackTrace();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            MethodsUtil.showToast(e.getMessage() + "");
                        }
                    });
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if(reader != null){
                    reader.close();
                }
            }
        }
        return newFileName;
    }

    public static void jumpToAppStore(Activity activity, String packageName){
        try{
            boolean isXM = false;
            // Checks the device manufacturer string for one brand whose own store page is used
            // instead of the market: scheme.
            String brand = Build.MANUFACTURER;
            if(brand != null && brand.toLowerCase().contains("xiaomi")){
                isXM = true;
            }
            if(isXM){
                // For this app's own package the brand store is skipped and the market: link is
                // used.
                if(packageName.equals(PackageUtil.getPackageName(MyApp.mInstance))){
                    isXM = false;
                }
            }
            if(isXM){//小米手机
                Intent intent = new Intent(Intent.ACTION_VIEW);//动作，查看
                intent.setData(Uri.parse("https://app.mi.com/details?id="+packageName));
                activity.startActivity(intent);
            }else{
                Intent intent = new Intent(Intent.ACTION_VIEW);//动作，查看
                intent.setData(Uri.parse("market://details?id="+packageName));
                activity.startActivity(intent);
            }
        }catch (Exception e){
            // Any failure, such as no app able to handle the link, shows a no-store toast.
            MethodsUtil.showToast("手机上没有应用商店");
        }
    }

    public static float getYTPriceRate(){
        // Rate from "ytPriceRate"; an empty or invalid value gives 1.0.
        String result = OnlineConfigManager.getConfigParams(MyApp.mInstance, "ytPriceRate");
        try{
            return Float.valueOf(result).floatValue();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1.0f;
    }

    public static float getOAPriceRate(){
        // Rate from "oaPriceRate"; an empty or invalid value gives 1.0.
        String result = OnlineConfigManager.getConfigParams(MyApp.mInstance, "oaPriceRate");
        try{
            return Float.valueOf(result).floatValue();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1.0f;
    }

    public static int getInstallVersion(){
        // 0 when no install version has been stored.
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("installVersion", 0);
    }

    public static void setInstallVersion(int installVersion){
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("installVersion", installVersion);
    }

    public static void setScreenBrightness(Activity activity){
    }

    public static boolean supportArm64(){
        // Scans the ABIs the device supports and returns true as soon as "arm64-v8a" is found.
        String[] arch = Build.SUPPORTED_ABIS;
        boolean supportArm64 = false;
        for(String s: arch){
            if(s.equals("arm64-v8a")){
                supportArm64 = true;
                break;
            }
        }
        return supportArm64;
    }

    public static int getDefaultSkin(){
        // Every skin getter passes this as the default, so an unset "Skin" means skin 0.
        return 0;
    }

    public static int getLoadingIcon(){
        // The loading icon is the same for every skin.
        return R.drawable.icon_loading;
    }
}
