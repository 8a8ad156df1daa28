/*
 * Plain stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc.MIMCMessageHandler): gets incoming messages (delivered through MIMCUser's hooks) and the server ack of each sent message.
 */
package com.xiaomi.mimc;

import java.util.List;

public interface MIMCMessageHandler {
    boolean handleMessage(List<MIMCMessage> packets);

    boolean handleGroupMessage(List<MIMCGroupMessage> packets);

    void handleServerAck(MIMCServerAck serverAck);
}
