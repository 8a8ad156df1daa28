package com.soltenor.ytnovel.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityPlayerHomePage;
import com.soltenor.ytnovel.activity.YtActivityBookDetail;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpAddBlackList;
import com.soltenor.ytnovel.asynctask.HttpCircleDisableUser;
import com.soltenor.ytnovel.asynctask.HttpGetNovelDetailById1;
import com.soltenor.ytnovel.asynctask.HttpGetPlayerById;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityAudioBookDetail;
import com.soltenor.ytnovel.audios.http.HttpGetAudioBookDetailById;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelPlayer;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Static helpers that read settings from preferences and online config through MyApp.mInstance.
 * They also launch the detail, profile, blacklist and mute requests, with their progress and
 * result dialogs.
 */
public class BusinessUtil {

    /**
     * Holds only the most recently started player lookup. Callbacks compare their task against it,
     * so two kinds of response are dropped: one from an older request, and one arriving after the
     * progress dialog was cancelled, which nulls this field. Because the field is static, one
     * lookup is tracked for the whole app.
     */
    private static HttpGetPlayerById mHttpGetPlayerById;
    /**
     * Follows the same latest-task rule as mHttpGetPlayerById, applied to blacklist requests.
     */
    private static HttpAddBlackList mHttpAddBlackList = null;

    /**
     * Falls back to 60 * 4 * 60 = 14400 when the online value is empty or not an integer.
     */
    public static int getKpMinute() {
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

    /**
     * Each component is written as two lowercase hex digits, and the defaults give "#22acec".
     * Values above 255 print more than two digits and no longer fit the #rrggbb form.
     */
    public static String getHighlightTextColor(){
        int r = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightR",0x22);
        int g = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightG",0xac);
        int b = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightB",0xec);
        return String.format("#%02x%02x%02x",r,g,b);
    }

    public static boolean likeFemale(){
        return  PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("likeFemale",true);
    }

    public static void setLikeFemale(boolean female){
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("likeFemale",female);
    }


    public static boolean likeBL(){
        return  PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("likeBL",false);
    }

    public static void setLikeBL(boolean bl){
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("likeBL",bl);
    }

    public static int getShelfMode(){
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("shelfMode", 0);
    }

    public static void setShelfMode(int mode){
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("shelfMode", mode);
    }

    public static void requestBookInfo(final Context context, int bookId){
        // Only an ActivityFrame gets a progress dialog. Other contexts open the detail screen
        // directly on success.
        if (context instanceof ActivityFrame) {
            ((ActivityFrame) context).showProgressDialog("正在获取书的信息...", null);
        }
        HttpGetNovelDetailById1.runTask(bookId, 1, false, new HttpRequestBaseTask.OnHttpRequestListener<ModelBook>() {
            @Override
            public void responseSuccess(ModelBook data) {
            }

            @Override
            public void responseSuccess(ModelBook book, HttpRequestBaseTask<ModelBook> task) {
                if (context instanceof ActivityFrame) {
                    ActivityFrame activity = (ActivityFrame) context;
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
                    HttpGetNovelDetailById1 http = (HttpGetNovelDetailById1) task;
                    Intent it = new Intent(context, YtActivityBookDetail.class);
                    // A context that is not an activity cannot start an activity without
                    // FLAG_ACTIVITY_NEW_TASK. FROM_REMOTE_CALL marks this path for the detail
                    // screen.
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
        if (context instanceof ActivityFrame) {
            ((ActivityFrame) context).showProgressDialog("正在获取书的信息...", null);
        }
        HttpGetAudioBookDetailById.runTask(bookId, false, new HttpRequestBaseTask.OnHttpRequestListener<ModelAudioBook>() {
            @Override
            public void responseSuccess(ModelAudioBook data) {
            }

            @Override
            public void responseSuccess(ModelAudioBook book, HttpRequestBaseTask<ModelAudioBook> task) {
                // The context is cast here without a type check, so callers must pass an
                // ActivityFrame. The failure callbacks check the type before casting.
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
                it.putExtra(ActivityAudioBookDetail.BOOK_USER_ID, Integer.valueOf(http.getBookUserId()));
                activity.startActivity(it);
            }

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
        // A value of 0 means no logged-in user, so no request is sent.
        if(userId == 0){
            MethodsUtil.showToast("未登录的用户");
            return;
        }
        // Passing -999 is how a lookup for id 0 is made. The mapping happens before opUserId is
        // captured, so the blacklist offer below also uses 0.
        if(userId == -999){
            userId = 0;
        }
        final int opUserId = userId;
        // Cancelling the dialog clears the tracked task, which tells the later callbacks to ignore
        // the response.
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

            @Override
            public void responseFailed(ModelHttpFailed failed, Object sourceTask) {
                //请求失败
                if (!activity.isFinishing() && sourceTask == mHttpGetPlayerById) {
                    activity.dismissProgressDialog();
                    // Only a failure message containing this phrase offers the blacklist action.
                    // Any other non-null failure shows its message alone. A null failure just
                    // closes the progress dialog.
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
        activity.showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpAddBlackList = null;
            }
        });
        mHttpAddBlackList = HttpAddBlackList.runTask(true,userId,0,0,0,
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data) {

            }

            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> task) {
                // This runs before the activity and task checks. The local blacklist is updated
                // even when the activity is finishing or the dialog was cancelled; only the result
                // dialog is skipped.
                GlobalManager.getInstance().addToBlackList(userId);
                if (!activity.isFinishing() && mHttpAddBlackList == task) {
                    activity.dismissProgressDialog();
                    DialogUtil.showOneButtonDialog(activity, "提示", "" + data,
                            "知道了", null, true);
                }
            }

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
     * Returns the first configured word, in stored list order, that occurs anywhere in s. This is
     * not necessarily the match nearest the start of s. Words come from a ';'-separated preference
     * and blank entries are skipped, so an empty preference yields null.
     */
    public static ModelIllegalPos checkIllegalContent(String s){
        if(s == null){
            return null;
        }
        String[] sexWords = PreferencesUtil.getInstance(MyApp.mInstance).getString("sexWords").split(";");
        for(String word:sexWords){
            if(word.trim().length() == 0){
                continue;
            }
            // The untrimmed word is matched, so any spaces stored around a word must also appear
            // in s.
            int pos = s.indexOf(word);
            if(pos >= 0){
                ModelIllegalPos mip = new ModelIllegalPos();
                mip.setKeyword(word);
                mip.setStartPos(pos);
                // The end position is exclusive: word "ab" found at 3 gives start 3 and end 5.
                mip.setEndPos(pos+word.length());
                return mip;
            }
        }
        return null;
    }

    /**
     * Both parts empty gives "", and equal parts collapse to one. Otherwise the result is
     * "province,city", so an empty province gives ",city" and an empty city gives "province,".
     */
    public static String getLocation() {
        String province = PreferencesUtil.getInstance(MyApp.mInstance).getString("province");
        String city = PreferencesUtil.getInstance(MyApp.mInstance).getString("city");
        if (province.length() == 0 && city.length() == 0) {
            return "";
        }
        if (province.equals(city)) {
            return city;
        }
        return province + "," + city;
    }

    /**
     * Undoes the character shuffle with interval 10, then Base64-decodes the result as UTF-8. Only
     * the encoding exception is caught. If the shuffled text is not valid Base64, Base64.decode
     * throws IllegalArgumentException to the caller.
     */
    public static String decodeKeyForObject(String key){
        key = encodeKey(key, 10);
        try {
            return new String(Base64.decode(key, Base64.DEFAULT),"utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // Reached only if UTF-8 is unsupported. It returns the shuffled text, not the original
        // argument.
        return key;
    }

    /**
     * Reverses key, then moves the first posInterval characters of the reversed string to its end.
     * With posInterval 2, "abcdef" reverses to "fedcba" and becomes "dcba" + "fe" = "dcbafe". Keys
     * shorter than posInterval come back unchanged. A key exactly posInterval long is only
     * reversed. A null key throws NullPointerException.
     */
    public static String encodeKey(String key, int posInterval){
        if(key.length()<posInterval){
            return key;
        }
        int length = key.length();
        StringBuilder sb = new StringBuilder();
        for(int i=length-1; i>=0; i--){
            sb.append(key.charAt(i));
        }
        key = sb.toString();
        String str2 = key.substring(posInterval,length);
        String str3 = key.substring(0,posInterval);
        return str2+str3;
    }

    /**
     * Same steps as decodeKeyForObject, but every failure is caught, including malformed Base64.
     * In that case the shuffled string is returned instead of a decoded one.
     */
    public static String decodeAudioUrl(String key){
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
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        final View view = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_circle_user_head_click_op, null);
        // The dialog width is the screen width less 40 dp. For example, 1080 px at density 3.0
        // gives 1080 - 120 = 960 px.
        int dialogWidth = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);

        final int uid = userId;
        TextView tvView = view.findViewById(R.id.tvView);
        tvView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                requestPlayerInfo(activity,uid);
            }
        });

        TextView tvDisable = view.findViewById(R.id.tvDisable);
        tvDisable.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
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
        final Dialog dialog = new Dialog(activity,R.style.dialog_1);
        View view = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_circle_disable_user,null);
        int dialogWidth = MethodsUtil.getScreenWidth() - (int)(40*MethodsUtil.getScreenDensity());

        dialog.addContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("禁言 " + nickName);
        tvTitle.setBackgroundColor(getTitleBgColor());

        // tv1 to tv4 choose 1, 3, 10 and 100 days. Each tap closes this dialog and asks for
        // confirmation before any request is sent.
        TextView tv = view.findViewById(R.id.tv1);
        tv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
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

    /**
     * This only asks for confirmation. The request starts when the positive button is pressed.
     */
    public static void startDisableCircleUserRequest(final ActivityFrame activity, final int userId,
                                                     final int days, final String nickName, final int circleId){
        DialogUtil.showTwoButtonDialog(activity,"提示","你确定要将"+nickName+"禁言"+days+"天吗?",
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doStartDisableCircleUserRequest(activity, userId, days, circleId);
                    }
                }, "取消", null, true);
    }

    /**
     * The task here is not tracked, unlike the player and blacklist requests. No cancel listener
     * is passed, so every callback still shows its result while the activity is alive.
     */
    public static void doStartDisableCircleUserRequest(final ActivityFrame activity, int userId,
                                                       int days, int circleId){
        activity.showProgressDialog("正在发送请求...",null);
        HttpCircleDisableUser.runTask(circleId, userId, days, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data) {

            }

            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> task) {
                if (activity.isFinishing()) {
                    return;
                }
                activity.dismissProgressDialog();
                DialogUtil.showOneButtonDialog(activity, "提示", ""+data, "知道了", null, true);
            }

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

    /**
     * There is no empty check here. An empty or non-numeric value ends in the catch and yields 1.
     */
    public static int getRtExchangeCount(){
        String msg = OnlineConfigManager.getConfigParams(MyApp.mInstance,"rtExchangeCount");
        try {
            return Integer.valueOf(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }
}
