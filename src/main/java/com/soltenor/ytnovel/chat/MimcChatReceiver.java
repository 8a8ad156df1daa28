/*
 * Opens the chat detail screen when its broadcast arrives, first starting the main tab activity if
 * it is not running. It passes on the sender's player and account extras unchanged.
 */
package com.soltenor.ytnovel.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltenor.ytnovel.activity.ActivityChatDetail;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelPlayer;

public class MimcChatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is opened while GlobalManager reports audit mode.
        if (GlobalManager.getInstance().isAppAudit()){
            return;
        }
        if (ActivityMainTab.mInstance == null || ActivityMainTab.mInstance.isFinishing()) {
            Intent i = new Intent(context, ActivityMainTab.class);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        Intent i = new Intent(context, ActivityChatDetail.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ModelPlayer player = (ModelPlayer) intent.getSerializableExtra("player");
        String fromAccount = intent.getStringExtra("fromAccount");
        i.putExtra("player", player);
        i.putExtra("fromAccount", fromAccount);
        context.startActivity(i);
    }
}
