/*
 * Handles the pause and play actions of the reading-aloud notification, and provides resumeSpeak,
 * which MediaKeyEventReceiver also calls. Pause releases background music, stops the engine and
 * sets manual stop. Play clears manual stop and then resumes the right reader.
 */
package com.soltenor.ytnovel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.LocalReadContentMananger;
import com.soltenor.ytnovel.manager.OnlineReadContentManager;
import com.soltenor.ytnovel.manager.PlayerEngineManager;

/**
 * The pause and play buttons of the reading-aloud notification.
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    /**
     * onReceive compares the intent action with these strings, so the notification's intents must
     * carry exactly these values; any other action is ignored.
     */
    public static final String ACTION_PAUSE = "notificationClickPause";
    public static final String ACTION_PLAY = "notificationClickPlay";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PAUSE.equals(action)) {
            GlobalManager.getInstance().releaseBgMusic();
            PlayerEngineManager.getInstance().stopSpeak(true);
            PlayerEngineManager.getInstance().setManualStop(true);
        } else if (ACTION_PLAY.equals(action)) {
            PlayerEngineManager.getInstance().setManualStop(false);
            resumeSpeak();
        }
    }

    /**
     * Resumes the reader that was speaking last: the local book reader when it holds the engine,
     * the online reader otherwise.
     */
    static void resumeSpeak() {
        // This is an identity comparison with the singleton. Any other listener, including null,
        // sends the resume to the online reader.
        if (PlayerEngineManager.getInstance().getListener() == LocalReadContentMananger.getInstance()) {
            LocalReadContentMananger.getInstance().resumeSpeak();
        } else {
            OnlineReadContentManager.getInstance().resumeSpeak();
        }
    }
}
