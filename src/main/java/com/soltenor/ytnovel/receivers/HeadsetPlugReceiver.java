/*
 * Turns headset disconnect broadcasts into a pause of listening. A wired unplug or a Bluetooth
 * headset disconnect sets unplugged, and only then are the reading-aloud engine, the preview
 * engine and the audio book player stopped or paused; any other broadcast returns early.
 */
package com.soltenor.ytnovel.receivers;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.NovelPreviewPlayerEngineManager;
import com.soltenor.ytnovel.manager.PlayerEngineManager;

/**
 * Pauses listening (reading aloud and audio books) when a wired or Bluetooth headset is taken
 * off, so the sound does not go on through the speaker.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
    private static final String ACTION_BLUETOOTH_HEADSET = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean unplugged = false;
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // state 0 is unplugged. The sticky broadcast delivered on registering is ignored.
            unplugged = intent.getIntExtra("state", -1) == 0 && !isInitialStickyBroadcast();
        } else if (ACTION_BLUETOOTH_HEADSET.equals(action)) {
            // Only STATE_DISCONNECTED counts, so connecting, connected and disconnecting states
            // leave playback alone, as does an intent without the state extra, which yields -1.
            unplugged = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_DISCONNECTED;
        }
        if (!unplugged) {
            return;
        }
        // Each speech engine is stopped only while it is PLAYING. Background music is released
        // along with it, and manual stop is set so the engine records the stop as manual.
        if (PlayerEngineManager.getInstance().getPlayState() == PlayerEngineManager.PlayState.PLAYING) {
            GlobalManager.getInstance().releaseBgMusic();
            PlayerEngineManager.getInstance().stopSpeak(true);
            PlayerEngineManager.getInstance().setManualStop(true);
        }
        if (NovelPreviewPlayerEngineManager.getInstance().getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING) {
            GlobalManager.getInstance().releaseBgMusic();
            NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
            NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
        }
        // The audio book player is paused on every disconnect, whatever its state.
        AudioPlayerManager.getInstance().pause();
    }
}
