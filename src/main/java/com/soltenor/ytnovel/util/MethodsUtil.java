package com.soltenor.ytnovel.util;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.imageselects.ModelImageFolder;
import com.soltenor.ytnovel.manager.AsyncImageLoadManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.NovelPreviewPlayerEngineManager;
import com.soltenor.ytnovel.manager.PlayService;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelSort;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * General helpers used across the app: toasts, screen metrics, keyboard, time formatting, image
 * loading into ImageViews, files picked through the system and small sorts.
 */
public class MethodsUtil {
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // ------------------------------------------------------------------ toasts

    /**
     * Shows a short toast. It may be called from any thread.
     */
    public static void showToast(final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApp.mInstance, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a short toast in the middle of the screen. It may be called from any thread.
     */
    public static void showCenterToast(final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(MyApp.mInstance, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }

    // ------------------------------------------------------------------ screen

    private static DisplayMetrics getDisplayMetrics() {
        return MyApp.mInstance.getResources().getDisplayMetrics();
    }

    /**
     * Pixels per dp.
     */
    public static float getScreenDensity() {
        return getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * Width in pixels of the window the activity shows in.
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the system status bar in pixels, 0 when the system does not say.
     */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Hides the status and navigation bars (immersive, they come back with a swipe) when hide is
     * true, and shows them again when it is false. The content stays laid out full screen in
     * both cases, so it does not jump.
     */
    public static void setSystemUiVisibility(Activity activity, boolean hide) {
        View decorView = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (hide) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Keeps a view (an ad container) from growing taller than maxHeight pixels: whenever a layout
     * pass makes it taller, its height is fixed at maxHeight.
     */
    public static void setViewMaxHeight(final View view, final float maxHeight) {
        if (view == null) {
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getHeight() > maxHeight) {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (lp != null) {
                        lp.height = (int) maxHeight;
                        view.setLayoutParams(lp);
                    }
                }
            }
        });
    }

    // ------------------------------------------------------------------ keyboard

    public static void hideKeybord(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) MyApp.mInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeybord(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeybord(view);
    }

    public static void showKeybord(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    // ------------------------------------------------------------------ device and app

    /**
     * A stable id of this install: the Android id when the device has a usable one, otherwise a
     * random UUID. It is made once and kept in preferences (deviceID, with its kind in
     * deviceIDType).
     */
    public static String getDeviceID() {
        PreferencesUtil pu = PreferencesUtil.getInstance(MyApp.mInstance);
        String id = pu.getString(PreferencesUtil.DEVICE_ID);
        if (id.length() > 0) {
            return id;
        }
        String type;
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(MyApp.mInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 9774d56d682e549c is the id many old devices share, so it identifies nothing.
        if (androidId != null && androidId.length() > 0 && !"9774d56d682e549c".equals(androidId)) {
            id = androidId;
            type = "androidId";
        } else {
            id = UUID.randomUUID().toString().replace("-", "");
            type = "uuid";
        }
        pu.putString(PreferencesUtil.DEVICE_ID, id);
        pu.putString(PreferencesUtil.DEVICE_ID_TYPE, type);
        return id;
    }

    /**
     * The phone model, for example "Pixel 7".
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The name of the process this code runs in, or null when it cannot be read.
     */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"));
            String name = reader.readLine();
            return name == null ? null : name.trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The full stack trace of a throwable, causes included.
     */
    public static String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static boolean checkAppInstalled(String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            MyApp.mInstance.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts another installed app at its launcher screen.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            showToast("没有找到该应用");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Whether the app may draw over other apps (needed by the black-house mode).
     */
    public static boolean checkAlertWindowsPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(activity);
        }
        return true;
    }

    /**
     * Starts the background service that keeps reading aloud alive.
     */
    public static void startPlayService() {
        try {
            MyApp.mInstance.startService(new Intent(MyApp.mInstance, PlayService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to leave the app; on yes every open screen is closed.
     */
    public static void showExitConfirmDialog(final Activity activity) {
        DialogUtil.showTwoButtonDialog(activity, "提示", "\n您确定要退出" + MyApp.appName + "吗?\n", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Activity> activities = new ArrayList<Activity>(GlobalManager.getInstance().getActivitys());
                        activities.addAll(BusinessUtil.fragmentActivitys);
                        for (Activity a : activities) {
                            if (a != null && !a.isFinishing()) {
                                a.finish();
                            }
                        }
                        Activity root = activity.getParent() != null ? activity.getParent() : activity;
                        root.finish();
                    }
                }, "取消", null, true);
    }

    /**
     * Speaks one short text with the current TTS engine, for example a sample after changing the
     * engine or speed. force clears a manual stop first so the text is heard. While it plays the
     * background music stays off.
     */
    public static void speakSinglePrompt(String text, boolean force) {
        GlobalManager.getInstance().setPlayingSinglePrompt(true);
        GlobalManager.getInstance().releaseBgMusic();
        if (force) {
            NovelPreviewPlayerEngineManager.getInstance().setManualStop(false);
        }
        NovelPreviewPlayerEngineManager.getInstance().speakPage(text);
    }

    // ------------------------------------------------------------------ text

    public static boolean isPhoneNum(String phone) {
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    /**
     * True when the text holds white space or punctuation (ASCII or full-width).
     */
    public static boolean checkHasDot(String text) {
        if (text == null) {
            return false;
        }
        return Pattern.compile("[\\s\\p{Punct}\\p{IsPunctuation}　，。、；：？！“”‘’（）《》【】…—～·]").matcher(text).find();
    }

    /**
     * Replaces white space and punctuation (ASCII or full-width) with "_", so the text can be used
     * as a file name.
     */
    public static String replaceDot(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\\s\\p{Punct}\\p{IsPunctuation}　，。、；：？！“”‘’（）《》【】…—～·]", "_");
    }

    /**
     * A money amount with two decimals, for example 12.5 as "12.50".
     */
    public static String convertMoneydoubleToMoneyString(double money) {
        return new DecimalFormat("0.00").format(money);
    }

    // ------------------------------------------------------------------ time

    public static String formatTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Re-formats a "yyyy-MM-dd HH:mm:ss" time text with another pattern; text that does not parse
     * is returned as it is.
     */
    public static String formatTime(String time, String pattern) {
        Date date = formatStringToDate(time, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return time;
        }
        return formatTime(date, pattern);
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time plus the given minutes; now plus the minutes when the text does
     * not parse.
     */
    public static Date getTimeAfter(String time, int minutes) {
        Date date = formatStringToDate(time, "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * Parses a time text with the pattern, or null when it does not match.
     */
    public static Date formatStringToDate(String time, String pattern) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time relative to now, as formatTimeToString(long); other text as it is.
     */
    public static String formatTimeToString(String time) {
        Date date = formatStringToDate(time, "yyyy-MM-dd HH:mm:ss");
        return date == null ? time : formatTimeToString(date.getTime());
    }

    /**
     * A time in milliseconds with the given pattern.
     */
    public static String formatTimeToString(long time, String pattern) {
        return formatTime(new Date(time), pattern);
    }

    /**
     * A time in milliseconds relative to now: "刚刚", "5分钟前", "3小时前", "2天前", then the date
     * ("MM-dd" this year, "yyyy-MM-dd" before).
     */
    public static String formatTimeToString(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        if (diff < 7 * 24 * 60 * 60 * 1000L) {
            return diff / (24 * 60 * 60 * 1000L) + "天前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return formatTimeToString(time, "MM-dd");
        }
        return formatTimeToString(time, "yyyy-MM-dd");
    }

    // ------------------------------------------------------------------ files

    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Newest first, by last modified time.
     */
    public static void sortFileByTime(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
    }

    /**
     * The roots of every external storage volume (internal shared storage first, then SD cards).
     */
    public static List<String> getExternalRoots() {
        List<String> roots = new ArrayList<>();
        File[] dirs = MyApp.mInstance.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                roots.add(index > 0 ? path.substring(0, index) : path);
            }
        }
        if (roots.isEmpty()) {
            roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return roots;
    }

    /**
     * The display name of a content Uri (the picked file's name), or null.
     */
    public static String getDisplayNameColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Copies a picked or shared file into ConstantsUtil.DOWNLOAD_BOOK_DIR under its own name and
     * returns the copy's path; a file Uri gives its own path. Null when nothing could be read.
     */
    public static String saveUriContent(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = getDisplayNameColumn(MyApp.mInstance, uri, null, null);
        if (name == null || name.length() == 0) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.length() == 0) {
            name = System.currentTimeMillis() + ".txt";
        }
        name = new File(name).getName();
        createDir(ConstantsUtil.DOWNLOAD_BOOK_DIR);
        String path = ConstantsUtil.DOWNLOAD_BOOK_DIR + name;
        FileUtil.writeUriToPrivateFile(uri, path);
        File file = new File(path);
        if (file.isFile() && file.length() > 0) {
            return path;
        }
        file.delete();
        return null;
    }

    /**
     * The file path behind a content Uri of the media store or of the documents providers, or
     * null when the provider does not expose one.
     */
    public static String getPhotoPathFromContentUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String authority = uri.getAuthority();
                if ("com.android.externalstorage.documents".equals(authority)) {
                    String[] split = docId.split(":");
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                }
                if ("com.android.providers.downloads.documents".equals(authority)) {
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                }
                if ("com.android.providers.media.documents".equals(authority)) {
                    String[] split = docId.split(":");
                    Uri contentUri;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
                return null;
            }
            return getDataColumn(context, uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Opens the system share sheet for a text file.
     */
    public static void shareTxtFile(Activity activity, String path) {
        if (path == null || !new File(path).exists()) {
            showToast("文件不存在");
            return;
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(MyApp.mInstance, MyApp.mInstance.getPackageName() + ".fileprovider", new File(path));
        } catch (IllegalArgumentException e) {
            // Files in the public folders are shared through the media store entry.
            uri = findMediaUri(path);
            if (uri == null) {
                uri = Uri.fromFile(new File(path));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享文件"));
    }

    private static Uri findMediaUri(String path) {
        Uri filesUri = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        try {
            cursor = MyApp.mInstance.getContentResolver().query(filesUri, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(filesUri, cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    // ------------------------------------------------------------------ sorts

    /**
     * Most recently read first.
     */
    public static void sortBookByReadTime(List<ModelBook> books) {
        Collections.sort(books, new Comparator<ModelBook>() {
            @Override
            public int compare(ModelBook b1, ModelBook b2) {
                return Long.compare(b2.getLastReadTime(), b1.getLastReadTime());
            }
        });
    }

    /**
     * Highest price first, so index 0 wins the bidding.
     */
    public static void sortAdByPrice(List<ModelSort> ads) {
        Collections.sort(ads, new Comparator<ModelSort>() {
            @Override
            public int compare(ModelSort a1, ModelSort a2) {
                return Integer.compare(a2.getPrice(), a1.getPrice());
            }
        });
    }

    /**
     * Alphabetical by the folder name shown.
     */
    public static void sortImageFolderByName(List<ModelImageFolder> folders) {
        Collections.sort(folders, new Comparator<ModelImageFolder>() {
            @Override
            public int compare(ModelImageFolder f1, ModelImageFolder f2) {
                String n1 = f1.getDisplayName() == null ? "" : f1.getDisplayName();
                String n2 = f2.getDisplayName() == null ? "" : f2.getDisplayName();
                return n1.compareToIgnoreCase(n2);
            }
        });
    }

    // ------------------------------------------------------------------ images

    /**
     * Shows an image from a URL or local path. The loading icon shows until it arrives; a row
     * recycled to another URL meanwhile is left alone.
     */
    public static void setImageViewImage(String url, ImageView imageView) {
        setImageViewImage(url, imageView, 0);
    }

    /**
     * Same as setImageViewImage(url, imageView), with the bitmap scaled to the given height in
     * pixels (its width following) when height is above 0.
     */
    public static void setImageViewImage(String url, final ImageView imageView, final int height) {
        loadInto(url, imageView, BusinessUtil.getCoverLoadingIcon(), R.drawable.icon_image_not_found, new BitmapShaper() {
            @Override
            public Bitmap shape(Bitmap bitmap) {
                if (height <= 0 || bitmap.getHeight() == height) {
                    return bitmap;
                }
                int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
                return Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        });
    }

    /**
     * Shows an image (a head or a cover) clipped to a circle; the default head shows while it
     * loads or when there is none.
     */
    public static void setImageViewImageRound(String url, ImageView imageView) {
        int defaultHead = BusinessUtil.getDefaultHead();
        loadInto(url, imageView, defaultHead, defaultHead, new BitmapShaper() {
            @Override
            public Bitmap shape(Bitmap bitmap) {
                return BitmapUtil.toRoundBitmap(bitmap);
            }
        });
    }

    /**
     * The round cover of the audio player.
     */
    public static void setBookPlayerCoverImageView(String url, ImageView imageView) {
        if (url == null || url.length() == 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.default_audio_cover);
            imageView.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
            return;
        }
        loadInto(url, imageView, R.drawable.default_audio_cover, R.drawable.default_audio_cover, new BitmapShaper() {
            @Override
            public Bitmap shape(Bitmap bitmap) {
                return BitmapUtil.toRoundBitmap(bitmap);
            }
        });
    }

    /**
     * A book cover. A book without a cover image gets the default cover with its name written on
     * it, so covers on a shelf stay apart.
     */
    public static void setBookCoverImage(final String bookName, String url, ImageView imageView) {
        if (url == null || url.length() == 0) {
            imageView.setTag(null);
            imageView.setImageBitmap(createNamedCover(bookName));
            return;
        }
        loadInto(url, imageView, BusinessUtil.getCoverLoadingIcon(), 0, null);
    }

    private static Bitmap createNamedCover(String bookName) {
        Bitmap base = BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.default_cover4);
        if (base == null) {
            return null;
        }
        Bitmap cover = base.copy(Bitmap.Config.ARGB_8888, true);
        if (bookName == null || bookName.length() == 0) {
            return cover;
        }
        Canvas canvas = new Canvas(cover);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(cover.getWidth() / 7f);
        float maxWidth = cover.getWidth() * 0.8f;
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < bookName.length() && lines.size() < 3; i++) {
            line.append(bookName.charAt(i));
            if (paint.measureText(line.toString()) > maxWidth) {
                line.deleteCharAt(line.length() - 1);
                lines.add(line.toString());
                line = new StringBuilder().append(bookName.charAt(i));
            }
        }
        if (line.length() > 0 && lines.size() < 3) {
            lines.add(line.toString());
        }
        float lineHeight = paint.getTextSize() * 1.3f;
        float y = cover.getHeight() / 3f;
        for (String l : lines) {
            canvas.drawText(l, cover.getWidth() / 2f, y, paint);
            y += lineHeight;
        }
        return cover;
    }

    /**
     * A chat picture at its own size, limited to a third of the screen width.
     */
    public static void setChatImageViewImage(String url, ImageView imageView) {
        setChatImageViewImage(url, imageView, 0, 0);
    }

    /**
     * A chat picture. When the sender's width and height are known (above 0) the view takes that
     * shape at once, limited to a third of the screen width, so the list does not jump when the
     * picture arrives. A null url shows the not-found icon.
     */
    public static void setChatImageViewImage(String url, final ImageView imageView, int width, int height) {
        final int maxSize = getScreenWidth() / 3;
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            if (lp != null) {
                float scale = Math.min(1f, (float) maxSize / Math.max(width, height));
                lp.width = Math.max(1, (int) (width * scale));
                lp.height = Math.max(1, (int) (height * scale));
                imageView.setLayoutParams(lp);
            }
        }
        if (url == null) {
            imageView.setTag(null);
            imageView.setImageResource(R.drawable.icon_image_not_found);
            return;
        }
        loadInto(url, imageView, BusinessUtil.getCoverLoadingIcon(), R.drawable.icon_image_not_found, new BitmapShaper() {
            @Override
            public Bitmap shape(Bitmap bitmap) {
                int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (longSide <= maxSize) {
                    return bitmap;
                }
                float scale = (float) maxSize / longSide;
                return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            }
        });
    }

    private interface BitmapShaper {
        Bitmap shape(Bitmap bitmap);
    }

    /**
     * Loads url through AsyncImageLoadManager into imageView. The view is tagged with the URL, so
     * a late result for a view that now shows another URL is dropped. loadingRes shows until the
     * image arrives and failedRes when it cannot be had (0 keeps the loading icon).
     */
    private static void loadInto(final String url, final ImageView imageView, int loadingRes, final int failedRes,
                                 final BitmapShaper shaper) {
        if (imageView == null) {
            return;
        }
        if (url == null || url.length() == 0) {
            imageView.setTag(null);
            imageView.setImageResource(failedRes != 0 ? failedRes : loadingRes);
            return;
        }
        imageView.setTag(url);
        Bitmap bitmap = AsyncImageLoadManager.getInstance().loadBitmap(url, new AsyncImageLoadManager.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap loaded, String imageUrl) {
                if (!imageUrl.equals(imageView.getTag())) {
                    return;
                }
                if (loaded != null) {
                    imageView.setImageBitmap(shaper == null ? loaded : shaper.shape(loaded));
                } else if (failedRes != 0) {
                    imageView.setImageResource(failedRes);
                }
            }
        });
        if (bitmap != null) {
            imageView.setImageBitmap(shaper == null ? bitmap : shaper.shape(bitmap));
        } else {
            imageView.setImageResource(loadingRes);
        }
    }
}
