/*
 * Plain stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc.common.MIMCConstant): the online states the SDK reports.
 */
package com.xiaomi.mimc.common;

public final class MIMCConstant {

    private MIMCConstant() {
    }

    public enum OnlineStatus {
        ONLINE, OFFLINE
    }
}
