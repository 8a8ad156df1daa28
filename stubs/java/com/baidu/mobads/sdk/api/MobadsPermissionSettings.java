// Stand-in for the Baidu mobads SDK (not available here): permission switches; nothing here reads
// the device.
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {

    public static void setPermissionReadDeviceID(boolean allow) {
    }
}
