package com.soltenor.ytnovel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityBindPhone;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityMyVipCenter;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpReportBook;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.db.PlayHistoryDao;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioChapter;
import com.soltenor.ytnovel.audios.model.ModelAudioRecommendChannel;
import com.soltenor.ytnovel.audios.model.ModelPlayHistory;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BusinessUtil {

    /**
     * Resumes from the chapter recorded in play history, or the first chapter if there is none.
     * audioChapters must not be empty.
     */
    private static void playAudioBook(ModelAudioBook book, ActivityFrame activity, List<ModelAudioChapter> audioChapters) {
        ModelPlayHistory modelPlayHistory = PlayHistoryDao.getInstance().getHistory(book.getId());
        ModelAudioChapter lastChapter = null;
        if (modelPlayHistory != null) {
            for (ModelAudioChapter audioChapter : audioChapters) {
                if (audioChapter.getId() == modelPlayHistory.getLastPlayChapterId()) {
                    lastChapter = audioChapter;
                    break;
                }
            }
        }
        if (lastChapter == null) lastChapter = audioChapters.get(0);

        // If the player already holds this book and chapter and is not idle, it only opens the
        // player screen, so current playback is not restarted from the saved position.
        if (AudioPlayerManager.getInstance().getBook() != null && AudioPlayerManager.getInstance().getChapter() != null &&
                AudioPlayerManager.getInstance().getBook().getId() == book.getId() &&
                AudioPlayerManager.getInstance().getChapter().getId() == lastChapter.getId() &&
                AudioPlayerManager.getInstance().getState() != AudioPlayerManager.PlayState.IDLE) {
            gotoAudioPlayer(activity);
            return;
        }

        // Without history, playback starts at position 0.
        long playPos = 0;
        if (modelPlayHistory != null)
            playPos = modelPlayHistory.getLastPlayPos();
        AudioPlayerManager.getInstance().startPlay(book, lastChapter, audioChapters, AudioPlayerManager.PlayType.BOOK, playPos);
        gotoAudioPlayer(activity);
    }

    public static void installApp(Context context, String localPath) {
        if (localPath == null) return;
        // On Android 8+ the app needs the "install unknown apps" permission. Without it, the user
        // is sent to that settings page and the method returns without installing.
        if (context instanceof ActivityFrame && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                Uri uri = Uri.parse("package:" + context.getPackageName());
                Intent intent;
                intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                intent.putExtra("path", localPath);
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.getIntent() != null)
                        activity.getIntent().putExtra("apkLocalPath", localPath);
                    // The path is kept in both the activity intent and preferences, so the install
                    // can be retried after the settings screen returns with request code 8873249.
                    PreferencesUtil.getInstance(MyApp.mInstance).putString("apkLocalPath", localPath);
                    activity.startActivityForResult(intent, 8873249);
                } else
                    context.startActivity(intent);
                return;
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (getSdkInt() >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(MyApp.mInstance, MyApp.mInstance.getPackageName() + ".fileprovider", new File(localPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else
            intent.setDataAndType(Uri.fromFile(new File(localPath)), "application/vnd.android.package-archive");
        // Needed when context is not an Activity, which cannot start an activity outside a task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareAudioToWeiXin(ModelAudioBook book, ModelAudioChapter chapter) {
        if (!GlobalManager.getInstance().getWxapi().isWXAppInstalled()) {
            MethodsUtil.showToast("您还没有安装微信客户端");
            return;
        }
        WXMusicObject musicObj = new WXMusicObject();
        musicObj.musicUrl = "http://www.novelapp.example";
        musicObj.musicLowBandUrl = musicObj.musicUrl;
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
            // The file name is the URL's hashCode plus ".jpg", and must match how the image cache
            // names its files. hashCode can be negative, giving names such as "-12345.jpg".
            String path = ConstantsUtil.IMAGE_CACHE_DIR + url.hashCode() + ".jpg";
            if (new File(path).exists())
                thumbBitmap = BitmapFactory.decodeFile(path);
        }
        if (thumbBitmap == null)
            thumbBitmap = BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.default_cover4);
        msg.setThumbImage(thumbBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags each share request with a distinct transaction
        // string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Sends to a chat session rather than the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        GlobalManager.getInstance().getWxapi().sendReq(req);
    }

    /**
     * All prompt flags below default to true, so each prompt shows until it is explicitly set to
     * false.
     */
    public static void setNovelOpPromptAdd(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptAdd", bShow);
    }

    public static boolean isNovelOpPromptAdd() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptAdd", true);
    }

    public static void setNovelOpPromptSign(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptSign", bShow);
    }

    public static boolean isNovelOpPromptSign() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptSign", true);
    }

    public static void setNovelOpPromptPopRecommend(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptPopRecommend", bShow);
    }

    public static boolean isNovelOpPromptPopRecommend() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptPopRecommend", true);
    }

    public static void setNovelOpPromptPublish(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptPublish", bShow);
    }

    public static boolean isNovelOpPromptPublish() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptPublish", true);
    }

    public static void setNovelOpPromptPreview(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptPreview", bShow);
    }

    public static boolean isNovelOpPromptPreview() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptPreview", true);
    }


    public static void setNovelOpPromptShare(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptShare", bShow);
    }

    public static boolean isNovelOpPromptShare() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptShare", true);
    }

    public static void setNovelOpPromptCourse(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptCourse", bShow);
    }

    public static boolean isNovelOpPromptCourse() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptCourse", true);
    }

    public static void setNovelOpPromptUrl(boolean bShow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptUrl", bShow);
    }

    public static boolean isNovelOpPromptUrl() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptUrl", true);
    }

    public static void setNovelOpTimeFree(boolean bShow) {
        // The stored key is "novelOpPromptTimeFree", not a name matching the method. Existing
        // saved values depend on it.
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("novelOpPromptTimeFree", bShow);
    }

    public static boolean isNovelOpTimeFree() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("novelOpPromptTimeFree", true);
    }

    public static int getTtsType() {
        // Defaults to TTS type 0 when nothing has been saved.
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("ttsType1", 0);
    }

    public static void setTtsType(int ttsType) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("ttsType1", ttsType);
    }

    /**
     * Returns true when the caller should stop. That covers: no usable activity, not logged in
     * (login prompt shown), or phone binding required (bind screen opened). It returns false only
     * for a bound account with getNBPhone() != 1. A missing or finishing activity is replaced by
     * the top activity.
     */
    public static boolean checkNBPhone(ActivityFrame activity) {
        if (activity == null || activity.isFinishing()) activity = getTopActivity();
        if (activity == null || activity.isFinishing()) return true;
        boolean bIsBind = isBindAccount();
        if (!bIsBind) {
            AccountManager.promptLogin(activity);
            return true;
        } else {
            if (AccountManager.getInstance().getUserInfo().getNBPhone() == 1) {
                Intent intent = new Intent(activity, ActivityBindPhone.class);
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the prompt only once. The flag is written before the dialog appears, so it is never
     * shown again. Returns true only when it was shown now.
     */
    public static boolean showBgMusicPrompt(ActivityFrame activity) {
        int show = PreferencesUtil.getInstance(activity).getInt("promptBgMusic");
        if (show == 1) return false;
        PreferencesUtil.getInstance(activity).putInt("promptBgMusic", 1);
        DialogUtil.showOneButtonDialog(activity, "提示", "为了避免软件在后台自动停止朗读，已为你默认开启朗读背景音乐，可以在设置里更换和取消", "知道了", null, true);
        return true;
    }

    public static void showReportBookDialog(ModelBook book, ActivityFrame activity, ModelOnlineChapter chapter) {
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View vDialogContent = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_report_book, null);
        // Dialog width is the screen width minus 40dp. For example, 1080px at density 3.0 gives
        // 960px.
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

        if (chapter != null) {
            String chapterName = chapter.getChapter_name();
            if (chapterName != null) {
                // Prefills only the first space-separated part of the chapter name, and puts the
                // cursor at its end.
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

        // The three rows act as a single-choice group: selecting one clears the other two.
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

                // A reason must be chosen before anything is sent.
                if (!ivState1.isSelected() && !ivState2.isSelected() && !ivState3.isSelected()) {
                    MethodsUtil.showToast("请选择举报原因");
                    return;
                }

                String content1 = etContent1.getText().toString().trim();
                String content2 = etContent2.getText().toString().trim();
                String content3 = etContent3.getText().toString().trim();

                // The message is "reason:detail". At most one row is selected, so only that row's
                // branch decides the final text.
                String msg = "";
                if (ivState1.isSelected()) {
                    if (content1.length() == 0) {
                        MethodsUtil.showToast("请输入涉黄的章节");
                        return;
                    }
                    msg = "涉黄:" + content1;
                } else
                    msg = "涉黄";
                if (ivState2.isSelected()) {
                    if (content2.length() == 0) {
                        MethodsUtil.showToast("请输入被抄袭的书名");
                        return;
                    }
                    msg = "抄袭:" + content2;
                }
                if (ivState3.isSelected()) {
                    // For books whose source is not 2, an "other" reason mentioning plagiarism
                    // closes the dialog without sending a report.
                    if (content3.contains("抄袭") && book.getFrom() != 2) {
                        MethodsUtil.showToast("本书内容来自网络搜索引擎,不是首发小说,不是抄袭");
                        dialog.dismiss();
                        return;
                    }
                    if (content3.length() == 0) {
                        MethodsUtil.showToast("请输入其它举报理由");
                        return;
                    }
                    msg = "其它:" + content3;
                }

                activity.showProgressDialog("正在发送数据...", null);
                HttpReportBook.runTask(book.getBookId(), book.getBookName(), msg, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String info, HttpRequestBaseTask<String> httpRequestBaseTask) {
                    }

                    @Override
                    public void responseSuccess(String info) {
                        // The dialog closes only on success. On failure or exception only the
                        // progress dialog is dismissed, so the user can resend.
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

    /**
     * When the list is no bigger than count, the same list instance is returned, not a copy.
     * Otherwise it keeps drawing until count different items (by equals) are collected, so the
     * list must hold at least count distinct books. A count of 0 or less still returns one book
     * from a non-empty list.
     */
    public static List<ModelBook> getRandBooks(List<ModelBook> books, int count) {
        if (books.size() <= count) return books;
        List<ModelBook> bookList = new ArrayList<>();
        do {
            int size = books.size();
            int randId = new Random().nextInt(size);
            ModelBook book = books.get(randId);
            if (!bookList.contains(book)) bookList.add(book);
        } while (bookList.size() < count);
        return bookList;
    }

    /**
     * Unlike getRandBooks, this always returns a new list. It needs at least count distinct
     * strings for the random branch to finish.
     */
    public static List<String> getRandStrings(List<String> books, int count, int sortType) {
        List<String> bookList = new ArrayList<>();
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

        do {
            int size = books.size();
            int randId = new Random().nextInt(size);
            String book = books.get(randId);
            if (!bookList.contains(book)) bookList.add(book);
        } while (bookList.size() < count);
        return bookList;
    }

    /**
     * Shuffles the channel's books by moving random elements into a new list. The channel's
     * original list instance ends up empty, and the channel is then given the new one.
     */
    public static void resortAudioBooks(ModelAudioRecommendChannel channel) {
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

    /**
     * A resort value of "0" never shuffles. A null value shuffles unless the channel id, compared
     * as a string, is in the list below. Any other value always shuffles. Like the audio version,
     * it empties the old book list.
     */
    public static void resortBooks(ModelRecommendChannel channel) {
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
            if (types.contains("" + channel.getId())) return;
        }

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

    /**
     * Shuffles by repeatedly removing a random element, so the list passed in is left empty and
     * only the returned list holds the books. A null or empty input returns a new empty list.
     */
    public static List<ModelBook> resortBooks(List<ModelBook> books) {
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
        if (activity == null || activity.isFinishing())
            return;
        boolean bIsBind = isBindAccount();
        if (!bIsBind) {
            AccountManager.promptLogin(activity);
        } else {
            // Prices already loaded open the VIP center directly. Otherwise they are requested
            // first.
            if (GlobalManager.getInstance().getVipPrices().size() > 0) {
                Intent intent = new Intent(activity, ActivityMyVipCenter.class);
                intent.putExtra("gotoVipType", vipType);
                activity.startActivity(intent);
            } else {
                startVipPriceRequest(activity, vipType);
            }
        }
    }
}
