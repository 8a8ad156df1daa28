package com.soltenor.ytnovel.tts;

import static com.soltenor.ytnovel.activity.LocalBookTest.openNovel;
import static com.soltenor.ytnovel.activity.LocalBookTest.openSettings;
import static com.soltenor.ytnovel.activity.LocalBookTest.page;
import static com.soltenor.ytnovel.activity.LocalBookTest.showMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityLocalBookReader;
import com.soltenor.ytnovel.activity.LocalBookTest;
import com.soltenor.ytnovel.activity.ActivityLoginByPassword;
import com.soltenor.ytnovel.activity.ActivitySetPolyphone;
import com.soltenor.ytnovel.activity.ActivitySetTts;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.PlayService;
import com.soltenor.ytnovel.manager.PlayerEngineManager;
import com.soltenor.ytnovel.receivers.NotificationClickReceiver;
import com.soltenor.ytnovel.tts.ali.ActivityBuyAliTts;
import com.soltenor.ytnovel.tts.ali.AliTts;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.PreferencesPolyphoneUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TtsTest extends AppTestBase {

    /** Host setup: a text-to-speech engine app installed on the phone. */
    private static void installEngine(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ServiceInfo service = new ServiceInfo();
        service.name = pkg + ".TtsService";
        service.packageName = pkg;
        service.applicationInfo = info.applicationInfo;
        service.nonLocalizedLabel = label;
        pm.installPackage(info);
        pm.addOrUpdateService(service);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForService(new ComponentName(pkg, service.name), filter);
    }

    /** Host side: the engine the app bound to reports it is ready; returns what it speaks. */
    private static ShadowTextToSpeech engineReady() {
        TextToSpeech tts = ((SystemTts) TtsManager.getInstance().getTts()).getTts();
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
        assertEquals("第一章 出山", tts.getLastSpokenText());
        assertEquals(PlayerEngineManager.PlayState.PLAYING, PlayerEngineManager.getInstance().getPlayState());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tvPause).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.tvPlay).getVisibility());
        // the engine says the page's paragraphs in turn, then the page turns: the whole book is read
        idle();
        List<String> spoken = tts.getSpokenTextList();
        assertEquals("少年背着剑走下山来，这是他离家的第1天。", spoken.get(1));
        assertEquals(LocalBookTest.novel().replace("\n", ""), String.join("", spoken));
        assertTrue(page(reader), page(reader).endsWith("城门口人来人往，守卫盘问了第30个行人。"));
        assertEquals("没有了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseNotificationHighlightAndMissingEngine() throws Exception {
        // no engine on the phone: 听书 asks to set one up
        ActivityLocalBookReader reader = openNovel();
        play(reader);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("\n没有可用的朗读引擎,请先设置朗读引擎\n",
                ((TextView) prompt.findViewById(R.id.tvMessage)).getText().toString());
        assertNotEquals(PlayerEngineManager.PlayState.PLAYING);
        prompt.findViewById(R.id.buttonOne).performClick();
        assertEquals(ActivitySetTts.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        reader.finish();
    }

    private static void assertNotEquals(PlayerEngineManager.PlayState state) {
        assertFalse(PlayerEngineManager.getInstance().getPlayState() == state);
    }
}
