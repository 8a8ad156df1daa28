/*
 * Plain stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc.data.RtsChannelType): the channel of RTS call data; the stand-in places no calls.
 */
package com.xiaomi.mimc.data;

public enum RtsChannelType {
}
