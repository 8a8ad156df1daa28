/*
 * A started, unbound Android service that exposes itself through the static mInstance. It hands
 * out the PlayerEngineManager, OnlineReadContentManager and LocalReadContentMananger singletons.
 * The references are filled only in onStartCommand, so mInstance and the getters return null until
 * the service has been started. onDestroy clears mInstance.
 */
package com.soltenor.ytnovel.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 小说播放service
 */

public class PlayService extends Service {
    /**
     * Neither read nor written inside this class.
     */
    public static long lastStartTime;
    public static PlayService mInstance;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mInstance = this;
        playerEngineManager = PlayerEngineManager.getInstance();
        onlineReadContentManager = OnlineReadContentManager.getInstance();
        localReadContentMananger = LocalReadContentMananger.getInstance();
        // START_NOT_STICKY: if the system kills the service, it is not recreated until someone
        // starts it again, and mInstance stays null until then.
        return START_NOT_STICKY;
    }

    /**
     * Filled in onStartCommand; the setters let callers replace them.
     */
    private PlayerEngineManager playerEngineManager;
    private OnlineReadContentManager onlineReadContentManager;
    private LocalReadContentMananger localReadContentMananger;

    public PlayerEngineManager getPlayerEngineManager() {
        return playerEngineManager;
    }

    public void setPlayerEngineManager(PlayerEngineManager playerEngineManager) {
        this.playerEngineManager = playerEngineManager;
    }

    public OnlineReadContentManager getOnlineReadContentManager() {
        return onlineReadContentManager;
    }

    public void setOnlineReadContentManager(OnlineReadContentManager onlineReadContentManager) {
        this.onlineReadContentManager = onlineReadContentManager;
    }

    public LocalReadContentMananger getLocalReadContentMananger() {
        return localReadContentMananger;
    }

    public void setLocalReadContentMananger(LocalReadContentMananger localReadContentMananger) {
        this.localReadContentMananger = localReadContentMananger;
    }
}
