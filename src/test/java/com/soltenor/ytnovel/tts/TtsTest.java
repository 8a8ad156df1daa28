/*
 * Robolectric tests of reading a local book aloud. installEngine registers a fake text-to-speech
 * engine package whose service answers the engine intent, and openNovel and the other
 * LocalBookTest helpers open and drive the reader. engineReady must follow creation of the app's
 * SystemTts: it fires onInit with SUCCESS on the TextToSpeech the app holds, and the returned
 * shadow records what is spoken. The tests cover playback across pages, pause and resume through
 * the notification, highlighting, engine choice, the Ali engine's purchase and voices, polyphone
 * replacements, and background music played alongside the reading.
 */
package com.soltenor.ytnovel.tts;

import static com.soltenor.ytnovel.activity.LocalBookTest.openNovel;
import static com.soltenor.ytnovel.activity.LocalBookTest.openSettings;
import static com.soltenor.ytnovel.activity.LocalBookTest.page;
import static com.soltenor.ytnovel.activity.LocalBookTest.showMenu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.idst.nui.CommonUtils;
import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityLocalBookReader;
import com.soltenor.ytnovel.activity.LocalBookTest;
import com.soltenor.ytnovel.activity.ActivityBgMusicTopicList;
import com.soltenor.ytnovel.activity.ActivityLoginByPassword;
import com.soltenor.ytnovel.activity.ActivitySetBgMusic;
import com.soltenor.ytnovel.activity.ActivitySetPolyphone;
import com.soltenor.ytnovel.activity.ActivitySetTts;
import com.soltenor.ytnovel.model.ModelTtsEngine;
import com.soltenor.ytnovel.manager.PlayService;
import com.soltenor.ytnovel.manager.PlayerEngineManager;
import com.soltenor.ytnovel.receivers.NotificationClickReceiver;
import com.soltenor.ytnovel.tts.ali.ActivityBuyAliTts;
import com.soltenor.ytnovel.tts.ali.ActivitySelectSpeaker;
import com.soltenor.ytnovel.tts.ali.AliTts;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesPolyphoneUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TtsTest extends AppTestBase {

    /** Host setup: a text-to-speech engine app installed on the phone. */
    private static void installEngine(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label set here is what the engine list shows, e.g. "示例朗读引擎".
        info.applicationInfo.nonLocalizedLabel = label;
        ServiceInfo service = new ServiceInfo();
        service.name = pkg + ".TtsService";
        service.packageName = pkg;
        service.applicationInfo = info.applicationInfo;
        service.nonLocalizedLabel = label;
        pm.installPackage(info);
        pm.addOrUpdateService(service);
        // The service is filed under the TTS service action and the default category, which is
        // what a lookup of installed engines by intent matches.
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForService(new ComponentName(pkg, service.name), filter);
    }

    /** Host side: the engine the app bound to reports it is ready; returns what it speaks. */
    private static ShadowTextToSpeech engineReady() {
        // The cast requires the current engine to be SystemTts; any other engine throws
        // ClassCastException here.
        TextToSpeech tts = ((SystemTts) TtsManager.getInstance().getTts()).getTts();
        // No real engine ever binds, so the recorded init listener is called directly to report
        // success.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts);
    }

    private static void play(ActivityLocalBookReader reader) {
        showMenu(reader);
        reader.findViewById(R.id.tvPlay).performClick();
    }

    @Test
    public void theBookIsReadAloudPageAfterPage() throws Exception {
        installEngine("com.google.android.tts", "Google文字转语音引擎");
        ActivityLocalBookReader reader = openNovel();
        ShadowTextToSpeech tts = engineReady();
        play(reader);
        // Playback starts with the chapter title, spoken as the first paragraph.
        assertEquals("第一章 出山", tts.getLastSpokenText());
        assertEquals(PlayerEngineManager.PlayState.PLAYING, PlayerEngineManager.getInstance().getPlayState());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tvPause).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.tvPlay).getVisibility());
        // the engine says the page's paragraphs in turn, then the page turns: the whole book is read
        idle();
        List<String> spoken = tts.getSpokenTextList();
        assertEquals("少年背着剑走下山来，这是他离家的第1天。", spoken.get(1));
        // The joined spoken list equals the whole novel without line breaks: every paragraph is
        // spoken once, in order, and nothing else is.
        assertEquals(LocalBookTest.novel().replace("\n", ""), String.join("", spoken));
        assertTrue(page(reader), page(reader).endsWith("城门口人来人往，守卫盘问了第30个行人。"));
        // At the end of the book the reader shows the "没有了" toast.
        assertEquals("没有了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseNotificationAndHighlight() throws Exception {
        installEngine("com.google.android.tts", "Google文字转语音引擎");
        ActivityLocalBookReader reader = openNovel();
        ShadowTextToSpeech tts = engineReady();
        // the system runs the play service the app starts
        Robolectric.buildService(PlayService.class).create().startCommand(0, 1);
        play(reader);
        // the paragraph being spoken shows in the highlight colour (朗读高亮 is on at first) ...
        TextView content = reader.findViewById(R.id.tvContent);
        Spanned shown = (Spanned) content.getText();
        ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        // Only the paragraph being spoken carries a colour span, in #22acec.
        assertEquals(1, spans.length);
        assertEquals(Color.parseColor("#22acec"), spans[0].getForegroundColor());
        // The text is trimmed because the span may cover whitespace around the title.
        assertEquals("第一章 出山", shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString().trim());
        // ... until it is turned off
        reader.findViewById(R.id.tvReadingHighlight).performClick();
        assertFalse(BusinessUtil.isReadingHighlight());
        shown = (Spanned) content.getText();
        assertEquals(0, shown.getSpans(0, shown.length(), ForegroundColorSpan.class).length);
        // the notification names the book; its pause button stops the reading
        Notification notification = shadowOf(PlayService.mInstance).getLastForegroundNotification();
        assertNotNull(notification);
        // The receiver is called directly with each action instead of through a broadcast.
        NotificationClickReceiver receiver = new NotificationClickReceiver();
        receiver.onReceive(reader, new Intent(NotificationClickReceiver.ACTION_PAUSE));
        assertEquals(PlayerEngineManager.PlayState.PAUSED, PlayerEngineManager.getInstance().getPlayState());
        idle();
        // While paused, idling speaks nothing more, so the list still holds only the title.
        assertEquals(1, tts.getSpokenTextList().size());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tvPlay).getVisibility());
        // its play button goes on from the same paragraph
        receiver.onReceive(reader, new Intent(NotificationClickReceiver.ACTION_PLAY));
        assertEquals(PlayerEngineManager.PlayState.PLAYING, PlayerEngineManager.getInstance().getPlayState());
        // Resuming speaks the title again, so playback goes on from the same paragraph.
        assertEquals("第一章 出山", tts.getLastSpokenText());
        // the screen's pause button does the same
        reader.findViewById(R.id.tvPause).performClick();
        assertTrue(PlayerEngineManager.getInstance().isManualStop());
        idle();
        // The two entries are the title and its repeat on resume; the screen pause stopped
        // anything more.
        assertEquals(2, tts.getSpokenTextList().size());
    }

    @Test
    public void withoutAnEngineListeningAsksToSetOneUp() throws Exception {
        // no engine on the phone: 听书 asks to set one up
        ActivityLocalBookReader reader = openNovel();
        play(reader);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("\n没有可用的朗读引擎,请先设置朗读引擎\n",
                ((TextView) prompt.findViewById(R.id.tvMessage)).getText().toString());
        // The local helper asserts that the play state is anything but PLAYING.
        assertNotEquals(PlayerEngineManager.PlayState.PLAYING);
        // The dialog's first button leads to the engine settings page.
        prompt.findViewById(R.id.buttonOne).performClick();
        assertEquals(ActivitySetTts.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        reader.finish();
    }

    private static ActivitySetTts openEngineSettings(ActivityLocalBookReader reader) {
        openSettings(reader);
        reader.findViewById(R.id.btnSetEngine).performClick();
        ActivitySetTts setTts = next(reader, ActivitySetTts.class);
        ListView list = setTts.findViewById(R.id.listView);
        // The Ali engine row marks the engine list as loaded.
        waitUntil(() -> texts(list).contains("阿里朗读引擎"));
        return setTts;
    }

    /** The row of an engine in the engine list, by its label. */
    private static int engineRow(ActivitySetTts setTts, String label) {
        ListView list = setTts.findViewById(R.id.listView);
        // Only ModelTtsEngine items are compared by label; other items in the adapter are passed
        // over, and a missing label fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ModelTtsEngine && label.equals(((ModelTtsEngine) item).getEngineInfo().label)) {
                return i;
            }
        }
        throw new AssertionError("no engine " + label);
    }

    private static void clickRow(ActivitySetTts setTts, int row) {
        ((ListView) setTts.findViewById(R.id.listView)).performItemClick(null, row, 0);
    }

    @Test
    public void anInstalledEngineIsChosenAndSpeaks() throws Exception {
        installEngine("com.google.android.tts", "Google文字转语音引擎");
        installEngine("com.example.tts", "示例朗读引擎");
        ActivityLocalBookReader reader = openNovel();
        ActivitySetTts setTts = openEngineSettings(reader);
        List<String> rows = texts(setTts.findViewById(R.id.listView));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Google文字转语音引擎", "示例朗读引擎",
                "讯飞语记(系统)(未安装)", "讯飞语记(SDK)(未安装)", "阿里朗读引擎")));

        MyTts before = TtsManager.getInstance().getTts();
        clickRow(setTts, engineRow(setTts, "示例朗读引擎"));
        assertEquals("com.example.tts", BusinessUtil.getSystemTtsEngine());
        assertEquals(0, BusinessUtil.getTtsType());
        // Choosing an engine replaces the MyTts instance; identity shows a new one was made.
        assertFalse(before == TtsManager.getInstance().getTts());
        // once the new engine is up it says a sample
        ShadowTextToSpeech tts = engineReady();
        // Advancing the main looper 600 ms lets the delayed sample run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().startsWith("您好,欢迎使用听书,Welcome"));
    }

    @Test
    public void enginesNotOnThePhoneAreOfferedForDownload() throws Exception {
        installEngine("com.google.android.tts", "Google文字转语音引擎");
        ActivityLocalBookReader reader = openNovel();
        ActivitySetTts setTts = openEngineSettings(reader);
        clickRow(setTts, engineRow(setTts, "讯飞语记(系统)"));
        assertEquals("\n使用讯飞语记(系统)需要先下载安装,确定要下载吗?\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        clickRow(setTts, engineRow(setTts, "讯飞语记(SDK)"));
        assertEquals("\n使用讯飞语记(SDK)需要先下载安装,确定要下载吗?\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(0, BusinessUtil.getTtsType());
        // Tapping engines that are not installed only offers a download: the type stays 0 and the
        // engine stays "systemdefault".
        assertEquals("systemdefault", BusinessUtil.getSystemTtsEngine());
        // 试听 speaks with the engine in use
        ShadowTextToSpeech tts = engineReady();
        setTts.findViewById(R.id.btnTest).performClick();
        // The test button speaks a greeting with slightly different wording from the sample said
        // on switching engines.
        assertTrue(tts.getLastSpokenText().startsWith("您好,欢迎使用文本听书,Welcome"));
    }

    @Test
    public void theAliEngineStopsAtPayment() throws Exception {
        installEngine("com.google.android.tts", "Google文字转语音引擎");
        ActivityLocalBookReader reader = openNovel();
        ActivitySetTts setTts = openEngineSettings(reader);
        // a guest is sent to log in first
        clickRow(setTts, engineRow(setTts, "阿里朗读引擎"));
        // A guest choosing the Ali engine is sent to the password login page.
        assertEquals(ActivityLoginByPassword.class.getName(),
                shadowOf(setTts).getNextStartedActivity().getComponent().getClassName());
        login();
        clickRow(setTts, engineRow(setTts, "阿里朗读引擎"));
        ActivityBuyAliTts buy = next(setTts, ActivityBuyAliTts.class);
        assertTrue(text(buy).contains("开通费用：9.9元人民币"));
        buy.findViewById(R.id.btnBuy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick(); // 立即购买
        Dialog payWays = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, payWays.findViewById(R.id.rlAliPay).getVisibility());
        // nothing is paid: the engine is not bought and the system engine stays
        assertNull(AliTts.getBuyInfo());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.llOp).getVisibility());
        assertTrue(TtsManager.getInstance().getTts() instanceof SystemTts);
        assertEquals(0, BusinessUtil.getTtsType());
    }

    @Test
    public void aBoughtAliEngineThatCannotStartIsNotUsed() throws Exception {
        installEngine("com.google.android.tts", "Google文字转语音引擎");
        ActivityLocalBookReader reader = openNovel();
        // bought on this phone (the billing host answers unpaid: the record is the test's)
        PreferencesUtil.getInstance(app).putString(PreferencesUtil.ALI_TTS_BUY_INFO, "{\"device_id\":\""
                + MethodsUtil.getDeviceID() + "\",\"model\":\"" + Build.MODEL + "\",\"brand\":\"" + Build.BRAND + "\"}");
        ActivitySetTts setTts = openEngineSettings(reader);
        clickRow(setTts, engineRow(setTts, "阿里朗读引擎"));
        // Type 5 marks the Ali engine as chosen even though it fails to start.
        assertEquals(5, BusinessUtil.getTtsType());
        // the engine answered that it can't start: the sample is not spoken, and the reader won't use it
        assertFalse(((AliTts) TtsManager.getInstance().getTts()).initialized());
        // With the engine not initialized, even a speed change only toasts that the engine is
        // unavailable.
        setTts.findViewById(R.id.btnDefaultSpeed).performClick();
        assertEquals("阿里朗读引擎不可用,请在设置朗读引擎里换用其它引擎", ShadowToast.getTextOfLatestToast());
        setTts.finish();
        // Playback with the failed Ali engine gets the same no-engine prompt as a phone without an
        // engine.
        play(reader);
        assertEquals("\n没有可用的朗读引擎,请先设置朗读引擎\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        assertNotEquals(PlayerEngineManager.PlayState.PLAYING);
    }

    @Test
    public void theVoiceIsPickedWhereTheEngineKeepsIt() throws Exception {
        installEngine("com.google.android.tts", "Google文字转语音引擎");
        ActivityLocalBookReader reader = openNovel();
        // with the system engine, 发音人 opens the phone's text-to-speech settings
        openSettings(reader);
        reader.findViewById(R.id.btnSetSpeaker).performClick();
        // With the system engine, the speaker button opens the TTS_SETTINGS action.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(reader).getNextStartedActivity().getAction());
        // the Ali voices are listed by the Ali engine only, which is not bought: its row leads to buying
        ActivitySetTts setTts = openEngineSettings(reader);
        login();
        ((ListView) setTts.findViewById(R.id.listView)).getOnItemLongClickListener()
                .onItemLongClick(null, null, engineRow(setTts, "阿里朗读引擎"), 0);
        assertEquals(ActivityBuyAliTts.class.getName(),
                shadowOf(setTts).getNextStartedActivity().getComponent().getClassName());

        // the Ali voice picker itself (the bought engine's 发音人 opens it), opened directly: a voice whose
        // pack lies in the voices folder, as a finished download leaves it, can be picked
        File voices = new File(CommonUtils.getModelPath(reader), "tts/voices");
        voices.mkdirs();
        Files.write(new File(voices, "aiqi").toPath(), "voice pack".getBytes(StandardCharsets.UTF_8));
        ActivitySelectSpeaker picker = launch(ActivitySelectSpeaker.class);
        ListView list = picker.findViewById(R.id.listView);
        // Row 1 is 艾琪 (aiqi), whose pack was just written, so the row hides its download button.
        View aiqi = list.getAdapter().getView(1, null, list);
        assertEquals("艾琪", ((TextView) aiqi.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, aiqi.findViewById(R.id.btnDownload).getVisibility());
        list.performItemClick(null, 2, 0); // 艾诚, not downloaded: not picked
        // A voice without a pack leaves the selection at the current voice, aijia.
        assertEquals("aijia", AliTts.getSelectedSpeaker());
        MyTts before = TtsManager.getInstance().getTts();
        list.performItemClick(null, 1, 0);
        assertEquals("aiqi", AliTts.getSelectedSpeaker());
        // Picking a voice replaces the engine instance, as choosing an engine does.
        assertFalse(before == TtsManager.getInstance().getTts());
        // the voice in use keeps its pack: 删除 on its row is refused
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnDelete).performClick();
        assertEquals("正在使用的发音人不能删除,请先选择其它发音人", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(voices, "aiqi").exists());
        // a pack is downloaded from the voice host, which can't be reached: the download fails visibly
        View aicheng = list.getAdapter().getView(2, null, list);
        // The toast count is taken first, so exactly one new toast can be checked for the failed
        // download.
        int toasts = ShadowToast.shownToastCount();
        aicheng.findViewById(R.id.btnDownload).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog closes once the download attempt ends.
        waitUntil(() -> !progress.isShowing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The failed download leaves no pack file behind.
        assertFalse(new File(voices, "aicheng").exists());
    }

    @Test
    public void polyphoneReplacementsChangeWhatIsSpoken() throws Exception {
        installEngine("com.google.android.tts", "Google文字转语音引擎");
        ActivityLocalBookReader reader = openNovel();
        ActivitySetTts setTts = openEngineSettings(reader);
        setTts.findViewById(R.id.btnPolyphone).performClick();
        ActivitySetPolyphone polyphone = next(setTts, ActivitySetPolyphone.class);
        polyphone.findViewById(R.id.btnRight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent1)).setText("背着剑");
        dialog.findViewById(R.id.buttonOne).performClick();
        // A word with no replacement is refused, and the dialog stays open.
        assertTrue(dialog.isShowing()); // no value: refused
        ((EditText) dialog.findViewById(R.id.etContent2)).setText("贝着剑");
        dialog.findViewById(R.id.buttonOne).performClick();
        assertFalse(dialog.isShowing());
        // Each pair is stored in the polyphone preferences, keyed by the word, with the
        // replacement as the value.
        assertEquals("贝着剑", PreferencesPolyphoneUtil.getInstance(polyphone).getString("背着剑"));
        // The list shows each pair as word->replacement.
        waitUntil(() -> texts(polyphone.findViewById(R.id.listView)).contains("背着剑->贝着剑"));
        // the same word again is refused
        polyphone.findViewById(R.id.btnRight).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent1)).setText("背着剑");
        ((EditText) dialog.findViewById(R.id.etContent2)).setText("倍着剑");
        dialog.findViewById(R.id.buttonOne).performClick();
        assertEquals("已存在", ShadowToast.getTextOfLatestToast());
        // a pair added by mistake is tapped and deleted again
        polyphone.findViewById(R.id.btnRight).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent1)).setText("出山");
        ((EditText) dialog.findViewById(R.id.etContent2)).setText("出删");
        dialog.findViewById(R.id.buttonOne).performClick();
        ListView list = polyphone.findViewById(R.id.listView);
        // The item equal to the mistaken pair is tapped, which opens the delete confirmation.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("出山->出删".equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, 0);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick(); // 确定
        // Once deleted, the key reads back as an empty string.
        assertEquals("", PreferencesPolyphoneUtil.getInstance(polyphone).getString("出山"));
        waitUntil(() -> Arrays.asList("背着剑->贝着剑").equals(texts(list)));
        polyphone.finish();
        setTts.finish();

        // The engine is reported ready only after the settings pages are closed.
        ShadowTextToSpeech tts = engineReady();
        play(reader);
        reader.findViewById(R.id.tvPause).performClick();
        idle();
        play(reader);
        assertEquals("第一章 出山", tts.getSpokenTextList().get(0)); // the deleted pair is not applied
        idle();
        // The paragraph is spoken with the stored replacement applied, and never in its original
        // wording.
        assertTrue(tts.getSpokenTextList().contains("少年贝着剑走下山来，这是他离家的第1天。"));
        assertFalse(tts.getSpokenTextList().contains("少年背着剑走下山来，这是他离家的第1天。"));
    }

    @Test
    public void backgroundMusicPlaysAlongWithTheReading() throws Exception {
        installEngine("com.google.android.tts", "Google文字转语音引擎");
        // host: every audio file plays for a minute; the players the app makes are watched
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, so the background player can be found
        // and counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityLocalBookReader reader = openNovel();
        ShadowTextToSpeech tts = engineReady();
        openSettings(reader);
        reader.findViewById(R.id.btnSetBgMusic).performClick();
        ActivitySetBgMusic music = next(reader, ActivitySetBgMusic.class);
        // the user's own music: picked, copied into the app
        music.findViewById(R.id.llSelectMusic).performClick();
        Intent picker = shadowOf(music).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/audio%3A12");
        byte[] mp3 = "ID3-placeholder-music".getBytes(StandardCharsets.UTF_8);
        // The registered stream is what the app reads when it opens the returned content Uri.
        shadowOf(music.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(mp3));
        shadowOf(music).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        String path = BusinessUtil.getBgMusicPath();
        // The chosen audio is copied byte for byte to the path the app stores as the background
        // music.
        assertArrayEquals(mp3, Files.readAllBytes(new File(path).toPath()));
        assertEquals(new File(path).getName(), ((TextView) music.findViewById(R.id.tvCurMusic)).getText().toString());
        assertTrue(BusinessUtil.playBgMusic());
        music.finish();

        // it plays while the book is read aloud, and stops with the reading
        play(reader);
        // The background player is the last player created once reading starts.
        MediaPlayer bg = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(path), shadowOf(bg).getDataSource());
        assertTrue(bg.isPlaying());
        // The music plays looped while the reading goes on.
        assertTrue(bg.isLooping());
        reader.findViewById(R.id.tvPause).performClick();
        // Pausing the reading releases the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bg).getState());

        // switched off, it no longer plays
        openSettings(reader);
        reader.findViewById(R.id.btnSetBgMusic).performClick();
        music = next(reader, ActivitySetBgMusic.class);
        // tvSelect switches background music off.
        music.findViewById(R.id.tvSelect).performClick();
        assertFalse(BusinessUtil.playBgMusic());
        int made = players.size();
        play(reader);
        // No new player is made once the music is off.
        assertEquals(made, players.size());
    }

    @Test
    public void sharedMusicListIsLoadedPraisedAndAddedTo() throws Exception {
        ActivityLocalBookReader reader = openNovel();
        openSettings(reader);
        reader.findViewById(R.id.btnSetBgMusic).performClick();
        ActivitySetBgMusic music = next(reader, ActivitySetBgMusic.class);
        music.findViewById(R.id.llMoreMusic).performClick();
        ActivityBgMusicTopicList topics = next(music, ActivityBgMusicTopicList.class);
        ListView list = topics.findViewById(R.id.listView);
        waitUntil(() -> texts(list).contains("音乐名字:平湖秋月\n介绍:酷狗音乐"));
        assertTrue(texts(list).contains("音乐名字:雨打芭蕉\n介绍:QQ音乐"));
        // The shared music list is fetched from page 0.
        assertEquals("0", server.getRequests("/TxtBook/getBgMusicTopics.php").get(0).params.get("page"));
        // a praise is sent once
        TextView praise = list.getChildAt(0).findViewById(R.id.tvPraiseCount);
        praise.performClick();
        waitUntil(() -> server.getRequests("/TxtBook/praiseBgMusicTopic.php").size() == 1);
        // A praise posts only the topic id, id=31.
        assertEquals("id=31", server.getRequests("/TxtBook/praiseBgMusicTopic.php").get(0).body);
        // The shown count becomes 13 once the praise reply has arrived.
        waitUntil(() -> "13".equals(((TextView) list.getChildAt(0).findViewById(R.id.tvPraiseCount)).getText().toString()));
        list.getChildAt(0).findViewById(R.id.tvPraiseCount).performClick();
        // A second tap is refused locally by a toast, and the earlier wait for exactly one request
        // shows that only one praise was sent.
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
        // sharing needs a name
        topics.findViewById(R.id.btnRight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting without a name only toasts a request for one.
        dialog.findViewById(R.id.buttonTwo).performClick();
        assertEquals("请输入音乐名字", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etName)).setText("渔舟唱晚");
        ((EditText) dialog.findViewById(R.id.etDownloadApp)).setText("网易云音乐");
        dialog.findViewById(R.id.buttonTwo).performClick();
        waitUntil(() -> texts(list).contains("音乐名字:渔舟唱晚\n介绍:网易云音乐"));
        String body = server.getRequests("/TxtBook/addBgMusicTopic.php").get(0).body;
        // The share is posted as a form body starting with the name and app fields, and with an
        // empty url.
        assertTrue(body, body.startsWith("name=渔舟唱晚&downloadApp=网易云音乐&url=&deviceName="));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    private static void assertNotEquals(PlayerEngineManager.PlayState state) {
        assertFalse(PlayerEngineManager.getInstance().getPlayState() == state);
    }
}
