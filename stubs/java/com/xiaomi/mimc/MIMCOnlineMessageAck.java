/*
 * Plain stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc.MIMCOnlineMessageAck): the ack of an online message; the stand-in sends none.
 */
package com.xiaomi.mimc;

public class MIMCOnlineMessageAck {
}
