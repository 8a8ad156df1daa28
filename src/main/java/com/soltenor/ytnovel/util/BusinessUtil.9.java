package com.soltenor.ytnovel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityMyVipCenter;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpBackUpBookShelf;
import com.soltenor.ytnovel.asynctask.HttpGetVipRights;
import com.soltenor.ytnovel.asynctask.HttpLoginQrCode;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.db.PlayHistoryDao;
import com.soltenor.ytnovel.audios.model.ModelPlayHistory;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.dbs.LocalUserDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelLastReadHistory;
import com.soltenor.ytnovel.model.ModelLocalUser;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.model.ModelVipPrice;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static business helpers for VIP pricing, permission prompts, reader background, local user sync,
 * book shelf backup, free mode and last-read history.
 */
public class BusinessUtil {
    /**
     * Holds the VIP rights request that is currently running. The callbacks compare against it, so
     * only the latest request's result is applied.
     */
    private static HttpGetVipRights mHttpGetVipPrice = null;

    // 开始VIP价格请求
    private static void startVipPriceRequest(final ActivityFrame activity, final int vipType) {
        activity.showProgressDialog("正在请求数据...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the field makes the pending callbacks fail their identity check.
                // Cancelling the progress dialog therefore drops the response instead of opening
                // the VIP center.
                mHttpGetVipPrice = null;
            }
        });

        mHttpGetVipPrice = HttpGetVipRights.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<String>>() {
            @Override
            public void responseSuccess(List<String> vipRights, HttpRequestBaseTask<List<String>> task) {
                // Ignores a response from a superseded or cancelled request, and any response that
                // arrives after the activity started finishing.
                if (activity.isFinishing() == true || task != mHttpGetVipPrice) {
                    return;
                }

                activity.dismissProgressDialog();
                // The rights list is replaced wholesale, not merged with earlier results.
                GlobalManager.getInstance().getVipRights().clear();
                GlobalManager.getInstance().getVipRights().addAll(vipRights);

                String price = ((HttpGetVipRights) task).getPrice();
                // Prices are cleared before decoding, so a price list from an earlier request is
                // never kept alongside the new one.
                GlobalManager.getInstance().getVipPrices().clear();

                // The order matters: the value goes through encodeKey with 10 first, then Base64
                // decoding, then UTF-8 text, and only then is it parsed as JSON.
                price = BusinessUtil.encodeKey(price, 10);
                try {
                    price = new String(Base64.decode(price, Base64.DEFAULT), "utf-8");

                    // The TypeToken keeps the element type that erasure would lose, so Gson builds
                    // ModelVipPrice objects rather than maps.
                    Type type = new TypeToken<List<ModelVipPrice>>(){}.getType();
                    List<ModelVipPrice> vipPrices = new Gson().fromJson(price, type);
                    GlobalManager.getInstance().getVipPrices().addAll(vipPrices);

                    // The VIP center is opened only after both global lists are filled, because it
                    // reads them from GlobalManager.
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
                // The tag is compared with the stored task, the same way the task is compared on
                // success.
                if (activity.isFinishing() == true || tag != mHttpGetVipPrice ) {
                    return;
                }

                activity.dismissProgressDialog();

                // Only a non-empty server message is shown. Otherwise the progress dialog closes
                // without any prompt.
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(activity, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception err, Object tag) {
                if (activity.isFinishing() == true || tag != mHttpGetVipPrice ) {
                    return;
                }

                activity.dismissProgressDialog();

                if (err != null) {
                    // Only the exception class is shown, for example "class
                    // java.net.SocketTimeoutException".
                    String str = "" + err.getClass();
                    DialogUtil.showOneButtonDialog(activity, "提示", str, "知道了", null, true);
                }
            }
        });
    }

    // 隐私协议是否同意
    public static boolean isAgreePrivacy() {
        // Only the value 1 counts as agreed. Any other stored value counts as not agreed.
        int value = PreferencesUtil.getInstance(MyApp.mInstance).getInt("privacyPrompt");
        return value == 1;
    }

    // 隐私协议是否同意
    public static boolean isAgreePrivacy(Context context) {
        int value = PreferencesUtil.getInstance(context).getInt("privacyPrompt");
        return value == 1;
    }

    // 设置阅读器背景（背景图或背景色）
    public static void setReaderBg(View rlBg, View rlReaderTop) {
        int curBgMode = BusinessUtil.getReadMode();
        // Only read mode 7 can use the custom background image. Every other mode uses its color.
        if (curBgMode == 7) {
            boolean useImage = (BusinessUtil.getReadModeBgUseImage() == 1);
            if (useImage == true) {
                Drawable bgImage = GlobalManager.getInstance().getReaderBgDrawable();
                if (bgImage != null) {
                    if (rlBg != null) {
                        // setBackground exists only from API 16. Older versions need
                        // setBackgroundDrawable.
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

                    // Returns here so the color code below does not paint over the image. If image
                    // use is off or no drawable is loaded, mode 7 falls through to its color.
                    return;
                }
            }
        }

        if (rlBg != null) {
            rlBg.setBackgroundColor(BusinessUtil.getPlayerBgColor(curBgMode));
        }

        if (rlReaderTop != null) {
            rlReaderTop.setBackgroundColor(BusinessUtil.getPlayerBgColor(curBgMode));
        }
    }

    // 权限申请提示
    public static boolean showPermissionPromptDialog(final Activity activity, final List<ModelPermission> permissions, final int reqCode) {
        // Below API 23 permissions are granted at install, and checkSelfPermission is not
        // available there.
        if (getSdkInt() < 23) {
            return true;
        }

        // Returns true only when nothing is missing and the caller can proceed. Returns false when
        // a prompt or a system request was started, so the caller should wait for the permission
        // result.
        final List<ModelPermission> lackedPermissions = new ArrayList<>();
        String str_privacyPermissions = "";
        for (ModelPermission permission : permissions) {
            int result = activity.checkSelfPermission(permission.getPermission());
            if (result != PackageManager.PERMISSION_GRANTED) {
                lackedPermissions.add(permission);
                // The missing permission names, concatenated in list order, form the preferences
                // key. Each distinct set of missing permissions therefore has its own 24-hour
                // timer.
                str_privacyPermissions += permission.getPermission();
            }
        }

        if (lackedPermissions.size() == 0) {
            return true;
        }

        final String[] permissionsArr = new String[lackedPermissions.size()];
        int index = 0;
        for (ModelPermission str_permission : lackedPermissions) {
            permissionsArr[index] = str_permission.getPermission();
            index += 1;
        }

        long pre_time = PreferencesUtil.getInstance(MyApp.mInstance).getLong(str_privacyPermissions, 0);
        long interval = System.currentTimeMillis() - pre_time;
        // 86,400,000 ms, which still fits in int arithmetic before widening to long.
        long offset24Hours = 24 * 3600 * 1000;
        // A stored time of 0, meaning never shown, gives a huge interval. A negative interval,
        // from a clock set back, also shows the explanation again.
        if (interval < 0 || interval >= offset24Hours) {
            // The time is saved before the dialog is shown, so even a cancelled explanation starts
            // the 24-hour quiet period.
            PreferencesUtil.getInstance(MyApp.mInstance).putLong(str_privacyPermissions, System.currentTimeMillis());

            final Dialog dialog = new Dialog(activity, R.style.dialog_1);
            LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_permission, null);

            // The width leaves 30dp on each side. For example, 1080px at density 3 gives 900px.
            int dialogWidth = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 60);
            dialog.addContentView(contentLayout, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setCanceledOnTouchOutside(false);

            for (ModelPermission permission : lackedPermissions) {
                View item_pri = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_permission_sub, null);
                TextView tvTitle = (TextView) item_pri.findViewById(R.id.tvTitle);
                TextView tvPrompt = (TextView) item_pri.findViewById(R.id.tvPrompt);

                tvTitle.setText(permission.getTitle());
                tvPrompt.setText(permission.getPrompt());

                // Each item is inserted at index 1, right after the first child. Items therefore
                // appear in reverse list order.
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
                        // The usage text for every missing permission stays on screen while the
                        // system request runs.
                        strDesc += "\n" + permission.getTitle() + "使用说明\n" + permission.getPrompt() + "\n";
                    }
                    DialogUtil.showNoButtonDialog(activity, strDesc);

                    ActivityCompat.requestPermissions(activity, permissionsArr, reqCode);
                }
            });

            Button btCancel = (Button) contentLayout.findViewById(R.id.buttonTwo);
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only dismisses the dialog. No request is made, and the caller has
                    // already been told false.
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            // Within 24 hours of the last explanation, the system request is made directly without
            // the dialog.
            ActivityCompat.requestPermissions(activity, permissionsArr, reqCode);
        }

        return false;
    }

    // 获取朗读语速
    public static int getSpeakSpeed() {
        // Defaults to 20 when no speed has been saved.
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
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptWriteMore", true);
    }

    // 字符串转整型
    public static int formatConfigStrToInt(String key, int defaultValue) {
        String str = OnlineConfigManager.getConfigParams(MyApp.mInstance, key);
        // An empty config value means unset and gives the default. A non-numeric value also gives
        // the default.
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
        int newPrice = defPrice;
        String str = OnlineConfigManager.getConfigParams(MyApp.mInstance, "secondPriceType");
        if (str.length() > 0) {
            int type = 0;
            try {
                type = Integer.valueOf(str);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A type of zero, a negative type or a non-numeric value leaves defPrice unchanged.
            if (type > 0) {
                int range = orgPrice / type;
                // nextInt needs a positive bound. When orgPrice is smaller than type, the offset
                // is always exactly 5.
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
        List<String> accounts = new ArrayList<>();
        List<ModelLocalUser> localUsers = LocalUserDao.getInstance().getLocalUsers();
        try {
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

                    if (user_found != null) {
                        if (!user_found.getNickName().equals("nickName")) {
                            user_found.setNickName(nickName);
                            LocalUserDao.getInstance().update(user_found);
                        }
                    } else {
                        ModelLocalUser newUser = new ModelLocalUser();
                        newUser.setOpenId(openId);
                        newUser.setNickName(nickName);
                        // The row id returned by insert is narrowed to int.
                        newUser.setId((int) LocalUserDao.getInstance().insert(newUser));

                        // Adding the new user to the in-memory list lets later entries in this
                        // same call find it instead of inserting a duplicate.
                        localUsers.add(newUser);
                    }
                }
            }

            if (jo_param.has("accounts")) {
                JSONArray ja_user = jo_param.getJSONArray("accounts");
                for (int i = 0; i < ja_user.length(); ++i) {
                    JSONObject jo_user = ja_user.getJSONObject(i);
                    if (jo_user.has("openId") && jo_user.has("nickName")) {
                        String openId = jo_user.getString("openId");
                        String nickName = jo_user.getString("nickName");
                        // Skips openIds already handled in this call, including the "value" user.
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
            e.printStackTrace();
        }
    }

    // 开始登录网站
    public static void startLoginWeb(final ActivityFrame activity, String url) {
        // Without a bound account, a login prompt is shown and no request is made.
        if (BusinessUtil.isBindAccount() == false) {
            AccountManager.promptLogin(activity);
            return;
        }

        activity.showProgressDialog("正在发送请求...", null);
        HttpLoginQrCode.runTask(url, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String resultData, HttpRequestBaseTask<String> task) {
                if (activity.isFinishing() == true) {
                    return;
                }

                // The server's result text is shown directly as a toast.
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
        // Without user info nothing is backed up and no dialog appears.
        if (AccountManager.getInstance().getUserInfo() == null) {
            return;
        }

        // In background mode no UI is shown at any step.
        if (!background) {
            if (activity != null && !activity.isFinishing()) {
                activity.showProgressDialog("正在备份...", null);
            }
        }

        List<ModelPlayHistory> playHistory = PlayHistoryDao.getInstance().getAllHistory();
        Map<String, ModelPlayHistory> mpHistory = new HashMap<>();
        for (ModelPlayHistory history : playHistory) {
            // Play history is keyed by the decimal string of its book id to match the lookup
            // below.
            mpHistory.put("" + history.getBookId(), history);
        }

        JSONArray ja_data = new JSONArray();
        List<ModelBook> books = BookDao.getInstance().getBookshelfBooks();
        for (ModelBook book : books) {
            // Local books are never included in the backup.
            if (book.isLocalBook()) {
                continue;
            }

            JSONObject jo_data = new JSONObject();
            try {
                if (book.getIsAudioBook() == 1) {
                    // Audio books are sent with the negated shelf id as a number. Their play
                    // history is stored under that negated id. For example, shelf id -123 is sent
                    // as 123 and its history is looked up under "123".
                    jo_data.put("book_id", 0-book.getBookId());
                    jo_data.put("is_audio_book", "" + book.getIsAudioBook());
                    ModelPlayHistory history = mpHistory.get("" + (0-book.getBookId()));
                    if (history != null) {
                        jo_data.put("last_read_chapter", "" + history.getLastPlayChapterId());
                        jo_data.put("start_pos", "" + history.getLastPlayPos());
                        jo_data.put("last_read_time", "" + history.getLastPlayTime());
                    } else {
                        jo_data.put("last_read_chapter", "0");
                        jo_data.put("start_pos", "0");
                        jo_data.put("last_read_time", "0");
                    }
                } else {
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
        // App audit always hides free mode.
        if (GlobalManager.getInstance().isAppAudit() == true) {
            return true;
        }

        String str = OnlineConfigManager.getConfigParams(MyApp.mInstance, "defaultFreeMode");
        // Only the config values "0", "1" and "2" expose free mode. Any other value, including
        // empty, hides it.
        if (!str.equals("0") && !str.equals("1") && !str.equals("2")) {
            return true;
        }

        return false;
    }

    // 是否免费模式
    public static boolean isFreeMode() {
        // While hidden, free mode is always off, whatever the user saved.
        if (isHideFreeMode()) {
            return false;
        }

        String defaultFreeMode = OnlineConfigManager.getConfigParams(MyApp.mInstance, "defaultFreeMode");
        // In mode 2 the default turns on after more than 600 seconds of total reading. In every
        // mode, a value saved by setFreeMode overrides the default.
        if (defaultFreeMode.equals("2")) {
            int readSec = PreferencesUtilReadTime.getInstance(MyApp.mInstance).getInt("allBookReadSec");
            if (readSec > 10 * 60) {
                return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("freeMode", true);
            } else {
                return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("freeMode", false);
            }
        } else if (defaultFreeMode.equals("1")) {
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
        String str = OnlineConfigManager.getConfigParams(MyApp.mInstance, "pagesPerReaderAd");
        try {
            return Integer.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or non-numeric config value gives 4.
            return 4;
        }
    }

    // 是否没书
    public static boolean noBook() {
        // The checks run in priority order. Missing privacy consent always means no books, and
        // forceBook overrides the audit checks below it.
        if (BusinessUtil.isAgreePrivacy() == false) {
            return true;
        }

        if (PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("forceBook", false)) {
            return false;
        }

        int appAuditUser = PreferencesUtil.getInstance(MyApp.mInstance).getInt("appAuditUser", 1);
        if (appAuditUser == 0) {
            return false;
        }

        Date date = Calendar.getInstance().getTime();
        String curDate = MethodsUtil.formatTime(date, "yyyy-MM-dd");
        // Dates are compared as "yyyy-MM-dd" strings, so only the calendar day of install hides
        // books.
        if (curDate.equals(GlobalManager.getInstance().getInstallDate())) {
            return true;
        }

        return false;
    }

    // 是否写作模式
    public static boolean isWriteMode() {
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

        Gson gson = new Gson();
        String str_prevReadHistory = gson.toJson(prevReadHistory);
        // The JSON is stored Base64-encoded and decoded as UTF-8 in getLastReadHistory. getBytes
        // uses the platform default charset, which is UTF-8 on Android.
        str_prevReadHistory = com.alipay.sdk.pay.demo.Base64.encode(str_prevReadHistory.getBytes());
        PreferencesUtil.getInstance(MyApp.mInstance).putString("lastReadHistory", str_prevReadHistory);
    }

    // 获取上次阅读记录
    public static ModelLastReadHistory getLastReadHistory() {
        String strReadHistory = PreferencesUtil.getInstance(MyApp.mInstance).getString("lastReadHistory");
        // An empty value means no history has been saved.
        if (strReadHistory.length() == 0) {
            return null;
        }

        ModelBook book;
        try {
            strReadHistory = new String(Base64.decode(strReadHistory, Base64.DEFAULT), "utf-8");
            Gson gson = new Gson();
            ModelLastReadHistory prevReadHistory = gson.fromJson(strReadHistory, ModelLastReadHistory.class);

            // The history is returned only while the book still exists in the book table. Any
            // decode or parse error also returns null.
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
}
