/*
 * Plain stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc.data.RtsDataType): the kind of RTS call data; the stand-in places no calls.
 */
package com.xiaomi.mimc.data;

public enum RtsDataType {
}
