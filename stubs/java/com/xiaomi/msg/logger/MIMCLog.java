/*
 * Plain stand-in for the Xiaomi MIMC SDK's logger (com.xiaomi.msg.logger.MIMCLog): the stand-in SDK writes
 * no log, so the settings are taken and ignored.
 */
package com.xiaomi.msg.logger;

public final class MIMCLog {

    private MIMCLog() {
    }

    public static void enableLog2File(boolean enable) {
    }

    public static void setLogSaveLevel(int level) {
    }
}
