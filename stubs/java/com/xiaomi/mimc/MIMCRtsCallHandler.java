/*
 * Plain stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc.MIMCRtsCallHandler): RTS call callbacks; the stand-in places no calls, so none are made.
 */
package com.xiaomi.mimc;

public interface MIMCRtsCallHandler {
}
